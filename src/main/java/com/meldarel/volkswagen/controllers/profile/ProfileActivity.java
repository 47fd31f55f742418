package com.meldarel.volkswagen.controllers.profile;

import android.support.v4.app.Fragment;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;

/**
 * Hosts ProfileFragment, opened from the main menu with no extras.
 */
public class ProfileActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new ProfileFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The same fade as the fragment's action-bar back button.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
