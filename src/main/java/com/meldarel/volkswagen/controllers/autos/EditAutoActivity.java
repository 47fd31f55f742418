/*
 * Hosts the auto-editing screen: it copies the values it was started with into an
 * EditAutoFragment's arguments and plays a rightward slide transition when the user backs out.
 */
package com.meldarel.volkswagen.controllers.autos;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;

public class EditAutoActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // Each intent extra is stored again under a short argument key. A missing int extra
        // becomes 0 and a missing string extra becomes null. The chasis and concessionary values
        // are read as strings and the rest as ints, so a sender that stores a value under another
        // type gets the default instead.
        Bundle extras = new Bundle();
        extras.putInt("auto_id",
                getIntent().getIntExtra("com.meldarel.volkswagen.controllers.register.autos_activity.auto_id", 0));
        extras.putInt("model_id",
                getIntent().getIntExtra("com.meldarel.volkswagen.controllers.autos.autos_activity.extra_model_id_autos", 0));
        extras.putInt("version_id",
                getIntent().getIntExtra("com.meldarel.volkswagen.controllers.autos.autos_activity.extra_version_id_autos", 0));
        extras.putInt("year",
                getIntent().getIntExtra("com.meldarel.volkswagen.controllers.autos.autos_activity.extra_year_autos", 0));
        extras.putInt("mileage",
                getIntent().getIntExtra("com.meldarel.volkswagen.controllers.autos.autos_activity.extra_mileage_autos", 0));
        extras.putString("chasis",
                getIntent().getStringExtra("com.meldarel.volkswagen.controllers.autos.autos_activity.extra_chasis_autos"));
        extras.putString("concessionary_id_",
                getIntent().getStringExtra("com.meldarel.volkswagen.controllers.autos.autos_activity.extra_concessionary_autos"));
        extras.putInt("have_financial_",
                getIntent().getIntExtra("com.meldarel.volkswagen.controllers.autos.autos_activity.extra_have_financial_autos", 0));
        extras.putInt("actual",
                getIntent().getIntExtra("com.meldarel.volkswagen.controllers.autos.autos_activity.extra_actual_autos", 0));

        EditAutoFragment editAutoFragment = new EditAutoFragment();
        editAutoFragment.setArguments(extras);
        return editAutoFragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This transition applies to the finish that super.onBackPressed triggers when no
        // back-press listener consumes the press.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
