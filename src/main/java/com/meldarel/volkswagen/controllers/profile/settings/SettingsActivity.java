package com.meldarel.volkswagen.controllers.profile.settings;

import android.support.v4.app.Fragment;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;

/**
 * Hosts SettingsFragment, opened from the profile list with no extras.
 */
public class SettingsActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new SettingsFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The same push-right as the fragment's action-bar back button.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
