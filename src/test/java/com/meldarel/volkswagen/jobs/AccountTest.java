/*
 * Tests the settings screen's account actions against the backend. Each test starts from a fresh
 * sign-in and walks from the main screen to the profile and then to settings, and then taps a
 * settings row. The about row must show the app name and version. Sign out must land on
 * HomeActivity with the session ended and the token cleared. Delete account must reject an empty
 * and then a wrong password through the error banner, and with the right one delete the user and
 * sign out.
 */
package com.meldarel.volkswagen.jobs;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.home.HomeActivity;
import com.meldarel.volkswagen.controllers.main.MainActivity;
import com.meldarel.volkswagen.controllers.profile.settings.AboutMyVolkswagenActivity;
import com.meldarel.volkswagen.controllers.profile.settings.DeleteAccountActivity;
import com.meldarel.volkswagen.controllers.profile.settings.SettingsActivity;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.dao.User;
import com.meldarel.volkswagen.model.session.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the settings screen (main menu, profile, settings): about, sign out, delete
 * account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    // Rows of the settings list (4 and 6 are separators).
    private static final int ABOUT = 0, CLOSE_SESSION = 5, DELETE_ACCOUNT = 7;

    private Activity mSettings;

    /**
     * Runs before each test, so every test gets a reset backend and a newly signed-in user and
     * starts on the settings screen held in mSettings.
     */
    @Before
    public void setUp() throws Exception {
        Host.backend();
        Activity main = Host.signIn("demo@example.com", "demo1234");
        assertEquals(MainActivity.class, main.getClass());
        main.findViewById(R.id.profile_layout).performClick();
        Activity profile = Host.follow();
        ListView sections = (ListView) profile.findViewById(R.id.profile_sections_list_view);
        // The profile list's positions count its header views, so the fourth section is at the
        // header count + 3; 3 is passed as its id.
        sections.performItemClick(null, sections.getHeaderViewsCount() + 3, 3);
        mSettings = Host.follow();
        assertEquals(SettingsActivity.class, mSettings.getClass());
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        Activity about = open(ABOUT);
        assertEquals(AboutMyVolkswagenActivity.class, about.getClass());
        // versionName is read from the package info, so the expected text follows whatever version
        // the build declares.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(string(R.string.app_name) + " " + version,
                ((TextView) about.findViewById(R.id.app_version_text_view)).getText().toString());
    }

    @Test
    public void signOutReturnsToTheWelcomeScreen() throws Exception {
        assertEquals(HomeActivity.class, open(CLOSE_SESSION).getClass());
        // Read through mSettings's context after sign-out; as app singletons they show the state
        // that sign-out left behind.
        assertFalse(Session.getInstance(mSettings).isActive());
        assertNull(SharedPreferencesHelper.getInstance(mSettings).getGWToken());
    }

    @Test
    public void deleteAccountChecksThePasswordThenSignsOut() throws Exception {
        // Checks the delete row's text first, so a missing row fails here rather than on the tap
        // at DELETE_ACCOUNT.
        assertTrue(Host.texts(mSettings.getWindow().getDecorView()).contains(string(R.string.delete_account)));
        Activity delete = open(DELETE_ACCOUNT);
        assertEquals(DeleteAccountActivity.class, delete.getClass());
        // Expects the field-cannot-be-empty format string filled with the lowercased password
        // label.
        assertEquals(String.format(string(R.string.field_cannot_be_empty_error), string(R.string.password).toLowerCase()),
                submit(delete, ""));
        assertEquals(string(R.string.incorrect_password_error), submit(delete, "wrong-pass"));

        ((TextView) delete.findViewById(R.id.password_edit_text)).setText("demo1234");
        delete.findViewById(R.id.delete_account_button).performClick();
        Activity next = null;
        // Each idle round runs about 2 s of looper time and sleeps 200 ms, so up to five rounds
        // give the deletion request time to finish and the next screen time to be requested.
        for (int i = 0; i < 5 && next == null; i++) {
            Host.idle();
            next = Host.follow();
        }
        assertEquals(HomeActivity.class, next.getClass());
        assertNull(User.fetchWithEmail(delete, "demo@example.com"));
        assertFalse(Session.getInstance(delete).isActive());
    }

    /**
     * Settings rows have no header offset, so the row index serves as both position and id; idle
     * lets the tap's work run before follow starts the requested screen.
     */
    private Activity open(int row) throws Exception {
        ((ListView) mSettings.findViewById(R.id.fields_list_view)).performItemClick(null, row, row);
        Host.idle();
        return Host.follow();
    }

    /** Types the password, taps "delete" and returns the banner's text once it changes. */
    private static String submit(Activity delete, String password) {
        // Host.banner returns the first text view without an id. Clearing it first lets idleUntil
        // tell a new message apart from the one left by the previous submission.
        final TextView banner = Host.banner(delete.getWindow().getDecorView());
        banner.setText("");
        ((TextView) delete.findViewById(R.id.password_edit_text)).setText(password);
        delete.findViewById(R.id.delete_account_button).performClick();
        // idleUntil fails after about 10 s if no message appears, for instance when the screen
        // accepts the password.
        Host.idleUntil(() -> banner.getText().length() > 0);
        return banner.getText().toString();
    }

    /**
     * Reads strings from the application's resources, which the screens use too, so the expected
     * texts match what they show.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
