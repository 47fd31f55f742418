package com.meldarel.volkswagen.jobs;

import android.app.Activity;
import android.webkit.WebView;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.main.MainActivity;
import com.meldarel.volkswagen.controllers.privacy_policy.PrivacyPolicyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each caller of the legal notice screen gets its own page loaded (the services caller is in
 * ServicesTest).
 */
@RunWith(RobolectricTestRunner.class)
public class LegalTest {

    @Before
    public void setUp() throws Exception {
        Host.backend();
    }

    /** The main menu's privacy tile: the menu's legal notice. */
    @Test
    public void menuTileLoadsTheMenuNotice() throws Exception {
        Activity main = Host.signIn("demo@example.com", "demo1234");
        assertEquals(MainActivity.class, main.getClass());
        main.findViewById(R.id.privacy_statement_layout).performClick();
        Activity legal = Host.follow();
        assertEquals(legal.getString(R.string.menu_legals_url), loadedUrl(legal));
    }

    /** The sign-in form's privacy link names no notice: the registration privacy notice. */
    @Test
    public void signInLinkLoadsTheRegistrationNotice() throws Exception {
        Host.launch();
        Host.follow().findViewById(R.id.sign_in_button).performClick();
        Host.follow().findViewById(R.id.read_and_accepted_terms_and_conditions_layout).performClick();
        Activity legal = Host.follow();
        assertEquals(legal.getString(R.string.aviso_privacidad_registro), loadedUrl(legal));
    }

    private static String loadedUrl(Activity legal) {
        assertEquals(PrivacyPolicyActivity.class, legal.getClass());
        return shadowOf((WebView) legal.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
