/*
 * Covers the main menu after sign-in: each of 13 tiles must start its own screen, and a second
 * launch must fill the owned-vehicle service and component-service tables and show a mileage other
 * than "0". With the model/version/year out-of-sync flag set, a launch must show the alert dialog.
 * After 21 seconds of main-looper time, that dialog must be gone, the syncing dialog shown and the
 * flag cleared.
 */
package com.meldarel.volkswagen.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog2;
import com.meldarel.volkswagen.controllers.dialogs.SyncingDialog;
import com.meldarel.volkswagen.controllers.main.MainActivity;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.dao.DaoSession;
import com.meldarel.volkswagen.model.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main menu (tiles, background profile refresh), and the vehicle re-sync that the
 * menu runs when the stored car is out of step with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * The menu activity from sign-in; tile clicks go to it, and its context opens the database and
     * preferences.
     */
    private Activity mMain;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        mMain = Host.signIn("demo@example.com", "demo1234");
        assertEquals(MainActivity.class, mMain.getClass());
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        // The two arrays run in the same order: `tiles[i]` must start `screens[i]`, so an entry
        // added to one needs its partner at the same index.
        int[] tiles = {R.id.services_layout, R.id.parkimeter_layout, R.id.bank_layout, R.id.profile_layout,
                R.id.directory_layout, R.id.find_my_vw_layout, R.id.web_sites_layout, R.id.notifications_layout,
                R.id.privacy_statement_layout, R.id.tips_layout, R.id.trace_your_route, R.id.autos_layout,
                R.id.indicadores_layout};
        String[] screens = {"ServicesSyncingActivity", "ParkimeterActivity", "FinancialServicesActivity", "ProfileActivity",
                "DirectoryActivity", "FindMyVolkswagenActivity", "SitesActivity", "NotificationsActivity",
                "PrivacyPolicyActivity", "TipsActivity", "TraceYourRuteActivity", "AutosActivity",
                "IndicadoresActivity"};
        for (int i = 0; i < tiles.length; i++) {
            mMain.findViewById(tiles[i]).performClick();
            Host.idle();
            // Taking the next started intent consumes it, so each pass of the loop sees only the
            // intent of its own tile.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The screen name is the failure message, so a tile that starts nothing is named in
            // the report.
            assertNotNull(screens[i], started);
            // The regex strips everything up to the last dot, e.g. "a.b.ProfileActivity" becomes
            // "ProfileActivity".
            assertEquals(screens[i], started.getComponent().getClassName().replaceAll(".*\\.", ""));
        }
    }

    @Test
    public void nextLaunchRefreshesTheProfileAndServicesInTheBackground() throws Exception {
        final DaoSession db = DatabaseManager.getInstance(mMain).getDaoSession();
        // Right after sign-in, no owned-vehicle service is stored; this sets the baseline the
        // second launch must change.
        assertEquals(0, db.getOwnedVehicleServiceDao().count());
        Activity main = Host.launch();
        // Waits until both service tables have rows, then idles once more so the menu can redraw
        // the mileage.
        Host.idleUntil(() -> db.getOwnedVehicleServiceDao().count() > 0 && db.getOwnedVehicleComponentServiceDao().count() > 0);
        Host.idle();
        assertNotEquals("0", ((TextView) main.findViewById(R.id.mileage_text_view)).getText().toString());
    }

    @Test
    public void vehicleResyncDialogClosesWhenTheVehiclesReload() throws Exception {
        // As the app marks it when the server reports a model/version/year discrepancy.
        SharedPreferencesHelper.getInstance(mMain).setModelVersionYearIsOutOfSync(true);
        // The flag is set before the launch, so the launched menu shows the alert at once.
        final FragmentManager fragments = ((FragmentActivity) Host.launch()).getSupportFragmentManager();
        assertNotNull(fragments.findFragmentByTag(AlertDialog2.DEFAULT_FRAGMENT_TAG));

        // The vehicles reload starts 20 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // Waits for the alert to leave after the 21 seconds of looper time; the syncing dialog
        // must then be up and the flag cleared.
        Host.idleUntil(() -> fragments.findFragmentByTag(AlertDialog2.DEFAULT_FRAGMENT_TAG) == null);
        assertNotNull(fragments.findFragmentByTag(SyncingDialog.DEFAULT_FRAGMENT_TAG));
        assertFalse(SharedPreferencesHelper.getInstance(mMain).getModelVersionYearIsOutOfSync());
    }
}
