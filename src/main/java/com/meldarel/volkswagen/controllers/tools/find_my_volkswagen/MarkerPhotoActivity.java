package com.meldarel.volkswagen.controllers.tools.find_my_volkswagen;

import android.support.v4.app.Fragment;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;

/**
 * MarkerPhotoActivity class is used as host for the MarkerPhotoFragment. The camera result goes
 * through FragmentActivity to the fragment that asked for it.
 */
public class MarkerPhotoActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new MarkerPhotoFragment();
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same exit animation as the fragment's dismiss button.
        overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
    }

}
