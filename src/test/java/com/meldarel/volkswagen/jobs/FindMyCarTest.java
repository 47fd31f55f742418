/*
 * Drives the find-my-car screen from the main menu under Robolectric. Setup registers an activity
 * that answers the image capture intent, creates the public pictures directory, registers a
 * provider under the media store authority, and signs in. The main test plants a GPS fix and
 * places a pin. It attaches a note and a photo, then leaves and reopens the screen after the fix
 * has moved. It checks that the pin, note and photo path persist, and that unmarking clears them
 * and deletes the picture. `fix` writes the location service's last fix, `pins` reads the map's
 * pin markers, and `takePicture` plays the camera app's part.
 */
package com.meldarel.volkswagen.jobs;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.main.MainActivity;
import com.meldarel.volkswagen.controllers.tools.find_my_volkswagen.FindMyVolkswagenActivity;
import com.meldarel.volkswagen.controllers.tools.find_my_volkswagen.MarkerNoteActivity;
import com.meldarel.volkswagen.controllers.tools.find_my_volkswagen.MarkerPhotoActivity;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Find my car: a pin dropped at the location fix, a note and a photo for it, the pin back on the map when
 * the screen is opened again, and the pin removed.
 */
@RunWith(RobolectricTestRunner.class)
public class FindMyCarTest {

    /**
     * One application object is used throughout, so the package manager, location manager and
     * started-activity shadows all belong to the same application.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Read after each step to check what the screen stored: the marker coordinate, the note text
     * and the photo path.
     */
    private SharedPreferencesHelper mPrefs;

    /**
     * The menu that sign-in lands on; every `openFindMyCar` call taps its tile, so the reopened
     * screen is started the same way as the first.
     */
    private Activity mMain;

    /** A phone with a camera app that answers the capture intent, and a signed-in user on the main menu. */
    @Before
    public void signIn() throws Exception {
        // Called first, ahead of the preferences helper and the sign-in, as in the other test
        // classes' setup.
        Host.backend();
        mPrefs = SharedPreferencesHelper.getInstance(mApp);
        PackageManager packageManager = mApp.getPackageManager();
        // Declaring the camera feature alone resolves no intent; the component and filter below
        // supply an activity for the capture action.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.CaptureActivity");
        shadowOf(packageManager).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit intents started as activities resolve only to filters with the default
        // category, so without it the capture intent would match nothing.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(packageManager).addIntentFilterForActivity(camera, capture);
        // Creates the public pictures directory ahead of the photo step; `mkdirs` just returns
        // false when the directory already exists.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // Routes calls to the media store authority to the nested provider class, so the
        // platform's call during the capture intent has a provider to reach.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        mMain = Host.signIn("demo@example.com", "demo1234");
        // Fails here, and not in a later step, if sign-in did not end on the main menu.
        assertEquals(MainActivity.class, mMain.getClass());
    }

