/*
 * Keeps the signed-in user as a single shared instance and sends account and vehicle requests to
 * the backend through NetworkManager. Each request method installs a
 * NetworkManager.OnRequestListener, sends its parameters (usually the two tokens kept in
 * SharedPreferencesHelper), and on success writes the JSON fields into the local User, Address,
 * OwnedVehicle and related rows before calling the matching listener field. Sign-in and sign-up
 * store the tokens and the user's email in preferences, set mUser and mark the session as new.
 * isActive and validate later read those tokens to tell listeners whether a session exists.
 * syncUserData chains four requests (profile, favorite concessionaires, vehicle services,
 * component services) and starts each one only from the previous one's success callback. signOut
 * and clear remove the stored tokens and per-user preferences.
 */
package com.meldarel.volkswagen.model.session;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.URLUtil;

import com.meldarel.volkswagen.Constants;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.bank.FinancialServicesActivity;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.dao.Address;
import com.meldarel.volkswagen.model.dao.City;
import com.meldarel.volkswagen.model.dao.Model;
import com.meldarel.volkswagen.model.dao.ModelHighlight;
import com.meldarel.volkswagen.model.dao.Notification;
import com.meldarel.volkswagen.model.dao.OwnedVehicle;
import com.meldarel.volkswagen.model.dao.OwnedVehicleComponentService;
import com.meldarel.volkswagen.model.dao.OwnedVehicleService;
import com.meldarel.volkswagen.model.dao.Owner;
import com.meldarel.volkswagen.model.dao.State;
import com.meldarel.volkswagen.model.dao.User;
import com.meldarel.volkswagen.model.dao.Vehicle;
import com.meldarel.volkswagen.model.dao.VehicleServiceCheckpoint;
import com.meldarel.volkswagen.model.dao.Version;
import com.meldarel.volkswagen.model.dao.YearModel;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;
import com.urbanairship.UAirship;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class Session {

    /**
     * Assigned only inside the synchronized block of getInstance. It is volatile so that a thread
     * seeing it non-null outside the lock also sees a fully built Session.
     */
    private static volatile Session sSharedInstance;

    // Listeners

    private OnLoginRequestListener mOnLoginRequestListener;
    /**
     * Each listener field holds one callback, and its setter replaces the previous one. Every
     * callback site checks for null before calling, so an unset listener only means the result is
     * not reported.
     */
    private OnSignUpRequestListener mOnSignUpRequestListener;
    private OnSignOutListener mOnSignOutListener;
    private OnPasswordChangeRequestListener mOnPasswordChangeRequestListener;
    private OnEmailChangeRequestListener mOnEmailChangeRequestListener;
    private OnAccountDeletionRequestListener mOnAccountDeletionRequestListener;
    /**
     * The profile, favorite-concessionaires and both vehicle-service listeners have no setters.
     * Their request methods store them and set them back to null after the first callback, so each
     * one serves a single request.
     */
    private OnProfileRequestListener mOnProfileRequestListener;
    private OnFavoriteConcessionairesRequestListener mOnFavoriteConcessionairesRequestListener;
    private OnVehicleServicesRequestListener mOnVehicleServicesRequestListener;
    private OnVehicleComponentsServicesRequestListener mOnVehicleComponentsServicesRequestListener;
    private OnNotificationsRequestListener mOnNotificationsRequestListener;
    private OnModelHightlightsRequestListener mOnModelHightlightsRequestListener;
    private OnChassisDataRequestListener mOnChassisDataRequestListener;
    private OnNewSessionListener mOnNewSessionListener;
    private OnSessionActiveListener mOnSessionActiveListener;
    private OnSessionInactiveListener mOnSessionInactiveListener;
    private OnSessionExpiredListener mOnSessionExpiredListener;
    private OnVehicleProfileRequestListener mOnVehicleProfileRequestListener;

    // Members

    private Context mApplicationContext;
    /**
     * Set to true by every successful sign-in or sign-up. validate reads it once and clears it,
     * and its value picks whether validate reports a new session or an active one.
     */
    private boolean mIsNewSession;
    /**
     * The signed-in user held in memory. validate reloads it from the stored email when it is
     * null, and signOut, clear and a successful account deletion set it to null. Most request
     * methods use it without a null check, so a sign-in or validate must come before them.
     */
    private User mUser;
    /**
     * State and city names read from preferences at the start of signUpWithCredentials. Its
     * success callback writes them into the address, but only when account fields were sent.
     */
    private String pState;
    private String pCity;

    public User getUser() {
        return mUser;
    }

    /**
     * Replaces the in-memory user without touching preferences or tokens, so the answer from
     * isActive does not change.
     */
    public void setUser (User user) {
        mUser = user;
    }

    // Listener getters & setters

    public OnLoginRequestListener getOnLoginRequestListener () {
        return mOnLoginRequestListener;
    }

    /**
     * Setters only store the reference. Because the shared instance is never released, a listener
     * that refers to an activity keeps it reachable until it is replaced or set to null.
     */
    public void setOnLoginRequestListener(OnLoginRequestListener onLoginRequestListener) {
        mOnLoginRequestListener = onLoginRequestListener;
    }

    public OnSignOutListener getOnSignOutListener () {
        return mOnSignOutListener;
    }

    public void setOnSignOutListener (OnSignOutListener onSignOutListener) {
        mOnSignOutListener = onSignOutListener;
    }

    public OnSignUpRequestListener getOnSignUpRequestListener () {
        return mOnSignUpRequestListener;
    }

    public void setOnSignUpRequestListener (OnSignUpRequestListener onSignUpRequestListener) {
        mOnSignUpRequestListener = onSignUpRequestListener;
    }

    public OnModelHightlightsRequestListener getOnModelHightlightsRequestListener () {
        return mOnModelHightlightsRequestListener;
    }

    public void setOnModelHightlightsRequestListener(OnModelHightlightsRequestListener onModelHightlightsRequestListener) {
        mOnModelHightlightsRequestListener = onModelHightlightsRequestListener;
    }

    public OnNotificationsRequestListener getOnNotificationsRequestListener () {
        return mOnNotificationsRequestListener;
    }

    public void setOnNotificationsRequestListener (OnNotificationsRequestListener onNotificationsRequestListener) {
        mOnNotificationsRequestListener = onNotificationsRequestListener;
    }

    public OnChassisDataRequestListener getOnChassisDataRequestListener () {
        return mOnChassisDataRequestListener;
    }

    public void setOnChassisDataRequestListener (OnChassisDataRequestListener onChassisDataRequestListener) {
        mOnChassisDataRequestListener = onChassisDataRequestListener;
    }

    public OnEmailChangeRequestListener getOnEmailChangeRequestListener () {
        return mOnEmailChangeRequestListener;
    }

    public void setOnEmailChangeRequestListener (OnEmailChangeRequestListener onEmailChangeRequestListener) {
        mOnEmailChangeRequestListener = onEmailChangeRequestListener;
    }

    public OnPasswordChangeRequestListener getOnPasswordChangeRequestListener () {
        return mOnPasswordChangeRequestListener;
    }

    public void setOnPasswordChangeRequestListener (OnPasswordChangeRequestListener onPasswordChangeRequestListener) {
        mOnPasswordChangeRequestListener = onPasswordChangeRequestListener;
    }

    public void setOnNewSessionListener (OnNewSessionListener onNewSessionListener) {
        mOnNewSessionListener = onNewSessionListener;
    }

    public OnNewSessionListener getOnNewSessionListener () {
        return mOnNewSessionListener;
    }

    public void setOnSessionActiveListener (OnSessionActiveListener onSessionActiveListener) {
        mOnSessionActiveListener = onSessionActiveListener;
    }

    public OnSessionActiveListener getOnSessionActiveListener () {
        return mOnSessionActiveListener;
    }

    public void setOnSessionInactiveListener (OnSessionInactiveListener onSessionInactiveListener) {
        mOnSessionInactiveListener = onSessionInactiveListener;
    }

    public OnSessionInactiveListener getOnSessionInactiveListener () {
        return mOnSessionInactiveListener;
    }

    public OnSessionExpiredListener getOnSessionExpiredListener() {
        return mOnSessionExpiredListener;
    }

    public void setOnSessionExpiredListener(OnSessionExpiredListener onSessionExpiredListener) {
        mOnSessionExpiredListener = onSessionExpiredListener;
    }

     public OnAccountDeletionRequestListener getOnAccountDeletionRequestListener () {
        return mOnAccountDeletionRequestListener;
    }

    public void setOnAccountDeletionRequestListener (OnAccountDeletionRequestListener onAccountDeletionRequestListener) {
        mOnAccountDeletionRequestListener = onAccountDeletionRequestListener;
    }

    public OnVehicleProfileRequestListener getOnVehicleProfileRequestListener() {
        return mOnVehicleProfileRequestListener;
    }

    public void setOnVehicleProfileRequestListener(OnVehicleProfileRequestListener onVehicleProfileRequestListener) {
        mOnVehicleProfileRequestListener = onVehicleProfileRequestListener;
    }

    // # region Constructor

    private Session (Context context) {
        // Only the application-wide context is kept, whatever kind of context the first caller
        // passes in.
        mApplicationContext = context.getApplicationContext();
    }

    // # endregion

    // # region Init with context

    public static Session getInstance (Context context) {
        // Double-checked locking. The outer test keeps later calls free of the lock, and the inner
        // test stops two threads that both saw null from building two instances. The context is
        // used only on the very first call; later callers' contexts are ignored.
        if (sSharedInstance == null) {
            synchronized (Session.class) {
                if (sSharedInstance == null) {
                    sSharedInstance = new Session(context);
                }
            }
        }
        return sSharedInstance;
    }

    // # endregion

    // # region Session state validation and syncing

    public boolean isActive () {
        // Active means only that getGWToken and getGWUserToken both return non-null values. The
        // token contents are not examined here.
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mApplicationContext);

        return sharedPreferencesHelper.getGWToken() != null && sharedPreferencesHelper.getGWUserToken() != null;
    }

    /**
     * Reports the session state to exactly one listener: new-session right after a sign-in or
     * sign-up, active on later calls while tokens exist, or inactive when a token is absent. Two
     * calls right after a sign-in give onNewSessionStarted and then onSessionActive.
     */
    public void validate () {
        if (isActive()) {
            if (mUser == null) {
                SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mApplicationContext);

                // The user row is looked up by the email stored through setGWUser. The sign-in,
                // sign-up, email-change and profile handlers all keep that stored email in step
                // with the user row.
                mUser = User.fetchWithEmail(mApplicationContext, sharedPreferencesHelper.getGWUser());
            }
            
            if (mIsNewSession) {
                // Cleared before the listener runs, so a validate call made from inside
                // onNewSessionStarted reports an active session instead of a second new one.
                mIsNewSession = false;

                if (mOnNewSessionListener != null) {
                    mOnNewSessionListener.onNewSessionStarted();
                }

            } else {
                if (mOnSessionActiveListener != null) {
                    mOnSessionActiveListener.onSessionActive();
                }
            }

        } else {
            if (mOnSessionInactiveListener != null) {
                mOnSessionInactiveListener.onSessionInactive();
            }
        }
    }

    /**
     * Entry point of the four-phase sync. The listener may be null; the phases still run one after
     * another, but nothing is reported.
     */
    public void syncUserData(OnProfileSyncingListener onProfileSyncingListener) {
         syncProfile(onProfileSyncingListener);
    }

    private void syncProfile (final OnProfileSyncingListener onProfileSyncingListener) {
        // Every phase follows one pattern: announce willStartSyncingPhase, send its request with a
        // one-shot listener, then on success announce didFinishSyncingPhase and start the next
        // phase. A failure in any phase calls onProfileSyncingFailure and ends the chain, so later
        // phases are never requested.
        OnProfileRequestListener onProfileRequestListener = new OnProfileRequestListener() {

            @Override
            public void onProfileRequestSuccess () {
                if (onProfileSyncingListener != null) {
                    onProfileSyncingListener.didFinishSyncingPhase(SyncingPhase.SyncingPhaseProfile);
                }

                // The next request is started from this success callback, so the concessionaires
                // request goes out only after the profile response has been applied. The sync
                // requests therefore never overlap.
                syncFavoriteConcessionaires(onProfileSyncingListener);
            }

            @Override
            public void onProfileRequestFail(Exception exception) {
                if (onProfileSyncingListener != null) {
                    onProfileSyncingListener.onProfileSyncingFailure(exception);
                }
            }
        };

        if (onProfileSyncingListener != null) {
            onProfileSyncingListener.willStartSyncingPhase(SyncingPhase.SyncingPhaseProfile);
        }

        requestProfile(onProfileRequestListener);
    }

    private void syncFavoriteConcessionaires (final OnProfileSyncingListener onProfileSyncingListener) {
        OnFavoriteConcessionairesRequestListener onFavoriteConcessionairesRequestListener = new OnFavoriteConcessionairesRequestListener() {

            @Override
            public void onFavoriteConcessionairesRequestSuccess() {
                if (onProfileSyncingListener != null) {
                    onProfileSyncingListener.didFinishSyncingPhase(SyncingPhase.SyncingPhaseConcessionaires);
                }

                // Runs from onPostExecute of the concessionaires task. requestVehicleServices can
                // throw a RuntimeException while building its parameters, and that exception
                // leaves this callback instead of reaching onProfileSyncingFailure.
                syncVehicleServices(onProfileSyncingListener);
            }

            @Override
            public void onFavoriteConcessionairesRequestFail(Exception exception) {
                if (onProfileSyncingListener != null) {
                    onProfileSyncingListener.onProfileSyncingFailure(exception);
                }
            }
        };

        if (onProfileSyncingListener != null) {
            onProfileSyncingListener.willStartSyncingPhase(SyncingPhase.SyncingPhaseConcessionaires);
        }

        requestFavoriteConcessionaires(onFavoriteConcessionairesRequestListener);
    }

    private void syncVehicleServices (final OnProfileSyncingListener onProfileSyncingListener) {
        OnVehicleServicesRequestListener onVehicleServicesRequestListener = new OnVehicleServicesRequestListener() {

            @Override
            public void onRequestVehicleServicesSuccess() {
                if (onProfileSyncingListener != null) {
                    onProfileSyncingListener.didFinishSyncingPhase(SyncingPhase.SyncingPhaseVehicleServices);
                }

                syncVehicleComponentsServices(onProfileSyncingListener);
            }

            @Override
            public void onRequestVehicleServicesFail(Exception exception) {
                if (onProfileSyncingListener != null) {
                    onProfileSyncingListener.onProfileSyncingFailure(exception);
                }
            }
        };

        if (onProfileSyncingListener != null) {
            onProfileSyncingListener.willStartSyncingPhase(SyncingPhase.SyncingPhaseVehicleServices);
        }

        requestVehicleServices(onVehicleServicesRequestListener);
    }

    private void syncVehicleComponentsServices (final OnProfileSyncingListener onProfileSyncingListener) {
        OnVehicleComponentsServicesRequestListener onVehicleComponentsServicesRequestListener = new OnVehicleComponentsServicesRequestListener() {

            @Override
            public void onVehicleComponentsServicesRequestSuccess() {
                if (onProfileSyncingListener != null) {
                    onProfileSyncingListener.didFinishSyncingPhase(SyncingPhase.SyncingPhaseVehicleComponentsServices);
                }

                // Overall success is reported only here, after the fourth phase.
                // onProfileSyncingSuccess therefore means all four responses were processed
                // without an error.
                if (onProfileSyncingListener != null) {
                    onProfileSyncingListener.onProfileSyncingSuccess();
                }
            }

            @Override
            public void onVehicleComponentsServicesRequestFail(Exception exception) {
                if (onProfileSyncingListener != null) {
                    onProfileSyncingListener.onProfileSyncingFailure(exception);
                }
            }
        };

        if (onProfileSyncingListener != null) {
            onProfileSyncingListener.willStartSyncingPhase(SyncingPhase.SyncingPhaseVehicleComponentsServices);
        }

        requestVehicleComponentsServices(onVehicleComponentsServicesRequestListener);
    }

    // region Signing out

    public void signOut () {
        // Removing tokens

        restoreTokens();

        // Restoring preferences

        restorePreferences();

        // The in-memory user is dropped before the listener runs, so an onSignOut handler already
        // gets null from getUser.
        mUser = null;

        if (mOnSignOutListener != null) {
            mOnSignOutListener.onSignOut();
        }
    }

    /**
     * Performs the same token, preference and user reset as signOut but calls no listener.
     */
    public void clear() {
        restoreTokens();

        // Restoring preferences

        restorePreferences();

        mUser = null;
    }

    /**
     * Removes the stored email and both tokens. Only preferences change here; the local User row
     * and its related rows are not deleted.
     */
    public void restoreTokens() {
        // Removing tokens
        SharedPreferencesHelper.getInstance(mApplicationContext).removeGWUser();
        SharedPreferencesHelper.getInstance(mApplicationContext).removeGWUserToken();
        SharedPreferencesHelper.getInstance(mApplicationContext).removeGWToken();
    }

    /**
     * Resets per-user preferences: the favorite concessionaires become an empty list, and the
     * last-date values, the Parkimeter values and the marker values are removed. The catalog-sync,
     * services-sync and vehicle out-of-sync flags are all set to false, so the next user starts
     * with both initial syncs marked as not done.
     */
    private void restorePreferences () {
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mApplicationContext);

        sharedPreferencesHelper.setFavoriteConcessionaires(new ArrayList<String>());

        sharedPreferencesHelper.removeLastMileageUpdateRemainderDate();
        sharedPreferencesHelper.removeLastNotificationsRequestDate();
        sharedPreferencesHelper.removeLastLoginDate();
        sharedPreferencesHelper.removeParkimeterTime();
        sharedPreferencesHelper.removeParkimeterStartTime();
        sharedPreferencesHelper.removeParkimeterAlarmTime();
        sharedPreferencesHelper.removeMarkerCoordinate();
        sharedPreferencesHelper.removeMarkerNote();
        sharedPreferencesHelper.removeMarkerPhotoPath();

        sharedPreferencesHelper.setCatalogInitialSyncPerformed(false);
        sharedPreferencesHelper.setServicesInitialSyncPerformed(false);
        sharedPreferencesHelper.setVehicleDataIsOutOfSync(false);
    }

    // endregion

    // # endregion

    // # region Signing in

    public void signInWithCredentials (HashMap<String, Object> params) {
        // Sends the caller's params unchanged to the login URL, with no tokens added. On success
        // it builds or updates the local User, Address and OwnedVehicle from the flat JSON
        // response before storing the tokens. Results go to mOnLoginRequestListener, so that
        // listener has to be set before this call.
        final NetworkManager networkManager = NetworkManager.getInstance(mApplicationContext);

        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

            @Override
            public void onRequestSuccess (JSONObject result) {
                String email;
                User user = null;
                OwnedVehicle ownedVehicle = null;
                Address address = null;

                try {
                    // Handle user

                    if (!result.isNull("email")) {
                        // The email is written to preferences before the user row is looked up.
                        // validate later reloads mUser by this same value.
                        email = result.getString("email");

                        SharedPreferencesHelper.getInstance(mApplicationContext).setGWUser(email);

                        // An existing local row for the email is reused and updated, and a new one
                        // is created only when the lookup returns null. The setters below assume a
                        // user exists, so a response without an email ends in the catch block as a
                        // processing error.
                        user = User.fetchWithEmail(mApplicationContext, email);

                        if (user == null) {
                            user = User.create(mApplicationContext, email);
                        }
                    }

                    if (!result.isNull("name")) {
                        user.setName(result.getString("name"));
                    }

                    if (!result.isNull("surname")) {
                        user.setSurname(result.getString("surname"));
                    }

                    if (!result.isNull("second_surname")) {
                        user.setSecondSurname(result.getString("second_surname"));
                    }

                    if (!result.isNull("birthdate")) {
                        // An empty birthdate string is skipped. A non-empty one must have the form
                        // day/month/four-digit year; otherwise parse throws a ParseException and
                        // the catch block rolls back the sign-in.
                        String birthDateString = result.getString("birthdate");
                        if (!birthDateString.isEmpty()) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                            Date birthDate = simpleDateFormat.parse(birthDateString);

                            user.setBirthDate(birthDate);
                        }
                    }

                    // Handle address

                    address = user.getAddress();

                    // The address is reused when the user already has one, otherwise it is created
                    // for this user. Each field below is overwritten only when the response holds
                    // a non-null value, so absent keys leave earlier values in place.
                    if (address == null) {
                        address = Address.create(mApplicationContext, user);
                    }

                    if (!result.isNull("street")) {
                        address.setStreet(result.getString("street"));
                    }

                    if (!result.isNull("street_number")) {
                        address.setOutsideNumber(result.getString("street_number"));
                    }

                    if (!result.isNull("inner_number")) {
                        address.setInsideNumber(result.getString("inner_number"));
                    }

                    if (!result.isNull("neighborhood")) {
                        address.setNeighborhood(result.getString("neighborhood"));
                    }

                    if (!result.isNull("city")) {
                        address.setCity(result.getString("city"));
                    }

                    if (!result.isNull("state")) {
                        address.setState(result.getString("state"));
                    }

                    if (!result.isNull("postal_code")) {
                        address.setZipCode(result.getString("postal_code"));
                    }

                    // Saved here, before the vehicle lookups. If a later step throws, the catch
                    // block deletes this address again.
                    address.update();

                    // Handle vehicle

                    Model model = null;
                    Version version = null;
                    YearModel yearModel = null;

                    // Numeric ids from the response are turned into strings because model and
                    // version rows are looked up by string unique identifier; for example model_id
                    // 12 becomes "12". The year is looked up by its number, and each part stays
                    // null when its key is absent.
                    if (!result.isNull("model_id")) {
                        Integer idModel =  result.getInt("model_id");
                        model = Model.fetchWithUniqueIdentifier(mApplicationContext, idModel.toString());
                    }

                    if (!result.isNull("version_id")) {
                        Integer  idVersion = result.getInt("version_id");
                        version = Version.fetchWithUniqueIdentifier(mApplicationContext, idVersion.toString());
                    }

                    if (!result.isNull("year_model")) {
                        Integer year = result.getInt("year_model");
                        yearModel = YearModel.fetchWithYear(mApplicationContext, year);
                    }

                    // dealer_id and chassis_number are stored in preferences as the profile
                    // concessionaire and profile chassis. The chassis is written again below,
                    // together with the owned vehicle.
                    if (!result.isNull("dealer_id")) {
                        String dealerId = result.getString("dealer_id");
                        SharedPreferencesHelper.getInstance(mApplicationContext).setConcessionaireProfile(dealerId);
                    }

                    if (!result.isNull("chassis_number")) {
                        String chassisNumber = result.getString("chassis_number");
                        SharedPreferencesHelper.getInstance(mApplicationContext).setChasisProfile(chassisNumber);
                    }

                    // Vehicle.fetch receives whichever of model, year and version were found, some
                    // possibly null. OwnedVehicle.create is called on every successful sign-in.
                    Vehicle vehicle = Vehicle.fetch(mApplicationContext, model, yearModel, version);
                    ownedVehicle = OwnedVehicle.create(mApplicationContext, vehicle, user);
                    ownedVehicle.setVehicle(vehicle);

                    if (!result.isNull("mileage")) {
                        double mileage = result.getDouble("mileage");
                        ownedVehicle.setMileage(mileage);
                    }

                    if (!result.isNull("chassis_number")) {
                        String chassisIdentifier = result.getString("chassis_number");
                        ownedVehicle.setChassisIdentifier(chassisIdentifier);

                        SharedPreferencesHelper.getInstance(mApplicationContext).setChasisProfile(chassisIdentifier);
                    }

                    ownedVehicle.update();

                    // Handle tokens
                    if (!result.isNull("token")) {
                        // Tokens are written only after the user, address and vehicle have been
                        // saved. isActive starts answering true once both are stored.
                        String token = result.getString("token");

                        SharedPreferencesHelper.getInstance(mApplicationContext).setGWToken(token);
                    }

                    if (!result.isNull("user_token")) {
                        String userToken = result.getString("user_token");

                        SharedPreferencesHelper.getInstance(mApplicationContext).setGWUserToken(userToken);
                    }

                    if (!result.isNull("id")) {
                        // The numeric id becomes the user's unique identifier as a string, for
                        // example 42 becomes "42". The push subscription uses it for the named
                        // user and the user tag.
                        int idnumber =  result.getInt("id");
                        user.setUniqueIdentifier(Integer.valueOf(idnumber).toString());
                    }

                    user.update();
                    user.getOwnedVehicle();

                    // mUser is set before the subscription call because
                    // subscribeToNotificationsChannelsUrbanShip reads the user and its owned
                    // vehicle from this field.
                    mUser = user;

                    // Marks the session as new, so the next validate calls onNewSessionStarted
                    // instead of onSessionActive.
                    mIsNewSession = true;

                    subscribeToNotificationsChannelsUrbanShip();

                    if (mOnLoginRequestListener != null) {
                        mOnLoginRequestListener.onLoginRequestSuccess();
                    }

                } catch (Exception exception){
                    // Any failure while processing, such as a JSON type mismatch or a date parse
                    // error, deletes whichever of the user, address and owned vehicle had been
                    // assigned by then. The listener receives the generic processing-data message,
                    // not the original exception.
                    if (user != null) {
                        user.delete();
                    }

                    if (address != null) {
                        address.delete();
                    }

                    if (ownedVehicle != null) {
                        ownedVehicle.cascadeDelete();
                    }

                    if (mOnLoginRequestListener != null) {
                        mOnLoginRequestListener.onLoginRequestFail(new Exception(mApplicationContext.getString(R.string.processing_data_error)));
                    }
                }
            }

            @Override
            public void onRequestSuccess (JSONArray result) {
                // Nothing to do here
            }

            @Override
            public void onRequestFail (Exception exception, JSONObject result) {
                // The error body picks the message. "exists" true means the account exists but the
                // credentials did not match; false means there is no such account. When the key is
                // absent, the exception from NetworkManager is passed on unchanged, and a JSON
                // error while reading the body is printed while the original exception is kept.
                try {
                    if (!result.isNull("exists")) {
                        if (result.getBoolean("exists")) {
                            exception = new Exception(mApplicationContext.getString(R.string.credentials_do_not_match_error));

                        } else {
                            exception = new Exception(mApplicationContext.getString(R.string.account_do_not_exist_error));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (mOnLoginRequestListener != null) {
                    mOnLoginRequestListener.onLoginRequestFail(exception);
                }
            }
        });

        networkManager.request(params, mApplicationContext.getString(R.string.user_login_url));
    }

    /**
     * Runs the same login request and the same local processing as signInWithCredentials, but
     * reports through mOnSignUpRequestListener. Every request failure is reported as the generic
     * processing-data error, without checking the "exists" key.
     */
    public void signInWithRegister (HashMap<String, Object> params) {
        final NetworkManager networkManager = NetworkManager.getInstance(mApplicationContext);

        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

            @Override
            public void onRequestSuccess (JSONObject result) {
                String email;
                User user = null;
                OwnedVehicle ownedVehicle = null;
                Address address = null;

                try {
                    // Handle user

                    if (!result.isNull("email")) {
                        email = result.getString("email");

                        SharedPreferencesHelper.getInstance(mApplicationContext).setGWUser(email);

                        user = User.fetchWithEmail(mApplicationContext, email);

                        if (user == null) {
                            user = User.create(mApplicationContext, email);
                        }
                    }

                    if (!result.isNull("name")) {
                        user.setName(result.getString("name"));
                    }

                    if (!result.isNull("surname")) {
                        user.setSurname(result.getString("surname"));
                    }

                    if (!result.isNull("second_surname")) {
                        user.setSecondSurname(result.getString("second_surname"));
                    }

                    if (!result.isNull("birthdate")) {
                        String birthDateString = result.getString("birthdate");
                        if (!birthDateString.isEmpty()) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                            Date birthDate = simpleDateFormat.parse(birthDateString);

                            user.setBirthDate(birthDate);
                        }
                    }

                    // Handle address

                    address = user.getAddress();

                    if (address == null) {
                        address = Address.create(mApplicationContext, user);
                    }

                    if (!result.isNull("street")) {
                        address.setStreet(result.getString("street"));
                    }

                    if (!result.isNull("street_number")) {
                        address.setOutsideNumber(result.getString("street_number"));
                    }

                    if (!result.isNull("inner_number")) {
                        address.setInsideNumber(result.getString("inner_number"));
                    }

                    if (!result.isNull("neighborhood")) {
                        address.setNeighborhood(result.getString("neighborhood"));
                    }

                    if (!result.isNull("city")) {
                        address.setCity(result.getString("city"));
                    }

                    if (!result.isNull("state")) {
                        address.setState(result.getString("state"));
                    }

                    if (!result.isNull("postal_code")) {
                        address.setZipCode(result.getString("postal_code"));
                    }

                    address.update();

                    // Handle vehicle

                    Model model = null;
                    Version version = null;
                    YearModel yearModel = null;

                    if (!result.isNull("model_id")) {
                        Integer idModel =  result.getInt("model_id");
                        model = Model.fetchWithUniqueIdentifier(mApplicationContext, idModel.toString());
                    }

                    if (!result.isNull("version_id")) {
                        Integer  idVersion = result.getInt("version_id");
                        version = Version.fetchWithUniqueIdentifier(mApplicationContext, idVersion.toString());
                    }

                    if (!result.isNull("year_model")) {
                        Integer year = result.getInt("year_model");
                        yearModel = YearModel.fetchWithYear(mApplicationContext, year);
                    }

                    if (!result.isNull("dealer_id")) {
                        String dealerId = result.getString("dealer_id");
                        SharedPreferencesHelper.getInstance(mApplicationContext).setConcessionaireProfile(dealerId);
                    }

                    if (!result.isNull("chassis_number")) {
                        String chassisNumber = result.getString("chassis_number");
                        SharedPreferencesHelper.getInstance(mApplicationContext).setChasisProfile(chassisNumber);
                    }

                    Vehicle vehicle = Vehicle.fetch(mApplicationContext, model, yearModel, version);
                    ownedVehicle = OwnedVehicle.create(mApplicationContext, vehicle, user);
                    ownedVehicle.setVehicle(vehicle);

                    if (!result.isNull("mileage")) {
                        double mileage = result.getDouble("mileage");
                        ownedVehicle.setMileage(mileage);
                    }

                    if (!result.isNull("chassis_number")) {
                        String chassisIdentifier = result.getString("chassis_number");
                        ownedVehicle.setChassisIdentifier(chassisIdentifier);

                        SharedPreferencesHelper.getInstance(mApplicationContext).setChasisProfile(chassisIdentifier);
                    }

                    ownedVehicle.update();

                    // Handle tokens
                    if (!result.isNull("token")) {
                        String token = result.getString("token");

                        SharedPreferencesHelper.getInstance(mApplicationContext).setGWToken(token);
                    }

                    if (!result.isNull("user_token")) {
                        String userToken = result.getString("user_token");

                        SharedPreferencesHelper.getInstance(mApplicationContext).setGWUserToken(userToken);
                    }

                    if (!result.isNull("id")) {
                        int idnumber =  result.getInt("id");
                        user.setUniqueIdentifier(Integer.valueOf(idnumber).toString());
                    }

                    user.update();
                    user.getOwnedVehicle();

                    mUser = user;

                    mIsNewSession = true;

                    subscribeToNotificationsChannelsUrbanShip();

                    if (mOnSignUpRequestListener != null) {
                        mOnSignUpRequestListener.onSignUpRequestSuccess();
                    }

                } catch (Exception exception){
                    if (user != null) {
                        user.delete();
                    }

                    if (address != null) {
                        address.delete();
                    }

                    if (ownedVehicle != null) {
                        ownedVehicle.cascadeDelete();
                    }

                    if (mOnSignUpRequestListener != null) {
                        mOnSignUpRequestListener.onSignUpRequestFail(new Exception(mApplicationContext.getString(R.string.processing_data_error)));
                    }
                }
            }

            @Override
            public void onRequestSuccess (JSONArray result) {
                // Nothing to do here
            }

            @Override
            public void onRequestFail (Exception exception, JSONObject result) {
                if (mOnSignUpRequestListener != null) {
                    mOnSignUpRequestListener.onSignUpRequestFail(new Exception(mApplicationContext.getString(R.string.processing_data_error)));
                }
            }
        });

        // Uses the same login URL as signInWithCredentials, with the caller's map sent as is.
        networkManager.request(params, mApplicationContext.getString(R.string.user_login_url));
    }

    /**
     * Translates the form values in params into the field names the sign-up endpoint expects and
     * resolves catalog ids to their unique identifiers. On success it stores the user, address, a
     * new owned vehicle and the tokens. The casts fix the types: state, city, vehicleYearModel and
     * birthdate must be Long, vehicleMileageModel an Integer and the rest Strings, or a
     * ClassCastException is thrown before any request is sent.
     */
    public void signUpWithCredentials (HashMap<String, Object> params) {
        NetworkManager networkManager = NetworkManager.getInstance(mApplicationContext);

        final String email = (String) params.get("user_mail");
        final String password = (String) params.get("pass");
        final String name = (String) params.get("name");
        final String surname = (String) params.get("last");
        final String secondSurname = (String) params.get("second_surname");
        final Long millisBirthDate = (Long) params.get("birthdate");

        final Long idState = (Long) params.get("state");
        // The state is sent by its unique identifier, not by name or row id. A previously
        // registered user finishing the car part sends no account fields (state, city, names,
        // birthdate); the server keeps the ones it holds.
        final String state = (idState == null) ? null : State.fetchWithId(mApplicationContext, idState).getUniqueIdentifier();

        final Long idCity = (Long) params.get("city");
        // The city row is looked up from its id. Its name goes into the "city" field and its
        // unique identifier into "city_id"; when the lookup returns null, both fields are sent as
        // null.
        final City cityRef = City.fetchWithId(mApplicationContext, idCity);
        final String stateReg = (cityRef == null) ? null : cityRef.getName();
        // These stored names, not the state and city rows looked up above, are what the success
        // callback writes into the address.
        pState = SharedPreferencesHelper.getInstance(mApplicationContext).getStateName();
        pCity = SharedPreferencesHelper.getInstance(mApplicationContext).getCityName();
        final Integer mileageReg = (Integer) params.get("vehicleMileageModel");
        // Written before the request is sent, so the mileage stays stored whatever the server
        // answers.
        SharedPreferencesHelper.getInstance(mApplicationContext).setMileageRegister(mileageReg);
        final  String  chassisReg = (String) params.get("chasis");
        final String concessionaire = (String) params.get("concessionaire");
        final String city = (cityRef == null) ? null : cityRef.getUniqueIdentifier();

        // Epoch milliseconds become a Date, which is sent formatted with the same
        // day/month/four-digit-year pattern that the login handlers use for parsing.
        final Date birthDate = (millisBirthDate == null) ? null : new Date(millisBirthDate);
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        final String birthDateStr = (birthDate == null) ? null : simpleDateFormat.format(birthDate);

        // Model, version and year model are looked up from the selected ids. getUniqueIdentifier
        // and getYear are called on each one below, so all three lookups must find a row before
        // the request can be built.
        final Model model = Model.fetchWithUniqueIdentifier(mApplicationContext, (String) params.get("vehicleModel"));
        final Version version = Version.fetchWithUniqueIdentifier(mApplicationContext, (String) params.get("vehicleVersion"));
        final YearModel yearModel = YearModel.fetchWithId(mApplicationContext, (Long) params.get("vehicleYearModel"));

        // The financing choice is read from preferences and sent under "financiamiento" as the
        // text "true" or "false".
        boolean financial = SharedPreferencesHelper.getInstance(mApplicationContext).getHaveFinancial();
        HashMap<String, Object> finalParams = new HashMap<>();

        finalParams.put("user_mail", email);
        finalParams.put("user_password", password);
        finalParams.put("model_id", model.getUniqueIdentifier());
        finalParams.put("version_id", version.getUniqueIdentifier());
        finalParams.put("year_model", yearModel.getYear());
        finalParams.put("nombre", name);
        finalParams.put("ap_paterno", surname);
        finalParams.put("ap_materno", secondSurname);
        // The value read from the "chasis" key is sent under "VIN".
        finalParams.put("VIN", chassisReg);
        finalParams.put("birthdate", birthDateStr);
        finalParams.put("state_id", state);
        finalParams.put("city", stateReg);
        finalParams.put("city_id", city);
        finalParams.put("mileage", String.valueOf(mileageReg));
        finalParams.put("financiamiento", financial ? "true" : "false");

        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

            @Override
            public void onRequestSuccess (JSONObject result) {
                // The local data is built from the values captured from the request above. Only
                // the tokens and the id are read from the result.
                User user = User.fetchWithEmail(mApplicationContext, email);

                SharedPreferencesHelper.getInstance(mApplicationContext).setGWUser(email);

                if (user == null) {
                    user = User.create(mApplicationContext, email);
                }

                Address address = user.getAddress();
                if(address == null) {
                    address = Address.create(mApplicationContext, user);
                }
                // Without account fields (car part only) the address from the login stays.
                if (idState != null) {
                    address.setState(pState);
                    address.setCity(pCity);
                }
                address.update();
                Vehicle vehicle = Vehicle.fetch(mApplicationContext, model, yearModel, version);
                // Any existing owned vehicle is deleted and a new one is created for the chosen
                // model, year and version. After sign-up the user's vehicle is therefore the one
                // sent in this request.
                OwnedVehicle ownedVehicle = user.getOwnedVehicle();
                if (ownedVehicle != null){
                    ownedVehicle.delete();
                }
                ownedVehicle = OwnedVehicle.create(mApplicationContext, vehicle, user);
                ownedVehicle.setVehicle(vehicle);
                ownedVehicle.update();

                try {
                    // Handle tokens
                    if (!result.isNull("token")) {
                        String token = result.getString("token");

                        SharedPreferencesHelper.getInstance(mApplicationContext).setGWToken(token);
                    }

                    if (!result.isNull("user_token")) {
                        String userToken = result.getString("user_token");

                        SharedPreferencesHelper.getInstance(mApplicationContext).setGWUserToken(userToken);
                    }

                    if (!result.isNull("id")) {
                        int idnumber =  result.getInt("id");
                        // As in sign-in, the numeric id is stored as a string unique identifier,
                        // which the push subscription below reads.
                        user.setUniqueIdentifier(Integer.valueOf(idnumber).toString());
                    }

                    // Name, surnames and birthdate come from the request params, not from the
                    // response; without them (car part only) the ones from the login stay.
                    if (birthDate != null) {
                        user.setBirthDate(birthDate);
                        user.setName(name);
                        user.setSurname(surname);
                        user.setSecondSurname(secondSurname);
                    }

                    user.update();

                    // As in sign-in, mUser is set before the push subscription, which reads it,
                    // and the session is marked new for the next validate.
                    mUser = user;

                    mIsNewSession = true;

                    subscribeToNotificationsChannelsUrbanShip();

                    if (mOnSignUpRequestListener != null) {
                        mOnSignUpRequestListener.onSignUpRequestSuccess();
                        // Written after onSignUpRequestSuccess has returned, so code inside that
                        // callback that reads the chassis or concessionaire preference still sees
                        // the earlier values.
                        SharedPreferencesHelper.getInstance(mApplicationContext).setChasisProfile(chassisReg);
                        SharedPreferencesHelper.getInstance(mApplicationContext).setConcessionaireProfile(concessionaire);
                    }

                } catch (Exception exception) {
                    if (mOnSignUpRequestListener != null) {
                        mOnSignUpRequestListener.onSignUpRequestFail(new Exception(mApplicationContext.getString(R.string.processing_data_error)));
                    }
                }
            }

            @Override
            public void onRequestSuccess (JSONArray result) {
                // Nothing to do here
            }

            @Override
            public void onRequestFail (Exception exception, JSONObject result) {
                try {
                    // Only "exists" true changes the message, to the previously-registered error.
                    // Any other body passes the NetworkManager exception through as is.
                    if (!result.isNull("exists")) {
                        if (result.getBoolean("exists")) {
                            exception = new Exception(mApplicationContext.getString(R.string.previously_registered_error));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (mOnSignUpRequestListener != null) {
                    mOnSignUpRequestListener.onSignUpRequestFail(exception);
                }
            }
        });

        // Sends the translated finalParams map, not the caller's params, to the sign-up URL.
        networkManager.request(finalParams, mApplicationContext.getString(R.string.user_sign_up_url));
    }

    // # endregion

    // # region Update user data

    public void requestNotifications () {
        // Downloads the notification list, keeps only the entries whose targeting fields match the
        // signed-in user, and creates or updates a local Notification for each kept entry. mUser,
        // its owned vehicle and its address are read for every entry, so the user must be loaded
        // first.
        NetworkManager networkManager = NetworkManager.getInstance(mApplicationContext);

        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

            @Override
            public void onRequestSuccess(JSONObject result) {
                // Nothing to do here
            }

            @Override
            public void onRequestSuccess(JSONArray result) {
                try {
                    // The user's list is read once before the loop. Existing notifications are
                    // found in it by external identifier, so a refresh updates them instead of
                    // adding copies.
                    List<Notification> notificationList = mUser.getNotificationList();

                    for (int i = 0; i < result.length(); i++) {
                        JSONObject jsonObject = result.getJSONObject(i);

                        String notificationId = null;
                        Notification notification = null;

                        if (!jsonObject.isNull("id")) {
                            // cond: some filter matched the user; cond1: no filter rejected the user
                            Boolean cond = false;
                            Boolean cond1 = true;

                            // general_notif true counts as a match for every user. false counts as
                            // a rejection, so the entry is dropped even when another filter
                            // matches.
                            if (!jsonObject.isNull("general_notif")) {
                               try {

                                if (jsonObject.getBoolean("general_notif")) {
                                    cond = true;
                                } else {
                                    cond1 = false;
                                }
                            }catch (Exception ignore)
                                {
                                    Log.e("Error", " general_notif error");

                                }

                            }
                            // Model filter, applied whenever "model" is present. The owned model's
                            // identifier is parsed as an integer and compared with "model": a
                            // match with by_model true sets cond, and any other outcome clears
                            // cond1. For example "model" 12 against an owned identifier "12"
                            // matches, while 15 rejects the entry. A parse or lookup exception is
                            // logged and leaves both flags unchanged.
                            if (!jsonObject.isNull("model")) {
                            try {

                                if (!mUser.getOwnedVehicle().getVehicle().getModel().getUniqueIdentifier().isEmpty()
                                        && mUser.getOwnedVehicle().getVehicle().getModel().getUniqueIdentifier() != null ){

                                    Integer modelAc = Integer.parseInt(
                                            mUser.getOwnedVehicle().getVehicle().getModel().getUniqueIdentifier());
                                    Integer modelSt = jsonObject.getInt("model");

                                    if (jsonObject.getBoolean("by_model") && modelSt.intValue() == modelAc.intValue()) {
                                        cond = true;
                                    } else {
                                        cond1 = false;
                                    }
                                }

                            }catch (Exception ignore)
                                {
                              Log.e("Error", "model error");
                               }
                            }

                            // The version filter runs only when both by_version and version are
                            // present. It parses the owned version identifier and compares it the
                            // same way as the model filter.
                            if (!jsonObject.isNull("by_version") && !jsonObject.isNull("version")) {
                                try {
                                    if (!mUser.getOwnedVehicle().getVehicle().getVersion().getUniqueIdentifier().isEmpty()
                                            && mUser.getOwnedVehicle().getVehicle().getVersion().getUniqueIdentifier() != null ){

                                        Integer versionAc = Integer.parseInt(
                                                mUser.getOwnedVehicle().getVehicle().getVersion().getUniqueIdentifier());
                                        Integer versionSt = jsonObject.getInt("version");

                                        if (jsonObject.getBoolean("by_version") && versionSt.intValue() == versionAc.intValue()) {
                                            cond = true;
                                        } else {
                                            cond1 = false;
                                        }
                                    }
                                }catch (Exception ignore)
                                {

                                    Log.e("Error", "by_version error");}
                            }

                            // The year filter compares the owned year model's year with "year" as
                            // integers, and only when both by_year and year are present.
                            if (!jsonObject.isNull("by_year") && !jsonObject.isNull("year")) {
                                try {
                                    if (mUser.getOwnedVehicle().getVehicle().getYearModel().getYear() > 0
                                            && mUser.getOwnedVehicle().getVehicle().getYearModel().getYear() != null )
                                    {
                                        Integer yearAc = mUser.getOwnedVehicle().getVehicle().getYearModel().getYear();
                                        Integer yearSt = jsonObject.getInt("year");

                                        if (jsonObject.getBoolean("by_year") && yearAc.intValue() == yearSt.intValue()) {
                                            cond = true;
                                        } else {
                                            cond1 = false;
                                        }
                                    }

                                }catch (Exception ignore)
                                {
                                    Log.e("Error", "by_year error");
                                    }
                            }
                            // The address stores the state by name, so State.fetchWithName turns
                            // that name into the state's unique identifier. That identifier is
                            // parsed and compared with state_id.
                            if (!jsonObject.isNull("by_state") && !jsonObject.isNull("state_id")) {
                                try {
                                    if (!mUser.getAddress().getState().isEmpty()
                                            && mUser.getAddress().getState() != null ){

                                        Integer stateAc = Integer.parseInt(
                                                State.fetchWithName(mApplicationContext,mUser.getAddress().getState()).getUniqueIdentifier());
                                        Integer stateSt = jsonObject.getInt("state_id");

                                        if (jsonObject.getBoolean("by_state") && stateSt.intValue() == stateAc.intValue()) {
                                            cond = true;
                                        } else {
                                            cond1 = false;
                                        }
                                    }

                                }catch (Exception ignore)
                                {
                                    Log.e("Error", "by_state error");
                                }
                            }
                            // The city filter compares municipality with the address city as text,
                            // ignoring case, so two names that differ only in letter case still
                            // match.
                            if (!jsonObject.isNull("by_city") && !jsonObject.isNull("municipality")) {
                                try {
                                    if (!mUser.getAddress().getCity().isEmpty()
                                            && mUser.getAddress().getCity() != null ){

                                        String cityAc = mUser.getAddress().getCity();

                                        if (jsonObject.getBoolean("by_city")
                                                && jsonObject.getString("municipality").equalsIgnoreCase(cityAc)) {
                                            cond = true;
                                        } else {
                                            cond1 = false;
                                        }
                                    }
                                }catch (Exception ignore)
                                {
                                    Log.e("Error", "by_city error");
                                }
                            }

                            // The postal code filter compares cp with the address zip code as
                            // text, ignoring case.
                            if (!jsonObject.isNull("by_cp") && !jsonObject.isNull("cp")) {
                                try {
                                        if (!mUser.getAddress().getZipCode().isEmpty()
                                                && mUser.getAddress().getZipCode() != null ){

                                            String zipCodeAc = mUser.getAddress().getZipCode();

                                            if (jsonObject.getBoolean("by_cp")
                                                    && jsonObject.getString("cp").equalsIgnoreCase(zipCodeAc)) {
                                                cond = true;
                                            } else {
                                                cond1 = false;
                                            }
                                        }

                                    }catch (Exception ignore)
                                    {
                                        Log.e("Error", "by_cp error");
                                    }
                            }

                            // The user filter parses the user's unique identifier and requires it
                            // to equal "user" for the entry to match.
                            if (!jsonObject.isNull("by_user") && !jsonObject.isNull("user")) {
                                try {
                                        if (!mUser.getUniqueIdentifier().isEmpty()
                                                && mUser.getUniqueIdentifier() != null ){

                                            Integer userAc = Integer.parseInt(mUser.getUniqueIdentifier());
                                            Integer numUserSt = jsonObject.getInt("user");

                                            if (jsonObject.getBoolean("by_user") && userAc.intValue() == numUserSt.intValue()) {
                                                cond = true;
                                            } else {
                                                cond1 = false;
                                            }
                                        }

                                }catch (Exception ignore)
                                {
                                    Log.e("Error", "by_user error");
                                }
                            }

                            // An entry is kept only when at least one filter matched and none
                            // rejected. Traces: general_notif true alone keeps it; general_notif
                            // true together with a differing model drops it; an entry with no
                            // filter keys leaves cond false and is dropped.
                            if(cond && cond1){
                                notificationId = Integer.valueOf(jsonObject.getInt("id")).toString();

                                // Linear search by external identifier, so a notification that is
                                // already stored is updated in place.
                                for (Notification needle : notificationList) {
                                    if (needle.getExternalIdentifier().equals(notificationId)) {
                                        notification = needle;
                                        break;
                                    }
                                }

                                // A new notification is attached to the top of the user's list,
                                // where the newest sit, and saved on the user before its fields
                                // are filled. It is saved again by notification.update() below.
                                if (notification == null) {
                                    notification = Notification.create(mApplicationContext, notificationId);
                                    notification.setUser(mUser);

                                    mUser.getNotificationList().add(0, notification);
                                    mUser.update();
                                }

                                if (!jsonObject.isNull("title")) {
                                    notification.setTitle(jsonObject.getString("title"));
                                }

                                if (!jsonObject.isNull("description")) {
                                    notification.setSummary(jsonObject.getString("description"));
                                }

                                // s3x_file_name is set first as a fallback image. The
                                // density-specific key below overwrites it when that key is
                                // present.
                                if (!jsonObject.isNull("s3x_file_name")) {
                                    notification.setImageUrl(jsonObject.getString("s3x_file_name"));
                                }

                                int deviceDensity = DensityHelper.getDeviceDensity(mApplicationContext);
                                String imageKey = "";

                                // Device density picks the image key: below 160 reads s1x, 160 to
                                // 479 reads s2x, and 480 or more reads s3x. For example a density
                                // of 320 reads s2x.
                                if (deviceDensity < 160) { // LDPI
                                    imageKey = "s1x";

                                } else if (deviceDensity < 480) {
                                    imageKey = "s2x";

                                } else {
                                    imageKey = "s3x";
                                }

                                if (!jsonObject.isNull(imageKey)) {
                                    notification.setImageUrl(jsonObject.getString(imageKey));
                                }

                                if (!jsonObject.isNull("link")) {
                                    String externalLinkUrl = jsonObject.getString("link");
                                    // Links that URLUtil.isValidUrl rejects are ignored, so the
                                    // notification keeps whatever link it already had.
                                    if (URLUtil.isValidUrl(externalLinkUrl)) {
                                        notification.setExternalLinkUrl(externalLinkUrl);
                                    }
                                }

                                // The creation date is the moment of this download, not a value
                                // from the server, and it is set again every time an existing
                                // notification is refreshed.
                                Calendar calendar = Calendar.getInstance();
                                Date date = calendar.getTime();

                                notification.setCreationDate(date);
                                notification.update();
                            }
                        }
                    }

                    // The last-request date is saved only after the whole array has been
                    // processed. An exception outside the per-filter catches skips this step and
                    // reports the generic processing-data error.
                    SharedPreferencesHelper sharedPreferencesHelper =
                            SharedPreferencesHelper.getInstance(mApplicationContext);
                    Date date = new Date();

                    sharedPreferencesHelper.setLastNotificationsRequestDate(date);

                    if (mOnNotificationsRequestListener != null) {
                        mOnNotificationsRequestListener.onNotificationsRequestSuccess();
                    }

                } catch (Exception exception){
                    if (mOnNotificationsRequestListener != null) {
                        mOnNotificationsRequestListener.onNotificationsRequestFail(new Exception(mApplicationContext.getString(R.string.processing_data_error)));
                    }
                }
            }

            @Override
            public void onRequestFail (Exception exception, JSONObject result) {
                if (mOnNotificationsRequestListener != null) {
                    mOnNotificationsRequestListener.onNotificationsRequestFail(exception);
                }
            }

        });

        SharedPreferencesHelper.getInstance(mApplicationContext);
        String url = mApplicationContext.getString(R.string.notifications_url_back);

        // Sent with the URL alone, without the token parameters the other requests add.
        networkManager.request(url);
    }

    /**
     * Fetches highlights for the owned vehicle's model and version, then creates or updates a
     * local ModelHighlight for each entry and attaches new ones to that model. Each entry has its
     * own try block, so a bad entry is removed and the rest still load. Success is reported after
     * the loop, whatever happened to individual entries.
     */
    public void requestModelHighlights () {
        NetworkManager networkManager = NetworkManager.getInstance(mApplicationContext);

        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

            @Override
            public void onRequestSuccess (JSONObject result) {
                // Nothing to do here
            }

            @Override
            public void onRequestSuccess (JSONArray result) {
                // The model of the user's current vehicle is read once before the loop, and every
                // highlight in this response is attached to it.
                Model model = mUser.getOwnedVehicle().getVehicle().getModel();

                for (int i = 0; i < result.length(); i++) {
                    ModelHighlight modelHighlight = null;

                    try {
                        JSONObject jsonObject = result.getJSONObject(i);

                        if (!jsonObject.isNull("id")) {
                            // The id is formatted with %d, so the number 7 is used as the
                            // identifier "7" for both fetch and create.
                            String identifier = String.format("%d", jsonObject.getInt("id"));

                            modelHighlight = ModelHighlight.fetch(mApplicationContext, identifier);

                            // A new highlight is linked both ways: the model is set on the
                            // highlight and the highlight is added to the model's list. Then the
                            // model is saved and resetModelHighlightList is called, and the catch
                            // block repeats these steps in reverse.
                            if (modelHighlight == null) {
                                modelHighlight = ModelHighlight.create(mApplicationContext, identifier);
                                modelHighlight.setModel(model);

                                model.getModelHighlightList().add(modelHighlight);
                                model.update();

                                model.resetModelHighlightList();
                            }

                            if (!jsonObject.isNull("title")) {
                                modelHighlight.setTitle(jsonObject.getString("title"));
                            }

                            if (!jsonObject.isNull("description")) {
                                modelHighlight.setSummary(jsonObject.getString("description"));
                            }

                            String imageKey = "";
                            int deviceDensity = DensityHelper.getDeviceDensity(mApplicationContext);

                            if (deviceDensity < 160) { // LDPI
                                imageKey = "s1x";

                            } else if (deviceDensity < 480) {
                                imageKey = "s2x";

                            } else {
                                imageKey = "s3x";
                            }

                            if (!jsonObject.isNull(imageKey)) {
                                modelHighlight.setImageUrl(jsonObject.getString(imageKey));
                            }

                            // vehicle_zone text is compared ignoring case: frontal maps to
                            // VehicleZoneFront, lateral to VehicleZoneLeft, posterior to
                            // VehicleZoneRear and tablero to VehicleZoneRight. Any other text, or
                            // no key at all, leaves VehicleZoneNone, and the enum's getValue
                            // result is what gets stored.
                            Constants.VehicleZone vehicleZone = Constants.VehicleZone.VehicleZoneNone;

                            if (!jsonObject.isNull("vehicle_zone")) {
                                String vehicleZoneString = jsonObject.getString("vehicle_zone");

                                if (vehicleZoneString.equalsIgnoreCase("frontal")) {
                                    vehicleZone = Constants.VehicleZone.VehicleZoneFront;

                                } else if (vehicleZoneString.equalsIgnoreCase("lateral")) {
                                    vehicleZone = Constants.VehicleZone.VehicleZoneLeft;

                                } else if (vehicleZoneString.equalsIgnoreCase("posterior")) {
                                    vehicleZone = Constants.VehicleZone.VehicleZoneRear;

                                } else if (vehicleZoneString.equalsIgnoreCase("tablero")) {
                                    vehicleZone = Constants.VehicleZone.VehicleZoneRight;
                                }
                            }

                            modelHighlight.setVehicleZone(vehicleZone.getValue());
                            modelHighlight.update();
                        }

                    } catch (Exception exception) {
                        // Runs only for an entry that got as far as fetch or create. That
                        // highlight is deleted, whether it was fetched or just created, and
                        // removed from the model's list.
                        if (modelHighlight != null) {
                            ModelHighlight.delete(mApplicationContext, modelHighlight);

                            model.getModelHighlightList().remove(modelHighlight);
                            model.update();

                            model.resetModelHighlightList();
                        }
                    }
                }

                if (mOnModelHightlightsRequestListener != null) {
                    mOnModelHightlightsRequestListener.onModelHightlightsRequestSuccess();
                }
            }

            @Override
            public void onRequestFail (Exception exception, JSONObject result) {
                try {
                    // A message equal to "data discrepancy error", ignoring case, replaces the
                    // exception with the localized discrepancy text. It also marks the vehicle
                    // data as out of sync and sets both initial-sync flags to false.
                    if (!result.isNull("message")) {
                        if (result.getString("message").equalsIgnoreCase("data discrepancy error")) {
                            exception = new Exception(mApplicationContext.getString(R.string.data_discrepancy_error));

                            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mApplicationContext);

                            sharedPreferencesHelper.setVehicleDataIsOutOfSync(true);
                            sharedPreferencesHelper.setCatalogInitialSyncPerformed(false);
                            sharedPreferencesHelper.setServicesInitialSyncPerformed(false);
                        }
                    }

                } catch (JSONException e) {
                    Log.i(Session.this.getClass().getSimpleName(), e.getLocalizedMessage());
                }

                if (mOnModelHightlightsRequestListener != null) {
                    mOnModelHightlightsRequestListener.onModelHightlightsRequestFail(exception);
                }
            }
        });

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mApplicationContext);
        HashMap<String, Object> params = new HashMap<>();

        // Sends the tokens plus the model and version identifiers; no year is sent for highlights.
        params.put("token", sharedPreferencesHelper.getGWToken());
        params.put("user_token", sharedPreferencesHelper.getGWUserToken());
        params.put("model_id", mUser.getOwnedVehicle().getVehicle().getModelUniqueIdentifier());
        params.put("version_id", mUser.getOwnedVehicle().getVehicle().getVersionUniqueIdentifier());

        networkManager.request(params, mApplicationContext.getString(R.string.model_highlights_url));
    }

    public void requestChassisData (final String chassisIdentifier) {
        // Asks the server about a chassis number for the user's vehicle. When the response says
        // "added", the chassis is stored on the owned vehicle and the owner details from the
        // response are saved. The listener receives the added flag, which is false when the key is
        // absent.
        NetworkManager networkManager = NetworkManager.getInstance(mApplicationContext);

        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

            @Override
            public void onRequestSuccess (JSONObject result) {
                boolean exists = false;

                try{
                    if (!result.isNull("added")) {
                        exists = result.getBoolean("added");

                        if (exists) {
                            // Set on the owned vehicle in memory first; it is saved by the update
                            // call that follows the owner fields.
                            mUser.getOwnedVehicle().setChassisIdentifier(chassisIdentifier);

                            Owner owner = mUser.getOwnedVehicle().getOwner();

                            // An existing owner record is updated, and a new one is created for
                            // the owned vehicle only when none exists.
                            if (owner == null) {
                                owner = Owner.create(mApplicationContext, mUser.getOwnedVehicle());
                            }

                            if (!result.isNull("name")) {
                                owner.setName(result.getString("name"));
                            }

                            if (!result.isNull("surname")) {
                                owner.setSurname(result.getString("surname"));
                            }

                            if (!result.isNull("second_surname")) {
                                owner.setSecondSurname(result.getString("second_surname"));
                            }

                            if (!result.isNull("email")) {
                                owner.setEmail(result.getString("email"));
                            }

                            if (!result.isNull("birthdate")) {
                                String birthDateString = result.getString("birthdate");
                                if (!birthDateString.isEmpty()) {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                                    Date birthDate = simpleDateFormat.parse(birthDateString);

                                    owner.setBirthDate(birthDate);
                                }
                            }

                            mUser.getOwnedVehicle().update();
                            owner.update();
                        }
                    }

                } catch (Exception e) {
                    // On a processing error the chassis is set back to null on the owned vehicle,
                    // with no update call, and the listener gets the failure. return skips the
                    // success report.
                    mUser.getOwnedVehicle().setChassisIdentifier(null);

                    if (mOnChassisDataRequestListener != null) {
                        mOnChassisDataRequestListener.onChassisDataRequestFail(e);
                    }
                    return;
                }

                if (mOnChassisDataRequestListener != null) {
                    mOnChassisDataRequestListener.onChassisDataRequestSuccess(exists);
                }
            }

            @Override
            public void onRequestSuccess (JSONArray result) {
                // Nothing to do here
            }

            @Override
            public void onRequestFail (Exception exception, JSONObject result) {
                // A request failure also sets the chassis back to null in memory before the
                // listener is told.
                mUser.getOwnedVehicle().setChassisIdentifier(null);

                if (mOnChassisDataRequestListener != null) {
                    mOnChassisDataRequestListener.onChassisDataRequestFail(exception);
                }
            }
        });

        final SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mApplicationContext);
        HashMap<String, Object> params = new HashMap<>();

        params.put("chassis", chassisIdentifier);
        params.put("token", sharedPreferencesHelper.getGWToken());
        params.put("user_token", sharedPreferencesHelper.getGWUserToken());

        Vehicle vehicle = mUser.getOwnedVehicle().getVehicle();

        params.put("model_id", vehicle.getModelUniqueIdentifier());
        params.put("version_id", vehicle.getVersionUniqueIdentifier());

        networkManager.request(params, mApplicationContext.getString(R.string.chassis_url));
    }

    /**
     * Sends the new email with the password and tokens to the profile update URL. The local email
     * changes only when the server confirms the change.
     */
    public void requestEmailChange (final String currentEmail, final String newEmail, String password) {
        NetworkManager networkManager = NetworkManager.getInstance(mApplicationContext);

        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

            @Override
            public void onRequestSuccess (JSONObject result) {
                try {
                    // Both "updated" and "mail_up" must be present and true. Any other
                    // combination, for example updated true with mail_up false, is reported as an
                    // incorrect password.
                    boolean emailWasChanged = !result.isNull("updated") && !result.isNull("mail_up") &&
                            result.getBoolean("updated") && result.getBoolean("mail_up");

                    if (emailWasChanged) {
                        // The stored preference email is updated along with the user row, so
                        // validate, which reloads the user by that email, still finds the row.
                        SharedPreferencesHelper.getInstance(mApplicationContext).setGWUser(newEmail);

                        mUser.setEmail(newEmail);
                        mUser.update();

                        if (mOnEmailChangeRequestListener != null) {
                            mOnEmailChangeRequestListener.onEmailChangeRequestSuccess();
                        }

                    } else {
                        if (mOnEmailChangeRequestListener != null) {
                            mOnEmailChangeRequestListener.onEmailChangeRequestFail(new Exception(mApplicationContext.getString(R.string.incorrect_password_error)));
                        }
                    }

                } catch (Exception exception){
                    if (mOnEmailChangeRequestListener != null) {
                        mOnEmailChangeRequestListener.onEmailChangeRequestFail(new Exception(mApplicationContext.getString(R.string.processing_data_error)));
                    }
                }
            }

            @Override
            public void onRequestSuccess (JSONArray result) {
                // Nothing to do here
            }

            @Override
            public void onRequestFail (Exception exception, JSONObject result) {
                if (mOnEmailChangeRequestListener != null) {
                    mOnEmailChangeRequestListener.onEmailChangeRequestFail(exception);
                }
            }
        });

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mApplicationContext);
        HashMap<String, Object> params = new HashMap<>();

        params.put("email", newEmail);
        params.put("user_password", password);
        params.put("token", sharedPreferencesHelper.getGWToken());
        params.put("user_token", sharedPreferencesHelper.getGWUserToken());

        networkManager.request(params, mApplicationContext.getString(R.string.profile_update_url));
    }

    public void requestPasswordChange (String currentPassword, String newPassword, String newPasswordConfirmation) {
        // Sends the current, new and confirmation passwords with the tokens to the same profile
        // update URL as the email change. Nothing local changes on success; the listener is only
        // told the result.
        NetworkManager networkManager = NetworkManager.getInstance(mApplicationContext);

        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

            @Override
            public void onRequestSuccess (JSONObject result) {
                try {
                    // Success requires both "updated" and "pass_up" to be present and true;
                    // otherwise the current-password error is reported.
                    boolean passwordWasChanged = !result.isNull("updated") && !result.isNull("pass_up") &&
                            result.getBoolean("updated") && result.getBoolean("pass_up");

                    if (passwordWasChanged) {
                        if (mOnPasswordChangeRequestListener != null) {
                            mOnPasswordChangeRequestListener.onPasswordChangeRequestSuccess();
                        }

                    } else {
                        if (mOnPasswordChangeRequestListener != null) {
                            mOnPasswordChangeRequestListener.onPasswordChangeRequestFail(new Exception(mApplicationContext.getString(R.string.current_password_error)));
                        }
                    }

                } catch (Exception exception){
                    if (mOnPasswordChangeRequestListener != null) {
                        mOnPasswordChangeRequestListener.onPasswordChangeRequestFail(new Exception(mApplicationContext.getString(R.string.processing_data_error)));
                    }
                }
            }

            @Override
            public void onRequestSuccess (JSONArray result) {
                // Nothing to do here
            }

            @Override
            public void onRequestFail (Exception exception, JSONObject result) {
                if (mOnPasswordChangeRequestListener != null) {
                    mOnPasswordChangeRequestListener.onPasswordChangeRequestFail(exception);
                }
            }
        });

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mApplicationContext);
        HashMap<String, Object> params = new HashMap<>();

        params.put("user_password", currentPassword);
        params.put("new_password", newPassword);
        params.put("confirm_password", newPasswordConfirmation);
        params.put("token", sharedPreferencesHelper.getGWToken());
        params.put("user_token", sharedPreferencesHelper.getGWUserToken());

        networkManager.request(params, mApplicationContext.getString(R.string.profile_update_url));
    }

    public void requestAccountDeletion (String password) {
        // Sends the password and tokens to the delete-account URL and, on success, removes the
        // local user.
        NetworkManager networkManager = NetworkManager.getInstance(mApplicationContext);

        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

            @Override
            public void onRequestSuccess (JSONObject result) {
                // Removes the local user with cascadeDelete and drops mUser. The stored tokens and
                // email are not touched here, so isActive keeps giving its previous answer until
                // restoreTokens runs, for example through signOut or clear.
                mUser.cascadeDelete();

                mUser = null;

                if (mOnAccountDeletionRequestListener != null) {
                    mOnAccountDeletionRequestListener.onAccountDeletionRequestSuccess();
                }
            }

            @Override
            public void onRequestSuccess (JSONArray result) {
                // Nothing to do here
            }

            @Override
            public void onRequestFail (Exception exception, JSONObject result) {
                try {
                    // "deleted" true in a failure body is reported as an incorrect password.
                    // Otherwise the original exception goes to the listener.
                    if (!result.isNull("deleted")) {
                        if (result.getBoolean("deleted")) {
                            exception = new Exception(mApplicationContext.getString(R.string.incorrect_password_error));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (mOnAccountDeletionRequestListener != null) {
                    mOnAccountDeletionRequestListener.onAccountDeletionRequestFail(exception);
                }
            }
        });

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mApplicationContext);
        HashMap<String, Object> params = new HashMap<>();

        params.put("user_password", password);
        params.put("token", sharedPreferencesHelper.getGWToken());
        params.put("user_token", sharedPreferencesHelper.getGWUserToken());

        networkManager.request(params, mApplicationContext.getString(R.string.delete_account_url));
    }

    // # endregion

    // region Updating user profile data

    private void requestProfile (OnProfileRequestListener onProfileRequestListener) {
       // Fetches the profile and applies it off the main thread in an AsyncTask, then reports on
       // the main thread in onPostExecute. The listener is kept in mOnProfileRequestListener and
       // cleared after its one callback.
       final NetworkManager networkManager = NetworkManager.getInstance(mApplicationContext);

        mOnProfileRequestListener = onProfileRequestListener;

        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

            @Override
            public void onRequestSuccess (final JSONObject result) {
                new AsyncTask<JSONObject, Void, Exception>() {

                    @Override
                    protected Exception doInBackground (JSONObject... jsonObjects) {
                        Exception exception = null;

                        try {
                            JSONObject response = jsonObjects[0];

                            Model model = null;
                            Version version = null;
                            YearModel yearModel = null;

                            if (!response.isNull("model_id")) {
                                Integer idModel =  response.getInt("model_id");
                                model = Model.fetchWithUniqueIdentifier(mApplicationContext, idModel.toString());
                            }

                            if (!response.isNull("version_id")) {
                                Integer  idVersion = response.getInt("version_id");
                                version = Version.fetchWithUniqueIdentifier(mApplicationContext, idVersion.toString());
                            }

                            if (!response.isNull("year_model")) {
                                Integer year = response.getInt("year_model");
                                yearModel = YearModel.fetchWithYear(mApplicationContext, year);
                            }

                            // The stored and returned vehicles are compared by model identifier,
                            // version identifier and year model id, and all three must be equal.
                            // For example, a response with model 12 while the stored vehicle has
                            // model 13 applies nothing, yet doInBackground still returns null and
                            // success is reported.
                            Vehicle newVehicle = Vehicle.fetch(mApplicationContext, model, yearModel, version);

                            Vehicle currentVehicle = mUser.getOwnedVehicle().getVehicle();

                            boolean vehicleIsNotCurrent = !(newVehicle.getModelUniqueIdentifier().equals(currentVehicle.getModelUniqueIdentifier()) &&
                                    newVehicle.getVersionUniqueIdentifier().equals(currentVehicle.getVersionUniqueIdentifier())
                                    && newVehicle.getYearModelId().equals(currentVehicle.getYearModelId()));

                            // Profile data is only applied when it refers to the stored vehicle
                            if (!vehicleIsNotCurrent) {
                                if (!response.isNull("email")) {
                                    String email = response.getString("email");

                                    // The email also goes to preferences, so the key validate uses
                                    // to reload the user stays in step with the user row.
                                    SharedPreferencesHelper.getInstance(mApplicationContext).setGWUser(email);

                                    mUser.setEmail(email);
                                }

                                if (!response.isNull("name")) {
                                    String name = response.getString("name");

                                    mUser.setName(name);
                                }

                                if (!response.isNull("surname")) {
                                    String surname = response.getString("surname");

                                    mUser.setSurname(surname);
                                }

                                if (!response.isNull("second_surname")) {
                                    String secondSurname = response.getString("second_surname");

                                    mUser.setSecondSurname(secondSurname);
                                }

                                if (!response.isNull("birthdate")) {
                                    String birthDateString = response.getString("birthdate");
                                    if(birthDateString != null && !birthDateString.isEmpty()) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                                        Date birthDate = simpleDateFormat.parse(birthDateString);
                                        mUser.setBirthDate(birthDate);
                                    }
                                }

                                // The address is used as is, with no create step. A user without
                                // an address lands in the catch block, which reports the generic
                                // processing-data error.
                                Address address = mUser.getAddress();

                                if (!response.isNull("street")) {
                                    address.setStreet(response.getString("street"));
                                }

                                if (!response.isNull("street_number")) {
                                    address.setOutsideNumber(response.getString("street_number"));
                                }

                                if (!response.isNull("inner_number")) {
                                    address.setInsideNumber(response.getString("inner_number"));
                                }

                                if (!response.isNull("neighborhood")) {
                                    address.setNeighborhood(response.getString("neighborhood"));
                                }

                                if (!response.isNull("city")) {
                                    address.setCity(response.getString("city"));
                                }

                                if (!response.isNull("state")) {
                                    address.setState(response.getString("state"));
                                }

                                if (!response.isNull("postal_code")) {
                                    address.setZipCode(response.getString("postal_code"));
                                }

                                address.update();

                                OwnedVehicle ownedVehicle = mUser.getOwnedVehicle();

                                if (!response.isNull("mileage")) {
                                    double mileage = response.getDouble("mileage");

                                    ownedVehicle.setMileage(mileage);
                                }

                                if (!response.isNull("chassis_number")) {
                                    String chassisIdentifier = response.getString("chassis_number");

                                    ownedVehicle.setChassisIdentifier(chassisIdentifier);

                                    // The chassis is also stored as the profile chassis in
                                    // preferences, the same as in sign-in.
                                    SharedPreferencesHelper.getInstance(mApplicationContext).setChasisProfile(chassisIdentifier);
                                }

                                ownedVehicle.update();

                                // The address, owned vehicle and user are all saved on the
                                // background thread before onPostExecute reports.
                                mUser.update();
                            }

                        } catch (Exception pException) {
                            exception = new Exception(mApplicationContext.getString(R.string.processing_data_error));
                        }

                        return exception;
                    }

                    @Override
                    protected void onPostExecute (Exception exception) {
                        if (exception == null) {
                            if (mOnProfileRequestListener != null) {
                                mOnProfileRequestListener.onProfileRequestSuccess();
                                mOnProfileRequestListener = null;
                            }

                        } else {
                            if (mOnProfileRequestListener != null) {
                                mOnProfileRequestListener.onProfileRequestFail(exception);
                                mOnProfileRequestListener = null;
                            }
                        }
                    }

                }.execute(result);
            }

            @Override
            public void onRequestSuccess (JSONArray result) {
                // Nothing to do here
            }

            @Override
            public void onRequestFail (Exception exception, JSONObject result) {
                // A network failure also consumes the one-shot listener, so the sync chain stops
                // here.
                if (mOnProfileRequestListener != null) {
                    mOnProfileRequestListener.onProfileRequestFail(exception);
                    mOnProfileRequestListener = null;
                }
            }
        });

        String url = mApplicationContext.getString(R.string.profile_url);

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mApplicationContext);
        HashMap<String, Object> params = new HashMap<>();

        params.put("token", sharedPreferencesHelper.getGWToken());
        params.put("user_token", sharedPreferencesHelper.getGWUserToken());

        networkManager.request(params, url);
    }

    private void requestFavoriteConcessionaires (OnFavoriteConcessionairesRequestListener onFavoriteConcessionairesRequestListener) {
        // Fetches the user's favorite concessionaires and merges them into the list stored in
        // preferences, in an AsyncTask with a one-shot listener.
        NetworkManager networkManager = NetworkManager.getInstance(mApplicationContext);

        mOnFavoriteConcessionairesRequestListener = onFavoriteConcessionairesRequestListener;

        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

            @Override
            public void onRequestSuccess (final JSONObject result) {
                new AsyncTask<JSONObject, Void, Exception>() {

                    @Override
                    protected Exception doInBackground (JSONObject... jsonObjects) {
                        Exception exception = null;

                        try {
                            JSONObject response = jsonObjects[0];

                            // When user_concessions is absent, the stored list is left alone and
                            // success is still reported.
                            if (!response.isNull("user_concessions")) {
                                JSONArray concessionaires = response.getJSONArray("user_concessions");

                                SharedPreferencesHelper sharedPreferencesHelper =
                                        SharedPreferencesHelper.getInstance(mApplicationContext);

                                // Server values are merged into the stored ones, not used in their
                                // place: stored A and B plus server B and C give A, B and C once
                                // each. The HashSet drops duplicates but keeps no order, so the
                                // saved list order can differ from both inputs.
                                Set<String> concessionairesSet = new HashSet<>(sharedPreferencesHelper.getFavoriteConcessionaires());

                                for (int i = 0; i < concessionaires.length(); i++) {
                                    String concessionaire = concessionaires.getString(i);

                                    concessionairesSet.add(concessionaire);
                                }

                                ArrayList<String> concessionairesList = new ArrayList<>(concessionairesSet);

                                sharedPreferencesHelper.setFavoriteConcessionaires(concessionairesList);
                            }

                        } catch (Exception pException) {
                            exception = new Exception(mApplicationContext.getString(R.string.processing_data_error));
                        }

                        return exception;
                    }

                    @Override
                    protected void onPostExecute (Exception exception) {
                        if (exception == null) {
                            if (mOnFavoriteConcessionairesRequestListener != null) {
                                mOnFavoriteConcessionairesRequestListener.onFavoriteConcessionairesRequestSuccess();
                                mOnFavoriteConcessionairesRequestListener = null;
                            }

                        } else {
                            if (mOnFavoriteConcessionairesRequestListener != null) {
                                mOnFavoriteConcessionairesRequestListener.onFavoriteConcessionairesRequestFail(exception);
                                mOnFavoriteConcessionairesRequestListener = null;
                            }
                        }
                    }

                }.execute(result);
            }

            @Override
            public void onRequestSuccess (JSONArray result) {
                // Nothing to do here
            }

            @Override
            public void onRequestFail (Exception exception, JSONObject result) {
                if (mOnFavoriteConcessionairesRequestListener != null) {
                    mOnFavoriteConcessionairesRequestListener.onFavoriteConcessionairesRequestFail(exception);
                    mOnFavoriteConcessionairesRequestListener = null;
                }
            }
        });

        String url = mApplicationContext.getString(R.string.favorite_concessionaires_url);

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mApplicationContext);
        HashMap<String, Object> params = new HashMap<>();

        params.put("token", sharedPreferencesHelper.getGWToken());
        params.put("user_token", sharedPreferencesHelper.getGWUserToken());

        networkManager.request(params, url);
    }

    public void requestVehicleServices (OnVehicleServicesRequestListener onVehicleServicesRequestListener) {
        // Downloads the maintenance schedule for the owned vehicle's model, version and year and
        // merges it into the owned vehicle's services: one OwnedVehicleService per mileage, each
        // with its service checkpoints. The work runs in an AsyncTask and the listener is
        // one-shot, like the profile one.
        NetworkManager networkManager = NetworkManager.getInstance(mApplicationContext);

        mOnVehicleServicesRequestListener = onVehicleServicesRequestListener;

        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

            @Override
            public void onRequestSuccess(JSONObject result) {
                // Nothing to do here
            }

            @Override
            public void onRequestSuccess(final JSONArray result) {
                new AsyncTask<JSONArray, Void, Exception>() {

                    @Override
                    protected Exception doInBackground(JSONArray... jsonArrays) {
                        Exception exception = null;

                        try {
                            JSONArray servicesArray = jsonArrays[0];

                            OwnedVehicle ownedVehicle = mUser.getOwnedVehicle();
                            List<OwnedVehicleService> serviceList = ownedVehicle.getServices();

                            for (int i = 0; i < servicesArray.length(); i++) {
                                Log.i("Getting data services: ", String.valueOf(i));
                                JSONObject service = servicesArray.getJSONObject(i);
                                OwnedVehicleService needle = null;

                                // Entries without km are skipped entirely, since km is the key
                                // used to match a stored service.
                                if (!service.isNull("km")) {
                                    Double mileage = service.getDouble("km");

                                    // Matching uses Double equality on mileage. A km of 15000
                                    // reads as 15000.0 and matches a stored 15000.0; any other
                                    // value creates a new service.
                                    for (OwnedVehicleService item : serviceList) {
                                        if (item.getMileage().equals(mileage)) {
                                            needle = item;
                                            break;
                                        }
                                    }

                                    // A new service is linked to the owned vehicle and added to
                                    // its list. The vehicle is saved and resetServices is called
                                    // before the service's own fields are filled.
                                    if (needle == null) {
                                        needle = OwnedVehicleService.create(mApplicationContext);
                                        needle.setMileage(mileage);
                                        needle.setOwnedVehicle(ownedVehicle);

                                        ownedVehicle.getServices().add(needle);
                                        ownedVehicle.update();

                                        ownedVehicle.resetServices();
                                    }

                                    // An empty date string is skipped. A non-empty one must be
                                    // day/month/four-digit year; a parse failure ends the whole
                                    // task with the generic processing-data error.
                                    if (!service.isNull("done_on_date")) {
                                        String doneOnDateString = service.getString("done_on_date");
                                        if(doneOnDateString != null && !doneOnDateString.isEmpty()) {
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                                            Date doneOnDate = simpleDateFormat.parse(doneOnDateString);
                                            needle.setDoneOn(doneOnDate);
                                        }
                                    }

                                    if (!service.isNull("months")) {
                                        needle.setMonths(service.getInt("months"));
                                    }

                                    if (!service.isNull("services")) {
                                        JSONArray serviceCheckpointArray = service.getJSONArray("services");

                                        for (int j = 0; j < serviceCheckpointArray.length(); j++) {
                                            JSONObject serviceCheckpoint = serviceCheckpointArray.getJSONObject(j);

                                            // Checkpoints are shared rows keyed by id. A stored
                                            // one is reused, otherwise one is created; it is
                                            // attached to this service through
                                            // addServiceCheckpoint before its title and summary
                                            // are updated.
                                            if (!serviceCheckpoint.isNull("id")) {
                                                String identifier = Integer.valueOf(serviceCheckpoint.getInt("id")).toString();
                                                VehicleServiceCheckpoint vehicleServiceCheckpoint = VehicleServiceCheckpoint.fetch(mApplicationContext, identifier);

                                                if (vehicleServiceCheckpoint == null) {
                                                    vehicleServiceCheckpoint = VehicleServiceCheckpoint.create(mApplicationContext, identifier);
                                                }

                                                needle.addServiceCheckpoint(mApplicationContext, vehicleServiceCheckpoint);

                                                if (!serviceCheckpoint.isNull("titulo")) {
                                                    // The title is trimmed; the summary is stored
                                                    // exactly as received.
                                                    vehicleServiceCheckpoint.setTitle(serviceCheckpoint.getString("titulo").trim());
                                                }

                                                if (!serviceCheckpoint.isNull("descripcion")) {
                                                    vehicleServiceCheckpoint.setSummary(serviceCheckpoint.getString("descripcion"));
                                                }

                                                vehicleServiceCheckpoint.update();
                                            }
                                        }
                                    }

                                    needle.update();
                                }
                            }

                        } catch (Exception pException) {
                            exception = new Exception(mApplicationContext.getString(R.string.processing_data_error));
                        }

                        return exception;
                    }

                    @Override
                    protected void onPostExecute(Exception exception) {
                        if (exception == null) {
                            if (mOnVehicleServicesRequestListener != null) {
                                mOnVehicleServicesRequestListener.onRequestVehicleServicesSuccess();
                                mOnVehicleServicesRequestListener = null;
                            }

                        } else {
                            if (mOnVehicleServicesRequestListener != null) {
                                mOnVehicleServicesRequestListener.onRequestVehicleServicesFail(exception);
                                mOnVehicleServicesRequestListener = null;
                            }
                        }
                    }

                }.execute(result);
            }

            @Override
            public void onRequestFail(Exception exception, JSONObject result) {
                try {
                    if (!result.isNull("message")) {
                        // Handles a data discrepancy the same way as the highlights failure:
                        // localized message, out-of-sync mark and both initial-sync flags set to
                        // false. The one-shot listener is then told.
                        if (result.getString("message").equalsIgnoreCase("data discrepancy error")) {
                            exception = new Exception(mApplicationContext.getString(R.string.data_discrepancy_error));

                            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mApplicationContext);

                            sharedPreferencesHelper.setVehicleDataIsOutOfSync(true);
                            sharedPreferencesHelper.setCatalogInitialSyncPerformed(false);
                            sharedPreferencesHelper.setServicesInitialSyncPerformed(false);
                        }
                    }

                } catch (JSONException e) {
                    Log.i(Session.this.getClass().getSimpleName(), e.getLocalizedMessage());
                }

                if (mOnVehicleServicesRequestListener != null) {
                    mOnVehicleServicesRequestListener.onRequestVehicleServicesFail(exception);
                    mOnVehicleServicesRequestListener = null;
                }
            }
        });

        // Building the parameters reads the owned vehicle, its vehicle and its year model. If any
        // of these throws, the model/version/year out-of-sync flag is set and a RuntimeException
        // goes to the caller, so no request is sent and no listener callback follows.
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mApplicationContext);

        try {
            HashMap<String, Object> params = new HashMap<>();

            params.put("token", sharedPreferencesHelper.getGWToken());
            params.put("user_token", sharedPreferencesHelper.getGWUserToken());
            params.put("model_id", mUser.getOwnedVehicle().getVehicle().getModelUniqueIdentifier());
            params.put("version_id", mUser.getOwnedVehicle().getVehicle().getVersionUniqueIdentifier());
            params.put("years_model", mUser.getOwnedVehicle().getVehicle().getYearModel().getYear());

            networkManager.request(params, mApplicationContext.getString(R.string.vehicle_services_url));

        } catch (Exception e) {
            sharedPreferencesHelper.setModelVersionYearIsOutOfSync(true);

            e.printStackTrace();
            throw new RuntimeException("owned vehicle is missing");
        }
    }

    public void requestVehicleComponentsServices (OnVehicleComponentsServicesRequestListener onVehicleComponentsServicesRequestListener) {
       // Same pattern as requestVehicleServices, but entries are matched by id_task and carry
       // their own name, summary, mileage and months instead of checkpoints.
       final  NetworkManager networkManager = NetworkManager.getInstance(mApplicationContext);

        mOnVehicleComponentsServicesRequestListener = onVehicleComponentsServicesRequestListener;

        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

            @Override
            public void onRequestSuccess (JSONObject result) {
                // Nothing to do here
            }

            @Override
            public void onRequestSuccess (final JSONArray result) {
                new AsyncTask<JSONArray, Void, Exception>() {

                    @Override
                    protected Exception doInBackground (JSONArray... jsonArrays) {
                        Exception exception = null;

                        try {
                            JSONArray servicesArray = jsonArrays[0];

                            OwnedVehicle ownedVehicle = mUser.getOwnedVehicle();
                            List<OwnedVehicleComponentService> serviceList = ownedVehicle.getComponentsServices();

                            for (int i = 0; i < servicesArray.length(); i++) {
                                JSONObject service = servicesArray.getJSONObject(i);
                                OwnedVehicleComponentService needle = null;

                                if (!service.isNull("id_task")) {
                                    // id_task is turned into a string, for example 31 becomes
                                    // "31", and compared with the stored task identifiers. Entries
                                    // without id_task are skipped.
                                    String identifier = Integer.valueOf(service.getInt("id_task")).toString();

                                    for (OwnedVehicleComponentService item : serviceList) {
                                        if (item.getTaskIdentifier().equals(identifier)) {
                                            needle = item;
                                            break;
                                        }
                                    }

                                    // A new component service gets its task identifier and owned
                                    // vehicle, is added to the vehicle's list, and the vehicle is
                                    // saved and resetComponentsServices called before the fields
                                    // below are written.
                                    if (needle == null) {
                                        needle = OwnedVehicleComponentService.create(mApplicationContext);
                                        needle.setTaskIdentifier(identifier);
                                        needle.setOwnedVehicle(ownedVehicle);

                                        ownedVehicle.getComponentsServices().add(needle);
                                        ownedVehicle.update();

                                        ownedVehicle.resetComponentsServices();
                                    }

                                    // Same date rule as for vehicle services: empty text is
                                    // skipped, and any other text must parse as
                                    // day/month/four-digit year or the task fails.
                                    if (!service.isNull("done_on_date")) {
                                        String doneOnDateString = service.getString("done_on_date");
                                        if(doneOnDateString != null && !doneOnDateString.isEmpty()) {
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                                            Date doneOnDate = simpleDateFormat.parse(doneOnDateString);

                                            needle.setDoneOn(doneOnDate);
                                        }
                                    }

                                    if (!service.isNull("km")) {
                                        needle.setMileage(service.getDouble("km"));
                                    }

                                    if (!service.isNull("months")) {
                                        needle.setMonths(service.getInt("months"));
                                    }

                                    if (!service.isNull("title")) {
                                        needle.setName(service.getString("title"));
                                    }

                                    if (!service.isNull("description")) {
                                        needle.setSummary(service.getString("description"));
                                    }

                                    needle.update();
                                }
                            }

                        } catch (Exception pException) {
                            exception = new Exception(mApplicationContext.getString(R.string.processing_data_error));
                        }

                        return exception;
                    }

                    @Override
                    protected void onPostExecute (Exception exception) {
                        if (exception == null) {
                            if (mOnVehicleComponentsServicesRequestListener != null) {
                                // In syncUserData this success ends the whole sync, because the
                                // chain's last phase reports overall success from this callback.
                                mOnVehicleComponentsServicesRequestListener.onVehicleComponentsServicesRequestSuccess();
                                mOnVehicleComponentsServicesRequestListener = null;
                            }

                        } else {
                            if (mOnVehicleComponentsServicesRequestListener != null) {
                                mOnVehicleComponentsServicesRequestListener.onVehicleComponentsServicesRequestFail(exception);
                                mOnVehicleComponentsServicesRequestListener = null;
                            }
                        }

                    }
                }.execute(result);
            }

            @Override
            public void onRequestFail (Exception exception, JSONObject result) {
                if (mOnVehicleComponentsServicesRequestListener != null) {
                    mOnVehicleComponentsServicesRequestListener.onVehicleComponentsServicesRequestFail(exception);
                    mOnVehicleComponentsServicesRequestListener = null;
                }
            }
        });

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mApplicationContext);

        try {
            HashMap<String, Object> params = new HashMap<>();

            // Sends only the tokens, model and version, unlike requestVehicleServices, which also
            // sends years_model.
            params.put("token", sharedPreferencesHelper.getGWToken());
            params.put("user_token", sharedPreferencesHelper.getGWUserToken());
            params.put("model_id", mUser.getOwnedVehicle().getVehicle().getModelUniqueIdentifier());
            params.put("version_id", mUser.getOwnedVehicle().getVehicle().getVersionUniqueIdentifier());

            networkManager.request(params, mApplicationContext.getString(R.string.vehicle_status_services_url));

        } catch (Exception e) {
        }
    }

    public void requestVehicleProfile () {
        // Reads the profile URL again, but only for vehicle data. It records the model name and
        // year in preferences, replaces the owned vehicle with a new one for the returned model,
        // year and version, and copies mileage and chassis. Unlike requestProfile it does not
        // compare with the stored vehicle first and uses no AsyncTask.
        final NetworkManager networkManager = NetworkManager.getInstance(mApplicationContext);

        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

            @Override
            public void onRequestSuccess (JSONObject result) {
                try {
                    Model model = null;
                    Version version = null;
                    YearModel yearModel = null;

                    if (!result.isNull("model_id")) {
                        Integer idModel = result.getInt("model_id");
                        model = Model.fetchWithUniqueIdentifier(mApplicationContext, idModel.toString());
                        // A model that cannot be read here ends in the catch block, and the
                        // failure listener gets the raw exception.
                        String modelName = model.getName();
                        SharedPreferencesHelper.getInstance(mApplicationContext).setNombreModelo(modelName);
                    }

                    if (!result.isNull("version_id")) {
                        Integer idVersion = result.getInt("version_id");
                        version = Version.fetchWithUniqueIdentifier(mApplicationContext, idVersion.toString());
                    }

                    if (!result.isNull("year_model")) {
                        Integer year = result.getInt("year_model");
                        yearModel = YearModel.fetchWithYear(mApplicationContext, year);
                        // The year is stored in preferences as text, for example the year 2019 as
                        // "2019", through setAutoAnio.
                        String anio = String.valueOf(yearModel.getYear());
                        SharedPreferencesHelper.getInstance(mApplicationContext).setAutoAnio(anio);
                    }

                    Vehicle vehicle = Vehicle.fetch(mApplicationContext, model, yearModel, version);
                    // When Vehicle.fetch returns null, the model/version/year out-of-sync flag is
                    // set in preferences.
                    if (vehicle == null){
                        SharedPreferencesHelper.getInstance(mApplicationContext).setModelVersionYearIsOutOfSync(true);
                    }
                    OwnedVehicle ownedVehicle = mUser.getOwnedVehicle();
                    // The old owned vehicle is removed with cascadeDelete before a new one is
                    // created for mUser.
                    if (ownedVehicle != null) {
                        ownedVehicle.cascadeDelete();
                    }
                    ownedVehicle = OwnedVehicle.create(mApplicationContext, vehicle, mUser);
                    if (!result.isNull("mileage")) {
                        double mileage = result.getDouble("mileage");

                        ownedVehicle.setMileage(mileage);
                    }

                    if (!result.isNull("chassis_number")) {
                        String chassisIdentifier = result.getString("chassis_number");

                        ownedVehicle.setChassisIdentifier(chassisIdentifier);

                        SharedPreferencesHelper.getInstance(mApplicationContext).setChasisProfile(chassisIdentifier);
                    }

                    ownedVehicle.update();
                    // Both the new owned vehicle and the user are saved before the success
                    // listener runs.
                    mUser.update();

                    if (mOnVehicleProfileRequestListener != null) {
                        mOnVehicleProfileRequestListener.onVehicleProfileRequestSuccess();
                    }

                } catch (Exception exception){
                    if (mOnVehicleProfileRequestListener != null) {
                        mOnVehicleProfileRequestListener.onVehicleProfileRequestFail(exception);
                    }
                }


            }

            @Override
            public void onRequestFail (Exception exception, JSONObject result) {
                if (mOnVehicleProfileRequestListener != null) {
                    mOnVehicleProfileRequestListener.onVehicleProfileRequestFail(exception);
                }
            }

            @Override
            public void onRequestSuccess (JSONArray result) {
                // Nothing to do here
            }
        });

        String url = mApplicationContext.getString(R.string.profile_url);

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mApplicationContext);
        HashMap<String, Object> params = new HashMap<>();

        params.put("token", sharedPreferencesHelper.getGWToken());
        params.put("user_token", sharedPreferencesHelper.getGWUserToken());

        networkManager.request(params, url);
    }

    // endregion

    // # region UrbanShip notifications registration

    public void subscribeToNotificationsChannelsUrbanShip () {

        // Registers the user with UAirship push. The named user is the user's unique identifier,
        // and a tag user_id_ followed by it is added, for example user_id_42 for identifier 42.
        // Nothing is registered when the identifier equals the empty string.
        if ("".equals(mUser.getUniqueIdentifier())) {
            return;
        }

        UAirship.shared().getPushManager().getNamedUser().setId(mUser.getUniqueIdentifier());
        UAirship.shared().getPushManager().editTags().addTag("user_id_"+ mUser.getUniqueIdentifier()).apply();
        Intent intent = new Intent(mApplicationContext, FinancialServicesActivity.class);
        // The owned vehicle itself is used without a null check; only the Vehicle and its model,
        // version and year model are tested. The shown callers run this only after an owned
        // vehicle has been created.
        Vehicle vehicle = mUser.getOwnedVehicle().getVehicle();
        if (vehicle != null && vehicle.getModel() != null && vehicle.getVersion() != null
        && vehicle.getYearModel() != null) {
            Model userModel = vehicle.getModel();
            Version userVersion = vehicle.getVersion();
            YearModel userYearModel = vehicle.getYearModel();

            // Each of the tag groups model_id, version_id and year_model_id gets a one-element
            // set, and each edit is applied on its own.
            String model = userModel.getUniqueIdentifier();
            Set<String> modelset = new HashSet<>();
            modelset.add(model);
            UAirship.shared().getPushManager().editTagGroups().addTags("model_id", modelset).apply();

            String version = userVersion.getUniqueIdentifier();
            Set<String> versionset = new HashSet<>();
            versionset.add(version);
            UAirship.shared().getPushManager().editTagGroups().addTags("version_id", versionset).apply();

            String year_model = String.valueOf(userYearModel.getYear());
            Set<String> yearset = new HashSet<>();
            yearset.add(year_model);
            UAirship.shared().getPushManager().editTagGroups().addTags("year_model_id", yearset).apply();
        }
    }

    public void unsubscribeToNotificationsChannelsUrbanShip()
    {
    }

    // # endregion

    // # region Listener interfaces

    public interface OnLoginRequestListener {

        /**
         * Called by signInWithCredentials. Success comes after the local user, vehicle and tokens
         * are stored; failure carries a message chosen from the error body or the generic
         * processing-data error.
         */
        void onLoginRequestSuccess ();

        void onLoginRequestFail (Exception exception);
    }

    public interface OnSignUpRequestListener {

        /**
         * Called by signInWithRegister and signUpWithCredentials. Success comes after mUser is set
         * and the push subscription has run.
         */
        void onSignUpRequestSuccess ();

        void onSignUpRequestFail (Exception exception);
    }

    public interface OnSignOutListener {

        /**
         * Called only by signOut, after tokens, preferences and mUser have been cleared.
         */
        void onSignOut ();
    }

    public interface OnVehicleServicesRequestListener {

        /**
         * Reported by requestVehicleServices, either from onPostExecute on the main thread or from
         * the network failure callback.
         */
        void onRequestVehicleServicesSuccess ();

        void onRequestVehicleServicesFail (Exception exception);
    }

    public interface OnVehicleComponentsServicesRequestListener {

        /**
         * Reported by requestVehicleComponentsServices; when called through syncUserData its
         * success triggers onProfileSyncingSuccess.
         */
        void onVehicleComponentsServicesRequestSuccess ();

        void onVehicleComponentsServicesRequestFail (Exception exception);
    }


    public interface OnModelHightlightsRequestListener {

        /**
         * Success is reported after every entry has been tried, even when some were removed
         * because of errors.
         */
        void onModelHightlightsRequestSuccess ();

        void onModelHightlightsRequestFail (Exception exception);
    }

    public interface OnNotificationsRequestListener {

        /**
         * Success comes after the last notifications request date has been saved.
         */
        void onNotificationsRequestSuccess ();

        void onNotificationsRequestFail (Exception exception);
    }

    public interface OnChassisDataRequestListener {

        /**
         * exists is the response's "added" flag, false when that key is absent.
         */
        void onChassisDataRequestSuccess (boolean exists);

        void  onChassisDataRequestFail (Exception exception);
    }

    public interface OnEmailChangeRequestListener {

        /**
         * Failure carries the incorrect-password message, the processing-data message or the
         * network exception.
         */
        void onEmailChangeRequestSuccess ();

        void onEmailChangeRequestFail (Exception exception);
    }

    public interface OnPasswordChangeRequestListener {

        void onPasswordChangeRequestSuccess ();

        void onPasswordChangeRequestFail (Exception exception);
    }

    public interface OnVehicleProfileRequestListener {

        /**
         * Failure receives the raw exception from processing or from the network, not a localized
         * message.
         */
        void onVehicleProfileRequestSuccess ();

        void  onVehicleProfileRequestFail (Exception exception);
    }

    public interface OnProfileRequestListener {

        /**
         * Used by syncProfile; requestProfile receives this listener as a parameter instead of
         * through a setter.
         */
        void onProfileRequestSuccess ();

        void onProfileRequestFail (Exception exception);
    }

    public interface OnAccountDeletionRequestListener {

        /**
         * Success means the local user has been deleted and mUser is null.
         */
        void onAccountDeletionRequestSuccess ();

        void onAccountDeletionRequestFail (Exception exception);
    }

    public interface OnFavoriteConcessionairesRequestListener {

        /**
         * Success is also reported when user_concessions is absent from the response.
         */
        void onFavoriteConcessionairesRequestSuccess ();

        void onFavoriteConcessionairesRequestFail (Exception exception);
    }

    public interface OnNewSessionListener {

        /**
         * Fired by validate once after each sign-in or sign-up.
         */
        void onNewSessionStarted ();
    }

    public interface OnSessionActiveListener {

        /**
         * Fired by validate whenever both tokens are stored and the call is not the first one
         * after a sign-in or sign-up.
         */
        void onSessionActive ();
    }

    public interface OnSessionInactiveListener {

        /**
         * Fired by validate when either token is absent.
         */
        void onSessionInactive ();
    }

    public interface OnSessionExpiredListener {

        void onSessionExpired ();
    }

    /**
     * For each phase, willStartSyncingPhase comes first, then didFinishSyncingPhase if it
     * succeeds. onProfileSyncingSuccess comes once after the last phase, and
     * onProfileSyncingFailure comes at most once and ends the sequence.
     */
    public interface  OnProfileSyncingListener {

        void willStartSyncingPhase (Session.SyncingPhase syncingPhase);

        void didFinishSyncingPhase (Session.SyncingPhase syncingPhase);

        void onProfileSyncingSuccess ();

        void onProfileSyncingFailure (Exception exception);
    }

    /**
     * Listed in the order syncUserData runs the phases: profile, concessionaires, vehicle
     * services, then component services.
     */
    public enum  SyncingPhase {
        SyncingPhaseProfile,
        SyncingPhaseConcessionaires,
        SyncingPhaseVehicleServices,
        SyncingPhaseVehicleComponentsServices
    }

    // # endregion
}
