/*
 * Starts crash reporting and Airship push at launch, turning user notifications on once Airship is
 * ready, and installs MultiDex while the base context is attached, which the platform does before
 * onCreate. The other methods are entry points that forward to the SyncManager singleton. Network
 * syncs run only when an active network exists, and they register the caller's observer first.
 * Static data loads run without any check. A helper reads a whole asset file into a UTF-8 string.
 */
package com.meldarel.volkswagen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.meldarel.volkswagen.model.sync_manager.SyncManager;
import com.urbanairship.UAirship;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.InputStream;
import java.util.Observer;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting is registered before Airship takeoff, so it is in place for the rest of
        // onCreate.
        Fabric.with(this, new Crashlytics());

        // Initialize Airship
        UAirship.takeOff(this, new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {

                // Enable user notifications
                airship.getPushManager().setUserNotificationsEnabled(true);

            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    // Sync
    public void doSyncRightNow(Observer observer) {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Any non-null active network counts as available, whatever its type or state.
        boolean wirelessConnectivityAvailable = cm.getActiveNetworkInfo() != null;

        if (wirelessConnectivityAvailable) {
            // The observer is added before the sync starts so it can receive that sync's updates;
            // without a network neither step happens and the observer is never added.
            SyncManager.getInstance(this).addObserver(observer);
            SyncManager.getInstance(this).performSync();
        }
    }

    public void doCleanVehiclesVersionsYears() {
        SyncManager.getInstance(this).perfomCleanVehiclesVersionsYears();
    }

    public void doStaticDataStatesCities() {
        SyncManager.getInstance(this).performInitialStaticDataStatesCities();
    }

    public void doStaticData() {
        SyncManager.getInstance(this).performInitialStaticData();
    }

    public void doSyncRightNowOnlyVehicles(Observer observer) {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        boolean wirelessConnectivityAvailable = cm.getActiveNetworkInfo() != null;

        if (wirelessConnectivityAvailable) {
            SyncManager.getInstance(this).addObserver(observer);
            SyncManager.getInstance(this).performSyncOnlyVehicles();
        } else {
            // Offline, the vehicles static data load runs instead, and the observer is not
            // registered on this path.
            SyncManager.getInstance(this).performInitialStaticDataOnlyVehicles();
        }
    }

    public String loadJSONFromAsset(String file_name) {

        String json = null;
        try {

            InputStream is = getAssets().open(file_name);

            // The buffer is sized from available() and filled by a single read; an IOException
            // anywhere returns null rather than partial text.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
