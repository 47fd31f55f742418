/*
 * Hosts the service detail fragment. It reads the service identifier and client flag from its
 * launch intent under this class's keys and passes them to
 * FinancialServiceDetailFragment.newInstance, which stores them under the fragment's own keys.
 * Back uses a push-right transition.
 */
package com.meldarel.volkswagen.controllers.bank;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;

public class FinancialServiceDetailActivity extends SingleFragmentActivity {

    /* Extras */
    public final static String EXTRA_FINANCIAL_SERVICE_ID = "com.meldarel.volkswagen.controllers.bank." +
            "financial_service_detail_activity.financial_service_extra";
    public final static String EXTRA_IS_FINANCIAL_SERVICE_CLIENT = "com.meldarel.volkswagen.controllers.bank." +
            "financial_service_detail_activity.is_financial_service_extra";

    @Override
    protected Fragment createFragment() {
        Intent activityIntent = this.getIntent();

        // Get financial service identifier and client flag from the intent
        String financialId = activityIntent.getStringExtra(FinancialServiceDetailActivity.EXTRA_FINANCIAL_SERVICE_ID);
        // An absent client extra reads as false; an absent identifier comes back null, and the
        // fragment's onCreate then falls back to an empty identifier.
        boolean isFinancialClient = activityIntent.getBooleanExtra(FinancialServiceDetailActivity.EXTRA_IS_FINANCIAL_SERVICE_CLIENT, false);

        return FinancialServiceDetailFragment.newInstance(financialId, isFinancialClient);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
