/*
 * Walks the register form row by row. Each row opens a picker activity, where the test types or
 * chooses a value and accepts, and Host.back hands the result back to the form. mRegister holds
 * the form for every helper, so openRegister or a sign-in must set it first. loadCatalogue must
 * run before any car or place list is chosen from. The tests then read the local database and
 * shared preferences to see what sign-up stored.
 */
package com.meldarel.volkswagen.jobs;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.main.MainActivity;
import com.meldarel.volkswagen.controllers.register.RegisterActivity;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.dao.DaoSession;
import com.meldarel.volkswagen.model.dao.User;
import com.meldarel.volkswagen.model.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering through every row of the form, and finishing the car part of an
 * existing account.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    // Rows of the form for a new user (headers at 0 and 9).
    private static final int EMAIL = 1, PASSWORD = 2, NAME = 3, LAST = 4, SECOND = 5, BIRTHDATE = 6, STATE = 7,
            CITY = 8, MODEL = 10, VERSION = 11, YEAR = 12, MILEAGE = 13, CHASSIS = 14, DEALER = 15;

    /**
     * The form that every helper acts on. It is set by openRegister, or by a sign-in that lands on
     * the form.
     */
    private Activity mRegister;

    @Before
    public void setUp() throws Exception {
        Host.backend();
    }

    @Test
    public void registerThroughEveryRowOpensTheMainMenu() throws Exception {
        openRegister();
        loadCatalogue();
        type(EMAIL, R.id.email_edit_text, "nuevo@example.com");
        type(PASSWORD, R.id.password_edit_text, "secreta123");
        type(NAME, R.id.name_edit_text, "Ana");
        type(LAST, R.id.last_name_edit_text, "López");
        type(SECOND, R.id.second_last_name_edit_text, "Díaz");
        accept(open(BIRTHDATE));
        choose(STATE, R.id.states_list_view, 0);
        choose(CITY, R.id.cities_list_view, 0);
        fillCar(MODEL);
        // Financing is on and privacy accepted. The financing answer is read back from shared
        // preferences.
        Activity main = createAccount(true, true);

        assertEquals(MainActivity.class, main.getClass());
        assertTrue(SharedPreferencesHelper.getInstance(main).getHaveFinancial());
        User user = User.fetchWithEmail(main, "nuevo@example.com");
        assertEquals("Ana", user.getName());
        // The year model and the service rows show that the car part was stored too.
        assertNotNull(user.getOwnedVehicle().getYearModel());
        assertNotNull(SharedPreferencesHelper.getInstance(main).getGWToken());
        DaoSession db = DatabaseManager.getInstance(main).getDaoSession();
        assertTrue(db.getOwnedVehicleServiceDao().count() > 0);
        assertTrue(db.getOwnedVehicleComponentServiceDao().count() > 0);
    }

    @Test
    public void registerMistakesShowTheirMessage() throws Exception {
        openRegister();
        // With nothing filled the form does not move on, so createAccount gives null after its
        // five rounds.
        assertNull(createAccount(false, true));
        assertEquals(string(R.string.all_fields_must_be_filled_error), bannerOf(mRegister));

        // Refusals are checked inside each picker, which stays open. Here 7 characters is under
        // the 8 required.
        Activity password = open(PASSWORD);
        assertEquals(String.format(string(R.string.password_did_not_met_length_requirement_error), 8),
                refused(password, R.id.password_edit_text, "abc1234"));
        Activity chassis = open(CHASSIS);
        // One field takes both checks. 16 characters fail the size check. 17 with a hyphen pass
        // the size check but fail the content check.
        assertEquals(string(R.string.not_valid_chasis_size_error), refused(chassis, R.id.name_edit_text, "3VWAB12C3DE45678"));
        assertEquals(string(R.string.not_valid_chasis_content_error), refused(chassis, R.id.name_edit_text, "3VWAB12C3DE45678-"));
    }

    @Test
    public void finishingTheCarOfAnExistingAccountOpensTheMainMenu() throws Exception {
        // This account has no car, so sign-in lands on the form, holding only the car rows.
        mRegister = Host.signIn("sinauto@example.com", "demo1234");
        assertEquals(RegisterActivity.class, mRegister.getClass());
        // Only the car part: its header, six rows, the privacy block and the button.
        assertEquals(9, list().getAdapter().getCount());
        loadCatalogue();
        // In that short form the model row is row 1, right after the header.
        fillCar(1);
        Activity main = createAccount(false, true);

        assertEquals(MainActivity.class, main.getClass());
        User user = User.fetchWithEmail(main, "sinauto@example.com");
        assertEquals("Mario", user.getName());
        assertNotNull(user.getOwnedVehicle().getYearModel());
        assertTrue(DatabaseManager.getInstance(main).getDaoSession().getOwnedVehicleServiceDao().count() > 0);
    }

    /** Backing out of the state picker keeps the chosen state, whose cities the city picker then lists. */
    @Test
    public void backingOutOfTheStatePickerKeepsTheCitiesOfTheChosenState() throws Exception {
        openRegister();
        loadCatalogue();
        choose(STATE, R.id.states_list_view, 0);
        Activity states = open(STATE);
        Host.actionBarButton(states, R.id.left_action_bar_image_button).performClick();
        back(states);
        Activity cities = open(CITY);
        assertTrue(((ListView) cities.findViewById(R.id.cities_list_view)).getAdapter().getCount() > 0);
    }

    /** Opens the register form from the welcome screen, once the catalogue has loaded. */
    private void openRegister() throws Exception {
        Host.launch();
        Host.follow().findViewById(R.id.sign_up_button).performClick();
        mRegister = Host.follow();
        assertEquals(RegisterActivity.class, mRegister.getClass());
    }

    /** Waits for the vehicle catalogue, which the form asks of the server 20 s after it opens. */
    private void loadCatalogue() {
        // The looper clock moves 21 s, past the 20 s delay, so the catalogue request goes out. The
        // wait then holds until vehicles and cities are stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        final DaoSession db = DatabaseManager.getInstance(mRegister).getDaoSession();
        Host.idleUntil(() -> db.getVehicleDao().count() > 0 && db.getCityDao().count() > 0);
    }

    /** Fills the car rows, from the model row on. */
    private void fillCar(int model) throws Exception {
        // The rows after the model are version, year, mileage, chassis and dealer, at model + 1 to
        // model + 5.
        choose(model, R.id.vehicle_models_list_view, 0);
        choose(model + 1, R.id.vehicle_versions_list_view, 0);
        choose(model + 2, R.id.vehicle_year_models_list_view, 0);
        // Sets the mileage picker's fourth digit to 5, then accepts.
        Activity mileage = open(model + 3);
        ((NumberPicker) mileage.findViewById(R.id.fourth_digit_number_picker)).setValue(5);
        accept(mileage);
        // A 17-character chassis, which passes both chassis checks.
        type(model + 4, R.id.name_edit_text, "3VWAB12C3DE456789");
        // The last picker's list is found under the same vehicle models id.
        choose(model + 5, R.id.vehicle_models_list_view, 0);
    }

    /** Types a value that the picker refuses; returns the picker's banner text. */
    private static String refused(Activity picker, int field, String text) {
        ((TextView) picker.findViewById(field)).setText(text);
        // Unlike accept, no result goes back to the form, and the picker must still be open.
        picker.getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button).performClick();
        Host.idle();
        assertFalse(picker.isFinishing());
        return bannerOf(picker);
    }

    private static String bannerOf(Activity activity) {
        TextView banner = (TextView) activity.findViewById(R.id.error_banner_text_view);
        // Some screens hold the banner view in their layout. Otherwise Host.banner searches the
        // window's views.
        if (banner == null) {
            banner = Host.banner(activity.getWindow().getDecorView());
        }
        return banner.getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private Activity open(int row) throws Exception {
        // Clicks by position and id with no view, as the other list clicks here do.
        list().performItemClick(null, row, row);
        return Host.follow();
    }

    private void type(int row, int field, String text) throws Exception {
        Activity picker = open(row);
        ((TextView) picker.findViewById(field)).setText(text);
        accept(picker);
    }

    private void choose(int row, int listId, int position) throws Exception {
        Activity picker = open(row);
        ((ListView) picker.findViewById(listId)).performItemClick(null, position, position);
        back(picker);
    }

    private void accept(Activity picker) {
        picker.getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button).performClick();
        back(picker);
    }

    /** Hands the picker's result back to the form, as the system does when the picker finishes. */
    private void back(Activity picker) {
        // Lets the form take in the value chosen in the picker.
        Host.back(mRegister, picker);
    }

    private ListView list() {
        return (ListView) mRegister.findViewById(R.id.register_list_view);
    }

    /**
     * Answers the financing question, ticks the privacy box if asked, taps "create account" (the
     * last two rows of the form) and returns the screen that opens, or null.
     */
    private Activity createAccount(boolean financing, boolean acceptPrivacy) throws Exception {
        // The last two positions are the privacy block and the create button, at any form length.
        // The 9-row short form gives 7 and 8.
        int count = list().getAdapter().getCount();
        // In the block, child 3 holds the financing switch as its second child, and child 1 holds
        // the privacy control as its first.
        ViewGroup block = (ViewGroup) list().getAdapter().getView(count - 2, null, list());
        ((Switch) ((ViewGroup) block.getChildAt(3)).getChildAt(1)).setChecked(financing);
        if (acceptPrivacy) {
            ((ViewGroup) block.getChildAt(1)).getChildAt(0).performClick();
        }
        // The button row is also built fresh from the adapter and clicked directly.
        list().getAdapter().getView(count - 1, null, list()).performClick();
        Activity next = null;
        // Up to five idle-and-follow rounds let sign-up's work finish. Null comes back if nothing
        // started, as when the form refuses.
        for (int i = 0; i < 5 && next == null; i++) {
            Host.idle();
            next = Host.follow();
        }
        return next;
    }
}
