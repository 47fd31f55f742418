/*
 * Drives the app through Robolectric from the signed-in main screen into the services flow, and
 * checks the screens, the local database and the backend against each other. Each test reaches the
 * services screen through openServices, which follows the syncing screen and, when the app starts
 * it, the mileage reminder. Screens are opened and closed by hand: open builds whatever activity
 * the app last asked for and records its controller, and back tears down the finished screen and
 * resumes the one under it. Database checks go through stored, which clears the session cache
 * first, and backend checks post JSON to the same API the app calls.
 */
package com.meldarel.volkswagen.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog;
import com.meldarel.volkswagen.controllers.main.MainActivity;
import com.meldarel.volkswagen.controllers.privacy_policy.PrivacyPolicyActivity;
import com.meldarel.volkswagen.controllers.service_checkpoints.ServiceCheckpointsActivity;
import com.meldarel.volkswagen.controllers.service_checkpoints.ServiceNoteActivity;
import com.meldarel.volkswagen.controllers.services.MaintenanceTipDialogFragment;
import com.meldarel.volkswagen.controllers.services.MileageActivity;
import com.meldarel.volkswagen.controllers.services.MileageUpdateRemainderActivity;
import com.meldarel.volkswagen.controllers.services.ServicesActivity;
import com.meldarel.volkswagen.controllers.services.ServicesSyncingActivity;
import com.meldarel.volkswagen.controllers.status.StatusActivity;
import com.meldarel.volkswagen.controllers.status.VehicleComponentReplacementTimeActivity;
import com.meldarel.volkswagen.controllers.status.VehicleComponentStatusActivity;
import com.meldarel.volkswagen.controllers.webbrowser.WebBrowserActivity;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.dao.DaoSession;
import com.meldarel.volkswagen.model.dao.MaintenanceTip;
import com.meldarel.volkswagen.model.dao.OwnedVehicle;
import com.meldarel.volkswagen.model.dao.OwnedVehicleComponentService;
import com.meldarel.volkswagen.model.dao.OwnedVehicleService;
import com.meldarel.volkswagen.model.database.DatabaseManager;
import com.meldarel.volkswagen.model.session.Session;
import com.meldarel.volkswagen.views.charts.CircularChart;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The services tile of the demo account (a 2017 Jetta Trendline at
 * 32,000 km; the stand-in's plan has a service every 15,000 km up to 210,000) and the screens it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Tag under which the tip dialog fragment is added; dialog and the shake tests look the open
     * tip up by it.
     */
    private static final String TIP_DIALOG = "com.meldarel.volkswagen.controllers.services.maintenance_tip_dialog_fragment";

    /**
     * Maps every activity built by open to its controller so later steps can pause, resume or
     * destroy it; the main screen is never put here, which is why openServices passes null as the
     * front screen.
     */
    private final Map<Activity, ActivityController<? extends Activity>> mControllers = new HashMap<>();
    /**
     * Main screen returned by sign-in, kept so a test can bring it to the front and tap its
     * services tile again.
     */
    private Activity mMain;
    /**
     * The services screen now in use; reopening the tile replaces it.
     */
    private Activity mServices;
    /**
     * Set only when openServices sees the app start the reminder; otherwise it stays null and
     * skipReminder or updateMileageFromTheReminder would fail on it.
     */
    private Activity mReminder;
    /**
     * Registered with the shadow sensor manager in signIn; shake sends its events as coming from
     * this sensor.
     */
    private Sensor mAccelerometer;

    @Before
    public void signIn() throws Exception {
        Host.backend();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The accelerometer is registered before sign-in, so any screen that looks one up for
        // shake detection finds it from its first creation.
        mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors()).addSensor(mAccelerometer);
        mMain = Host.signIn("demo@example.com", "demo1234");
        assertEquals(MainActivity.class, mMain.getClass());
    }

    /** The plan is downloaded, one chart per service, the next one selected, done and undone sent. */
    @Test
    public void maintenancePlanMarksServicesDoneAndUndone() throws Exception {
        openServices();
        skipReminder();
        ViewPager pager = (ViewPager) mServices.findViewById(R.id.services_view_pager);
        // Fourteen pages, one per service from 15,000 to 210,000 km in steps of 15,000 (210,000 /
        // 15,000 = 14).
        assertEquals(14, pager.getAdapter().getCount());
        // Index 2 is the third service, 45,000 km, whose page title is given in thousands.
        assertEquals("45 mil", pager.getAdapter().getPageTitle(2).toString());
        // At 32,000 km the next pending service is 45,000, so index 2 is the page selected on
        // opening.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(mServices.getString(R.string.next_service), Host.title(mServices));
        assertEquals("32,000", text(page(pager, 2), R.id.percent_millage_text_view));
        CircularChart chart = (CircularChart) page(pager, 2).findViewById(R.id.circular_chart);
        // 32,000 is 2,000 km into the 30,000 to 45,000 window of 15,000 km, giving 2/15.
        assertEquals(2f / 15f, chart.getPercentage(), 0.001f);
        assertNull(dialog(mServices, AlertDialog.DEFAULT_FRAGMENT_TAG));

        // The first tap marks 45,000 done: the stored flag is set, the backend's plan entry gets a
        // done date, and the chart fills to 1.0.
        page(pager, 2).findViewById(R.id.service_status_button).performClick();
        Host.idle();
        assertTrue(stored().getOwnedVehicleServiceDao().load(service(45000).getId()).isDone());
        assertFalse(backendPlan().getJSONObject(2).getString("done_on_date").isEmpty());
        assertEquals(1.0f, chart.getPercentage(), 0.0f);

        // A second tap undoes it: the stored flag is cleared, the backend's done_on_date goes back
        // to an empty string, and the selection stays on page 2.
        page(pager, 2).findViewById(R.id.service_status_button).performClick();
        Host.idle();
        assertFalse(stored().getOwnedVehicleServiceDao().load(service(45000).getId()).isDone());
        assertEquals("", backendPlan().getJSONObject(2).getString("done_on_date"));
        assertEquals(2, pager.getCurrentItem());
    }

    /** Six months or more since the last service date (on the stand-in) brings the alert. */
    @Test
    public void sixMonthsSinceTheLastServiceBringAnAlert() throws Exception {
        // The last-service date is posted six calendar months back at 30,000 km before the screen
        // opens, because the alert is checked right after openServices.
        api("update_last_date_service", "user_id", 1, "km_service", 30000,
                "date_service", new SimpleDateFormat("yyyy-MM-dd").format(monthsAgo(6)));
        openServices();
        AlertDialog alert = (AlertDialog) dialog(mServices, AlertDialog.DEFAULT_FRAGMENT_TAG);
        assertNotNull(alert);
        assertTrue(Host.texts(alert.getView()).contains(mServices.getString(R.string.alert_service)));
    }

    /**
     * The check button reports today's date for a pending service whose 15,000 km window holds the
     * mileage (45,000 at 32,000 km), not for a later one (60,000).
     */
    @Test
    public void checkButtonReportsTheServiceDateOnlyInsideItsWindow() throws Exception {
        openServices();
        skipReminder();
        ViewPager pager = (ViewPager) mServices.findViewById(R.id.services_view_pager);
        // On page 2, 32,000 km lies inside 45,000's window (30,000 to 45,000), so today's date and
        // 45,000 are posted as the last service and that service is marked done.
        mServices.findViewById(R.id.check_service_status).performClick();
        Host.idle();
        JSONObject last = backendArray("find_last_date_service", "user_id", 1).getJSONObject(0);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), last.getString("date_service"));
        assertEquals(45000, last.getInt("km_service"));
        assertTrue(service(45000).isDone());

        // Page 3 is 60,000, whose window of 45,000 to 60,000 does not hold 32,000.
        pager.setCurrentItem(3);
        Host.idle();
        mServices.findViewById(R.id.check_service_status).performClick();
        Host.idle();
        // The reported last service is still 45,000 while 60,000 is marked done, so marking a
        // service and reporting its date are separate outcomes.
        assertEquals(45000, backendArray("find_last_date_service", "user_id", 1).getJSONObject(0).getInt("km_service"));
        assertTrue(service(60000).isDone());
    }

    /** The reminder leads to the mileage wheels; the new mileage is stored, sent and followed by the charts. */
    @Test
    public void mileageUpdateIsStoredSentAndFollowed() throws Exception {
        openServices();
        // The reminder shows the mileage with a thousands separator.
        assertEquals("32,000", text(mReminder.getWindow().getDecorView(), R.id.current_mileage_text_view));
        // Digits go most significant first: 0,7,0,5,0,0 make 070500, that is 70,500 km.
        updateMileageFromTheReminder(0, 7, 0, 5, 0, 0);
        assertEquals("70,500", text(mServices.getWindow().getDecorView(), R.id.current_mileage_text_view));
        // 70,500 falls in the 60,000 to 75,000 window, so page 4 (75,000) is selected.
        assertEquals(4, ((ViewPager) mServices.findViewById(R.id.services_view_pager)).getCurrentItem());
        OwnedVehicle car = Session.getInstance(mServices).getUser().getOwnedVehicle();
        // Checked both in the database and in the backend's profile, so the new mileage is stored
        // and sent.
        assertEquals(70500.0, stored().getOwnedVehicleDao().load(car.getId()).getMileage(), 0.0);
        assertEquals(70500.0, backendObject("profile_url").getDouble("mileage"), 0.0);
    }

    /** A mileage past the last service (210,000 km) selects the last service's page. */
    @Test
    public void mileagePastTheLastServiceSelectsTheLastService() throws Exception {
        openServices();
        // 2,5,0,0,0,0 is 250,000 km, past every service, so the last page, index 13 (210,000), is
        // chosen rather than a position past the end.
        updateMileageFromTheReminder(2, 5, 0, 0, 0, 0);
        assertEquals("250,000", text(mServices.getWindow().getDecorView(), R.id.current_mileage_text_view));
        assertEquals(13, ((ViewPager) mServices.findViewById(R.id.services_view_pager)).getCurrentItem());
    }

    /** The reminder comes back on the services screen only once 15 days have passed since the last one. */
    @Test
    public void mileageReminderReturnsAfterFifteenDays() throws Exception {
        openServices();
        skipReminder();
        SharedPreferencesHelper preferences = SharedPreferencesHelper.getInstance(mServices);
        // Fourteen days since the last reminder; pausing and resuming runs the services screen's
        // resume again, and no activity may be started.
        preferences.setLastMileageUpdateRemainderDate(daysAgo(14));
        mControllers.get(mServices).pause().resume();
        Host.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // At fifteen days the same resume starts the reminder.
        preferences.setLastMileageUpdateRemainderDate(daysAgo(15));
        mControllers.get(mServices).pause().resume();
        Host.idle();
        assertEquals(MileageUpdateRemainderActivity.class, open(mServices).getClass());
    }

    /** The checkpoints of the service shown, and a note kept for it. */
    @Test
    public void checkpointsAndANotePerService() throws Exception {
        openServices();
        skipReminder();
        // Opens the checkpoints of the selected page, the 45,000 km service.
        Activity checkpoints = checkpoints();
        List<String> texts = Host.texts(checkpoints.getWindow().getDecorView());
        // The list of texts found is the failure message, so a missing checkpoint shows what was
        // there instead.
        assertTrue(texts.toString(), texts.contains("Cambio de filtro de polen"));
        // Without a note the button offers to add one.
        assertEquals(checkpoints.getString(R.string.add_notes), text(checkpoints.getWindow().getDecorView(), R.id.notes_button));

        Activity note = note(checkpoints);
        edit(note, "Pedir cita en la concesionaria");
        // The right button accepts the text; with no edit pending, the left one then closes the
        // note screen.
        Host.actionBarButton(note, R.id.right_action_bar_image_button).performClick();
        Host.actionBarButton(note, R.id.left_action_bar_image_button).performClick();
        // The checkpoints screen is resumed without a result, and its button must still switch to
        // viewing notes.
        back(checkpoints, note, false);
        assertEquals(checkpoints.getString(R.string.view_service_notes), text(checkpoints.getWindow().getDecorView(), R.id.notes_button));
        assertEquals("Pedir cita en la concesionaria", stored().getOwnedVehicleServiceDao().load(service(45000).getId()).getNote());
    }

    /** Cancelling an edit puts the last accepted note back, and only that note is kept. */
    @Test
    public void cancelledNoteEditKeepsTheAcceptedNote() throws Exception {
        openServices();
        skipReminder();
        // The note is written straight to the database through the entity before the checkpoints
        // open, so the note screen starts from it.
        OwnedVehicleService kept = service(45000);
        kept.setNote("Primera nota");
        kept.update();
        Activity checkpoints = checkpoints();
        Activity note = note(checkpoints);
        assertEquals("Primera nota", text(note.getWindow().getDecorView(), R.id.note_edit_text));
        edit(note, "Nota sin aceptar");
        // While editing, the first left press cancels and puts the accepted note back.
        Host.actionBarButton(note, R.id.left_action_bar_image_button).performClick();
        assertEquals("Primera nota", text(note.getWindow().getDecorView(), R.id.note_edit_text));
        // With no edit pending, a second left press closes the note screen.
        Host.actionBarButton(note, R.id.left_action_bar_image_button).performClick();
        back(checkpoints, note, false);
        assertEquals("Primera nota", stored().getOwnedVehicleServiceDao().load(service(45000).getId()).getNote());
    }

    /** A part replaced three months ago moves its date, is stored, sent, and its chart shows it. */
    @Test
    public void componentReplacementIsStoredSentAndShown() throws Exception {
        openServices();
        skipReminder();
        Activity status = status();
        ListView list = (ListView) status.findViewById(R.id.status_list_view);
        // Four parts are listed for the demo car.
        assertEquals(4, list.getAdapter().getCount());
        OwnedVehicleComponentService brakes = (OwnedVehicleComponentService) list.getAdapter().getItem(0);
        assertEquals("Balatas delanteras", brakes.getName());
        // The first row's chart is at 0 before any replacement date is entered.
        assertEquals(0.0f, brakes.getPercentage(), 0.0f);

        // The elapsed picker is then set to 3 in the default unit, months, as the 24-month maximum
        // in the next test shows.
        Activity time = replacementTime(status, 0);
        ((NumberPicker) time.findViewById(R.id.elapsed_time_number_picker)).setValue(3);
        time.findViewById(R.id.update_time_of_usage_button).performClick();
        Host.idle();
        // Updating finishes the time screen itself; back later only tears it down.
        assertTrue(time.isFinishing());
        Date stored = stored().getOwnedVehicleComponentServiceDao().load(brakes.getId()).getDoneOn();
        // day drops the time of day, so the stored date is compared with monthsAgo(3) at midnight.
        assertEquals(monthsAgo(3), day(stored));
        JSONObject sent = backendArray("vehicle_status_services_url", "model_id", 1, "version_id", 101).getJSONObject(0);
        // The backend receives dd/MM/yyyy, unlike the yyyy-MM-dd used for the last service date.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(monthsAgo(3)), sent.getString("done_on_date"));

        back(status, time, false);
        // The row is built again from the adapter to read its chart after the change.
        View row = list.getAdapter().getView(0, null, list);
        Host.idle();
        assertEquals("Balatas delanteras", text(row, R.id.component_name_text_view));
        assertTrue(((CircularChart) row.findViewById(R.id.circular_chart)).getPercentage() > 0.0f);
    }

    /**
     * The elapsed time is 1 to the part's months, or 1 to 30 days; days move the date by days and are
     * sent as whole weeks; a petrol car's list leaves out the diesel particulate filters.
     */
    @Test
    public void replacementTimeIsBoundedAndDaysAreSentAsWeeks() throws Exception {
        openServices();
        skipReminder();
        Activity status = status();
        List<String> names = new ArrayList<>();
        ListView list = (ListView) status.findViewById(R.id.status_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((OwnedVehicleComponentService) list.getAdapter().getItem(i)).getName());
        }
        // Six rows are stored and four listed, and none of the listed names contains "diésel", so
        // the two left out are the diesel ones.
        assertEquals(6, stored().getOwnedVehicleComponentServiceDao().count());
        assertEquals(4, names.size());
        assertFalse(names.toString(), names.toString().contains("diésel"));

        Activity time = replacementTime(status, 0);
        NumberPicker elapsed = (NumberPicker) time.findViewById(R.id.elapsed_time_number_picker);
        NumberPicker unit = (NumberPicker) time.findViewById(R.id.time_unit_picker);
        assertEquals(1, elapsed.getMinValue());
        // The month range for the first part runs from 1 to 24.
        assertEquals(24, elapsed.getMaxValue());
        unit.setValue(1);
        // NumberPicker.setValue does not notify its listener, so the change from index 0 to 1 is
        // delivered by hand, as a user's scroll would deliver it.
        shadowOf(unit).getOnValueChangeListener().onValueChange(unit, 0, 1);
        // Switching to days bounds the picker at 30.
        assertEquals(30, elapsed.getMaxValue());
        elapsed.setValue(10);
        time.findViewById(R.id.update_time_of_usage_button).performClick();
        Host.idle();
        Date stored = stored().getOwnedVehicleComponentServiceDao().load(
                ((OwnedVehicleComponentService) list.getAdapter().getItem(0)).getId()).getDoneOn();
        // Days move the stored date day by day: ten days back.
        assertEquals(daysAgo(10), day(stored));
        JSONObject sent = backendArray("vehicle_status_services_url", "model_id", 1, "version_id", 101).getJSONObject(0);
        // Sent as whole weeks: 10 days is one whole week, so the backend gets the date 7 days
        // back.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(daysAgo(7)), sent.getString("done_on_date"));
    }

    /**
     * The diesel filters that the list leaves out stay the owned vehicle's, so the menu's sync and the
     * services tile's find them and add none: the list still shows 4 parts, and the table holds 6.
     */
    @Test
    public void leftOutPartsAreNotAddedAgainByTheNextSync() throws Exception {
        openServices();
        skipReminder();
        Activity status = status();
        // Closes the status screen with its left button, then the services screen with its own.
        Host.actionBarButton(status, R.id.left_action_bar_image_button).performClick();
        back(mServices, status, false);
        Host.actionBarButton(mServices, R.id.left_action_bar_image_button).performClick();
        Host.idle();
        assertTrue(mServices.isFinishing());
        // The main screen comes back to the front before several idle passes, so its pending work
        // runs before the tile is tapped again.
        Host.toFront(mMain);
        for (int i = 0; i < 4; i++) {
            Host.idle();
        }

        mMain.findViewById(R.id.services_layout).performClick();
        // null because the main screen has no controller in mControllers.
        mServices = open(null);
        assertEquals(ServicesActivity.class, mServices.getClass());
        status = status();
        assertEquals(4, ((ListView) status.findViewById(R.id.status_list_view)).getAdapter().getCount());
        // Still four listed and six stored, so the new sync added no rows for the left-out parts.
        assertEquals(6, stored().getOwnedVehicleComponentServiceDao().count());
    }

    /**
     * The services screen and the status screen, rebuilt from their saved state, still show their charts, the
     * next service selected again.
     */
    @Test
    public void servicesAndStatusScreensSurviveARestore() throws Exception {
        openServices();
        skipReminder();
        // The screen returned by the restore is the one checked from here on.
        Activity services = Host.restore(mServices);
        assertFalse(services.isFinishing());
        ViewPager pager = (ViewPager) services.findViewById(R.id.services_view_pager);
        assertEquals(14, pager.getAdapter().getCount());
        // The next service, 45,000 at index 2, is selected again after the rebuild.
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(page(pager, 2).findViewById(R.id.circular_chart));

        Activity status = Host.restore(status());
        assertFalse(status.isFinishing());
        assertEquals(4, ((ListView) status.findViewById(R.id.status_list_view)).getAdapter().getCount());
    }

    /** A shake on the services screen and on the status screen opens a tip from the tips table. */
    @Test
    public void shakeOpensARandomTip() throws Exception {
        openServices();
        skipReminder();
        List<String> tips = new ArrayList<>();
        // Summaries from the tips table, against which each shown tip is matched.
        for (MaintenanceTip tip : MaintenanceTip.all(mServices)) {
            tips.add(tip.getSummary());
        }
        assertFalse(tips.isEmpty());
        shake();
        DialogFragment tip = dialog(mServices, TIP_DIALOG);
        assertNotNull(tip);
        assertTrue(tips.contains(text(tip.getView(), R.id.component_service_description_text_view)));
        // The first tip is closed before the status screen opens.
        tip.getView().findViewById(R.id.close_tip_button).performClick();
        Host.idle();

        Activity status = status();
        shake();
        DialogFragment statusTip = dialog(status, TIP_DIALOG);
        assertNotNull(statusTip);
        // The tip belongs to the status screen's fragment manager; the services screen holds none
        // since its tip was closed.
        assertNull(dialog(mServices, TIP_DIALOG));
        assertTrue(tips.contains(text(statusTip.getView(), R.id.component_service_description_text_view)));
    }

    /**
     * While a tip shows, the screen stops listening, so more shakes open no second tip; closing it lets
     * the next shake open a tip again.
     */
    @Test
    public void shakesWhileATipShowsOpenNoSecondTip() throws Exception {
        openServices();
        skipReminder();
        shake();
        // Two shakes in a row still leave a single tip fragment.
        shake();
        assertEquals(1, tipsShown(mServices));
        dialog(mServices, TIP_DIALOG).getView().findViewById(R.id.close_tip_button).performClick();
        Host.idle();
        // Closing the tip removes its fragment, and the screen listens again.
        assertEquals(0, tipsShown(mServices));
        shake();
        assertEquals(1, tipsShown(mServices));
    }

    /** The price page of the car's model. */
    @Test
    public void pricesOpenThePageOfTheCarsModel() throws Exception {
        openServices();
        skipReminder();
        Host.actionBarButton(mServices, R.id.right_action_bar_precios_button).performClick();
        Activity prices = open(mServices);
        assertEquals(WebBrowserActivity.class, prices.getClass());
        String url = shadowOf((WebView) prices.findViewById(R.id.webView)).getLastLoadedUrl();
        // The URL is the resource string followed by 1, the same model id the backend calls send
        // as model_id.
        assertEquals(prices.getString(R.string.maintenance_prices_url) + "1", url);
        // The loaded URL is also fetched directly and must answer 200 with a body naming id=1.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole body a single token.
            assertTrue(scanner.useDelimiter("\\A").next().contains("id=1"));
        }
    }

    /** The services screen's legal notice is the services one. */
    @Test
    public void servicesLegalNoticeIsTheServicesOne() throws Exception {
        openServices();
        skipReminder();
        Host.actionBarButton(mServices, R.id.right_action_bar_image_button).performClick();
        Activity legal = open(mServices);
        assertEquals(PrivacyPolicyActivity.class, legal.getClass());
        // The legal screen must load the services legal URL, not another notice.
        assertEquals(legal.getString(R.string.services_legals_url),
                shadowOf((WebView) legal.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    // # region the user's steps

    /** The services tile: the syncing screen downloads the plan and the parts, then the services screen opens. */
    private void openServices() throws Exception {
        mMain.findViewById(R.id.services_layout).performClick();
        // null as front: the main screen is not tracked in mControllers.
        Activity syncing = open(null);
        assertEquals(ServicesSyncingActivity.class, syncing.getClass());
        // The syncing screen finishes on its own once both downloads complete; it is never torn
        // down through back.
        Host.idleUntil(syncing::isFinishing);
        mServices = open(null);
        assertEquals(ServicesActivity.class, mServices.getClass());
        Host.idle();
        // peek leaves the intent queued, so open can still take it; when the next start is not the
        // reminder, mReminder is left as it was.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (next != null && next.getComponent().getClassName().equals(MileageUpdateRemainderActivity.class.getName())) {
            mReminder = open(mServices);
        }
    }

    /** Agrees to the reminder, turns the six mileage wheels to the digits and updates. */
    private void updateMileageFromTheReminder(int... digits) throws Exception {
        // Tapping the mileage area agrees to the update; the reminder's result goes to the
        // services screen, which then starts the mileage screen.
        mReminder.findViewById(R.id.current_mileage_layout).performClick();
        back(mServices, mReminder, true);
        Activity mileage = open(mServices);
        assertEquals(MileageActivity.class, mileage.getClass());
        // Index 0 of digits goes to the sixth wheel, the most significant: 0,7,0,5,0,0 reads
        // 70,500. Fewer than six digits throws ArrayIndexOutOfBoundsException.
        int[] wheels = {R.id.sixth_digit_number_picker, R.id.fifth_digit_number_picker, R.id.fourth_digit_number_picker,
                R.id.third_digit_number_picker, R.id.second_digit_number_picker, R.id.first_digit_number_picker};
        for (int i = 0; i < wheels.length; i++) {
            ((NumberPicker) mileage.findViewById(wheels[i])).setValue(digits[i]);
        }
        mileage.findViewById(R.id.update_mileage_button).performClick();
        // The mileage screen's result is delivered, and the services screen then reselects its
        // page.
        back(mServices, mileage, true);
    }

    private void skipReminder() {
        // Needs a reminder opened by openServices; its result is delivered to the services screen.
        mReminder.findViewById(R.id.skip_button).performClick();
        back(mServices, mReminder, true);
    }

    private Activity checkpoints() throws Exception {
        ViewPager pager = (ViewPager) mServices.findViewById(R.id.services_view_pager);
        // Works on whichever page is selected, found by its position tag.
        page(pager, pager.getCurrentItem()).findViewById(R.id.service_checkpoints_button).performClick();
        Activity checkpoints = open(mServices);
        assertEquals(ServiceCheckpointsActivity.class, checkpoints.getClass());
        return checkpoints;
    }

    private Activity note(Activity checkpoints) throws Exception {
        checkpoints.findViewById(R.id.notes_button).performClick();
        Activity note = open(checkpoints);
        assertEquals(ServiceNoteActivity.class, note.getClass());
        return note;
    }

    /** Taps the note field (edit mode) and types the text. */
    private static void edit(Activity note, String text) {
        TextView field = (TextView) note.findViewById(R.id.note_edit_text);
        field.requestFocus();
        field.setText(text);
    }

    private Activity status() throws Exception {
        mServices.findViewById(R.id.status_button).performClick();
        Activity status = open(mServices);
        assertEquals(StatusActivity.class, status.getClass());
        return status;
    }

    /** The part in the status list's row, its detail screen, and its "update" button. */
    private Activity replacementTime(Activity status, int row) throws Exception {
        ListView list = (ListView) status.findViewById(R.id.status_list_view);
        // The row view comes fresh from the adapter, and its position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Activity detail = open(status);
        assertEquals(VehicleComponentStatusActivity.class, detail.getClass());
        detail.findViewById(R.id.update_button).performClick();
        Activity time = open(detail);
        assertEquals(VehicleComponentReplacementTimeActivity.class, time.getClass());
        return time;
    }

    /** A shake as the host's accelerometer reports it, to every listener registered. */
    private void shake() {
        // Each axis reads 30, a vector length of about 52 m/s² (the square root of 2,700), several
        // times gravity.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(mAccelerometer).setValues(new float[] {30f, 30f, 30f}).setTimestamp(System.nanoTime()).build());
        Host.idle();
    }

    // # endregion

    // # region the host

    /** Starts the activity that the app asked for; the screen in front (if any) goes to the background. */
    private Activity open(Activity front) throws Exception {
        // getNextStartedActivity removes the intent from the queue, and the assertion fails when
        // the app started nothing.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        if (front != null) {
            // The front screen must already be in mControllers; it is only paused, as it would be
            // under a new activity.
            mControllers.get(front).pause();
        }
        // setup takes the new activity through create, start, post-create, resume and becoming
        // visible, with the app's own intent.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        Host.idle();
        mControllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The finished screen in front gives way to the one below, which gets its result if it asked for one. */
    private void back(Activity below, Activity front, boolean result) {
        // Idling first lets pending clicks and finish calls run before finishing is asserted.
        Host.idle();
        assertTrue(front.isFinishing());
        // The front screen is taken through pause, stop and destroy, so it can't be resumed again.
        mControllers.get(front).pause().stop().destroy();
        if (result) {
            // The result code and data are read from the front's shadow and handed to the screen
            // below with the front's own intent as the request.
            shadowOf(below).receiveResult(front.getIntent(), shadowOf(front).getResultCode(), shadowOf(front).getResultIntent());
        }
        // The screen below must have a controller and have been paused by open.
        mControllers.get(below).resume();
        Host.idle();
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    // # endregion

    // # region reading the screens, the database and the stand-in

    private static View page(ViewPager pager, int position) {
        // Relies on each page view being tagged with its position; findViewWithTag gives null when
        // no page with that tag is held.
        return pager.findViewWithTag(position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static DialogFragment dialog(Activity activity, String tag) {
        // Null when no fragment carries the tag; an activity that is not a FragmentActivity fails
        // the cast.
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static int tipsShown(Activity activity) {
        int count = 0;
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        // A null fragment list counts as none.
        for (Fragment fragment : fragments == null ? new ArrayList<Fragment>() : fragments) {
            if (fragment instanceof MaintenanceTipDialogFragment) {
                count++;
            }
        }
        return count;
    }

    /**
     * Searches the signed-in user's vehicle in memory, not the stored rows, matching mileage
     * exactly; if none matches, the test fails with an AssertionError.
     */
    private static OwnedVehicleService service(double mileage) {
        for (OwnedVehicleService service : Session.getInstance(RuntimeEnvironment.getApplication()).getUser()
                .getOwnedVehicle().getServices()) {
            if (service.getMileage() == mileage) {
                return service;
            }
        }
        throw new AssertionError("no service at " + mileage);
    }

    /** The database as stored, not the app's objects in memory. */
    private static DaoSession stored() {
        DaoSession session = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getDaoSession();
        // clear empties the session's identity cache, so each following load reads the row from
        // the database rather than returning an object the app already holds.
        session.clear();
        return session;
    }

    private static Date daysAgo(int days) {
        // Subtracts whole 24-hour blocks from now, then truncates to midnight.
        return day(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));
    }

    private static Date monthsAgo(int months) {
        Calendar calendar = Calendar.getInstance();
        // Calendar month arithmetic, so six months back keeps the day of the month where it
        // exists.
        calendar.add(Calendar.MONTH, -months);
        return day(calendar.getTime());
    }

    /**
     * Midnight in the default time zone, so dates can be compared by calendar day.
     */
    private static Date day(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The plan as the stand-in now gives it to the demo car. */
    private static JSONArray backendPlan() throws Exception {
        return backendArray("vehicle_services_url", "model_id", 1, "version_id", 101, "years_model", 2017);
    }

    /**
     * The whole response body is parsed as a JSON array.
     */
    private static JSONArray backendArray(String name, Object... params) throws Exception {
        return new JSONArray(api(name, params));
    }

    private static JSONObject backendObject(String name, Object... params) throws Exception {
        return new JSONObject(api(name, params));
    }

    /** Posts to the stand-in with the session's tokens, as the app does. */
    private static String api(String name, Object... params) throws Exception {
        SharedPreferencesHelper preferences = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
        JSONObject body = new JSONObject();
        // Tokens are the ones sign-in left in preferences, so the backend answers for the
        // signed-in user.
        body.put("token", preferences.getGWToken());
        body.put("user_token", preferences.getGWUserToken());
        // Parameters come in name and value pairs: an odd count throws
        // ArrayIndexOutOfBoundsException, and a name that is not a String throws
        // ClassCastException.
        for (int i = 0; i < params.length; i += 2) {
            body.put((String) params[i], params[i + 1]);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8089/api/" + name).openConnection();
        // Asking for output turns the request into a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // An empty body makes next throw NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }

    // # endregion
}
