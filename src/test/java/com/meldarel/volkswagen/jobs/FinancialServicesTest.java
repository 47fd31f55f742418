/*
 * Checks the bank tile. openPlans goes from main through the bank introduction, via know more, to
 * the plans list and waits for its adapter. It is static and package-visible, so ChassisTest
 * starts from the same point. The tests open a plan's details, check that the introduction is
 * skipped once know more has been tapped, and check that the plan site opens only after the user
 * accepts.
 */
package com.meldarel.volkswagen.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.bank.BankActivity;
import com.meldarel.volkswagen.controllers.bank.FinancialServiceDetailActivity;
import com.meldarel.volkswagen.controllers.bank.FinancialServicesActivity;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bank tile, the plans and a plan's details.
 */
@RunWith(RobolectricTestRunner.class)
public class FinancialServicesTest {

    /**
     * The main screen from sign-in. It is reused when the user comes back from the plans.
     */
    private Activity mMain;

    @Before
    public void signIn() throws Exception {
        Host.backend();
        mMain = Host.signIn("demo@example.com", "demo1234");
    }

    @Test
    public void bankTileShowsTheIntroThenThePlansAndAPlansDetails() throws Exception {
        Activity plans = openPlans(mMain);
        ListView list = (ListView) plans.findViewById(R.id.financial_services_list_view);
        assertTrue(Host.texts(list).contains("Crédito automotriz"));

        // Clicks the plan at adapter position 1, passing its adapter id, and its details must show
        // the same credit name.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        Activity detail = Host.follow();
        assertEquals(FinancialServiceDetailActivity.class, detail.getClass());
        View root = detail.findViewById(R.id.financial_plan_details_list_view);
        assertTrue(Host.texts(root).contains("Crédito automotriz"));
        assertTrue(Host.texts(root).contains("Plan clásico"));
    }

    @Test
    public void theIntroShowsOnlyUntilKnowMoreIsTapped() throws Exception {
        openPlans(mMain).onBackPressed();
        // Back on the main screen, which starts again.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(mMain);
        mMain.findViewById(R.id.bank_layout).performClick();
        // The second tap must go straight to the plans, with no BankActivity in between.
        assertEquals(FinancialServicesActivity.class, Host.follow().getClass());
    }

    @Test
    public void thePlansSiteOpensOnlyAfterTheUserAccepts() throws Exception {
        ListView list = (ListView) openPlans(mMain).findViewById(R.id.financial_services_list_view);
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        FragmentActivity detail = (FragmentActivity) Host.follow();
        ExpandableListView details = (ExpandableListView) detail.findViewById(R.id.financial_plan_details_list_view);
        // The customer service row: after the header, the spacer and the plan's two credits.
        details.getExpandableListAdapter().getGroupView(4, false, null, details).findViewById(R.id.site_button).performClick();
        // Lets the dialog fragment be added before it is looked up by tag.
        Host.idle();

        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(AlertDialog.DEFAULT_FRAGMENT_TAG);
        assertTrue(Host.texts(dialog.getView()).contains(detail.getString(R.string.you_will_be_redirected)));
        // No intent may have started before the user accepts.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        dialog.getView().findViewById(R.id.dismiss_button).performClick();
        Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // Only the end of the link's path is checked, so the host part can differ.
        assertTrue(site.getDataString().endsWith("/web/credito"));
    }

    /** From the main screen through the bank's introduction to the list of plans. */
    static Activity openPlans(Activity main) throws Exception {
        main.findViewById(R.id.bank_layout).performClick();
        // The first step must be the introduction screen, whose know more button leads on to the
        // plans.
        Activity bank = Host.follow();
        assertEquals(BankActivity.class, bank.getClass());
        bank.findViewById(R.id.know_more_button).performClick();
        Activity plans = Host.follow();
        assertEquals(FinancialServicesActivity.class, plans.getClass());
        final ListView list = (ListView) plans.findViewById(R.id.financial_services_list_view);
        // The plans load after the screen opens, so this waits for the adapter. Callers can read
        // the list at once.
        Host.idleUntil(() -> list.getAdapter() != null);
        return plans;
    }
}
