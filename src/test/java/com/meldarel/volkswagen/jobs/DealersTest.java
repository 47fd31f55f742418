/*
 * Checks the dealers map reached from main, then services, then dealers. openDealers keeps the
 * activity and its GoogleMap in fields. The tests count the map's markers, pick one by latitude
 * and read its detail views. They also compare the stored favourites with the server's copy.
 * Filters open from the action bar, and outside links start no activity until the user accepts a
 * dialog. Two tests change stored data, then recreate the screen from its own intent and take the
 * map again.
 */
package com.meldarel.volkswagen.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.concessionaires.ConcessionairesActivity;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog;
import com.meldarel.volkswagen.controllers.main.MainActivity;
import com.meldarel.volkswagen.controllers.services.ServicesActivity;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dealers map reached from the services screen, its filters, a pin's details and a
 * favourite.
 */
@RunWith(RobolectricTestRunner.class)
public class DealersTest {

    private FragmentActivity mDealers;

    /**
     * The map of the current dealers activity. It is re-read after each restart, because markers
     * belong to that activity's map.
     */
    private GoogleMap mMap;

    @Before
    public void openDealers() throws Exception {
        Host.backend();
        Activity main = Host.signIn("demo@example.com", "demo1234");
        assertEquals(MainActivity.class, main.getClass());
        main.findViewById(R.id.services_layout).performClick();
        Host.open(ServicesActivity.class).findViewById(R.id.concessionaires_button).performClick();
        mDealers = (FragmentActivity) Host.open(ConcessionairesActivity.class);
        mMap = ((MapView) mDealers.findViewById(R.id.map_view)).getMap();
    }

