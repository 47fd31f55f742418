/*
 * Checks how the app handles push broadcasts. Each test starts signed in, then sends an intent
 * with an Airship action and a message bundle to the app's own package, and idles. A received push
 * with a pdf extra must start the PDF viewer with the encoded address in its page. An opened
 * notification must bring up the main menu. The other cases must start nothing.
 */
package com.meldarel.volkswagen.jobs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.main.MainActivity;
import com.meldarel.volkswagen.controllers.webbrowser.WebBrowserPDFActivity;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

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
 * Pushes that reach NotificationsBroadcastReceiver through the Urban Airship stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The address sent in the pdf extra. The viewer's page must carry it URL-encoded after url=.
     */
    private static final String PDF = "http://localhost:8089/web/boletin.pdf";

    /**
     * Each test begins on the main menu after a real sign-in.
     */
    @Before
    public void signIn() throws Exception {
        Host.backend();
        assertEquals(MainActivity.class, Host.signIn("demo@example.com", "demo1234").getClass());
    }

    @Test
    public void aPdfPushOpensTheViewerAndTappingAPushOpensTheMenu() throws Exception {
        push(AirshipReceiver.ACTION_PUSH_RECEIVED, "pdf", PDF);
        Activity viewer = Host.follow();
        assertEquals(WebBrowserPDFActivity.class, viewer.getClass());
        // The viewer loads its page as data, so the last loadDataWithBaseURL call holds the text
        // to search.
        String page = shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("url=" + Uri.encode(PDF)));

        // Opening the same notification leads to the main menu with its services block shown.
        push(AirshipReceiver.ACTION_NOTIFICATION_OPENED, "pdf", PDF);
        Activity main = Host.follow();
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(main.findViewById(R.id.services_layout).isShown());
    }

    /** A pushed pdf address with a two-parameter query reaches the viewer's page whole and encoded. */
    @Test
    public void aPdfPushWithAQueryReachesTheViewerWhole() throws Exception {
        // The & in the query must be encoded as well, or the url parameter would stop at id=5.
        push(AirshipReceiver.ACTION_PUSH_RECEIVED, "pdf", PDF + "?id=5&ed=2");
        Activity viewer = Host.follow();
        assertEquals(WebBrowserPDFActivity.class, viewer.getClass());
        String page = shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("url=" + Uri.encode(PDF + "?id=5&ed=2")));
    }

    @Test
    public void aPushWithoutPdfOrOneNotShownOrDismissedOpensNothing() throws Exception {
        // Covers three cases: no pdf extra, a dismissed notification, and a received push whose
        // bundle has no alert and no notification id.
        push(AirshipReceiver.ACTION_PUSH_RECEIVED, "titulo", "Tu servicio se acerca");
        push(AirshipReceiver.ACTION_NOTIFICATION_DISMISSED, "pdf", PDF);
        Bundle extras = new Bundle();
        extras.putString("pdf", PDF);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AirshipReceiver.ACTION_PUSH_RECEIVED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(AirshipReceiver.EXTRA_PUSH_MESSAGE_BUNDLE, extras));
        Host.idle();
        // Null means none of the three broadcasts led to a started activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A posted push with an alert and one more extra, as the stand-in broadcasts it. */
    private static void push(String action, String key, String value) {
        // Every push here gets the same alert and notification id 7, so only the action and the
        // one extra vary.
        Bundle extras = new Bundle();
        extras.putString(PushMessage.EXTRA_ALERT, "Mi Volkswagen");
        extras.putString(key, value);
        // setPackage limits the broadcast to this app's own receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(AirshipReceiver.EXTRA_PUSH_MESSAGE_BUNDLE, extras)
                .putExtra(AirshipReceiver.EXTRA_NOTIFICATION_ID, 7));
        Host.idle();
    }
}
