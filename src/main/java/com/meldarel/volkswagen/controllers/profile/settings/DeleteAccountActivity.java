package com.meldarel.volkswagen.controllers.profile.settings;

import android.support.v4.app.Fragment;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;

/**
 * Hosts DeleteAccountFragment, opened from the settings list with no extras. A deleted account
 * signs out through the session, which MainActivity handles.
 */
public class DeleteAccountActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new DeleteAccountFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The same push-right as the fragment's action-bar back button.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
