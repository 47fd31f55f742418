/*
 * Keeps the app's local tables of dealers, vehicles with their versions and year models,
 * maintenance tips, directories, websites, financial services and location data filled, either
 * from JSON assets bundled with the app or from remote requests made through the data classes. One
 * instance exists per process and holds the application context. Each remote data set has two
 * numbers in shared preferences: a latest version, saved from the data-versions response, and a
 * current version, saved when a refresh finishes. requestDataVersions saves the latest numbers and
 * then calls validate(), which starts one worker per data set; some workers refresh only while
 * current is below latest. Each refresh deletes the stored rows before asking for new ones, and
 * vehicle refreshes tell Observers "VehiclesDoneSync" when they complete.
 */
package com.meldarel.volkswagen.model.sync_manager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.meldarel.volkswagen.Application;
import com.meldarel.volkswagen.Constants;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.dao.City;
import com.meldarel.volkswagen.model.dao.Concessionaire;
import com.meldarel.volkswagen.model.dao.Contact;
import com.meldarel.volkswagen.model.dao.Credit;
import com.meldarel.volkswagen.model.dao.Directory;
import com.meldarel.volkswagen.model.dao.FinancialService;
import com.meldarel.volkswagen.model.dao.FinancialServiceCredit;
import com.meldarel.volkswagen.model.dao.MaintenanceTip;
import com.meldarel.volkswagen.model.dao.Neighborhood;
import com.meldarel.volkswagen.model.dao.Vehicle;
import com.meldarel.volkswagen.model.dao.Version;
import com.meldarel.volkswagen.model.dao.Website;
import com.meldarel.volkswagen.model.dao.YearModel;
import com.meldarel.volkswagen.model.dao.ZipCode;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;