    @Test
    public void aPinWithNoteAndPhotoComesBackAndIsRemoved() throws Exception {
        // The fix must exist before the pin button is tapped; the pin's latitude is then compared
        // with 19.432608 to within 1e-6.
        fix(19.432608, -99.133209);
        Activity finder = openFindMyCar();
        finder.findViewById(R.id.place_marker_button).performClick();
        // Lets queued work run before the map's markers are read.
        Host.idle();
        assertEquals(1, pins(finder).size());
        assertEquals(19.432608, pins(finder).get(0).latitude, 1e-6);
        // The options container shows once a pin is placed; the no-fix test expects it GONE.
        assertEquals(View.VISIBLE, finder.findViewById(R.id.map_marker_options_container_layout).getVisibility());

        finder.findViewById(R.id.take_note_button).performClick();
        Activity note = Host.follow();
        assertEquals(MarkerNoteActivity.class, note.getClass());
        TextView noteText = (TextView) note.findViewById(R.id.note_edit_text);
        // Focus is taken before the text is set, as a user typing into the field would have it.
        noteText.requestFocus();
        noteText.setText("Nivel 2, cajón 14");
        // The right button is tapped before the left one; the note's text is checked in the
        // preferences only after the screen is reopened.
        Host.actionBarButton(note, R.id.right_action_bar_image_button).performClick();
        Host.actionBarButton(note, R.id.left_action_bar_image_button).performClick();
        assertTrue(note.isFinishing());

        finder.findViewById(R.id.take_photo_button).performClick();
        Activity photo = Host.follow();
        assertEquals(MarkerPhotoActivity.class, photo.getClass());
        Host.actionBarButton(photo, R.id.right_action_bar_image_button).performClick();
        // The intent the photo screen started on its right button; its action must be image
        // capture, which the filter registered in setup answers.
        Intent camera = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output URI's path is used as a file path, which holds for a file URI such as the one
        // the nested provider's call returns.
        File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        takePicture(picture);
        // The result carries an empty intent: with an output URI set, the picture exists only in
        // the file written just above.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent());
        final ImageView image = (ImageView) photo.findViewById(R.id.marker_image_view);
        // Waits until the photo screen shows the picture, with a drawable set and the view
        // visible, before saving and leaving.
        Host.idleUntil(() -> image.getDrawable() != null && image.getVisibility() == View.VISIBLE);
        Host.actionBarButton(photo, R.id.right_action_bar_image_button).performClick();
        Host.actionBarButton(photo, R.id.left_action_bar_image_button).performClick();

        // The user leaves the screen, walks away, and opens it again: the pin is still where the car is.
        Host.actionBarButton(finder, R.id.left_action_bar_image_button).performClick();
        // The left action-bar button closes the finder screen.
        assertTrue(finder.isFinishing());
        // The fix moves to 19.435100, -99.140200 before reopening, so a pin at -99.133209 proves
        // the stored coordinate is drawn and not the current fix.
        fix(19.435100, -99.140200);
        Activity again = openFindMyCar();
        assertEquals(1, pins(again).size());
        assertEquals(-99.133209, pins(again).get(0).longitude, 1e-6);
        assertEquals(View.VISIBLE, again.findViewById(R.id.map_marker_options_container_layout).getVisibility());
        // The note and the photo path survive the screen being closed and reopened.
        assertEquals("Nivel 2, cajón 14", mPrefs.getMarkerNote());
        assertEquals(picture.getAbsolutePath(), mPrefs.getMarkerPhotoPath());

        // Unmarking must clear everything: no coordinate, an empty string (not null) for note and
        // path, the picture file deleted, and the place button shown again.
        again.findViewById(R.id.unmark_parking).performClick();
        Host.idle();
        assertTrue(pins(again).isEmpty());
        assertNull(mPrefs.getMarkerCoordinate());
        assertEquals("", mPrefs.getMarkerNote());
        assertEquals("", mPrefs.getMarkerPhotoPath());
        assertFalse(picture.exists());
        assertEquals(View.VISIBLE, again.findViewById(R.id.place_marker_button).getVisibility());
    }

    @Test
    public void withoutALocationFixNothingIsPlaced() throws Exception {
        // No `fix` call is made here, so the location service has no last fix when the pin button
        // is tapped.
        Activity finder = openFindMyCar();
        finder.findViewById(R.id.place_marker_button).performClick();
        Host.idle();
        assertTrue(pins(finder).isEmpty());
        assertNull(mPrefs.getMarkerCoordinate());
        assertEquals(View.VISIBLE, finder.findViewById(R.id.place_marker_button).getVisibility());
        // With nothing placed, the options stay GONE and the place button stays visible.
        assertEquals(View.GONE, finder.findViewById(R.id.map_marker_options_container_layout).getVisibility());
    }

    private Activity openFindMyCar() throws Exception {
        mMain.findViewById(R.id.find_my_vw_layout).performClick();
        // The activity started by the tile must be the finder screen, or the caller's steps would
        // run against the wrong screen.
        Activity finder = Host.follow();
        assertEquals(FindMyVolkswagenActivity.class, finder.getClass());
        return finder;
    }

    /** The phone's last location fix, as its location service has it. */
    private void fix(double latitude, double longitude) {
        // Stamped with the current time; each call replaces the GPS provider's previous fix, which
        // is how the main test moves the phone between visits.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The parked-car pins on the map (the current position has a marker of its own). */
    private static List<LatLng> pins(Activity finder) {
        List<LatLng> pins = new ArrayList<>();
        // Every marker on the map view is scanned; only those whose icon is the `ic_pin_active`
        // drawable are kept, which leaves the current-position marker out.
        for (Marker marker : ((MapView) finder.findViewById(R.id.map_view)).getMap().getMarkers()) {
            if (marker.getIcon().getResourceId() == R.drawable.ic_pin_active) {
                pins.add(marker.getPosition());
            }
        }
        return pins;
    }

    /** The camera app's part: the picture written to the file that the app gave it. */
    private static void takePicture(File file) throws Exception {
        // A 40 by 30 bitmap compressed as JPEG at quality 90 is enough for the photo screen to
        // decode and show.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Try-with-resources closes the stream, so the file is complete before the result reaches
        // the photo screen.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }


    /**
     * The phone's media store, as far as the capture intent needs it: the platform asks it to scan the file handed
     * to the camera (apps that target API 29 or lower), and it answers with the file's own URI.
     */
    public static class MediaStoreStandIn extends ContentProvider {

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The method name and extras are ignored; whatever path comes in `arg` goes back as a
            // file URI under `EXTRA_STREAM`.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the platform the provider loaded.
            return true;
        }

        /**
         * Query, type, insert, delete and update return null or 0: only `call` is used during the
         * capture step.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
