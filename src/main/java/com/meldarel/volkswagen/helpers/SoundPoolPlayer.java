/*
 * Plays short UI sounds through a SoundPool. Each Audio value's resource is loaded once in the
 * constructor and mapped to its pool sound id for playback.
 */
package com.meldarel.volkswagen.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.meldarel.volkswagen.R;

import java.util.HashMap;

public class SoundPoolPlayer {
    // Publicos
    public enum Audio {
        Drag
    }

    // Privados
    private Context mContext;
    private SoundPool mSoundPool;
    private HashMap<Audio, Integer> mSoundsIdentifiers;

    public SoundPoolPlayer(Context context) {
        this.mContext = context;
        // Allows up to four streams at once on the system stream. Loading is asynchronous, so a
        // play right after construction may be silent.
        this.mSoundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
        this.mSoundsIdentifiers = new HashMap<>();

        this.mSoundsIdentifiers.put(Audio.Drag, this.mSoundPool.load(this.mContext, R.raw.sd_vw_app_drag, 1));
    }

    public void playAudio(Audio audio) {
        if (this.soundsEnabled()) {
            this.mSoundPool.play(this.mSoundsIdentifiers.get(audio), 0.99F, 0.99F, 0, 0, 1.0F);
        }
    }

    /**
     * The pool is null after release, so playAudio must not be called again.
     */
    public void release() {
        this.mSoundPool.release();
        this.mSoundPool = null;
    }

    public boolean soundsEnabled() {
        return true;
    }
}
