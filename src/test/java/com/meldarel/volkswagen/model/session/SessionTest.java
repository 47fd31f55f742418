/*
 * Exercises Session sign-up, sign-in, sign-out and e-mail change. Each goes through a listener
 * that writes "ok" or the exception's localized message into mAnswer, and await idles until that
 * field is set. setUp runs the first run and waits for the city table, because sign-up needs the
 * ids of a state, a city and a year. The last two tests go through the launcher and sign-in
 * screens instead, and check which activity sign-in opens.
 */
package com.meldarel.volkswagen.model.session;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.main.MainActivity;
import com.meldarel.volkswagen.controllers.register.RegisterActivity;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.dao.City;
import com.meldarel.volkswagen.model.dao.DaoSession;
import com.meldarel.volkswagen.model.dao.OwnedVehicle;
import com.meldarel.volkswagen.model.dao.State;
import com.meldarel.volkswagen.model.dao.User;
import com.meldarel.volkswagen.model.dao.YearModel;
import com.meldarel.volkswagen.model.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Session against the backend stand-in, called as the screens call it (SignInActivity, RegisterActivity,
 * ChangeMyEmailActivity): each test starts from the app's first run, after the welcome screen has loaded the vehicle
 * catalogue and the states and cities.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private Context mContext;
    private Session mSession;
    /**
     * The shared preferences in which the tokens and the signed-in e-mail are read back.
     */
    private SharedPreferencesHelper mPrefs;
    /** What the last listener heard: "ok" or the error text. */
    private String mAnswer;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        mContext = RuntimeEnvironment.getApplication();
        Host.firstRun();
        DaoSession dao = DatabaseManager.getInstance(mContext).getDaoSession();
        // Sign-up looks up a state and a city by name, so setUp waits until cities have been
        // loaded.
        Host.idleUntil(() -> dao.getCityDao().count() > 0);
        mSession = Session.getInstance(mContext);
        mPrefs = SharedPreferencesHelper.getInstance(mContext);
    }

    @Test
    public void signUpThenSignInStoresTheUserAndTokens() throws Exception {
        State state = State.fetchWithName(mContext, "Ciudad de México");
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("user_mail", "nuevo@example.com");
        fields.put("pass", "clave1234");
        fields.put("name", "Pedro");
        fields.put("last", "Ramírez");
        fields.put("second_surname", "Luna");
        // The birth date is sent as milliseconds since the epoch.
        fields.put("birthdate", 631152000000L);
        // State, city and year are sent as local row ids, while model, version and concessionaire
        // are sent as identifier strings.
        fields.put("state", state.getId());
        fields.put("city", City.fetch(mContext, "Coyoacán", state).getId());
        fields.put("vehicleModel", "2");
        fields.put("vehicleVersion", "201");
        fields.put("vehicleYearModel", YearModel.fetchWithYear(mContext, 2016).getId());
        fields.put("vehicleMileageModel", 12000);
        fields.put("chasis", "3VWNUEVO000000001");
        fields.put("concessionaire", "1001");
        signUp(fields);
        // A successful sign-up stores both tokens and the e-mail, and sets the session's user.
        assertEquals("ok", mAnswer);
        String signUpToken = mPrefs.getGWToken();
        assertNotNull(signUpToken);
        assertNotNull(mPrefs.getGWUserToken());
        assertEquals("nuevo@example.com", mPrefs.getGWUser());
        assertEquals("Pedro", mSession.getUser().getName());

        // The same e-mail again is refused as already registered.
        signUp(fields);
        assertEquals(mContext.getString(R.string.previously_registered_error), mAnswer);

        // Signing out clears the token, so the next sign-in must store a new one that differs from
        // the sign-up token.
        mSession.signOut();
        assertNull(mPrefs.getGWToken());
        signIn("nuevo@example.com", "clave1234");
        assertEquals("ok", mAnswer);
        assertNotEquals(signUpToken, mPrefs.getGWToken());
        assertNotNull(mPrefs.getGWUserToken());
        assertEquals("nuevo@example.com", mPrefs.getGWUser());
        User user = User.fetchWithEmail(mContext, "nuevo@example.com");
        assertEquals("Ramírez", user.getSurname());
        assertEquals("Coyoacán", user.getAddress().getCity());
        assertEquals("3", user.getUniqueIdentifier());
        // The stored car is rebuilt from model 2, version 201 and the 2016 year that were sent,
        // with the 12000 mileage.
        OwnedVehicle car = user.getOwnedVehicle();
        assertEquals("Golf", car.getModelName());
        assertEquals("Comfortline", car.getVersionName());
        assertEquals(Integer.valueOf(2016), car.getYearModel());
        // A delta of 0 makes the mileage comparison exact.
        assertEquals(12000, car.getMileage(), 0);
    }

    @Test
    public void wrongPasswordAndUnknownEmailGiveTheirOwnErrors() throws Exception {
        signIn("demo@example.com", "otraclave");
        assertEquals(mContext.getString(R.string.credentials_do_not_match_error), mAnswer);
        signIn("nadie@example.com", "demo1234");
        assertEquals(mContext.getString(R.string.account_do_not_exist_error), mAnswer);
        // Failed sign-ins store no token of either kind.
        assertNull(mPrefs.getGWToken());
        assertNull(mPrefs.getGWUserToken());
    }

    @Test
    public void emailChangeRoundTrips() throws Exception {
        signIn("demo@example.com", "demo1234");
        assertEquals("ok", mAnswer);
        mSession.setOnEmailChangeRequestListener(new Session.OnEmailChangeRequestListener() {
            @Override
            public void onEmailChangeRequestSuccess() {
                mAnswer = "ok";
            }

            @Override
            public void onEmailChangeRequestFail(Exception exception) {
                mAnswer = exception.getLocalizedMessage();
            }
        });
        // A wrong password gives the incorrect-password error; the right one updates both the
        // preferences and the session's user.
        await(() -> mSession.requestEmailChange("demo@example.com", "laura@example.com", "otraclave"));
        assertEquals(mContext.getString(R.string.incorrect_password_error), mAnswer);
        await(() -> mSession.requestEmailChange("demo@example.com", "laura@example.com", "demo1234"));
        assertEquals("ok", mAnswer);
        assertEquals("laura@example.com", mPrefs.getGWUser());
        assertEquals("laura@example.com", mSession.getUser().getEmail());

        // After signing out, only the new e-mail signs in, and the old one is reported as an
        // account that does not exist.
        mSession.signOut();
        signIn("laura@example.com", "demo1234");
        assertEquals("ok", mAnswer);
        signIn("demo@example.com", "demo1234");
        assertEquals(mContext.getString(R.string.account_do_not_exist_error), mAnswer);
    }

    @Test
    public void aCompleteAccountOpensTheMenu() throws Exception {
        assertEquals(MainActivity.class, signInThroughTheScreens("demo@example.com").getClass());
    }

    @Test
    public void anAccountWithoutACarOpensTheRegisterForm() throws Exception {
        // This second seeded account has no car, so sign-in opens the register form instead of the
        // menu.
        assertEquals(RegisterActivity.class, signInThroughTheScreens("sinauto@example.com").getClass());
    }

    private void signUp(HashMap<String, Object> fields) {
        // Each call sets a new listener that replaces the last, so mAnswer is written only by this
        // request's answer.
        mSession.setOnSignUpRequestListener(new Session.OnSignUpRequestListener() {
            @Override
            public void onSignUpRequestSuccess() {
                mAnswer = "ok";
            }

            @Override
            public void onSignUpRequestFail(Exception exception) {
                mAnswer = exception.getLocalizedMessage();
            }
        });
        // await clears mAnswer first, so the repeated sign-up waits for its own answer instead of
        // reading the first one's "ok".
        await(() -> mSession.signUpWithCredentials(fields));
    }

    private void signIn(String email, String password) {
        mSession.setOnLoginRequestListener(new Session.OnLoginRequestListener() {
            @Override
            public void onLoginRequestSuccess() {
                mAnswer = "ok";
            }

            @Override
            public void onLoginRequestFail(Exception exception) {
                mAnswer = exception.getLocalizedMessage();
            }
        });
        HashMap<String, Object> credentials = new HashMap<String, Object>();
        credentials.put("user_mail", email);
        credentials.put("pass", password);
        await(() -> mSession.signInWithCredentials(credentials));
    }

    /**
     * Clears mAnswer, runs the request and idles until one of the listeners sets it.
     */
    private void await(Runnable request) {
        mAnswer = null;
        request.run();
        Host.idleUntil(() -> mAnswer != null);
    }

    /** The launcher, the welcome screen, the sign-in form with the seeded password; returns what sign-in opens. */
    private Activity signInThroughTheScreens(String email) throws Exception {
        // After the launcher, follow gives the welcome screen, and its sign-in button opens the
        // form.
        Host.launch();
        Host.follow().findViewById(R.id.sign_in_button).performClick();
        Activity signIn = Host.follow();
        ((TextView) signIn.findViewById(R.id.email_edit_text)).setText(email);
        ((TextView) signIn.findViewById(R.id.password_edit_text)).setText("demo1234");
        signIn.findViewById(R.id.sign_in_button).performClick();
        Activity next = null;
        // The sign-in answer comes back asynchronously, so the loop idles and follows again until
        // an activity has been started.
        while (next == null) {
            Host.idle();
            next = Host.follow();
        }
        return next;
    }
}