import java.util.Observable;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager extends Observable {

    /**
     * Volatile, so a thread that sees this field set also sees a fully built instance; getInstance
     * depends on that.
     */
    private static volatile SyncManager sSyncManager;
    /**
     * Always the application-wide context from the constructor. Each staticData method casts it to
     * the app's Application class to read assets.
     */
    private Context mApplicationContext;

    /**
     * Set again by each staticData method before it reads an asset. Methods running on different
     * threads write it.
     */
    private Application myapp;

    private ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);

    /**
     * Private, so getInstance is the only way to build one. The context the caller passes is
     * reduced to its application context here.
     */
    private SyncManager(Context context) {
        mApplicationContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking: the first null test skips the lock once the instance exists, and the
     * second test inside the lock stops two racing first callers from building two instances. The
     * first caller's context is the only one kept; later arguments are ignored.
     */
    public static SyncManager getInstance(Context context) {
        if (sSyncManager == null) {
            synchronized (SyncManager.class) {
                if (sSyncManager == null) {
                    sSyncManager = new SyncManager(context);
                }
            }
        }
        return sSyncManager;
    }

    /**
     * Starts the full chain: versions request, then validate() once the response is stored.
     */
    public void performSync() {
        requestDataVersions();
    }

    public void performSyncOnlyVehicles() {

        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();

        // After 20000 ms, that is 20 seconds, validateOnlyVehicles runs on the Looper thread of
        // the caller.
        handler.postDelayed(new Runnable() {
            public void run() {
                validateOnlyVehicles();
            }
        }, 20000);
    }

    /**
     * Returns at once. States and cities load one after the other on one thread, while zip codes
     * and neighborhoods load the same way on a second thread in parallel.
     */
    public void performInitialStaticDataStatesCities() {

        Handler handler = new Handler();

        new Thread() {
            @Override
            public void run() {
                staticDataStates();
                staticDataCities();
            }
        }.start();

        new Thread() {
            @Override
            public void run() {
                staticDataZipCodes();
                staticDataNeighborhoods();
            }
        }.start();
    }

    /**
     * Clears the same three tables that every vehicle load clears. It runs on the caller's thread
     * and loads nothing afterwards.
     */
    public void perfomCleanVehiclesVersionsYears() {

        Vehicle.delete_all(mApplicationContext);
        Version.delete_all(mApplicationContext);
        YearModel.delete_all(mApplicationContext);
    }

    /**
     * Returns at once and works on one background thread. Dealers come from the network, with the
     * bundled dealers as fallback, and the other four sets load from assets in the order written.
     * Vehicles are not touched.
     */
    public void performInitialStaticData() {

        Handler handler = new Handler();

        new Thread() {
            @Override
            public void run() {
                getAllConcessionaire();
                staticDataDirectories();
                staticDataFinancialServices();
                staticDataMaintenanceTips();
                staticDataSites();
            }
        }.start();
    }

    /**
     * This and the other Only methods below run on the caller's thread, so asset parsing and table
     * writes finish before they return.
     */
    public void performInitialStaticDataOnlyVehicles() {

        staticDataVehicle();
    }

    public void performInitialStaticDataOnlyFinancialServices() {

        staticDataFinancialServices();
    }

    public void performInitialStaticDataOnlyDirectories() {

        staticDataDirectories();
    }

    public void performInitialStaticDataOnlySites() {

        staticDataSites();
    }

    public void performInitialStaticDataOnlyConcessionaires() {

        staticDataConcessionaire();
    }

    public void performInitialStaticDataOnlyMaintenanceTips() {

        staticDataMaintenanceTips();
    }

    /**
     * The listener is set on the shared NetworkManager before the request is made, so the response
     * reaches this handler.
     */
    public void requestDataVersions() {
        NetworkManager nm = NetworkManager.getInstance(mApplicationContext);
        nm.setOnRequestListener(new NetworkManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONArray response) {
                // do nothing
            }

            @Override
            public void onRequestSuccess(JSONObject response) {
                try {
                    // isNull is true both for a missing key and for a JSON null, so a data set
                    // absent from the response keeps its stored latest number.
                    if (!response.isNull("tips")) {
                        // getInt throws if a value is not numeric. The catch below then skips the
                        // remaining keys and validate(). Example: {"tips":7,"versions":"x"} saves
                        // 7 for tips, stops at versions and starts no refresh.
                        saveVersion(response.getInt("tips"),
                                "com.meldarel.volkswagen.kMaintenanceTipsServicesDataLatestVersionPrefKey");
                    }
                    if (!response.isNull("versions")) {
                        saveVersion(response.getInt("versions"),
                                "com.meldarel.volkswagen.kVehiclesDataLatestVersionPrefKey");
                    }
                    if (!response.isNull("financialPlans")) {
                        saveVersion(response.getInt("financialPlans"),
                                "com.meldarel.volkswagen.kFinancialServicesDataLatestVersionPrefKey");
                    }
                    if (!response.isNull("directories")) {
                        saveVersion(response.getInt("directories"),
                                "com.meldarel.volkswagen.kDirectoryDataLatestVersionPrefKey");
                    }
                    if (!response.isNull("vwsites")) {
                        saveVersion(response.getInt("vwsites"),
                                "com.meldarel.volkswagen.kSitesDataLatestVersionPrefKey");
                    }
                    if (!response.isNull("concessionaries")) {
                        saveVersion(response.getInt("concessionaries"),
                                "com.meldarel.volkswagen.kConcessionairesDataLatestVersionPrefKey");
                    }

                    // Runs only after all latest numbers are stored, so the update-available
                    // checks compare current against the new values.
                    validate();

                } catch (JSONException e) {
                    Log.i(getClass().getSimpleName(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onRequestFail(Exception error, JSONObject response) {
                Log.i(getClass().getSimpleName(), response.toString());
            }
        });
        nm.request(mApplicationContext.getString(R.string.data_versions_url));
    }

    /**
     * Saves the latest numbers like requestDataVersions but never calls validate(). Only vehicles
     * and sites can reload here, and what decides that is the splash numbers kept by
     * SharedPreferencesHelper, not the current and latest pair.
     */
    public void requestOnlyDataVersions() {
        NetworkManager nm = NetworkManager.getInstance(mApplicationContext);
        nm.setOnRequestListener(new NetworkManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONArray response) {
                // do nothing
            }

            @Override
            public void onRequestSuccess(JSONObject response) {
                try {
                    if (!response.isNull("tips")) {
                        saveVersion(response.getInt("tips"),
                                "com.meldarel.volkswagen.kMaintenanceTipsServicesDataLatestVersionPrefKey");
                    }
                    if (!response.isNull("versions")) {
                        saveVersion(response.getInt("versions"),
                                "com.meldarel.volkswagen.kVehiclesDataLatestVersionPrefKey");

                        // chequeo de nuevo splash de vehiculos

                        int pref_splash = SharedPreferencesHelper.getInstance(mApplicationContext).getVersionSplash();

                        // The splash version is stored once the reload succeeds, so a failed
                        // reload is tried again on the next response. With a stored 3 and a
                        // response of 4, vehicles reload and 4 is saved. A later response of 4
                        // then triggers nothing.
                        if (response.getInt("versions") > pref_splash) {

                            // Runs on the thread that delivers the response. The vehicle tables
                            // are emptied right away.
                            validateVehiclesNew();
                        }
                    }
                    if (!response.isNull("financialPlans")) {
                        saveVersion(response.getInt("financialPlans"),
                                "com.meldarel.volkswagen.kFinancialServicesDataLatestVersionPrefKey");
                    }
                    if (!response.isNull("directories")) {
                        saveVersion(response.getInt("directories"),
                                "com.meldarel.volkswagen.kDirectoryDataLatestVersionPrefKey");
                    }
                    if (!response.isNull("vwsites")) {
                        saveVersion(response.getInt("vwsites"),
                                "com.meldarel.volkswagen.kSitesDataLatestVersionPrefKey");

                        // chequeo de nuevo splash de Sites

                        int pref_splash = SharedPreferencesHelper.getInstance(mApplicationContext).getVwsitesSplash();

                        // Same rule as for vehicles: sites reload, and the number is saved once
                        // the reload succeeds.
                        if (response.getInt("vwsites") > pref_splash){

                            validateSitesNew();
                        }

                    }
                    if (!response.isNull("concessionaries")) {
                        saveVersion(response.getInt("concessionaries"),
                                "com.meldarel.volkswagen.kConcessionairesDataLatestVersionPrefKey");
                    }

                } catch (JSONException e) {
                    Log.i(getClass().getSimpleName(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onRequestFail(Exception error, JSONObject response) {
                Log.i(getClass().getSimpleName(), response.toString());
            }
        });
        nm.request(mApplicationContext.getString(R.string.data_versions_url));
    }


    /**
     * Unlike validateVehicles, it also records the splash version, but only when the fetch
     * succeeds.
     */
    public void validateVehiclesNew() {

        Log.i("threading", "Thread init Vehicles");

        Constants.OnRequestCompletionListener ld =
                new Constants.OnRequestCompletionListener() {

                    @Override
                    public void onRequestCompletion(boolean success, String message) {
                        // Current is set to latest whether or not the fetch succeeded.
                        saveVersion(versionForKey("com.meldarel.volkswagen.kVehiclesDataLatestVersionPrefKey"),
                                "com.meldarel.volkswagen.kVehiclesDataCurrentVersionPrefKey");

                        if (success) {
                            SharedPreferencesHelper.getInstance(mApplicationContext).setVersionSplash(
                                    versionForKey("com.meldarel.volkswagen.kVehiclesDataLatestVersionPrefKey"));
                        }

                        Log.i("threading", "Thread done Vehicles");

                        // Observable.notifyObservers does nothing unless setChanged was called
                        // first. Observers run on the thread that calls this listener and get
                        // "VehiclesDoneSync" whether or not the fetch succeeded.
                        setChanged();
                        notifyObservers("VehiclesDoneSync");
                    }
                };

        Log.i("threading", "Thread going to execute Vehicles");

        // Readers see empty vehicle, version and year-model tables from here until the request
        // fills them.
        Vehicle.delete_all(mApplicationContext);
        Version.delete_all(mApplicationContext);
        YearModel.delete_all(mApplicationContext);

        Vehicle.requestVehicles(mApplicationContext,
                ld,
                "VehicleSync");
    }


    /**
     * Same flow as validateVehiclesNew but for websites, and no Observers are notified.
     */
    public void validateSitesNew() {

        Log.i("threading", "Thread init Sites");

        Constants.OnRequestCompletionListener ld =
                new Constants.OnRequestCompletionListener() {

                    @Override
                    public void onRequestCompletion(boolean success, String message) {
                        saveVersion(versionForKey("com.meldarel.volkswagen.kSitesDataLatestVersionPrefKey"),
                                "com.meldarel.volkswagen.kSitesDataCurrentVersionPrefKey");

                        if (success) {
                            SharedPreferencesHelper.getInstance(mApplicationContext).setVwsitesSplash(
                                    versionForKey("com.meldarel.volkswagen.kSitesDataLatestVersionPrefKey"));
                        }

                        Log.i("threading", "Thread done Sites");

                    }
                };

        Log.i("threading", "Thread going to execute Sites");

        Website.delete_all(mApplicationContext);

        Website.requestWebsites(mApplicationContext,
                ld,
                "Website");
    }


    public void staticDataConcessionaire() {

        // mApplicationContext must be a com.meldarel.volkswagen.Application. The cast is outside the
        // try, so a ClassCastException reaches the caller.
        myapp = (Application) mApplicationContext;

        // The asset's whole text is read into memory before it is parsed.
        String jString = myapp.loadJSONFromAsset("concesionaries_data.json");

        try {
            // Parsing comes before the delete. If the asset text fails to parse, the stored rows
            // are kept and the exception is handled below.
            JSONArray json = new JSONArray(jString);

            Concessionaire.delete_all(mApplicationContext);
            Concessionaire.requestConcessionairesLocal(mApplicationContext, json);

        } catch (Exception e) {
            // Any exception from parsing, deleting or inserting stops here and is only printed.
            // The caller gets no sign of failure.
            System.out.println("Interrupted");
        }
    }


    public void staticDataVehicle() {

        myapp = (Application) mApplicationContext;

        String jString = myapp.loadJSONFromAsset("vehicles_data.json");

        try {
            // The vehicles asset has a JSON object at its root. The other assets are arrays.
            JSONObject json = new JSONObject(jString);

            // deleting all vehicles
            Vehicle.delete_all(mApplicationContext);
            Version.delete_all(mApplicationContext);
            YearModel.delete_all(mApplicationContext);

            // loaded static data
            Vehicle.requestVehiclesLocal(mApplicationContext, json);

        } catch (Exception e) {
            System.out.println("Interrupted");
        }
    }

    public void staticDataMaintenanceTips() {

        myapp = (Application) mApplicationContext;

        String jString = myapp.loadJSONFromAsset("mainten_data.json");

        try {
            JSONArray json = new JSONArray(jString);

            MaintenanceTip.delete_all(mApplicationContext);
            MaintenanceTip.requestMaintenanceTipsLocal(mApplicationContext, json);

        } catch (Exception e) {
            System.out.println("Interrupted");
        }
    }


    public void staticDataDirectories() {
        myapp = (Application) mApplicationContext;

        String jString = myapp.loadJSONFromAsset("directory_data.json");

        try {
            JSONArray json = new JSONArray(jString);
            // Contact rows are cleared together with directories before the bundled directories
            // load.
            Contact.delete_all(mApplicationContext);
            Directory.delete_all(mApplicationContext);

            Directory.requestDirectoriesLocal(mApplicationContext, json);

        } catch (Exception e) {
            System.out.println("Interrupted");
        }
    }

    public void staticDataSites() {
        myapp = (Application) mApplicationContext;

        String jString = myapp.loadJSONFromAsset("website_data.json");

        try {
            JSONArray json = new JSONArray(jString);

            Website.delete_all(mApplicationContext);

            Website.requestWebsitesLocal(mApplicationContext, json);

        } catch (Exception e) {
            System.out.println("Interrupted");
        }
    }


    public void staticDataFinancialServices() {
        myapp = (Application) mApplicationContext;

        String jString = myapp.loadJSONFromAsset("financial_services_data.json");

        try {
            JSONArray json = new JSONArray(jString);
            // Three tables are cleared before the load: financial services, their credit links and
            // credits.
            FinancialService.delete_all(mApplicationContext);
            FinancialServiceCredit.delete_all(mApplicationContext);
            Credit.delete_all(mApplicationContext);
            FinancialService.requestFinancialServicesLocal(mApplicationContext, json);

        } catch (Exception e) {
            System.out.println("Interrupted");
        }
    }

    public void staticDataStates() {
        myapp = (Application) mApplicationContext;

        String jString = myapp.loadJSONFromAsset("states.json");

        try {
            JSONArray json = new JSONArray(jString);
            // Runs first on its thread, so states are loaded before cities.
            com.meldarel.volkswagen.model.dao.State.delete_all(mApplicationContext);
            com.meldarel.volkswagen.model.dao.State.requestStatesLocal(mApplicationContext, json);

        } catch (Exception e) {
            System.out.println("Interrupted");
        }
    }

    public void staticDataCities() {
        myapp = (Application) mApplicationContext;

        String jString = myapp.loadJSONFromAsset("cities.json");

        try {
            JSONArray json = new JSONArray(jString);
            City.delete_all(mApplicationContext);
            City.requestCitiesLocal(mApplicationContext, json);

        } catch (Exception e) {
            System.out.println("Interrupted");
        }
    }

    public void staticDataZipCodes() {
        myapp = (Application) mApplicationContext;

        String jString = myapp.loadJSONFromAsset("zipcodes.json");

        try {
            JSONArray json = new JSONArray(jString);
            // Runs first on the second thread, so zip codes are loaded before neighborhoods.
            ZipCode.delete_all(mApplicationContext);
            ZipCode.requestZipCodesLocal(mApplicationContext, json);

        } catch (Exception e) {
            System.out.println("Interrupted");
        }
    }


    public void staticDataNeighborhoods() {
        myapp = (Application) mApplicationContext;

        String jString = myapp.loadJSONFromAsset("neighborhoods.json");

        try {
            JSONArray json = new JSONArray(jString);
            Neighborhood.delete_all(mApplicationContext);
            Neighborhood.requestNeighborhoodsLocal(mApplicationContext, json);

        } catch (Exception e) {
            System.out.println("Interrupted");
        }
    }


    ///////////////// SYNC

    public void validateConcessionaire() {
        Log.i("threading", "Thread init Concessionaire");

        // Runs only when the stored current dealer version is below the latest one.
        if (concessionairesDataUpdateAvailable()) {
            Constants.OnRequestCompletionListener ld =
                    new Constants.OnRequestCompletionListener() {

                        @Override
                        public void onRequestCompletion(boolean success, String message) {
                            // The stored dealers were deleted before the request, so a failed one
                            // puts back the bundled dealers.
                            if (!success) {
                                staticDataConcessionaire();
                            }
                            // The version is saved after the fallback, even on failure. Example:
                            // current 2, latest 3, the fetch fails, the bundled dealers load and
                            // current becomes 3, so the next validate() skips dealers until latest
                            // rises to 4.
                            saveVersion(
                                    versionForKey("com.meldarel.volkswagen.kConcessionairesDataLatestVersionPrefKey"),
                                    "com.meldarel.volkswagen.kConcessionairesDataCurrentVersionPrefKey");
                            Log.i("threading", "Thread done Concessionaire");
                        }
                    };

            Log.i("threading", "Thread going to execute Concessionaire");

            Concessionaire.delete_all(mApplicationContext);

            Concessionaire.requestConcessionaires(mApplicationContext,
                    ld,
                    "Concessionaire");
        }
    }


    // devuelve todos los concesionaries, sin comprobar la versión
    public void getAllConcessionaire() {

        Log.d("gptmd", "getAllConcessionaire");

        Constants.OnRequestCompletionListener ld =
                new Constants.OnRequestCompletionListener() {

                    @Override
                    public void onRequestCompletion(boolean success, String message) {
                        // The stored dealers were deleted before the request, so a failed one puts
                        // back the bundled dealers.
                        if (!success) {
                            staticDataConcessionaire();
                        }
                        // Current is raised to latest here too, so a later validateConcessionaire
                        // sees no update for the number already stored.
                        saveVersion(
                                versionForKey("com.meldarel.volkswagen.kConcessionairesDataLatestVersionPrefKey"),
                                "com.meldarel.volkswagen.kConcessionairesDataCurrentVersionPrefKey");
                    }
                };

        // Dealers are cleared without a version check. Until the callback runs, the dealer table
        // is empty.
        Concessionaire.delete_all(mApplicationContext);

        Concessionaire.requestConcessionaires(mApplicationContext,
                ld,
                "Concessionaire");
    }


    /**
     * Strict comparison: current 4 with latest 4 gives false, and current 4 with latest 5 gives
     * true.
     */
    private boolean maintenanceTipsDataUpdateAvailable() {
        int currentDataVersion = SharedPreferencesHelper.getInstance(mApplicationContext).dataVersionForKey(
                "com.meldarel.volkswagen.kMaintenanceTipsServicesDataCurrentVersionPrefKey");
        int latestDataVersion = SharedPreferencesHelper.getInstance(mApplicationContext).dataVersionForKey(
                "com.meldarel.volkswagen.kMaintenanceTipsServicesDataLatestVersionPrefKey");
        return currentDataVersion < latestDataVersion;
    }


    /**
     * Runs on every validate() with no version check: it deletes and fetches vehicles each time,
     * then notifies Observers.
     */
    public void validateVehicles() {

        Log.i("threading", "Thread init Vehicles");

        Constants.OnRequestCompletionListener ld =
                new Constants.OnRequestCompletionListener() {

                    @Override
                    public void onRequestCompletion(boolean success, String message) {
                        saveVersion(versionForKey("com.meldarel.volkswagen.kVehiclesDataLatestVersionPrefKey"),
                                "com.meldarel.volkswagen.kVehiclesDataCurrentVersionPrefKey");

                        Log.i("threading", "Thread done Vehicles");

                        setChanged();
                        notifyObservers("VehiclesDoneSync");
                    }
                };

        Log.i("threading", "Thread going to execute Vehicles");

        Vehicle.delete_all(mApplicationContext);
        Version.delete_all(mApplicationContext);
        YearModel.delete_all(mApplicationContext);

        Vehicle.requestVehicles(mApplicationContext,
                ld,
                "VehicleSync");
    }

    public void validateMaintenanceTips() {
        Log.i("threading", "Thread init MaintenanceTips");

        // Tips are fetched only when current is below latest. Otherwise the stored tips stay as
        // they are.
        if (maintenanceTipsDataUpdateAvailable()) {
            Constants.OnRequestCompletionListener ld =
                    new Constants.OnRequestCompletionListener() {

                        @Override
                        public void onRequestCompletion(boolean success, String message) {
                            // The stored tips were deleted before the request, so a failed one
                            // puts back the bundled tips, which the shake tip needs.
                            if (!success) {
                                staticDataMaintenanceTips();
                            }
                            saveVersion(
                                    versionForKey("com.meldarel.volkswagen.kMaintenanceTipsServicesDataLatestVersionPrefKey"),
                                    "com.meldarel.volkswagen.kMaintenanceTipsServicesDataCurrentVersionPrefKey");

                            Log.i("threading", "Thread done MaintenanceTips");
                        }
                    };

            Log.i("threading", "Thread going to execute MaintenanceTips");

            // Cleared before the request, which is why the failure path above reloads the assets.
            MaintenanceTip.delete_all(mApplicationContext);

            MaintenanceTip.requestMaintenanceTips(mApplicationContext,
                    ld,
                    "MaintenanceTip");
        }
    }


    private boolean vehiclesDataUpdateAvailable() {
        int currentDataVersion = SharedPreferencesHelper.getInstance(mApplicationContext).dataVersionForKey(
                "com.meldarel.volkswagen.kVehiclesDataCurrentVersionPrefKey");
        int latestDataVersion = SharedPreferencesHelper.getInstance(mApplicationContext).dataVersionForKey(
                "com.meldarel.volkswagen.kVehiclesDataLatestVersionPrefKey");
        return currentDataVersion < latestDataVersion;
    }


    private boolean financialServicesDataUpdateAvailable() {
        int currentDataVersion = SharedPreferencesHelper.getInstance(mApplicationContext).dataVersionForKey(
                "com.meldarel.volkswagen.kFinancialServicesDataCurrentVersionPrefKey");
        int latestDataVersion = SharedPreferencesHelper.getInstance(mApplicationContext).dataVersionForKey(
                "com.meldarel.volkswagen.kFinancialServicesDataLatestVersionPrefKey");
        return currentDataVersion < latestDataVersion;
    }

    /**
     * Same strict comparison as the other checks, applied to the directory keys.
     */
    private boolean directoryDataUpdateAvailable() {
        int currentDataVersion = SharedPreferencesHelper.getInstance(mApplicationContext).dataVersionForKey(
                "com.meldarel.volkswagen.kDirectoryDataCurrentVersionPrefKey");
        int latestDataVersion = SharedPreferencesHelper.getInstance(mApplicationContext).dataVersionForKey(
                "com.meldarel.volkswagen.kDirectoryDataLatestVersionPrefKey");
        return currentDataVersion < latestDataVersion;
    }

    /**
     * Same strict comparison, applied to the site keys.
     */
    private boolean sitesDataUpdateAvailable() {
        int currentDataVersion = SharedPreferencesHelper.getInstance(mApplicationContext).dataVersionForKey(
                "com.meldarel.volkswagen.kSitesDataCurrentVersionPrefKey");
        int latestDataVersion = SharedPreferencesHelper.getInstance(mApplicationContext).dataVersionForKey(
                "com.meldarel.volkswagen.kSitesDataLatestVersionPrefKey");

        return currentDataVersion < latestDataVersion;
    }

    /**
     * Same strict comparison, applied to the dealer keys.
     */
    private boolean concessionairesDataUpdateAvailable() {
        int currentDataVersion = SharedPreferencesHelper.getInstance(mApplicationContext).dataVersionForKey(
                "com.meldarel.volkswagen.kConcessionairesDataCurrentVersionPrefKey");
        int latestDataVersion = SharedPreferencesHelper.getInstance(mApplicationContext).dataVersionForKey(
                "com.meldarel.volkswagen.kConcessionairesDataLatestVersionPrefKey");
        return currentDataVersion < latestDataVersion;
    }

    /**
     * Fetches websites with no version check. On completion it raises current to latest whatever
     * the result, so a later validateSites skips sites until latest changes.
     */
    public void getAllSites() {
        Log.i("gptmd", "getAllSites");

        Constants.OnRequestCompletionListener ld =
                new Constants.OnRequestCompletionListener() {

                    @Override
                    public void onRequestCompletion(boolean success, String message) {
                        saveVersion(versionForKey("com.meldarel.volkswagen.kSitesDataLatestVersionPrefKey"),
                                "com.meldarel.volkswagen.kSitesDataCurrentVersionPrefKey");

                        Log.i("threading", "Thread done Sites");
                    }
                };

        Log.i("threading", "Thread going to execute Sites");

        Website.delete_all(mApplicationContext);

        Website.requestWebsites(mApplicationContext,
                ld,
                "Website");
    }


    public void validateSites() {

        Log.i("threading", "Thread init Sites");

        // Sites refresh only when current is below latest. Sites have no asset fallback on
        // failure.
        if (sitesDataUpdateAvailable()) {

            Constants.OnRequestCompletionListener ld =
                    new Constants.OnRequestCompletionListener() {

                        @Override
                        public void onRequestCompletion(boolean success, String message) {
                            saveVersion(versionForKey("com.meldarel.volkswagen.kSitesDataLatestVersionPrefKey"),
                                    "com.meldarel.volkswagen.kSitesDataCurrentVersionPrefKey");

                            Log.i("threading", "Thread done Sites");
                        }
                    };


            Log.i("threading", "Thread going to execute Sites");

            Website.delete_all(mApplicationContext);

            Website.requestWebsites(mApplicationContext,
                    ld,
                    "Website");
        }
    }

    public void validateDirectories() {

        Log.i("threading", "Thread init Directories");

        // Directories refresh only when current is below latest. Only Directory rows are cleared
        // before the fetch.
        if (directoryDataUpdateAvailable()) {

            Constants.OnRequestCompletionListener ld =
                    new Constants.OnRequestCompletionListener() {

                        @Override
                        public void onRequestCompletion(boolean success, String message) {
                            saveVersion(versionForKey("com.meldarel.volkswagen.kDirectoryDataLatestVersionPrefKey"),
                                    "com.meldarel.volkswagen.kDirectoryDataCurrentVersionPrefKey");
                            Log.i("threading", "Thread done Directories");

                        }
                    };


            Log.i("threading", "Thread going to execute Directories");

            Directory.delete_all(mApplicationContext);

            Directory.requestDirectories(mApplicationContext,
                    ld,
                    "Directory");
        }
    }

    /**
     * No version check, so every validate() clears and fetches financial services. Current is
     * raised to latest on completion whatever the result.
     */
    public void validateFinancialServices() {
        Log.i("threading", "Thread init FinancialServices");

        Constants.OnRequestCompletionListener ld =
                new Constants.OnRequestCompletionListener() {

                    @Override
                    public void onRequestCompletion(boolean success, String message) {
                        saveVersion(versionForKey("com.meldarel.volkswagen.kFinancialServicesDataLatestVersionPrefKey"),
                                "com.meldarel.volkswagen.kFinancialServicesDataCurrentVersionPrefKey");
                        Log.i("threading", "Thread done FinancialServices");
                    }
                };

        Log.i("threading", "Thread going to execute FinancialServices");


        // deleting All FinancialServices
        FinancialService.delete_all(mApplicationContext);
        FinancialServiceCredit.delete_all(mApplicationContext);
        Credit.delete_all(mApplicationContext);


        FinancialService.requestFinancialServices(mApplicationContext,
                ld,
                "FinancialService");
    }


    /**
     * One worker named "Vehicle" runs validateVehicles and then pauses 1000 ms. It has its own
     * PrintDemo, so it does not wait for the lock that workers from validate() hold.
     */
    public void validateOnlyVehicles() {


        PrintDemo PD = new PrintDemo();
        ThreadSyncData T1 = new ThreadSyncData("Vehicle", 1000, PD);
        T1.setPriority(Thread.MAX_PRIORITY);
        T1.start();

        try {
            T1.join();

        } catch (Exception e) {
            System.out.println("Interrupted");
        }

    }

    /**
     * Starts six workers, one per data set. Each runs its validate method and then pauses 2000 ms.
     */
    public void validate() {

        // One PrintDemo shared by all six workers acts as their lock, so their bodies run one at a
        // time in whatever order they take the lock, not the order in which they start. Each holds
        // the lock through its 2000 ms pause, so the six take at least 12000 ms in total.
        PrintDemo PD = new PrintDemo();
        ThreadSyncData T1 = new ThreadSyncData("Concessionaire", 2000, PD);
        ThreadSyncData T2 = new ThreadSyncData("Vehicle", 2000, PD);
        ThreadSyncData T3 = new ThreadSyncData("MaintenanceTip", 2000, PD);
        ThreadSyncData T4 = new ThreadSyncData("Directory", 2000, PD);
        ThreadSyncData T5 = new ThreadSyncData("Website", 2000, PD);
        ThreadSyncData T6 = new ThreadSyncData("FinancialService", 2000, PD);

        T1.setPriority(1);
        T2.setPriority(2);
        T3.setPriority(3);
        T4.setPriority(4);
        T5.setPriority(5);
        T6.setPriority(6);

        T1.start();
        T2.start();
        T3.start();
        T4.start();
        T5.start();
        T6.start();


        try {

            T1.join();
            T2.join();
            T3.join();
            T4.join();
            T5.join();
            T6.join();

        } catch (Exception e) {
            System.out.println("Interrupted");
        }

    }


    /**
     * Used as the lock object for the workers. printCount only logs a countdown from 5 to 1, five
     * lines, while the lock is held.
     */
    public class PrintDemo {

        public void printCount() {

            try {

                for (int i = 5; i > 0; i--) {

                    Log.i("threading", "Counter   ---   " + i);

                }
            } catch (Exception e) {
                Log.i("threading", "Thread  interrupted.");
            }
        }

    }

    /**
     * A worker whose name picks which validate method it runs and how long it pauses afterwards.
     * Its overridden start runs this object's run() on an inner thread, held in t.
     */
    public class ThreadSyncData extends Thread {

        private Thread t;
        private String threadName;
        private long time_to_wait;
        /**
         * Shared with the other workers made in the same call. run() synchronizes on it.
         */
        PrintDemo PD;

        ThreadSyncData(String name, long time, PrintDemo pd) {

            threadName = name;
            time_to_wait = time;
            PD = pd;

        }

        /**
         * Names must match exactly and with the same case. An unknown name runs no validate method
         * but still logs, counts and pauses. The names are distinct, so at most one branch runs.
         */
        public void run() {


            // Only one worker that shares this PrintDemo can be inside this block at a time.
            synchronized (PD) {

                Log.i("threading", "Thread " + threadName + " date.");


                PD.printCount();

                if (threadName.equals("Concessionaire")) {

                    validateConcessionaire();
                }

                if (threadName.equals("Vehicle")) {
                    validateVehicles();
                }

                if (threadName.equals("MaintenanceTip")) {

                    validateMaintenanceTips();
                }

                if (threadName.equals("Directory")) {

                    validateDirectories();
                }

                if (threadName.equals("Website")) {

                    validateSites();
                }

                if (threadName.equals("FinancialService")) {

                    validateFinancialServices();
                }


                try {
                    // The pause happens while the lock is still held, so the next worker waits for
                    // it. An interrupt ends the pause early, prints the stack trace and the worker
                    // goes on to exit.
                    Thread.sleep(time_to_wait);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


            }
            Log.i("threading", "Thread " + threadName + " exiting.");

        }

        // runs this object on a separate, named thread only once
        public void start() {

            Log.i("threading", "Starting " + threadName);

            // A second call only logs, instead of throwing as Thread.start would.
            if (t == null) {

                t = new Thread(this, threadName);
                t.start();
            }
        }

    }

    /**
     * Reads the stored number on each call, with no caching. Listeners therefore copy whatever
     * latest value is stored when they complete. Example: latest is 5 when a fetch starts and a
     * new response saves 6 before it ends, so current becomes 6.
     */
    private int versionForKey(String key) {

        int dataVersion = SharedPreferencesHelper.getInstance(mApplicationContext).dataVersionForKey(key);

        return dataVersion;
    }

    /**
     * Every caller here passes a latest key when storing numbers from a versions response and a
     * current key when a refresh completes.
     */
    private void saveVersion(int newVersion, String key) {
        SharedPreferencesHelper.getInstance(mApplicationContext).saveDataVersion(newVersion, key);
    }
}
