package com.meldarel.volkswagen.controllers.bank;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;

/**
 * Hosts FinancialServicesFragment. While the bank-view flag is on (it is set at every sign-in),
 * the BankActivity introduction is shown instead; its button turns the flag off and comes back
 * here.
 */
public class FinancialServicesActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new FinancialServicesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SharedPreferencesHelper.getInstance(this).getShouldDisplayBankView()) {
            startActivity(new Intent(this, BankActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The same fade as the fragment's action-bar back button.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