    @Test
    public void theMapShowsAPinPerDealerFiltersThemAndKeepsAStarredFavourite() throws Exception {
        // Four dealers in all, two of which remain under the commercial-vehicles filter.
        assertEquals(4, mMap.getMarkers().size());

        filter(R.id.filter_commercial_vehicles_service_button);
        assertEquals(2, mMap.getMarkers().size());

        // Markers have no other handle here, so a dealer's pin is found by its latitude.
        mMap.performMarkerClick(pin(19.3467));
        Host.idle();
        assertEquals("Autos Coyoacán", text(R.id.concessionaire_name_text_view));
        assertEquals("Av. Universidad 1500, Col. Oxtopulco, Ciudad de México", text(R.id.concessionaire_address_text_view));

        mDealers.findViewById(R.id.favorite_button).performClick();
        Host.idle();
        // The favourite is stored locally at once. The server's copy is updated after a request,
        // so it is polled until it holds exactly that one id.
        assertEquals(Collections.singletonList("1003"),
                SharedPreferencesHelper.getInstance(mDealers).getFavoriteConcessionaires());
        Host.idleUntil(() -> serverFavorites().equals("[\"1003\"]"));

        filter(R.id.filter_favorites_button);
        // The favourites filter must leave only the starred dealer, found at the same latitude.
        assertEquals(1, mMap.getMarkers().size());
        assertEquals(19.3467, mMap.getMarkers().get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void aDealersSiteOpensOnlyAfterTheUserAgrees() throws Exception {
        mMap.performMarkerClick(pin(19.3727));
        Host.idle();
        mDealers.findViewById(R.id.concessionaire_web_site_button).performClick();
        Host.idle();
        DialogFragment dialog = (DialogFragment) mDealers.getSupportFragmentManager().findFragmentByTag(AlertDialog.DEFAULT_FRAGMENT_TAG);
        assertTrue(Host.texts(dialog.getView()).contains(mDealers.getString(R.string.you_will_be_redirected)));
        // Before the user accepts, no activity has been started. getNextStartedActivity also takes
        // the recorded intent off Robolectric's queue.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The dialog's dismiss button is the accept action here, and it starts the view intent.
        dialog.getView().findViewById(R.id.dismiss_button).performClick();
        Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://concesionarias.localhost:8089/web/concesionario/1001", site.getDataString());
    }

    @Test
    public void myPositionMovesTheMapOnlyOnceThePhoneKnowsWhereItIs() throws Exception {
        // The camera target before any location fix is known.
        double latitude = mMap.getCameraPosition().target.latitude;
        mDealers.findViewById(R.id.my_position_button).performClick();
        Host.idle();
        // With no last known location, the button must leave the camera where it was.
        assertEquals(latitude, mMap.getCameraPosition().target.latitude, 1e-6);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(20.6597);
        fix.setLongitude(-103.3496);
        // Gives Robolectric's location manager a last known GPS fix for the next tap to read.
        shadowOf((LocationManager) mDealers.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        mDealers.findViewById(R.id.my_position_button).performClick();
        Host.idle();
        assertEquals(20.6597, mMap.getCameraPosition().target.latitude, 1e-6);
        // The map centres on the fix at zoom 7.5.
        assertEquals(7.5f, mMap.getCameraPosition().zoom, 0f);
    }

    /** A stored favourite that is no longer among the dealers is left off the favourites filter. */
    @Test
    public void aFavouriteNoLongerAmongTheDealersIsLeftOffTheFavouritesFilter() throws Exception {
        // Stores one id that matches a dealer and one that matches none.
        SharedPreferencesHelper.getInstance(mDealers).setFavoriteConcessionaires(new ArrayList<>(Arrays.asList("1003", "9999")));
        mDealers.finish();
        // Restarting from the same intent makes the new activity read the changed favourites when
        // it is created.
        mDealers = (FragmentActivity) Host.start(mDealers.getIntent());
        mMap = ((MapView) mDealers.findViewById(R.id.map_view)).getMap();

        filter(R.id.filter_favorites_button);
        assertEquals(1, mMap.getMarkers().size());
        assertEquals(19.3467, mMap.getMarkers().get(0).getPosition().latitude, 1e-6);
    }

    /** A newer dealer list that can't be fetched leaves the map with the bundled dealers, not empty. */
    @Test
    public void aNewerDealerListThatFailsToLoadKeepsDealersOnTheMap() throws Exception {
        // Records a higher dealer-data version than the bundled one and stops the server, so
        // fetching the newer list fails.
        SharedPreferencesHelper.getInstance(mDealers).saveDataVersion(9, "com.meldarel.volkswagen.kConcessionairesDataLatestVersionPrefKey");
        BackendServer.stop();
        mDealers.finish();
        Host.start(mDealers.getIntent());
        // The dealers screen is taken with Host.open, which must find the dealers class and still
        // show all four bundled pins.
        mDealers = (FragmentActivity) Host.open(ConcessionairesActivity.class);
        assertEquals(4, ((MapView) mDealers.findViewById(R.id.map_view)).getMap().getMarkers().size());
    }

    /** Opens the filters from the action bar and taps one. */
    private void filter(int buttonId) {
        // Idles after each tap so the filter panel opens, and the markers are redrawn before
        // anyone counts them.
        mDealers.getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button).performClick();
        Host.idle();
        mDealers.findViewById(buttonId).performClick();
        Host.idle();
    }

    private Marker pin(double latitude) {
        // Compares within 1e-6 of latitude. When no pin matches, it fails with the latitude in the
        // message instead of returning null.
        for (Marker marker : mMap.getMarkers()) {
            if (Math.abs(marker.getPosition().latitude - latitude) < 1e-6) {
                return marker;
            }
        }
        throw new AssertionError("no pin at " + latitude);
    }

    private String text(int id) {
        return ((TextView) mDealers.findViewById(id)).getText().toString();
    }

    /** The favourite dealers that the stand-in keeps for the signed-in user. */
    private static String serverFavorites() {
        // Asks the server directly for the favourites. setDoOutput with a written body makes
        // HttpURLConnection send a POST carrying both tokens from preferences.
        try {
            SharedPreferencesHelper preferences = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
            JSONObject body = new JSONObject();
            body.put("token", preferences.getGWToken());
            body.put("user_token", preferences.getGWUserToken());
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8089/api/favorite_concessionaires_url").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \A delimiter reads the whole body in one token. The array is returned as
                // compact JSON text, so the caller compares it as an exact string such as
                // ["1003"].
                return new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("user_concessions").toString();
            }
        } catch (Exception e) {
            // Any network or JSON failure becomes an AssertionError, which fails the test.
            throw new AssertionError(e);
        }
    }
}
