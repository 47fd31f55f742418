package com.meldarel.volkswagen.controllers.autos;

import android.support.v4.app.Fragment;

import com.meldarel.volkswagen.controllers.SingleFragmentActivity;

/**
 * Hosts AddAutoFragment, opened from AutosActivity. The fragment handles back itself, and after
 * a save it returns to AutosActivity with CLEAR_TOP.
 */
public class AddAutoActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new AddAutoFragment();
    }

}
