/*
 * Checks that three main-menu tiles each open their web screen, and that the screen's WebView was
 * last asked to load the expected address. That address is built from string resources and, for
 * the route page, from the signed-in user and car. The route page's WebChromeClient geolocation
 * prompt is also called directly for three origins, and each answer is recorded. Every test starts
 * signed in through signIn, and open clicks a tile and returns the new activity's web_view.
 */
package com.meldarel.volkswagen.jobs;

import android.app.Activity;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.indicadores.IndicadoresActivity;
import com.meldarel.volkswagen.controllers.tips.TipsActivity;
import com.meldarel.volkswagen.controllers.trace.TraceYourRuteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The route, indicators and complaints tiles each load their page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private Activity mMain;

    @Before
    public void signIn() throws Exception {
        Host.backend();
        mMain = Host.signIn("demo@example.com", "demo1234");
    }

    @Test
    public void routeTileLoadsTheRoutePageForTheUsersCar() throws Exception {
        WebView page = open(R.id.trace_your_route, TraceYourRuteActivity.class);
        // The demo account (user 1) drives a Jetta Trendline (version 101).
        assertEquals(mMain.getString(R.string.trace_your_rute_url) + "?user=1&model=jetta&idcar=101",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theRoutePageGetsTheLocationOnlyForItsOwnOrigin() throws Exception {
        WebView page = open(R.id.trace_your_route, TraceYourRuteActivity.class);
        // Keeps each origin's allow flag so all three answers can be checked after the prompts.
        final Map<String, Boolean> answers = new HashMap<>();
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answers.put(origin, allow);
            }
        };
        // The first two origins share the host and differ only in port, and only 8089 is expected
        // to be allowed, so the port counts in the match, not only the host.
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost:8089", callback);
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost:9000", callback);
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://other.example", callback);
        assertEquals(true, answers.get("http://localhost:8089"));
        assertEquals(false, answers.get("http://localhost:9000"));
        assertEquals(false, answers.get("http://other.example"));
    }

    @Test
    public void indicatorsTileLoadsTheIndicatorsPage() throws Exception {
        WebView page = open(R.id.indicadores_layout, IndicadoresActivity.class);
        assertEquals(mMain.getString(R.string.indicadores_iframe), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void complaintsTileLoadsTheComplaintsForm() throws Exception {
        WebView page = open(R.id.tips_layout, TipsActivity.class);
        assertEquals(mMain.getString(R.string.quejas_sugerencias), shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Clicks the tile, follows to the started activity, checks its class and returns that
     * activity's WebView with the id web_view.
     */
    private WebView open(int tile, Class<? extends Activity> screen) throws Exception {
        mMain.findViewById(tile).performClick();
        Activity activity = Host.follow();
        assertEquals(screen, activity.getClass());
        return (WebView) activity.findViewById(R.id.web_view);
    }
}
