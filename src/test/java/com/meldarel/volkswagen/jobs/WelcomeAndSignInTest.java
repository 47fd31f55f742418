/*
 * Walks the first screens of the app. The first-run welcome screen fills the local database in the
 * background. The sign-in form shows its mistakes in a banner and has a forgotten-password link.
 * Host.backend() is called before each test. A sign-in either lands on the main menu or leaves a
 * message in the banner, and submit reads that message once the banner is no longer empty.
 */
package com.meldarel.volkswagen.jobs;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.home.HomeActivity;
import com.meldarel.volkswagen.controllers.main.MainActivity;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.dao.DaoSession;
import com.meldarel.volkswagen.model.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The welcome tour with the first-run data, signing in, and the forgotten-password link.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeAndSignInTest {

    @Before
    public void setUp() throws Exception {
        Host.backend();
    }

    @Test
    public void welcomeTourLoadsTheFirstRunData() throws Exception {
        Activity home = Host.firstRun();
        assertEquals(HomeActivity.class, home.getClass());

        final DaoSession db = DatabaseManager.getInstance(home).getDaoSession();
        // The catalogue loads in the background, so the test idles until every one of these tables
        // has at least one row; only then must the data version stored under the key be above
        // zero.
        Host.idleUntil(() -> db.getConcessionaireDao().count() > 0 && db.getDirectoryDao().count() > 0
                && db.getFinancialServiceDao().count() > 0 && db.getMaintenanceTipDao().count() > 0
                && db.getWebsiteDao().count() > 0 && db.getVehicleDao().count() > 0
                && db.getStateDao().count() > 0 && db.getCityDao().count() > 0
                && db.getZipCodeDao().count() > 0 && db.getNeighborhoodDao().count() > 0);
        assertTrue(SharedPreferencesHelper.getInstance(home).dataVersionForKey("com.meldarel.volkswagen.kActualVersionCode") > 0);
    }

    @Test
    public void signInShowsTheCarOnTheMainMenu() throws Exception {
        Activity main = Host.signIn("demo@example.com", "demo1234");
        assertEquals(MainActivity.class, main.getClass());
        Host.idle();
        // A successful sign-in stores a token in the shared preferences.
        assertTrue(SharedPreferencesHelper.getInstance(main).getGWToken() != null);
        String car = ((TextView) main.findViewById(R.id.name_auto_label)).getText().toString();
        // The car label is a name, a space and a four-digit year, such as a model name followed by
        // 2017; the label text is the assertion message, so a failure shows it.
        assertTrue(car, car.matches(".+ \\d{4}"));
        assertTrue(((TextView) main.findViewById(R.id.mileage_text_view)).getText().toString().matches("\\d+"));
        assertTrue(((TextView) main.findViewById(R.id.notfications_text_view)).getText().toString().matches("\\d+"));
    }

    @Test
    public void signInMistakesShowTheirMessage() throws Exception {
        Activity signIn = Host.openSignIn();
        assertEquals(string(R.string.fields_cannot_be_empty_error).substring(0, 5),
                submit(signIn, "", "").substring(0, 5));
        // The single-field message is the resource formatted with the lower-cased text of the
        // password resource.
        assertEquals(String.format(string(R.string.field_cannot_be_empty_error), string(R.string.password).toLowerCase()),
                submit(signIn, "demo@example.com", ""));
        assertEquals(string(R.string.not_valid_email_error), submit(signIn, "demo.example.com", "demo1234"));
        // This button toggles acceptance of the privacy notice: the first click removes
        // acceptance, so a valid form gets the warning, and the second click restores it for the
        // two credential errors that follow.
        signIn.findViewById(R.id.read_and_accepted_terms_and_conditions_button).performClick();
        assertEquals(string(R.string.must_accept_the_privacy_notice_warning), submit(signIn, "demo@example.com", "demo1234"));
        signIn.findViewById(R.id.read_and_accepted_terms_and_conditions_button).performClick();
        assertEquals(string(R.string.credentials_do_not_match_error), submit(signIn, "demo@example.com", "wrong-pass"));
        assertEquals(string(R.string.account_do_not_exist_error), submit(signIn, "nadie@example.com", "demo1234"));
        // None of the mistakes started an activity.
        assertNull(Host.follow());
    }

    @Test
    public void forgottenPasswordOpensTheRecoveryPage() throws Exception {
        Activity signIn = Host.openSignIn();
        signIn.findViewById(R.id.forgot_password_button).performClick();
        // The link starts a browser intent right away, with the server address and the recovery
        // path joined as its data.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(string(R.string.web_server_url) + string(R.string.password_recovery_url), browser.getDataString());
    }

    /** Types the fields, taps "sign in" and returns the banner's text once it changes. */
    private static String submit(Activity signIn, String email, String password) {
        // Clearing the banner first lets idleUntil tell the new message from the last; without it
        // a repeated message would return at once with the old text.
        final TextView banner = Host.banner(signIn.getWindow().getDecorView());
        banner.setText("");
        ((TextView) signIn.findViewById(R.id.email_edit_text)).setText(email);
        ((TextView) signIn.findViewById(R.id.password_edit_text)).setText(password);
        signIn.findViewById(R.id.sign_in_button).performClick();
        Host.idleUntil(() -> banner.getText().length() > 0);
        return banner.getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
