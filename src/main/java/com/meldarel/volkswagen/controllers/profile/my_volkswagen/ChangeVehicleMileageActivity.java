/*
 * Hosts the mileage-editing fragment and passes it the starting mileage from the intent extra,
 * defaulting to 0 when the extra is absent.
 */
package com.meldarel.volkswagen.controllers.profile.my_volkswagen;

import android.support.v4.app.Fragment;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;

public class ChangeVehicleMileageActivity extends SingleFragmentActivity {

	public static final String EXTRA_MILEAGE = "com.meldarel.volkswagen.controllers.services.mileage_activity.extra_mileage";
	
	@Override
	protected Fragment createFragment() {
		// The key has the same string value as the fragment's EXTRA_MILEAGE.
		Integer mileage = getIntent().getIntExtra(EXTRA_MILEAGE, 0);
		
		return ChangeVehicleMileageFragment.newInstance(mileage);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
}
