/*
 * Checks the chassis registration form that a non-client reaches from the plans list through
 * FinancialServicesTest.openPlans. openChassisForm stores the form and its accept button, and each
 * test types into the form through type. A known number leads to the owner screen and then to the
 * plans for clients. An unknown one shows the not-found error. Leaving while a lookup runs must
 * still close the form.
 */
package com.meldarel.volkswagen.jobs;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.bank.FinancialServicesActivity;
import com.meldarel.volkswagen.controllers.bank.chassis.RegisterVehicleChassisActivity;
import com.meldarel.volkswagen.controllers.bank.chassis.VehicleOwnerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A chassis number that the bank knows shows its owner; an unknown one shows the error.
 */
@RunWith(RobolectricTestRunner.class)
public class ChassisTest {

    private Activity mChassis;
    /**
     * The accept button in the custom action bar. Its enabled state and alpha follow the length of
     * the typed number: 16 characters leave it off, 17 turn it on.
     */
    private View mAccept;

    @Before
    public void openChassisForm() throws Exception {
        Host.backend();
        Activity plans = FinancialServicesTest.openPlans(Host.signIn("demo@example.com", "demo1234"));
        ListView list = (ListView) plans.findViewById(R.id.financial_services_list_view);
        // The footer "already have a finance plan", shown to users who are not clients yet.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        mChassis = Host.follow();
        assertEquals(RegisterVehicleChassisActivity.class, mChassis.getClass());
        mAccept = mChassis.getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button);
    }

    @Test
    public void aKnownChassisShowsItsOwnerAndMakesTheUserAClient() throws Exception {
        // Typed in lower case, while the owner screen is expected to show it upper-cased.
        type("3vwfin00000000001");
        mAccept.performClick();
        Activity owner = null;
        // The owner screen opens only after the lookup answers, so up to ten idle passes are
        // tried. If none opens, owner stays null and the class check fails the test.
        for (int i = 0; i < 10 && owner == null; i++) {
            Host.idle();
            owner = Host.follow();
        }
        assertEquals(VehicleOwnerActivity.class, owner.getClass());
        // All text on the owner screen is collected from the root view of its continue button.
        List<String> texts = Host.texts(owner.findViewById(R.id.continue_button).getRootView());
        assertTrue(texts.contains("3VWFIN00000000001"));
        assertTrue(texts.contains("Jorge"));
        assertTrue(texts.contains("Martínez López"));
        assertTrue(texts.contains("02/09/1979"));

        owner.findViewById(R.id.continue_button).performClick();
        Activity plans = Host.follow();
        assertEquals(FinancialServicesActivity.class, plans.getClass());
        final ListView list = (ListView) plans.findViewById(R.id.financial_services_list_view);
        // The plans reload for the new client, so the adapter is awaited before it is counted.
        Host.idleUntil(() -> list.getAdapter() != null);
        // A client sees the plans for clients only, without the footer.
        assertEquals(1 + 2, list.getAdapter().getCount());
    }

    @Test
    public void anUnknownChassisShowsTheNotFoundError() throws Exception {
        type("3VWFIN0000000009");
        // Sixteen characters keep accept disabled and drawn at exactly half alpha.
        assertFalse(mAccept.isEnabled());
        assertEquals(0.5f, mAccept.getAlpha(), 0f);
        type("3VWFIN00000000099");
        assertTrue(mAccept.isEnabled());
        // Shown whole: the view opaque, the image too.
        assertEquals(1f, mAccept.getAlpha(), 0f);
        assertEquals(255, ((ImageView) mAccept).getImageAlpha());

        // The unknown number is full length, so the click sends the lookup.
        mAccept.performClick();
        // Two idle passes are allowed for the request and its reply. No new screen may open, and
        // the error must show on the form itself.
        Host.idle();
        Host.idle();
        assertNull(Host.follow());
        assertTrue(Host.texts(mChassis.getWindow().getDecorView()).contains(mChassis.getString(R.string.chassis_not_found_error)));
    }

    /** Leaving the screen before the not-found error shows closes it without a crash. */
    @Test
    public void leavingBeforeTheNotFoundErrorShowsClosesCleanly() throws Exception {
        type("3VWFIN00000000099");
        mAccept.performClick();
        // Back is pressed right after the lookup starts. The form is then driven to destroy by
        // hand, so the reply arrives after the screen is gone, and the idles let that reply run.
        mChassis.onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(mChassis);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(mChassis);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(mChassis);
        Host.idle();
        Host.idle();
        assertTrue(mChassis.isFinishing());
    }

    /**
     * Sets the field directly, and the accept button's state is checked right after each call.
     */
    private void type(String text) {
        ((TextView) mChassis.findViewById(R.id.chassis_number_edit_text)).setText(text);
    }
}
