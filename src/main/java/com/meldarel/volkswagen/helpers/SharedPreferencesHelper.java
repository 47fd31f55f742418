/*
 * Persists the app's session, vehicle, parking-meter, map-marker and sync state as key/value pairs
 * in one private SharedPreferences file, with typed getters, setters and usually a remover for
 * each key. Callers get a single process-wide instance through getInstance, and it holds only the
 * application context. Every accessor reopens the same named file, so all methods share one store
 * and one key namespace, including the caller-chosen keys passed to the data-version methods.
 * Writes use apply, so later reads in the process see them at once while the disk write happens in
 * the background; only the full wipe uses commit. Missing values come back as defaults: null for
 * the token, user and autos-info strings, an empty string for most other text, null for dates, -1
 * for the vehicle identifier, "0" for the trace string, and 0 or false elsewhere.
 */
package com.meldarel.volkswagen.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class SharedPreferencesHelper {

    /**
     * Name of the one preferences file. Every accessor opens the file by this name, so renaming it
     * would make all stored values unreachable.
     */
    private final static String kApplicationSharedPreferencesKey = "com.meldarel.volkswagen.application_shared_preferences_key";

    /**
     * Each key string below is the on-disk name of one entry. Changing a string leaves the old
     * value stored under its old name, and reads fall back to the getter's default.
     */
    private final static String kEndLoadAutos = "com.meldarel.volkswagen.end_load_autos";
    private final static String kHaveFinancial = "com.meldarel.volkswagen.end_have_financial";

    private final static String kTokenKey = "com.meldarel.volkswagen.gw_token_key";

    private final static String kUserTokenKey = "com.meldarel.volkswagen.gw_user_token_key";

    private final static String kUserKey = "com.meldarel.volkswagen.gw_user_key";

    private final static String kObjectUserKey = "com.meldarel.volkswagen.object_user_key";
    private final static String kAutosInfo = "com.meldarel.volkswagen.gw_autos_info";

    private final static String kFavoriteConcessionairesPrefKey = "com.meldarel.volkswagen.favorite_concessionaires_pref_key";
    private final static String kNotificationsEnabled = "com.meldarel.volkswagen.notifications_enabled";

    private final static String kLastMileageUpdateRemainderPrefKey = "com.meldarel.volkswagen.last_mileage_update_pref_key";
    private final static String kLastNotificationsRequestDatePrefKey = "com.meldarel.volkswagen.last_notifications_request_date_pref_key";
    private final static String kLastLoginDatePrefKey = "com.meldarel.volkswagen.last_login_date_pref_key";
    private final static String kParkimeterTimeInSecondsPrefKey = "com.meldarel.volkswagen.parkimeter_time_in_seconds_pref_key";
    private final static String KAcumulado = "com.meldarel.volkswagen.acumulado";
    private final static String KintentosParquimetro = "com.meldarel.volkswagen.intentos_parquimetro";
    private final static String kParkimeterStartTimePrefKey = "com.meldarel.volkswagen.parkimeter_start_time_pref_key";
    private final static String kParkimeterAlarmTimeInSecondsPrefKey = "com.meldarel.volkswagen.parkimeter_alarm_time_in_seconds_pref_key";
    private final static String kCatalogInitialSyncPerformedPrefKey = "com.meldarel.volkswagen.catalog_initial_sync_performed_pref_key";
    private final static String kServicesInitialSyncPerformedPrefKey = "com.meldarel.volkswagen.services_initial_sync_performed_pref_key";
    private final static String kVehicleDataIsOutOfSyncPrefKey = "com.meldarel.volkswagen.vehicle_data_is_out_of_sync_pref_key";
    private final static String kModelVersionYearIsOutOfSyncPrefKey = "com.meldarel.volkswagen.model_version_year_is_out_of_sync_pref_key";
    private final static String kShouldDisplayCatalogViewPrefKey = "com.meldarel.volkswagen.should_display_catalog_view_pref_key";
    private final static String kShouldDisplayBankViewPrefKey = "com.meldarel.volkswagen.should_display_bank_view_pref_key";

    private final static String kMarkerCoordinatePrefKey = "com.meldarel.volkswagen.marker_coordinate_pref_key";
    private final static String kMarkerNotePrefKey = "com.meldarel.volkswagen.marker_note_pref_key";
    private final static String kMarkerPhotoPathPrefKey = "com.meldarel.volkswagen.marker_photo_path_pref_key";

    private final static String kChasisProfile = "com.meldarel.volkswagen.chasis_profile";
    private final static String kConcessionaireProfile = "com.meldarel.volkswagen.concessionaire_profile";

    private final static String kStateName = "com.meldarel.volkswagen.state_name";

    private final static String kCityName = "com.meldarel.volkswagen.city_name";

    private final static String kMileage = "com.meldarel.volkswagen.register_mileage";

    private final static String kautoUniqueIdentifier = "com.meldarel.volkswagen.auto_unique_identifier";
    private final static String kautoNombreModelo = "com.meldarel.volkswagen.auto_nombre_modelo";
    private final static String kAutoPosition = "com.meldarel.volkswagen.auto_position";
    private final static String kAutoUniqueIdentifierTrace = "com.meldarel.volkswagen.auto_unique_identifier_trace";

    private final static String kDateSyncAutos = "com.meldarel.volkswagen.date_sync_autos";
    private final static String kJsonAutos = "com.meldarel.volkswagen.json_autos";

    private final static String kautoAnioModelo = "com.meldarel.volkswagen.auto_anio_modelo_menu";

    /**
     * Volatile so that the unlocked read in getInstance sees a fully constructed instance when
     * another thread has published it.
     */
    private static volatile SharedPreferencesHelper sSharedInstance;

    /**
     * Holds the application context rather than the caller's, so the singleton does not keep an
     * activity alive.
     */
    private Context mApplicationContext;

    private SharedPreferencesHelper(Context context) {
        this.mApplicationContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking. The outer null check keeps later calls lock-free, and the inner
     * check stops two threads that both saw null from building two instances. Only the first
     * caller's context is used; later context arguments are ignored.
     */
    public static SharedPreferencesHelper getInstance(Context context) {
        if (sSharedInstance == null) {
            synchronized (SharedPreferencesHelper.class) {
                if (sSharedInstance == null) {
                    sSharedInstance = new SharedPreferencesHelper(context);
                }
            }
        }

        return sSharedInstance;
    }

    /**
     * Looked up on every access instead of cached in a field. Within a process Android returns the
     * same in-memory object for a given name, so each call costs only a lookup. MODE_PRIVATE
     * limits the file to this app's own user id.
     */
    private SharedPreferences getSharedPreferences() {
        return this.mApplicationContext.getSharedPreferences(kApplicationSharedPreferencesKey, Context.MODE_PRIVATE);
    }

    /**
     * Returns null, not an empty string, when no token has been stored or after removeGWToken, so
     * callers must null-check.
     */
    public String getGWToken() {
        return this.getSharedPreferences().getString(kTokenKey, null);
    }

    public void setGWToken(String gwToken) {
        this.getSharedPreferences().edit().putString(kTokenKey, gwToken).apply();
    }


    /**
     * Also null when unset, like the token and user strings, unlike the empty-string default used
     * by most other text getters.
     */
    public String getGWAutosInfo() {
        return this.getSharedPreferences().getString(kAutosInfo, null);
    }

    public void setGWAutosInfo(String getGWAutosInfo) {
        this.getSharedPreferences().edit().putString(kAutosInfo, getGWAutosInfo).apply();
    }


    /**
     * Clears every key in the file, including keys written through saveDataVersion and the two
     * splash counters. It uses commit, so the wipe is written before the method returns, unlike
     * the apply-based writes elsewhere.
     */
    public void removeAllSharedPreferences() {

        this.getSharedPreferences().edit()
                .clear()
                .commit();
    }


    public void removeGWToken() {
        this.getSharedPreferences().edit()
                .remove(kTokenKey)
                .apply();
    }

    //Metodos para guardar y borrar el usuario

    public String getGWUserToken() {
        return this.getSharedPreferences().getString(kUserTokenKey, null);
    }


    public void setGWUserToken(String gwToken) {
        this.getSharedPreferences().edit().putString(kUserTokenKey, gwToken).apply();
    }


    public void removeGWUserToken() {
        this.getSharedPreferences().edit()
                .remove(kUserTokenKey)
                .apply();
    }


    public String getGWUser() {
        return this.getSharedPreferences().getString(kUserKey, null);
    }


    public void setGWUser(String gwToken) {
        this.getSharedPreferences().edit().putString(kUserKey, gwToken).apply();
    }


    public void removeGWUser() {
        this.getSharedPreferences().edit()
                .remove(kUserKey)
                .apply();
    }

    /**
     * The user object is kept as plain text. Any conversion to or from an object is done by the
     * caller.
     */
    public String getUserObject() {
        return this.getSharedPreferences().getString(kObjectUserKey, null);
    }

    public void setkObjectUserKey(String user) {
        this.getSharedPreferences().edit().putString(kObjectUserKey, user).apply();
    }

    public void removeObjectUser() {
        this.getSharedPreferences().edit()
                .remove(kObjectUserKey)
                .apply();
    }

    /**
     * Copies the stored set into a new list, so changing the result never touches the stored set.
     * Order follows set iteration, not the order given to setFavoriteConcessionaires. With nothing
     * stored, it returns an empty list rather than null.
     */
    public ArrayList<String> getFavoriteConcessionaires() {
        HashSet<String> favoriteConcessionairesHashSet = (HashSet<String>) this.getSharedPreferences().getStringSet(kFavoriteConcessionairesPrefKey, null);
        return (favoriteConcessionairesHashSet != null) ? new ArrayList<String>(favoriteConcessionairesHashSet) : new ArrayList<String>();
    }

    /**
     * Converting to a HashSet drops duplicates, so saving ["12","12","7"] reads back as two
     * entries. A new set is built on each call, and the put replaces the previous value. A null
     * list throws from the HashSet constructor before anything is written.
     */
    public void setFavoriteConcessionaires(ArrayList<String> favoriteAreas) {
        this.getSharedPreferences().edit().putStringSet(kFavoriteConcessionairesPrefKey, new HashSet<String>(favoriteAreas)).apply();
    }

    //Notifications
    public void setkNotificationsEnabled(String user) {
        this.getSharedPreferences().edit().putString(kNotificationsEnabled, user).apply();
    }

    /**
     * The flag is stored as text, and an empty string means it was never set.
     */
    public String getkNotificationsEnabled() {
        return this.getSharedPreferences().getString(kNotificationsEnabled, "");
    }


    /**
     * Dates are stored as epoch milliseconds, and -1 marks an absent entry, so a missing key gives
     * null. A date whose getTime() is exactly -1 would also read back as null.
     */
    public Date getLastMileageUpdateRemainderDate() {
        long time = this.getSharedPreferences().getLong(kLastMileageUpdateRemainderPrefKey, -1);
        return (time != -1) ? new Date(time) : null;
    }

    /**
     * A null date throws on getTime() before anything is written. The same holds for every Date
     * setter here.
     */
    public void setLastMileageUpdateRemainderDate(Date remainderDate) {
        long time = remainderDate.getTime();
        this.getSharedPreferences().edit().putLong(kLastMileageUpdateRemainderPrefKey, time).apply();
    }

    public void removeLastMileageUpdateRemainderDate() {
        this.getSharedPreferences().edit().remove(kLastMileageUpdateRemainderPrefKey).apply();
    }

    public Date getLastNotificationsRequestDate() {
        long time = this.getSharedPreferences().getLong(kLastNotificationsRequestDatePrefKey, -1);
        return (time != -1) ? new Date(time) : null;
    }

    public void setLastNotificationsRequestDate(Date lastRequestDate) {
        long time = lastRequestDate.getTime();
        this.getSharedPreferences().edit().putLong(kLastNotificationsRequestDatePrefKey, time).apply();
    }

    public void removeLastNotificationsRequestDate() {
        this.getSharedPreferences().edit().remove(kLastNotificationsRequestDatePrefKey).apply();
    }

    public Date getLastLogintDate() {
        long time = this.getSharedPreferences().getLong(kLastLoginDatePrefKey, -1);
        return (time != -1) ? new Date(time) : null;
    }

    public void setLastLoginDate(Date lastRequestDate) {
        long time = lastRequestDate.getTime();
        this.getSharedPreferences().edit().putLong(kLastLoginDatePrefKey, time).apply();
    }

    public void removeLastLoginDate() {
        this.getSharedPreferences().edit().remove(kLastLoginDatePrefKey).apply();
    }

    /**
     * Defaults to 0 when unset or after removeParkimeterTime, so callers cannot tell an unset
     * meter from a zero duration.
     */
    public long getParkimeterTimeInSeconds() {
        return this.getSharedPreferences().getLong(kParkimeterTimeInSecondsPrefKey, 0);
    }

    /**
     * Derived from the stored seconds rather than stored separately. For example, 90 stored
     * seconds gives 90000 ms.
     */
    public long getParkimeterTimeInMiliseconds() {
        return this.getParkimeterTimeInSeconds() * 1000;
    }

    public void setParkimeterTimeInSeconds(long parkimeterTimeInSeconds) {
        this.getSharedPreferences().edit().putLong(kParkimeterTimeInSecondsPrefKey, parkimeterTimeInSeconds).apply();
    }


    /**
     * Unlike the meter duration, this value is stored directly in milliseconds with no conversion,
     * and it defaults to 0.
     */
    public long getAcumuladoInMiliseconds() {
        return this.getSharedPreferences().getLong(KAcumulado, 0);
    }

    public void setAcumuladoInMiliseconds(long parkimeterTimeInSeconds) {
        this.getSharedPreferences().edit().putLong(KAcumulado, parkimeterTimeInSeconds).apply();
    }


    /**
     * An int counter that reads as 0 until it is first set.
     */
    public int getIntentoAnadirTiempo() {
        return this.getSharedPreferences().getInt(KintentosParquimetro, 0);

    }

    public void setIntentoAnadirTiempo(int parkimeterTimeInSeconds) {
        this.getSharedPreferences().edit().putInt(KintentosParquimetro, parkimeterTimeInSeconds).apply();
    }


    /**
     * Removes only the duration. The start time and alarm time have their own removers and stay
     * stored unless those are called as well.
     */
    public void removeParkimeterTime() {
        this.getSharedPreferences().edit().remove(kParkimeterTimeInSecondsPrefKey).apply();
    }

    /**
     * Integer division drops the sub-second part: 90500 ms is stored as 90 s, which
     * getParkimeterTimeInMiliseconds then returns as 90000 ms.
     */
    public void setParkimeterTimeInMiliseconds(long parkimeterTIemInMiliseconds) {
        this.setParkimeterTimeInSeconds(parkimeterTIemInMiliseconds / 1000);
    }

    /**
     * Uses the same -1 absent marker as the other dates, so null means no start time is recorded.
     */
    public Date getParkimeterStartTime() {
        long time = this.getSharedPreferences().getLong(kParkimeterStartTimePrefKey, -1);
        return (time != -1) ? new Date(time) : null;
    }

    public void setParkimeterStartTime(Date parkimeterStartTime) {
        long time = parkimeterStartTime.getTime();
        this.getSharedPreferences().edit().putLong(kParkimeterStartTimePrefKey, time).apply();
    }

    public void removeParkimeterStartTime() {
        this.getSharedPreferences().edit().remove(kParkimeterStartTimePrefKey).apply();
    }

    /**
     * Defaults to 0 when no alarm time is stored.
     */
    public long getParkimeterAlarmTimeInSeconds() {
        return this.getSharedPreferences().getLong(kParkimeterAlarmTimeInSecondsPrefKey, 0);
    }

    public long getParkimeterAlarmTimeInMiliseconds() {
        return this.getParkimeterAlarmTimeInSeconds() * 1000;
    }

    public void setParkimeterAlarmTimeInSeconds(long parkimeterTimeInSeconds) {
        this.getSharedPreferences().edit().putLong(kParkimeterAlarmTimeInSecondsPrefKey, parkimeterTimeInSeconds).apply();
    }

    /**
     * Writes the same key as setParkimeterAlarmTimeInSeconds, so a value set through either method
     * is returned by both alarm getters.
     */
    public void setParkimeterAlarmTimeInSeconds2(long parkimeterTimeInSeconds) {
        this.getSharedPreferences().edit().putLong(kParkimeterAlarmTimeInSecondsPrefKey, parkimeterTimeInSeconds).apply();
    }

    public long getParkimeterAlarmTimeInSeconds2() {
        return this.getSharedPreferences().getLong(kParkimeterAlarmTimeInSecondsPrefKey, 0);
    }

    /**
     * Truncates like the meter duration does: 299999 ms is stored as 299 s and reads back as
     * 299000 ms.
     */
    public void setParkimeterAlarmTimeInMiliseconds(long parkimeterAlarmTimeInMiliseconds) {
        this.setParkimeterAlarmTimeInSeconds(parkimeterAlarmTimeInMiliseconds / 1000);
    }

    public void removeParkimeterAlarmTime() {
        this.getSharedPreferences().edit().remove(kParkimeterAlarmTimeInSecondsPrefKey).apply();
    }

    /**
     * Each of the sync and display flags below reads as false until it is set, including on a
     * fresh install or after removeAllSharedPreferences.
     */
    public boolean getCatalogInitialSyncPerformed() {
        return this.getSharedPreferences().getBoolean(kCatalogInitialSyncPerformedPrefKey, false);
    }

    public void setCatalogInitialSyncPerformed(boolean syncPerformed) {
        this.getSharedPreferences().edit().putBoolean(kCatalogInitialSyncPerformedPrefKey, syncPerformed).apply();
    }

    public boolean getServicesInitialSyncPerformed() {
        return this.getSharedPreferences().getBoolean(kServicesInitialSyncPerformedPrefKey, false);
    }

    public void setServicesInitialSyncPerformed(boolean syncPerformed) {
        this.getSharedPreferences().edit().putBoolean(kServicesInitialSyncPerformedPrefKey, syncPerformed).apply();
    }

    public boolean getVehicleDataIsOutOfSync() {
        return this.getSharedPreferences().getBoolean(kVehicleDataIsOutOfSyncPrefKey, false);
    }

    public void setVehicleDataIsOutOfSync(boolean vehicleDataIsOutOfSync) {
        this.getSharedPreferences().edit().putBoolean(kVehicleDataIsOutOfSyncPrefKey, vehicleDataIsOutOfSync).apply();
    }

    public boolean getModelVersionYearIsOutOfSync() {
        return this.getSharedPreferences().getBoolean(kModelVersionYearIsOutOfSyncPrefKey, false);
    }

    public void setModelVersionYearIsOutOfSync(boolean modelVersionYearIsOutOfSync) {
        this.getSharedPreferences().edit().putBoolean(kModelVersionYearIsOutOfSyncPrefKey, modelVersionYearIsOutOfSync).apply();
    }

    public boolean getShouldDisplayCatalogView() {
        return this.getSharedPreferences().getBoolean(kShouldDisplayCatalogViewPrefKey, false);
    }

    public void setShouldDisplayCatalogView(boolean shouldDisplayCatalogView) {
        this.getSharedPreferences().edit().putBoolean(kShouldDisplayCatalogViewPrefKey, shouldDisplayCatalogView).apply();
    }

    public boolean getShouldDisplayBankView() {
        return this.getSharedPreferences().getBoolean(kShouldDisplayBankViewPrefKey, false);
    }

    public void setShouldDisplayBankView(boolean shouldDisplayBankView) {
        this.getSharedPreferences().edit().putBoolean(kShouldDisplayBankViewPrefKey, shouldDisplayBankView).apply();
    }

    /**
     * Parses the "lat,lng" text written by setMarkerCoordinate, and returns null when the entry is
     * missing or empty. For "19.432608,-99.133209" the split gives two parts, parsed as latitude
     * 19.432608 and longitude -99.133209. Text in any other form would make parseDouble or the
     * array index throw.
     */
    public LatLng getMarkerCoordinate() {
        String coordinate = this.getSharedPreferences().getString(kMarkerCoordinatePrefKey, "");
        LatLng location = null;
        if (!coordinate.isEmpty()) {
            String[] values = coordinate.split(",");
            location = new LatLng(Double.parseDouble(values[0]), Double.parseDouble(values[1]));
        }

        return location;
    }

    /**
     * %f keeps six decimal places, so coordinates are rounded to about a millionth of a degree
     * when stored. A null location throws before anything is written.
     */
    public void setMarkerCoordinate(LatLng location) {
        // Fixed locale so the decimal separator never collides with the "," delimiter
        String coordinate = String.format(Locale.US, "%f,%f", location.latitude, location.longitude);
        this.getSharedPreferences().edit().putString(kMarkerCoordinatePrefKey, coordinate).apply();
    }

    public void removeMarkerCoordinate() {
        this.getSharedPreferences().edit().remove(kMarkerCoordinatePrefKey).apply();
    }

    /**
     * Returns an empty string, not null, when no note is stored. The photo path getter follows the
     * same rule.
     */
    public String getMarkerNote() {
        return this.getSharedPreferences().getString(kMarkerNotePrefKey, "");
    }

    public void setMarkerNote(String markerNote) {
        this.getSharedPreferences().edit().putString(kMarkerNotePrefKey, markerNote).apply();
    }

    public void removeMarkerNote() {
        this.getSharedPreferences().edit().remove(kMarkerNotePrefKey).apply();
    }

    public String getMarkerPhotoPath() {
        return this.getSharedPreferences().getString(kMarkerPhotoPathPrefKey, "");
    }

    public void setMarkerPhotoPath(String markerPhotoPathUri) {
        this.getSharedPreferences().edit().putString(kMarkerPhotoPathPrefKey, markerPhotoPathUri).apply();
    }

    public void removeMarkerPhotoPath() {
        this.getSharedPreferences().edit().remove(kMarkerPhotoPathPrefKey).apply();
    }

    /**
     * The key comes from the caller and lives in the same file as the named keys, so it must not
     * match one of them. A key that was never saved reads as 0, and removeAllSharedPreferences
     * resets every version to 0.
     */
    public int dataVersionForKey(String key) {
        return this.getSharedPreferences().getInt(key, 0);
    }

    public void saveDataVersion(int version, String key) {
        this.getSharedPreferences().edit().putInt(key, version).apply();
    }

    public void setChasisProfile(String chasisProfile) {
        this.getSharedPreferences().edit().putString(kChasisProfile, chasisProfile).apply();
    }

    /**
     * Profile, state and city text all default to an empty string. Each has its own remover
     * further down.
     */
    public String getChasisProfile() {
        return this.getSharedPreferences().getString(kChasisProfile, "");
    }

    public void setConcessionaireProfile(String concessionaireProfile) {
        this.getSharedPreferences().edit().putString(kConcessionaireProfile, concessionaireProfile).apply();
    }

    public String getConcessionaireProfile() {
        return this.getSharedPreferences().getString(kConcessionaireProfile, "");
    }

    public void setStateName(String stateName) {
        this.getSharedPreferences().edit().putString(kStateName, stateName).apply();
    }

    public String getStateName() {
        return this.getSharedPreferences().getString(kStateName, "");
    }

    public void setCityName(String cityName) {
        this.getSharedPreferences().edit().putString(kCityName, cityName).apply();
    }

    public String getCityName() {
        return this.getSharedPreferences().getString(kCityName, "");
    }

    public void removeChasisProfile() {
        this.getSharedPreferences().edit().remove(kChasisProfile).apply();
    }

    public void removeConcessionaireProfile() {
        this.getSharedPreferences().edit().remove(kConcessionaireProfile).apply();
    }

    public void removeStateName() {
        this.getSharedPreferences().edit().remove(kStateName).apply();
    }

    public void removeCityName() {
        this.getSharedPreferences().edit().remove(kCityName).apply();
    }


    /**
     * The int read is boxed, so this never returns null. It defaults to 0.
     */
    public Integer getMileageRegister() {
        return this.getSharedPreferences().getInt(kMileage, 0);
    }

    /**
     * A null argument throws a NullPointerException when it is unboxed for putInt.
     */
    public void setMileageRegister(Integer cityName) {
        this.getSharedPreferences().edit().putInt(kMileage, cityName).apply();
    }


    /**
     * Returns -1 when no vehicle identifier has been stored. The setter unboxes its argument, so
     * passing null throws.
     */
    public Integer getAutoUniqueIdentifier() {
        return this.getSharedPreferences().getInt(kautoUniqueIdentifier, -1);
    }

    public void setAutoUniqueIdentifier(Integer autoUniqueIdentifier) {
        this.getSharedPreferences().edit().putInt(kautoUniqueIdentifier, autoUniqueIdentifier).apply();
    }

    public String getAutoNombreModelo() {
        return this.getSharedPreferences().getString(kautoNombreModelo, "");
    }

    public void setNombreModelo(String autonNombreModelo) {
        this.getSharedPreferences().edit().putString(kautoNombreModelo, autonNombreModelo).apply();
    }

    /**
     * Defaults to 0 when unset, so position 0 and "never stored" read the same.
     */
    public int getAutoposition() {
        return this.getSharedPreferences().getInt(kAutoPosition, 0);
    }

    public void setAutoposition(int autoPosition) {
        this.getSharedPreferences().edit().putInt(kAutoPosition, autoPosition).apply();
    }

    public void setAutoUniqueIdentifierTracee(String autonNombreModelo) {
        this.getSharedPreferences().edit().putString(kAutoUniqueIdentifierTrace, autonNombreModelo).apply();
    }

    /**
     * Defaults to the string "0", not empty, unlike the other string getters here.
     */
    public String getAutoUniqueIdentifierTrace() {
        return this.getSharedPreferences().getString(kAutoUniqueIdentifierTrace, "0");
    }

    public String getAutoAnio() {
        return this.getSharedPreferences().getString(kautoAnioModelo, "");
    }

    public void setAutoAnio(String autoAnio) {
        this.getSharedPreferences().edit().putString(kautoAnioModelo, autoAnio).apply();
    }

    public void setJsonAutos(String jsonAutos) {
        this.getSharedPreferences().edit().putString(kJsonAutos, jsonAutos).apply();
    }

    /**
     * Returns the raw stored text, or "" when nothing was saved, so any JSON parsing in the caller
     * must handle the empty case.
     */
    public String getJsonAutos() {
        return this.getSharedPreferences().getString(kJsonAutos, "");
    }

    /**
     * Defaults to false when unset.
     */
    public boolean getHaveFinancial() {
        return this.getSharedPreferences().getBoolean(kHaveFinancial, false);
    }

    public void setHaveFinancial(boolean haveFinancial) {
        this.getSharedPreferences().edit().putBoolean(kHaveFinancial, haveFinancial).apply();
    }

    /**
     * These two keys are literal strings without the package prefix the other keys carry. Both
     * splash values default to 0.
     */
    public void setVersionSplash(int versionSplash) {
        this.getSharedPreferences().edit().putInt("versionSplash", versionSplash).apply();
    }

    public int getVersionSplash() {
        return this.getSharedPreferences().getInt("versionSplash", 0);
    }

    public int getVwsitesSplash() {
        return this.getSharedPreferences().getInt("vwsitesSplash", 0);
    }

    public void setVwsitesSplash(int vwsitesSplash) {
        this.getSharedPreferences().edit().putInt("vwsitesSplash", vwsitesSplash).apply();
    }
}
