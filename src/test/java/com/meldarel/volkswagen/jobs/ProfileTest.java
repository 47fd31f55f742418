/*
 * Drives the profile screens end to end under Robolectric. Each test signs in through the real
 * screens, taps the profile tile and follows a section row into its activity. It fills editors by
 * typing into their fields and tapping the action bar's accept button. A change is proved by
 * clearing the Session and signing in again, so the values must come back from the backend. A
 * refusal is proved by waiting until its banner text shows in the window's views.
 */
package com.meldarel.volkswagen.jobs;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog;
import com.meldarel.volkswagen.controllers.main.MainActivity;
import com.meldarel.volkswagen.controllers.profile.ProfileActivity;
import com.meldarel.volkswagen.controllers.profile.contact_data.ContactDataActivity;
import com.meldarel.volkswagen.controllers.profile.my_account.MyAccountActivity;
import com.meldarel.volkswagen.controllers.profile.personal_data.PersonalDataActivity;
import com.meldarel.volkswagen.controllers.profile.settings.SettingsActivity;
import com.meldarel.volkswagen.model.dao.City;
import com.meldarel.volkswagen.model.dao.Neighborhood;
import com.meldarel.volkswagen.model.dao.User;
import com.meldarel.volkswagen.model.session.Session;
import com.urbanairship.UAirship;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The profile tile, its sections and what each section changes on the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The account that all tests but the first sign in with. No test here creates it, so the
     * backend must already know it.
     */
    private static final String DEMO = "demo@example.com";
    private static final String PASSWORD = "demo1234";

    /**
     * Runs before each test, ahead of any sign-in or post, since every test and helper below talks
     * to the backend.
     */
    @Before
    public void setUp() throws Exception {
        Host.backend();
    }

    /** Completion per section, and each row opens its section. */
    @Test
    public void profileShowsCompletionPerSectionAndOpensEachSection() throws Exception {
        // An account with personal data only: 4 of 10 fields.
        post("user_sign_up_url", "user_mail=ana@example.com&user_password=ana12345&model_id=1&version_id=101"
                + "&year_model=2017&nombre=Ana&ap_paterno=Luna&ap_materno=Sol&birthdate=01/02/1990");
        // Only the four personal fields are filled, so 4 of 10 gives 40%. Some section row reads
        // 0/6, none of its six fields being set.
        Activity profile = profile("ana@example.com", "ana12345");
        // The text list goes into each assertion message, so a failure shows what the screen did
        // contain.
        List<String> texts = Host.texts(profile.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("40%"));
        assertTrue(texts.toString(), texts.contains("0/6"));

        // Profile row 0 is not a section, so row i + 1 must open sections[i]: row 1 my account, 2
        // personal data, 3 contact data and 4 settings. The other tests use these same indexes.
        Class<?>[] sections = {MyAccountActivity.class, PersonalDataActivity.class, ContactDataActivity.class,
                SettingsActivity.class};
        for (int i = 0; i < sections.length; i++) {
            assertEquals(sections[i], Host.row(profile, R.id.profile_sections_list_view, i + 1).getClass());
        }
    }

    /** The password is checked on the stand-in, and the new address then signs in. */
    @Test
    public void changedEmailSignsIn() throws Exception {
        // Row 1 of the profile is my account, whose row 0 opens the email editor.
        Activity change = Host.row(Host.row(profile(DEMO, PASSWORD), R.id.profile_sections_list_view, 1), R.id.fields_list_view, 0);
        type(change, R.id.replacement_email_edit_text, "laura@example.com");
        type(change, R.id.password_edit_text, PASSWORD);
        accept(change);
        // The editor finishing is the sign that the change went through.
        Host.idleUntil(change::isFinishing);

        // Clearing the session drops the signed-in user, so the next sign-in has to be accepted
        // under the new address.
        Session.getInstance(change).clear();
        signIn("laura@example.com", PASSWORD);
    }

    /**
     * Two refusals in order on one editor. An address with no domain fails the email check. A
     * valid address with a wrong password is refused. The editor stays open after both.
     */
    @Test
    public void emailChangeRefusesNoAddressAndWrongPassword() throws Exception {
        Activity change = Host.row(Host.row(profile(DEMO, PASSWORD), R.id.profile_sections_list_view, 1), R.id.fields_list_view, 0);
        type(change, R.id.replacement_email_edit_text, "laura");
        type(change, R.id.password_edit_text, PASSWORD);
        accept(change);
        assertBanner(change, change.getString(R.string.not_valid_email_error));

        type(change, R.id.replacement_email_edit_text, "laura@example.com");
        type(change, R.id.password_edit_text, "otra12345");
        accept(change);
        assertBanner(change, change.getString(R.string.incorrect_password_error));
        assertFalse(change.isFinishing());
    }

    /** A new password, after the current one is checked, then signs in. */
    @Test
    public void changedPasswordSignsIn() throws Exception {
        // Row 1 of my account opens the password editor, and its title confirms the right screen
        // opened.
        Activity change = Host.row(Host.row(profile(DEMO, PASSWORD), R.id.profile_sections_list_view, 1), R.id.fields_list_view, 1);
        assertEquals(change.getString(R.string.change_my_password), Host.title(change));
        passwords(change, PASSWORD, "nueva1234", "nueva1234");
        Host.idleUntil(change::isFinishing);

        Session.getInstance(change).clear();
        signIn(DEMO, "nueva1234");
    }

    /**
     * Three refusals on one editor, each call typing over the last values. First the confirmation
     * differs. Then the new password is 5 characters, under the 8 required. Finally the current
     * password is wrong.
     */
    @Test
    public void passwordChangeRefusesMismatchShortAndWrongCurrentPassword() throws Exception {
        Activity change = Host.row(Host.row(profile(DEMO, PASSWORD), R.id.profile_sections_list_view, 1), R.id.fields_list_view, 1);
        passwords(change, PASSWORD, "nueva1234", "nueva12345");
        assertBanner(change, change.getString(R.string.passwords_do_not_match_error));
        passwords(change, PASSWORD, "corta", "corta");
        // The length message has a format slot, filled with the minimum of 8.
        assertBanner(change, String.format(change.getString(R.string.password_did_not_met_length_requirement_error), 8));
        passwords(change, "otra12345", "nueva1234", "nueva1234");
        assertBanner(change, change.getString(R.string.current_password_error));
        assertFalse(change.isFinishing());
    }

    /** Name and surname changed, sent, and read back at the next sign-in. */
    @Test
    public void personalDataIsSent() throws Exception {
        // Row 2 of the profile is personal data, whose rows 2 and 3 are the name and surname
        // editors.
        Activity personal = Host.row(profile(DEMO, PASSWORD), R.id.profile_sections_list_view, 2);
        edit(personal, 2, R.id.name_edit_text, "Ana");
        edit(personal, 3, R.id.surname_edit_text, "Luna");
        // The editors only hand their values back to the section, and accepting the section is
        // what sends them.
        accept(personal);
        Host.idleUntil(personal::isFinishing);

        Session.getInstance(personal).clear();
        signIn(DEMO, PASSWORD);
        // The session's user after the fresh sign-in must carry the new names.
        User user = Session.getInstance(personal).getUser();
        assertEquals("Ana", user.getName());
        assertEquals("Luna", user.getSurname());
    }

    /**
     * Checks first that the name editor refuses an empty value, then that leaving a section with
     * an unsent edit asks first.
     */
    @Test
    public void personalDataRefusesEmptyNameAndWarnsOfUnsavedChanges() throws Exception {
        Activity personal = Host.row(profile(DEMO, PASSWORD), R.id.profile_sections_list_view, 2);
        Activity name = Host.row(personal, R.id.fields_list_view, 2);
        type(name, R.id.name_edit_text, "");
        accept(name);
        // The message's slot takes the field's label in lower case.
        assertBanner(name, String.format(name.getString(R.string.field_cannot_be_empty_error),
                name.getString(R.string.name).toLowerCase()));
        assertFalse(name.isFinishing());
        // The refused editor is closed by hand, so its result never reaches the section.
        name.finish();

        edit(personal, 3, R.id.surname_edit_text, "Luna");
        // The surname is changed but not sent, so back press shows the warning dialog instead of
        // finishing.
        personal.onBackPressed();
        Host.idle();
        View dialog = dialog(personal);
        assertEquals(personal.getString(R.string.changes_will_be_lost_warning),
                ((TextView) dialog.findViewById(R.id.message_text_view)).getText().toString());
        // Cancel keeps the section open. The second back press shows the dialog again, and accept
        // lets the section finish.
        dialog.findViewById(R.id.cancel_button).performClick();
        Host.idle();
        assertFalse(personal.isFinishing());
        personal.onBackPressed();
        Host.idle();
        dialog(personal).findViewById(R.id.accept_button).performClick();
        Host.idle();
        assertTrue(personal.isFinishing());
    }

    /** The address from the pickers is sent, and read back (inside number included) at the next sign-in. */
    @Test
    public void contactDataIsSentAndReadBack() throws Exception {
        // contactData only opens the section once the city and neighborhood rows can be fetched.
        Activity contact = contactData();
        assertEquals(contact.getString(R.string.contact_info), Host.title(contact));
        edit(contact, 1, R.id.street_edit_text, "Avenida Chapultepec");
        edit(contact, 2, R.id.outside_number_edit_text, "480");
        edit(contact, 3, R.id.inside_number_edit_text, "12B");
        // The pickers are used in the form's order, rows 4 to 7: state, city, zip code, then
        // neighborhood.
        Host.pick(contact, 4, R.id.states_list_view, "Jalisco");
        Host.pick(contact, 5, R.id.cities_list_view, "Guadalajara");
        Host.pick(contact, 6, R.id.zip_codes_list_view, "44160");
        Host.pick(contact, 7, R.id.neighborhoods_list_view, "Lafayette");
        accept(contact);
        Host.idleUntil(contact::isFinishing);

        // contactData signs in again after the session is cleared, so the values shown have come
        // back from the backend.
        Session.getInstance(contact).clear();
        List<String> texts = Host.texts(contactData().getWindow().getDecorView());
        for (String value : new String[] {"Avenida Chapultepec", "480", "12B", "Jalisco", "Guadalajara", "44160", "Lafayette"}) {
            assertTrue(value + " in " + texts, texts.contains(value));
        }
    }

    /**
     * Only the state is picked, so the account's saved city stays, and it lies outside that state.
     * Accept must then be refused.
     */
    @Test
    public void contactDataRefusesACityOutsideTheState() throws Exception {
        Activity contact = contactData();
        Host.pick(contact, 4, R.id.states_list_view, "Jalisco");
        accept(contact);
        assertBanner(contact, contact.getString(R.string.field_not_match_error));
        assertFalse(contact.isFinishing());
    }

    /** The contact data screen and its outside number editor, rebuilt from their saved state, stay open. */
    @Test
    public void contactDataAndItsEditorSurviveARestore() throws Exception {
        // Host.restore rebuilds the section from its saved state, and the account's stored street
        // and outside number must still show.
        Activity contact = Host.restore(contactData());
        assertFalse(contact.isFinishing());
        List<String> texts = Host.texts(contact.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Avenida Insurgentes Sur") && texts.contains("1500"));

        // Row 2 of contact data is the outside number editor, restored the same way and still
        // holding the stored value.
        Activity editor = Host.restore(Host.row(contact, R.id.fields_list_view, 2));
        assertFalse(editor.isFinishing());
        assertEquals("1500", ((TextView) editor.findViewById(R.id.outside_number_edit_text)).getText().toString());
    }

    /** The settings row adds, then removes, the no_notifications tag. */
    @Test
    public void notificationsRowTogglesTheTag() throws Exception {
        // Row 4 of the profile is settings, whose row 2 is the notifications row.
        Activity settings = Host.row(profile(DEMO, PASSWORD), R.id.profile_sections_list_view, 4);
        ListView list = (ListView) settings.findViewById(R.id.fields_list_view);
        // The click passes no view, only position and id 2. The first click adds the tag and the
        // second takes it away.
        list.performItemClick(null, 2, 2);
        assertTrue(UAirship.shared().getPushManager().getTags().contains("no_notifications"));
        list.performItemClick(null, 2, 2);
        assertFalse(UAirship.shared().getPushManager().getTags().contains("no_notifications"));
    }

    // # helpers

    /** Signs in through the screens and taps the profile tile. */
    private static Activity profile(String email, String password) throws Exception {
        // Fails unless the tile opens ProfileActivity, which every test then starts from.
        Activity main = signIn(email, password);
        main.findViewById(R.id.profile_layout).performClick();
        // Takes the activity that the tile's click started.
        Activity profile = Host.follow();
        assertEquals(ProfileActivity.class, profile.getClass());
        return profile;
    }

    /**
     * Fails unless sign-in lands on the main menu, where the profile tile is.
     */
    private static Activity signIn(String email, String password) throws Exception {
        Activity main = Host.signIn(email, password);
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /** The demo account's contact data, once the welcome screen's first run has loaded the address tables. */
    private static Activity contactData() throws Exception {
        Activity profile = profile(DEMO, PASSWORD);
        // Polls until city 6 and neighborhood 24 can be fetched from the local tables, and only
        // then opens the section.
        Host.idleUntil(() -> City.fetchWithId(profile, 6L) != null && Neighborhood.fetch(profile, 24L) != null);
        return Host.row(profile, R.id.profile_sections_list_view, 3);
    }

    /** Opens a field's editor from the row, types the value, accepts, and hands the result back. */
    private static void edit(Activity activity, int position, int editTextId, String value) throws Exception {
        // Host.back hands the editor's result to the screen that opened it, the way the system
        // would on finish.
        Activity editor = Host.row(activity, R.id.fields_list_view, position);
        type(editor, editTextId, value);
        accept(editor);
        Host.back(activity, editor);
    }

    /**
     * Fills all three password fields and accepts. Each call overwrites the last values, so one
     * editor serves several attempts.
     */
    private static void passwords(Activity change, String current, String replacement, String confirmation) {
        type(change, R.id.current_password_edit_text, current);
        type(change, R.id.replacement_password_edit_text, replacement);
        type(change, R.id.replacement_password_confirmation_edit_text, confirmation);
        accept(change);
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The action bar's accept button. */
    private static void accept(Activity activity) {
        // The accept button lives in the custom action bar view. Idling lets the work the click
        // posted run.
        activity.getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button).performClick();
        Host.idle();
    }

    private static void assertBanner(Activity activity, String message) {
        // Nothing is returned: the wait until the message shows is the check itself.
        Host.idleUntil(() -> Host.texts(activity.getWindow().getDecorView()).contains(message));
    }

    private static View dialog(Activity activity) {
        // Finds the alert by AlertDialog's default tag. If no such dialog is shown, the lookup
        // gives null and getView throws.
        return ((DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(AlertDialog.DEFAULT_FRAGMENT_TAG)).getView();
    }

    /** A request to the backend stand-in made from outside the app, as another device would. */
    private static void post(String name, String form) throws Exception {
        // The address is the app's login URL with the text user_login_url swapped for the given
        // name. The resource must contain that text for the swap to change anything.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                RuntimeEnvironment.getApplication().getString(R.string.user_login_url).replace("user_login_url", name))
                .openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            // The form goes out as UTF-8 bytes without URL-encoding, so callers pass values ready
            // to send.
            out.write(form.getBytes("UTF-8"));
        }
        // Any status but 200 fails the test, so the sign-up must succeed.
        assertEquals(200, connection.getResponseCode());
    }
}
