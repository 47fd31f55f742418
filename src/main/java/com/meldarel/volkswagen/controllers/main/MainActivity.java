/*
 * Runs the app's main menu screen: the tile grid, the owned-vehicle label, the next-service
 * mileage and the unread-notifications count. onCreate either forwards straight to the home screen
 * (when relaunched with the finish extra by the sign-out listener) or inflates the menu and wires
 * each tile's click handler, then signs the session out if the stored data version is missing or
 * older than the installed version code. onStart and onResume refresh the vehicle label from
 * shared preferences, restore the menu, validate the session through listeners that update the
 * counters or redirect, and start a vehicle-only sync when the vehicle is flagged out of sync. The
 * click handlers lock the menu, build a zoom animation and open their section's activity, and
 * update() reacts to sync messages by closing the wait dialog.
 */
package com.meldarel.volkswagen.controllers.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.meldarel.volkswagen.Application;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.autos.AutosActivity;
import com.meldarel.volkswagen.controllers.bank.FinancialServicesActivity;
import com.meldarel.volkswagen.controllers.catalog.CatalogActivity;
import com.meldarel.volkswagen.controllers.catalog.CatalogSyncingActivity;
import com.meldarel.volkswagen.controllers.catalog.EmptyCatalogActivity;
import com.meldarel.volkswagen.controllers.catalog.VehicleGalleryActivity;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog2;
import com.meldarel.volkswagen.controllers.dialogs.SyncingDialog;
import com.meldarel.volkswagen.controllers.directory.DirectoryActivity;
import com.meldarel.volkswagen.controllers.home.HomeActivity;
import com.meldarel.volkswagen.controllers.indicadores.IndicadoresActivity;
import com.meldarel.volkswagen.controllers.notifications.NotificationsActivity;
import com.meldarel.volkswagen.controllers.privacy_policy.PrivacyPolicyActivity;
import com.meldarel.volkswagen.controllers.profile.ProfileActivity;
import com.meldarel.volkswagen.controllers.services.ServicesActivity;
import com.meldarel.volkswagen.controllers.services.ServicesSyncingActivity;
import com.meldarel.volkswagen.controllers.sites.SitesActivity;
import com.meldarel.volkswagen.controllers.tips.TipsActivity;
import com.meldarel.volkswagen.controllers.tools.find_my_volkswagen.FindMyVolkswagenActivity;
import com.meldarel.volkswagen.controllers.tools.parkimeter.ParkimeterActivity;
import com.meldarel.volkswagen.controllers.trace.TraceYourRuteActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.dao.ModelHighlight;
import com.meldarel.volkswagen.model.dao.OwnedVehicleService;
import com.meldarel.volkswagen.model.dao.User;
import com.meldarel.volkswagen.model.session.Session;
import com.meldarel.volkswagen.views.menu.CircularButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.hockeyapp.android.CrashManager;

public class MainActivity extends BaseActivity implements Observer {

    /**
     * Intent extra key read in onCreate; the sign-out listener sets it to true on a relaunch of
     * this activity so the new instance skips building the menu and goes to the home screen.
     */
    private static String EXTRA_FINISH_ACTIVITY = "com.meldarel.volkswagen.controllers.main.main_activity.finish_activity";

    /**
     * Duration in milliseconds shared by the tile scale animations and the section-title fade-in;
     * the zoom-out of the other tiles overrides its own duration to 200 ms instead.
     */
    private static int kAnimationsDuration = 500;

    // Get app instance
    private Application myapp;

    /**
     * Wait dialog shown by onResume while a vehicle-only sync runs; update() dismisses it when any
     * sync message arrives, and it stays null until the first such sync is started.
     */
    private AlertDialog2 alertDialog;

    /**
     * Full-screen view behind the tiles; a tile's animation-end callback paints it with that
     * tile's button color, and restoreMenu sets it back to transparent.
     */
    private View mForegroundView;
    /**
     * Labels of the menu tiles and header; they are found in initContentView, most get a typeface
     * in initFonts, and the click handlers hide the clicked tile's label while it zooms.
     */
    private TextView mAppSectionTextView;
    private TextView mAppNameTextView;
    private TextView mMileageTextView;
    private TextView mThousandTextView;
    private TextView mMileageUnitTextView;
    private TextView mServiceTextView;
    private TextView mCatalogTextView;
    private TextView mParkimeterTextVew;
    private TextView mBankTextView;
    private TextView mProfileTextView;
    private TextView mDirectoryTextView;
    private TextView mFindMyVWTextView;
    private TextView mWebSitesTextView;
    private TextView mNotificationsTextView;
    private TextView mPrivacyStatementTextView;
    private TextView mComplaintsSuggestionsTextView;
    private TextView mTraceYourRouteTextView;
    private TextView mAutosTextView;
    private TextView mIndicadoresTextView;


    /**
     * Circular buttons inside the tiles; this class reads only their foreground color, which
     * becomes the background of the foreground view when a tile's zoom finishes.
     */
    private CircularButton mServicesButton;
    private CircularButton mCatalogButton;
    private CircularButton mParkimeterButton;
    private CircularButton mBankButton;
    private CircularButton mProfileButton;
    private CircularButton mDirectoryButton;
    private CircularButton mFindMyVWButton;
    private CircularButton mWebSitesButton;
    private CircularButton mNotificationsButton;
    private CircularButton mPrivacyStatementButton;
    private CircularButton mTraceYourRouteButton;
    private CircularButton mIndicadoresButton;
    private CircularButton mComplaintsSuggestionsButton;

    /**
     * Tile icons, hidden together with the tile label while the clicked tile zooms and made
     * visible again by restoreMenu.
     */
    private ImageView mCatalogImageView;
    private ImageView mParkimeterImageView;
    private ImageView mBankImageView;
    private ImageView mDirectoryImageView;
    private ImageView mFindMyVWImageView;
    private ImageView mWebSitesImageView;
    private ImageView mNotificationsImageView;
    private ImageView mProfileImageView;
    private ImageView mPrivacyStatementImageView;
    private ImageView mTraceYourRouteImageView;
    private ImageView mIndicadoresImageView;

    /**
     * Extra label in the notifications tile; it only receives the book typeface in initFonts.
     */
    private TextView mNotificationsDowTextView;
    private RelativeLayout mComplaintsSuggestionsLayout;
    private ImageView mComplaintsSuggestionsImageView;

    /**
     * Clickable tile containers: each gets its click listener in initContentView, is disabled and
     * re-enabled as a group, and is the view that scales or zooms out during a transition.
     */
    private RelativeLayout mServicesLayout;
    private RelativeLayout mCatalogLayout;
    private RelativeLayout mParkimeterLayout;
    private RelativeLayout mBankLayout;
    private RelativeLayout mProfileLayout;
    private RelativeLayout mDirectoryLayout;
    private RelativeLayout mFindMyVWLayout;
    private RelativeLayout mWebSitesLayout;
    private RelativeLayout mNotificationsLayout;
    private RelativeLayout mPrivacyStatementLayout;
    private RelativeLayout mTraceYourRouteLayout;
    private RelativeLayout mAutosLayout;
    private RelativeLayout mIndicadoresLayout;

    /**
     * Lifecycle entry. The branch on the finish extra decides whether a menu exists at all, and
     * the version check that follows runs in both branches, so a sign-out can be triggered even on
     * the forwarding path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The application context is cast to the app's own Application subclass; onResume uses it
        // to start the vehicle-only sync.
        myapp = (Application) getApplicationContext();

        // Reports an app activation event to the Facebook app events library each time this
        // activity is created.
        AppEventsLogger.activateApp(getApplicationContext());

        // Si es Sign Out, este extra debe vernir a true; y no hay que crear el Layout de la clase, hay que ir al home.
        if (getIntent().getBooleanExtra(EXTRA_FINISH_ACTIVITY, false)) {

            // startHomeActivity calls finish() from inside onCreate, and the platform then goes
            // straight to onDestroy without onStart or onResume, so those methods never touch the
            // view fields that initContentView would have filled.
            this.startHomeActivity();

        } else {

            // Inicializa el layout desde el fragment_main.xml
            this.initContentView();

        }

        // Compares the installed version code with the data version stored in shared preferences
        // under a fixed key, to decide whether the current session must be closed.
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);

        PackageInfo pInfo = null;

        String versionName = "";
        int actualVersionCode = 0;

        // Reads this app's own package info; if the lookup throws, versionName stays empty and
        // actualVersionCode stays 0, so only a stored value of 0 can still trigger the sign-out
        // below.
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            actualVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Get it from shared preferences
        int dataVersionCode = sharedPreferencesHelper.dataVersionForKey("com.meldarel.volkswagen.kActualVersionCode");

        // Signs out when no data version has been stored (0) or the app has been updated past it;
        // for example stored 12 and installed 13 signs out, while stored 13 and installed 13 keeps
        // the session.
        if (dataVersionCode == 0 || actualVersionCode > dataVersionCode) {
            // Proceder a cerrar la sesion
            this.handleCloseSession();
        }

    }

    /**
     * Delegates to the session singleton's signOut; nothing on this screen is reset here, since
     * the sign-out listener registered in validateSession handles the navigation.
     */
    private void handleCloseSession() {
        Session.getInstance(getApplicationContext()).signOut();
    }

    /**
     * Opens the home screen and removes this activity from the back stack so pressing back from
     * home does not return to the menu.
     */
    private void startHomeActivity() {
        // Show the home activity
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
        // Applied after startActivity and finish so the push-up and fade resources replace the
        // default transition for this switch.
        overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
    }

    /**
     * Builds the menu: the layout is inflated first because every findViewById below needs it,
     * then each tile container gets a click listener, and fonts are applied last once all labels
     * are resolved.
     */
    private void initContentView() {

        setContentView(R.layout.fragment_main);

        mForegroundView = findViewById(R.id.foreground_view);

        mAppSectionTextView = (TextView) findViewById(R.id.app_section_text_view);
        mAppNameTextView = (TextView) findViewById(R.id.app_name_text_view);
        mMileageTextView = (TextView) findViewById(R.id.mileage_text_view);
        mThousandTextView = (TextView) findViewById(R.id.thousand_text_view);
        mMileageUnitTextView = (TextView) findViewById(R.id.mileage_unit_text_view);
        mServiceTextView = (TextView) findViewById(R.id.service_text_view);
        mCatalogTextView = (TextView) findViewById(R.id.catalog_text_view);
        mParkimeterTextVew = (TextView) findViewById(R.id.parkimeter_text_view);
        mBankTextView = (TextView) findViewById(R.id.bank_text_view);
        mProfileTextView = (TextView) findViewById(R.id.profile_text_view);
        mDirectoryTextView = (TextView) findViewById(R.id.directory_text_view);
        mFindMyVWTextView = (TextView) findViewById(R.id.find_my_vw_text_view);
        mWebSitesTextView = (TextView) findViewById(R.id.web_sites_text_view);
        mNotificationsTextView = (TextView) findViewById(R.id.notfications_text_view);
        mNotificationsDowTextView = (TextView) findViewById(R.id.notifiations_text_view_dow);
        mPrivacyStatementTextView = (TextView) findViewById(R.id.privacy_statement_text_view);
        mComplaintsSuggestionsTextView = (TextView) findViewById(R.id.complaints_suggestions_text_view);
        mTraceYourRouteTextView = (TextView) findViewById(R.id.trace_your_route_text_view);
        mAutosTextView = (TextView) findViewById(R.id.name_auto_label);
        mIndicadoresTextView = (TextView) findViewById(R.id.indicadores_text_view);

        mServicesButton = (CircularButton) findViewById(R.id.services_button);
        mCatalogButton = (CircularButton) findViewById(R.id.catalog_button);
        mParkimeterButton = (CircularButton) findViewById(R.id.parkimeter_button);
        mBankButton = (CircularButton) findViewById(R.id.bank_button);
        mProfileButton = (CircularButton) findViewById(R.id.profile_button);
        mDirectoryButton = (CircularButton) findViewById(R.id.directory_button);
        mFindMyVWButton = (CircularButton) findViewById(R.id.find_my_vw_button);
        mWebSitesButton = (CircularButton) findViewById(R.id.web_sites_button);
        mNotificationsButton = (CircularButton) findViewById(R.id.notifications_button);
        mPrivacyStatementButton = (CircularButton) findViewById(R.id.privacy_statement_button);
        mTraceYourRouteButton = (CircularButton) findViewById(R.id.privacy_statement_button);
        mIndicadoresButton = (CircularButton) findViewById(R.id.indicadores_button);

        mCatalogImageView = (ImageView) findViewById(R.id.catalog_image_view);
        mParkimeterImageView = (ImageView) findViewById(R.id.parkimeter_image_view);
        mBankImageView = (ImageView) findViewById(R.id.bank_image_view);
        mDirectoryImageView = (ImageView) findViewById(R.id.directory_image_view);
        mFindMyVWImageView = (ImageView) findViewById(R.id.find_my_vw_image_view);
        mWebSitesImageView = (ImageView) findViewById(R.id.web_sites_image_view);
        mNotificationsImageView = (ImageView) findViewById(R.id.notifications_image_view);
        mProfileImageView = (ImageView) findViewById(R.id.profile_image_view);
        mPrivacyStatementImageView = (ImageView) findViewById(R.id.privacy_statement_image_view);
        mTraceYourRouteImageView = (ImageView) findViewById(R.id.trace_your_route_image_view);
        mIndicadoresImageView = (ImageView) findViewById(R.id.indicadores_image_view);

        // The tile containers, not the circular buttons, are the click targets; each listener
        // forwards to the matching handle…ButtonClick method, and disabling a container stops its
        // listener from firing.
        mServicesLayout = (RelativeLayout) findViewById(R.id.services_layout);
        mServicesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleServicesButtonClick();
            }
        });
        mCatalogLayout = (RelativeLayout) findViewById(R.id.catalog_layout);
        mCatalogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleCatalogButtonClick();
            }
        });
        mParkimeterLayout = (RelativeLayout) findViewById(R.id.parkimeter_layout);
        mParkimeterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleParkimeterButtonClick();
            }
        });
        mBankLayout = (RelativeLayout) findViewById(R.id.bank_layout);
        mBankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBankButtonClick();
            }
        });
        mProfileLayout = (RelativeLayout) findViewById(R.id.profile_layout);
        mProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleProfileButtonClick();
            }
        });
        mDirectoryLayout = (RelativeLayout) findViewById(R.id.directory_layout);
        mDirectoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDirectoryButtonClick();
            }
        });
        mFindMyVWLayout = (RelativeLayout) findViewById(R.id.find_my_vw_layout);
        mFindMyVWLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleFindMyVWButtonClick();
            }
        });
        mWebSitesLayout = (RelativeLayout) findViewById(R.id.web_sites_layout);
        mWebSitesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleWebSitesButtonClick();
            }
        });
        mNotificationsLayout = (RelativeLayout) findViewById(R.id.notifications_layout);
        mNotificationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleNotificationsButtonClick();
            }
        });
        mPrivacyStatementLayout = (RelativeLayout) findViewById(R.id.privacy_statement_layout);
        mPrivacyStatementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlePrivacyStatementButtonClick();
            }
        });
        // The tips tile is stored in the complaints-and-suggestions field and its listener goes to
        // handleTipsButtonClick.
        mComplaintsSuggestionsLayout = (RelativeLayout) findViewById(R.id.tips_layout);
        mComplaintsSuggestionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleTipsButtonClick();
            }
        });
        mTraceYourRouteLayout = (RelativeLayout) findViewById(R.id.trace_your_route);
        mTraceYourRouteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleTraceYourRouteButtonClick();
            }
        });
        mAutosLayout = (RelativeLayout) findViewById(R.id.autos_layout);
        mAutosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleAutosButtonClick();
            }
        });
        mIndicadoresLayout = (RelativeLayout) findViewById(R.id.indicadores_layout);
        mIndicadoresLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleIndicadoresButtonClick();
            }
        });
        // Called after all the labels above are found, since initFonts sets a typeface on each of
        // them.
        this.initFonts();
    }

    /**
     * Runs each time the menu becomes visible again, including returning from a section, so the
     * menu left in its zoomed state by a click handler is reset here.
     */
    @Override
    public void onStart() {

        super.onStart();

        String sharedModeloYAnio = SharedPreferencesHelper.getInstance(getApplicationContext()).getAutoNombreModelo();
        String sharedModeloYAnio2 = SharedPreferencesHelper.getInstance(getApplicationContext()).getAutoAnio();
        // Shows model name and year from shared preferences joined by a space; onResume repeats
        // this and a new-session callback overwrites both values.
        mAutosTextView.setText(sharedModeloYAnio + " " + sharedModeloYAnio2);

        // restoreMenu undoes the hidden labels and colored foreground from the last transition,
        // and enableUserInterface re-enables the tiles that the click handler disabled.
        this.restoreMenu();
        this.enableUserInterface();

    }

    /**
     * Observer callback for sync notifications; the first step closes the wait dialog whatever the
     * message is.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Null when onResume has not shown a wait dialog during this activity's life, so dismiss
        // is skipped.
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }
        // The notification payload must be a String (or null); any other type makes this cast
        // throw ClassCastException.
        String message = (String) data;
        Log.i("observer-observable", "observer main activity: " + message);

        // On the vehicles-done message, the syncing dialog is shown only while the out-of-sync
        // flag is still set, and the flag is cleared right after, so the dialog appears once per
        // out-of-sync episode.
        if (message == "VehiclesDoneSync") {
            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
            if (sharedPreferencesHelper.getModelVersionYearIsOutOfSync()) {
                SyncingDialog syncingDialog = SyncingDialog.newInstance();
                // Not cancellable, so the user cannot dismiss it by tapping outside or pressing
                // back.
                syncingDialog.setCancelable(false);
                syncingDialog.show(getSupportFragmentManager());
                sharedPreferencesHelper.setModelVersionYearIsOutOfSync(false);
            }
        }
    }

    /**
     * Refreshes the vehicle label, validates the session and, when the vehicle is flagged out of
     * sync and a network exists, shows the wait dialog and starts the vehicle-only sync before
     * registering crash reporting.
     */
    @Override
    public void onResume() {

        super.onResume();
        // update modelo y anio de vehiculo propietario
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        String sharedModeloYAnio = sharedPreferencesHelper.getAutoNombreModelo();
        String sharedModeloYAnio2 = sharedPreferencesHelper.getAutoAnio();
        mAutosTextView.setText(sharedModeloYAnio + " " + sharedModeloYAnio2);

        // Registers the session listeners and validates, which may redirect to the home screen or
        // refresh the counters.
        this.validateSession();

        // Flag kept in shared preferences; update() clears it after the vehicles-done message, so
        // while it stays set every resume tries the sync again.
        boolean isVehicleOutOfSync = SharedPreferencesHelper.getInstance(this).getModelVersionYearIsOutOfSync();

        if (isVehicleOutOfSync) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // Any active network counts as connected here; with no active network neither the
            // dialog nor the sync starts and the flag stays set.
            boolean isConnected = activeNetwork != null;
            if (isConnected) {
                String alertTitle = "Espere, Actualizando Información Personal";
                String alertMessage = "";
                String rightButtonTitle = "Cancelar";
                String leftButtonTitle = "Aceptar";
                // The title tells the user to wait while personal information updates; the message
                // is empty and the two button titles are passed right then left.
                alertDialog = AlertDialog2.newInstance(alertTitle, alertMessage,
                        rightButtonTitle, leftButtonTitle);
                alertDialog.show(getSupportFragmentManager());

                // Starts the vehicle-only sync in the application object and passes this activity,
                // which implements Observer and reacts to sync messages in update().
                myapp.doSyncRightNowOnlyVehicles(this);
            }
            // we don't notify user when there is no internet and
            // let him to continue at HOME with no notice of not being sync
        }
        // Runs on every resume, after the session and sync steps above.
        this.initHockey();

    }

    /**
     * Wires four session callbacks to this screen and then calls validate(); the listeners are set
     * first so any callback validate() makes finds them in place.
     */
    private void validateSession() {

        final Session session = Session.getInstance(this);

        // On a new session: refreshes the unread count and mileage, shows the user's vehicle as
        // model name plus the integer year, and stores both in shared preferences so later onStart
        // and onResume calls show the same text.
        session.setOnNewSessionListener(new Session.OnNewSessionListener() {
            @Override
            public void onNewSessionStarted() {
                // Actualizar el numero de notificaciones sin leer
                MainActivity.this.updateNotificationsBadgeCounter();
                // The user, owned vehicle and year model are dereferenced without checks, so this
                // callback requires a session user with an owned vehicle that has a year model.
                User activeUser = session.getUser();
                String userVehicleModel = activeUser.getOwnedVehicle().getModelName();
                String userVehicleYear = String.valueOf(activeUser.getOwnedVehicle().getYearModel().intValue());
                MainActivity.this.updateMileage();
                mAutosTextView.setText(userVehicleModel + " " + userVehicleYear);
                SharedPreferencesHelper.getInstance(getApplicationContext()).setNombreModelo(userVehicleModel);
                SharedPreferencesHelper.getInstance(getApplicationContext()).setAutoAnio(userVehicleYear);
            }
        });

        // On an already active session: starts a user data sync and, without waiting for it,
        // refreshes the badge and mileage from the cached user; a successful sync refreshes them a
        // second time.
        session.setOnSessionActiveListener(new Session.OnSessionActiveListener() {
            @Override
            public void onSessionActive() {
                // Sincronizar el modelo del usuario desde el servidor
                session.syncUserData(new Session.OnProfileSyncingListener() {
                    @Override
                    public void willStartSyncingPhase(Session.SyncingPhase phase) {
                        // without syncing notice
                    }

                    @Override
                    public void didFinishSyncingPhase(Session.SyncingPhase phase) {
                        // without syncing notice
                    }

                    // Only success refreshes the screen; the phase callbacks and the failure
                    // callback do nothing, so a failed sync leaves the values drawn from the
                    // cached user.
                    @Override
                    public void onProfileSyncingSuccess() {

                        // Actualizar el badge de notificaciones
                        MainActivity.this.updateNotificationsBadgeCounter();

                        // Actualizar el kilometraje de servicio
                        MainActivity.this.updateMileage();
                    }

                    @Override
                    public void onProfileSyncingFailure(Exception exception) {
                    }
                });

                // Immediate refresh from the user held in the session, so the counters are filled
                // before the sync returns.
                MainActivity.this.updateNotificationsBadgeCounter();
                // Actualizar el kilometraje de servicio
                MainActivity.this.updateMileage();

            }
        });

        // An inactive session sends the user to the home screen and finishes the menu so back does
        // not return to it.
        session.setOnSessionInactiveListener(new Session.OnSessionInactiveListener() {
            @Override
            public void onSessionInactive() {
                // Go to the home activity
                Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();

            }
        });

        // Relaunches this same activity with the finish extra set and FLAG_ACTIVITY_CLEAR_TOP,
        // which clears the activities above an existing menu instance in the task; the new
        // instance's onCreate then forwards to the home screen.
        session.setOnSignOutListener(new Session.OnSignOutListener() {
            @Override
            public void onSignOut() {
                // Sign Out
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.putExtra(EXTRA_FINISH_ACTIVITY, true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // Validation runs after all four listeners are registered.
        session.validate();
    }

    /**
     * Registers the HockeyApp crash manager with this activity and a fixed app identifier string.
     */
    private void initHockey() {

        // Inicializar Hockeyapp
        CrashManager.register(this, "00000000000000000000000000000000");

    }

    /**
     * Loads two typefaces from FontHelper: the black weight for the app name and the mileage
     * number, the book weight for the remaining labels.
     */
    private void initFonts() {

        Typeface typefaceBlack = FontHelper.getVWHeadlineBlack(this);
        Typeface typefaceBook = FontHelper.getVWHeadlineBook(this);

        mAppNameTextView.setTypeface(typefaceBlack);
        mAppSectionTextView.setTypeface(typefaceBook);
        mMileageTextView.setTypeface(typefaceBlack);
        mThousandTextView.setTypeface(typefaceBook);
        mMileageUnitTextView.setTypeface(typefaceBook);
        mServiceTextView.setTypeface(typefaceBook);
        mCatalogTextView.setTypeface(typefaceBook);
        mParkimeterTextVew.setTypeface(typefaceBook);
        mBankTextView.setTypeface(typefaceBook);
        mProfileTextView.setTypeface(typefaceBook);
        mDirectoryTextView.setTypeface(typefaceBook);
        mFindMyVWTextView.setTypeface(typefaceBook);
        mWebSitesTextView.setTypeface(typefaceBook);
        mNotificationsTextView.setTypeface(typefaceBook);
        mPrivacyStatementTextView.setTypeface(typefaceBook);
        mComplaintsSuggestionsTextView.setTypeface(typefaceBook);
        mNotificationsDowTextView.setTypeface(typefaceBook);
    }

    /**
     * Resets the menu after a transition: the foreground goes transparent, the section title is
     * hidden, and the services, catalog, parkimeter, bank, profile, directory, find-my, web sites,
     * notifications and privacy tiles with their labels and icons are shown again.
     */
    private void restoreMenu() {

        mForegroundView.setBackgroundColor(Color.TRANSPARENT);
        mAppSectionTextView.setVisibility(View.INVISIBLE);
        mServicesLayout.setVisibility(View.VISIBLE);
        mServiceTextView.setVisibility(View.VISIBLE);
        mMileageTextView.setVisibility(View.VISIBLE);
        mThousandTextView.setVisibility(View.VISIBLE);
        mMileageUnitTextView.setVisibility(View.VISIBLE);
        mCatalogLayout.setVisibility(View.VISIBLE);
        mCatalogTextView.setVisibility(View.VISIBLE);
        mCatalogImageView.setVisibility(View.VISIBLE);
        mParkimeterLayout.setVisibility(View.VISIBLE);
        mParkimeterTextVew.setVisibility(View.VISIBLE);
        mParkimeterImageView.setVisibility(View.VISIBLE);
        mBankLayout.setVisibility(View.VISIBLE);
        mBankTextView.setVisibility(View.VISIBLE);
        mBankImageView.setVisibility(View.VISIBLE);
        mProfileLayout.setVisibility(View.VISIBLE);
        mProfileTextView.setVisibility(View.VISIBLE);
        mProfileImageView.setVisibility(View.VISIBLE);
        mDirectoryLayout.setVisibility(View.VISIBLE);
        mDirectoryTextView.setVisibility(View.VISIBLE);
        mDirectoryImageView.setVisibility(View.VISIBLE);
        mFindMyVWLayout.setVisibility(View.VISIBLE);
        mFindMyVWTextView.setVisibility(View.VISIBLE);
        mFindMyVWImageView.setVisibility(View.VISIBLE);
        mWebSitesLayout.setVisibility(View.VISIBLE);
        mWebSitesTextView.setVisibility(View.VISIBLE);
        mWebSitesImageView.setVisibility(View.VISIBLE);
        mNotificationsLayout.setVisibility(View.VISIBLE);
        mNotificationsTextView.setVisibility(View.VISIBLE);
        mNotificationsImageView.setVisibility(View.VISIBLE);
        mPrivacyStatementLayout.setVisibility(View.VISIBLE);
        mPrivacyStatementTextView.setVisibility(View.VISIBLE);
        mPrivacyStatementImageView.setVisibility(View.VISIBLE);

    }

    /**
     * Counts the unread notifications of the session user and writes the number into the
     * notifications label; with no user the count is 0, so the label reads "0".
     */
    private void updateNotificationsBadgeCounter() {

        int unreadNotifications = 0;

        Session session = Session.getInstance(MainActivity.this);
        User activeUser = session.getUser();

        // A user is required to read the unread list; the list itself is assumed non-null when a
        // user exists.
        if (activeUser != null) {
            unreadNotifications = activeUser.getUnreadNotificationsList().size();
        }

        // Actualizar el badge de numero de notificaciones sin leer
        mNotificationsTextView.setText(String.format("%d", unreadNotifications));

    }

    /**
     * Shows the next service mileage in thousands; when the session has no user the label is left
     * as it was.
     */
    private void updateMileage() {

        // Obtener el usuario activo actual
        Session session = Session.getInstance(this);
        User activeUser = session.getUser();

        if (activeUser != null) {

            // The owned vehicle is assumed present once a user exists; the next service may be
            // null, in which case 0 is shown.
            OwnedVehicleService ownedVehicleService = activeUser.getOwnedVehicle().getNextVehicleService(this);

            int mileageValue = 0;

            if (ownedVehicleService != null) {
                int mileage = ownedVehicleService.getMileage().intValue();
                // Integer division drops the remainder: 45500 becomes 45 and 999 becomes 0, which
                // the thousand label beside the number turns back into thousands.
                mileageValue = mileage / 1000;
            }

            // Actualizar el badge de kilometraje
            mMileageTextView.setTextSize(75.0f);
            // The text size is set to 75 each time before the number so the large style holds
            // whatever size the layout gave the label.
            mMileageTextView.setText(String.format("%d", mileageValue));

        }

    }

    /**
     * Disables every tile container, including the four that restoreMenu does not touch, so a
     * second tap during a transition does not run another click handler.
     */
    private void disableUserInterface() {
        mServicesLayout.setEnabled(false);
        mCatalogLayout.setEnabled(false);
        mParkimeterLayout.setEnabled(false);
        mBankLayout.setEnabled(false);
        mProfileLayout.setEnabled(false);
        mDirectoryLayout.setEnabled(false);
        mFindMyVWLayout.setEnabled(false);
        mWebSitesLayout.setEnabled(false);
        mNotificationsLayout.setEnabled(false);
        mPrivacyStatementLayout.setEnabled(false);
        mComplaintsSuggestionsLayout.setEnabled(false);
        mTraceYourRouteLayout.setEnabled(false);
        mAutosLayout.setEnabled(false);
        mIndicadoresLayout.setEnabled(false);
    }

    /**
     * Re-enables all fourteen tile containers; called from onStart after restoreMenu, which is how
     * the menu becomes clickable again after returning from a section.
     */
    private void enableUserInterface() {
        mServicesLayout.setEnabled(true);
        mCatalogLayout.setEnabled(true);
        mParkimeterLayout.setEnabled(true);
        mBankLayout.setEnabled(true);
        mProfileLayout.setEnabled(true);
        mDirectoryLayout.setEnabled(true);
        mFindMyVWLayout.setEnabled(true);
        mWebSitesLayout.setEnabled(true);
        mNotificationsLayout.setEnabled(true);
        mPrivacyStatementLayout.setEnabled(true);
        mComplaintsSuggestionsLayout.setEnabled(true);
        mTraceYourRouteLayout.setEnabled(true);
        mAutosLayout.setEnabled(true);
        mIndicadoresLayout.setEnabled(true);
    }

    /**
     * Catalog transition: the clicked tile scales up to cover the screen while the other tiles
     * zoom out, and the destination is chosen only when the scale animation ends.
     */
    private void handleCatalogButtonClick() {

        // Locks the menu first so taps on other tiles during the animation are ignored.
        this.disableUserInterface();

        mAppSectionTextView.setText(R.string.catalog);

        // The factor is the sum of the width and height ratios times 1.1, not their maximum, so
        // the tile overshoots the screen; a 360×320 tile on a 1080×1920 view gives 3 + 6 = 9 and a
        // factor of 9.9.
        float scaleX = (float)mForegroundView.getWidth() / (float)mCatalogLayout.getWidth();
        float scaleY = (float)mForegroundView.getHeight() / (float)mCatalogLayout.getHeight();
        float scaleFactor = (scaleX + scaleY) * 1.1f;

        // Scales both axes from 1 to the factor around the tile's own center, with an accelerating
        // interpolator, over kAnimationsDuration.
        ScaleAnimation animationScale = new ScaleAnimation(1.0f, scaleFactor, 1.0f, scaleFactor, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setDuration(MainActivity.kAnimationsDuration);
        animationScale.setInterpolator(new AccelerateInterpolator());
        // The start callback hides the tile's label and icon so they do not grow with the tile;
        // the end callback colors the foreground and routes to the catalog screen.
        animationScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mCatalogTextView.setVisibility(View.INVISIBLE);
                mCatalogImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Paints the whole foreground in the catalog button's color so the screen stays a
                // solid color until the next activity appears; restoreMenu clears it on return.
                mForegroundView.setBackgroundColor(mCatalogButton.getForegroundColor());

                Session session = Session.getInstance(MainActivity.this);
                User user = session.getUser();
                // The user, owned vehicle, vehicle and model are dereferenced without checks, so
                // this needs a session user with a full vehicle model; a null highlight list is
                // handled below.
                List<ModelHighlight> highlightList = user.getOwnedVehicle().getVehicle().getModel()
                        .getModelHighlightList();

                boolean catalogInitialSyncPerformed = SharedPreferencesHelper
                        .getInstance(MainActivity.this)
                        .getCatalogInitialSyncPerformed();

                // A null list and an empty list are treated the same: both count as having no
                // highlights.
                boolean hasHighlights = (highlightList != null && highlightList.size() > 0);


                // Verificar si ya se realizó la sincronización inicial
                // del catálogo
                if (!catalogInitialSyncPerformed) {

                    // Sincronizar el catálogo
                    Intent intent = new Intent(MainActivity.this, CatalogSyncingActivity.class);
                    // Without the initial catalog sync the syncing screen opens first, whatever
                    // the highlights are.
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                } else {

                    // El catálogo ya fue sincronizado satisfactoriamente
                    // alguna vez
                    if (hasHighlights) {
                        // After a completed sync with highlights, a stored preference picks
                        // between the catalog view and the vehicle gallery.
                        boolean shouldDisplayCatalogView = SharedPreferencesHelper.getInstance(MainActivity.this).getShouldDisplayCatalogView();
                        if (shouldDisplayCatalogView) {
                            Intent intent = new Intent(MainActivity.this, CatalogActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } else {
                            Intent intent = new Intent(MainActivity.this, VehicleGalleryActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }

                    } else {

                        // After a completed sync with no highlights, the empty-catalog screen is
                        // shown instead.
                        Intent intent = new Intent(MainActivity.this, EmptyCatalogActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }

                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Only this handler starts its scale animation on the tile, so for the catalog the
        // navigation above happens when it ends.
        mCatalogLayout.startAnimation(animationScale);

        // The section title fades in, and the other tiles shrink and end up invisible; these run
        // alongside the tile's scale animation.
        this.fadeInAnimation(mAppSectionTextView);
        this.zoomOutAnimation(mServicesLayout);
        this.zoomOutAnimation(mParkimeterLayout);
        this.zoomOutAnimation(mBankLayout);
        this.zoomOutAnimation(mProfileLayout);
        this.zoomOutAnimation(mDirectoryLayout);
        this.zoomOutAnimation(mFindMyVWLayout);
        this.zoomOutAnimation(mWebSitesLayout);
        this.zoomOutAnimation(mNotificationsLayout);
        this.zoomOutAnimation(mPrivacyStatementLayout);
    }

    /**
     * Services transition: sets the section title, locks the menu and prepares a scale animation
     * whose callbacks hide the mileage labels and route by the initial-sync flag.
     */
    private void handleServicesButtonClick() {

        this.disableUserInterface();


        mAppSectionTextView.setText(R.string.service);

        float scaleX = (float)mForegroundView.getWidth() / (float)mServicesLayout.getWidth();
        float scaleY = (float)mForegroundView.getHeight() / (float)mServicesLayout.getHeight();
        float scaleFactor = (scaleX + scaleY) * 1.1f;

        ScaleAnimation animationScale = new ScaleAnimation(1.0f, scaleFactor, 1.0f, scaleFactor, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setDuration(MainActivity.kAnimationsDuration);
        animationScale.setInterpolator(new AccelerateInterpolator());
        animationScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mServiceTextView.setVisibility(View.INVISIBLE);
                mMileageTextView.setVisibility(View.INVISIBLE);
                mThousandTextView.setVisibility(View.INVISIBLE);
                mMileageUnitTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Colors the foreground in the services button's color before opening the services
                // or services-syncing screen.
                mForegroundView.setBackgroundColor(mServicesButton.getForegroundColor());

                boolean initialSyncPerformed = SharedPreferencesHelper.getInstance(MainActivity.this)
                                                                      .getServicesInitialSyncPerformed();

                // Verificar si ya se realizó la sincronización inicial
                // de los servicios
                if (!initialSyncPerformed) {
                    // Sincronizar los servicios
                    Intent intent = new Intent(MainActivity.this, ServicesSyncingActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                } else {
                    Intent intent = new Intent(MainActivity.this, ServicesActivity.class);

                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        // The method itself then opens the screen right away, reading the same initial-sync flag:
        // ServicesActivity when the sync is done, ServicesSyncingActivity otherwise.
        boolean initialSyncPerformed = SharedPreferencesHelper.getInstance(MainActivity.this)
                                                              .getServicesInitialSyncPerformed();
        Intent intent = new Intent(MainActivity.this, initialSyncPerformed ? ServicesActivity.class : ServicesSyncingActivity.class);
        startActivity(intent);
    }

    /**
     * Parkimeter transition: same pattern as the other tiles, with a listener that hides the
     * parkimeter label and icon and opens the parkimeter screen with a fade.
     */
    private void handleParkimeterButtonClick() {

        this.disableUserInterface();


        mAppSectionTextView.setText(R.string.parkimeter);

        float scaleX = (float)mForegroundView.getWidth() / (float)mParkimeterLayout.getWidth();
        float scaleY = (float)mForegroundView.getHeight() / (float)mParkimeterLayout.getHeight();
        float scaleFactor = (scaleX + scaleY) * 1.1f;

        ScaleAnimation animationScale = new ScaleAnimation(1.0f, scaleFactor, 1.0f, scaleFactor, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setDuration(MainActivity.kAnimationsDuration);
        animationScale.setInterpolator(new AccelerateInterpolator());
        animationScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mParkimeterTextVew.setVisibility(View.INVISIBLE);
                mParkimeterImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Uses the parkimeter button's color for the full-screen foreground.
                mForegroundView.setBackgroundColor(mParkimeterButton.getForegroundColor());

                Intent intent = new Intent(MainActivity.this, ParkimeterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Opens the parkimeter screen directly at the end of the handler with the default
        // transition.
        Intent intent = new Intent(MainActivity.this, ParkimeterActivity.class);
        startActivity(intent);
    }

    /**
     * Financial services transition: the section title comes from a string resource and the
     * destination is the financial services screen.
     */
    private void handleBankButtonClick() {

        this.disableUserInterface();


        mAppSectionTextView.setText(R.string.volkswagen_financial_services);

        float scaleX = (float)mForegroundView.getWidth() / (float)mBankLayout.getWidth();
        float scaleY = (float)mForegroundView.getHeight() / (float)mBankLayout.getHeight();
        float scaleFactor = (scaleX + scaleY) * 1.1f;

        ScaleAnimation animationScale = new ScaleAnimation(1.0f, scaleFactor, 1.0f, scaleFactor, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setDuration(MainActivity.kAnimationsDuration);
        animationScale.setInterpolator(new AccelerateInterpolator());
        animationScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mBankTextView.setVisibility(View.INVISIBLE);
                mBankImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mForegroundView.setBackgroundColor(mBankButton.getForegroundColor());

                Intent intent = new Intent(MainActivity.this, FinancialServicesActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Direct launch of the financial services screen at the end of the handler.
        Intent intent = new Intent(MainActivity.this, FinancialServicesActivity.class);
        startActivity(intent);
    }

    /**
     * Profile transition: hides the profile label and icon during the zoom and targets the profile
     * screen.
     */
    private void handleProfileButtonClick() {

        this.disableUserInterface();


        mAppSectionTextView.setText(R.string.profile);

        float scaleX = (float)mForegroundView.getWidth() / (float)mProfileLayout.getWidth();
        float scaleY = (float)mForegroundView.getHeight() / (float)mProfileLayout.getHeight();
        float scaleFactor = (scaleX + scaleY) * 1.1f;

        ScaleAnimation animationScale = new ScaleAnimation(1.0f, scaleFactor, 1.0f, scaleFactor, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setDuration(MainActivity.kAnimationsDuration);
        animationScale.setInterpolator(new AccelerateInterpolator());
        animationScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mProfileTextView.setVisibility(View.INVISIBLE);
                mProfileImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mForegroundView.setBackgroundColor(mProfileButton.getForegroundColor());

                Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Direct launch of the profile screen at the end of the handler.
        Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Directory transition: hides the directory label and icon during the zoom and targets the
     * directory screen.
     */
    private void handleDirectoryButtonClick() {

        this.disableUserInterface();


        mAppSectionTextView.setText(R.string.directory);

        float scaleX = (float)mForegroundView.getWidth() / (float)mDirectoryLayout.getWidth();
        float scaleY = (float)mForegroundView.getHeight() / (float)mDirectoryLayout.getHeight();
        float scaleFactor = (scaleX + scaleY) * 1.1f;

        ScaleAnimation animationScale = new ScaleAnimation(1.0f, scaleFactor, 1.0f, scaleFactor, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setDuration(MainActivity.kAnimationsDuration);
        animationScale.setInterpolator(new AccelerateInterpolator());
        animationScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mDirectoryTextView.setVisibility(View.INVISIBLE);
                mDirectoryImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mForegroundView.setBackgroundColor(mDirectoryButton.getForegroundColor());

                Intent intent = new Intent(MainActivity.this, DirectoryActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Direct launch of the directory screen at the end of the handler.
        Intent intent = new Intent(MainActivity.this, DirectoryActivity.class);
        startActivity(intent);
    }

    /**
     * Find-my-vehicle transition: hides that tile's label and icon during the zoom and targets the
     * find-my-vehicle tool screen.
     */
    private void handleFindMyVWButtonClick() {

        this.disableUserInterface();


        mAppSectionTextView.setText(R.string.find_my_vw);

        float scaleX = (float)mForegroundView.getWidth() / (float)mFindMyVWLayout.getWidth();
        float scaleY = (float)mForegroundView.getHeight() / (float)mFindMyVWLayout.getHeight();
        float scaleFactor = (scaleX + scaleY) * 1.1f;

        ScaleAnimation animationScale = new ScaleAnimation(1.0f, scaleFactor, 1.0f, scaleFactor, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setDuration(MainActivity.kAnimationsDuration);
        animationScale.setInterpolator(new AccelerateInterpolator());
        animationScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mFindMyVWTextView.setVisibility(View.INVISIBLE);
                mFindMyVWImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mForegroundView.setBackgroundColor(mFindMyVWButton.getForegroundColor());

                Intent intent = new Intent(MainActivity.this, FindMyVolkswagenActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Intent intent = new Intent(MainActivity.this, FindMyVolkswagenActivity.class);
        startActivity(intent);
    }

    /**
     * Web sites transition: after locking the menu it sets the sites title and targets the sites
     * screen.
     */
    private void handleWebSitesButtonClick() {

        Calendar cal = new GregorianCalendar(2016, Calendar.JANUARY,10);
        Date date = cal.getTime();
        SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yyyy");
        String dateText = df2.format(date);

        // The menu is locked here, after the date formatting above.
        this.disableUserInterface();


        mAppSectionTextView.setText(R.string.sites);

        float scaleX = (float)mForegroundView.getWidth() / (float)mWebSitesLayout.getWidth();
        float scaleY = (float)mForegroundView.getHeight() / (float)mWebSitesLayout.getHeight();
        float scaleFactor = (scaleX + scaleY) * 1.1f;

        ScaleAnimation animationScale = new ScaleAnimation(1.0f, scaleFactor, 1.0f, scaleFactor, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setDuration(MainActivity.kAnimationsDuration);
        animationScale.setInterpolator(new AccelerateInterpolator());
        animationScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mWebSitesTextView.setVisibility(View.INVISIBLE);
                mWebSitesImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mForegroundView.setBackgroundColor(mWebSitesButton.getForegroundColor());

                Intent intent = new Intent(MainActivity.this, SitesActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Intent intent = new Intent(MainActivity.this, SitesActivity.class);
        startActivity(intent);
    }

    /**
     * Notifications transition: the listener hides the notifications label, which also holds the
     * unread count, and the icon.
     */
    private void handleNotificationsButtonClick() {

        this.disableUserInterface();


        mAppSectionTextView.setText(R.string.notifications);

        float scaleX = (float)mForegroundView.getWidth() / (float)mNotificationsLayout.getWidth();
        float scaleY = (float)mForegroundView.getHeight() / (float)mNotificationsLayout.getHeight();
        float scaleFactor = (scaleX + scaleY) * 1.1f;

        ScaleAnimation animationScale = new ScaleAnimation(1.0f, scaleFactor, 1.0f, scaleFactor, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setDuration(MainActivity.kAnimationsDuration);
        animationScale.setInterpolator(new AccelerateInterpolator());
        animationScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hiding this label also hides the unread count, since
                // updateNotificationsBadgeCounter writes the count into it.
                mNotificationsTextView.setVisibility(View.INVISIBLE);
                mNotificationsImageView.setVisibility(View.INVISIBLE);


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mForegroundView.setBackgroundColor(mNotificationsButton.getForegroundColor());

                Intent intent = new Intent(MainActivity.this, NotificationsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Intent intent = new Intent(MainActivity.this, NotificationsActivity.class);
        startActivity(intent);
    }

    /**
     * Privacy transition: opens the privacy policy screen with a string resource id for the legal
     * URL and a false flag for not shown modally.
     */
    private void handlePrivacyStatementButtonClick() {

        this.disableUserInterface();


        mAppSectionTextView.setText(R.string.legal);

        float scaleX = (float)mForegroundView.getWidth() / (float)mPrivacyStatementLayout.getWidth();
        float scaleY = (float)mForegroundView.getHeight() / (float)mPrivacyStatementLayout.getHeight();
        float scaleFactor = (scaleX + scaleY) * 1.1f;

        ScaleAnimation animationScale = new ScaleAnimation(1.0f, scaleFactor, 1.0f, scaleFactor, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setDuration(MainActivity.kAnimationsDuration);
        animationScale.setInterpolator(new AccelerateInterpolator());
        animationScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mPrivacyStatementTextView.setVisibility(View.INVISIBLE);
                mPrivacyStatementImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mForegroundView.setBackgroundColor(mPrivacyStatementButton.getForegroundColor());

                Intent intent = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
                // The URL is passed as a resource id, not as text, so the receiving screen
                // resolves the string itself.
                intent.putExtra("com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.legals_url_resource_id_extra", R.string.menu_legals_url);
                intent.putExtra("com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.activity_was_shown_modally_extra", false);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Direct launch carrying the same two extras as the animation callback.
        Intent intent = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
        intent.putExtra("com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.legals_url_resource_id_extra", R.string.menu_legals_url);
        intent.putExtra("com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.activity_was_shown_modally_extra", false);
        startActivity(intent);
    }

    /**
     * Tips transition: uses a literal section title instead of a string resource, and targets the
     * tips screen.
     */
    private void handleTipsButtonClick() {

        this.disableUserInterface();


        // Literal text, not translated through resources like the other section titles.
        mAppSectionTextView.setText("tips");

        float scaleX = (float)mForegroundView.getWidth() / (float)mComplaintsSuggestionsLayout.getWidth();
        float scaleY = (float)mForegroundView.getHeight() / (float)mComplaintsSuggestionsLayout.getHeight();
        float scaleFactor = (scaleX + scaleY) * 1.1f;

        ScaleAnimation animationScale = new ScaleAnimation(1.0f, scaleFactor, 1.0f, scaleFactor, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setDuration(MainActivity.kAnimationsDuration);
        animationScale.setInterpolator(new AccelerateInterpolator());
        animationScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mComplaintsSuggestionsTextView.setVisibility(View.INVISIBLE);
                mComplaintsSuggestionsImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mForegroundView.setBackgroundColor(mComplaintsSuggestionsButton.getForegroundColor());

                Intent intent = new Intent(MainActivity.this, TipsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Direct launch of the tips screen with the two privacy-policy extra keys attached.
        Intent intent = new Intent(MainActivity.this, TipsActivity.class);
        intent.putExtra("com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.legals_url_resource_id_extra", R.string.menu_legals_url);
        intent.putExtra("com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.activity_was_shown_modally_extra", false);
        startActivity(intent);
    }

    /**
     * Trace-your-route transition: sets the same literal title as the tips tile and targets the
     * route tracing screen.
     */
    private void handleTraceYourRouteButtonClick() {

        this.disableUserInterface();


        mAppSectionTextView.setText("tips");

        float scaleX = (float)mForegroundView.getWidth() / (float)mTraceYourRouteLayout.getWidth();
        float scaleY = (float)mForegroundView.getHeight() / (float)mTraceYourRouteLayout.getHeight();
        float scaleFactor = (scaleX + scaleY) * 1.1f;

        ScaleAnimation animationScale = new ScaleAnimation(1.0f, scaleFactor, 1.0f, scaleFactor, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setDuration(MainActivity.kAnimationsDuration);
        animationScale.setInterpolator(new AccelerateInterpolator());
        animationScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mTraceYourRouteTextView.setVisibility(View.INVISIBLE);
                mTraceYourRouteImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mForegroundView.setBackgroundColor(mTraceYourRouteButton.getForegroundColor());
                // Move to Trace your route in map
                Intent intent = new Intent(MainActivity.this, TraceYourRuteActivity.class);
                // A package name is also set on the intent along with the explicit activity class.
                intent.setPackage("com.google.android.apps.maps");
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Direct launch with the same package name set.
        Intent intent = new Intent(MainActivity.this, TraceYourRuteActivity.class);
        intent.setPackage("com.google.android.apps.maps");
        startActivity(intent);
    }

    /**
     * Autos transition: locks the menu without setting a section title and targets the autos
     * screen.
     */
    private void handleAutosButtonClick() {
        this.disableUserInterface();

        float scaleX = (float)mForegroundView.getWidth() / (float)mTraceYourRouteLayout.getWidth();
        float scaleY = (float)mForegroundView.getHeight() / (float)mTraceYourRouteLayout.getHeight();
        float scaleFactor = (scaleX + scaleY) * 1.1f;

        ScaleAnimation animationScale = new ScaleAnimation(1.0f, scaleFactor, 1.0f, scaleFactor, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setDuration(MainActivity.kAnimationsDuration);
        animationScale.setInterpolator(new AccelerateInterpolator());
        animationScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mAutosTextView.setVisibility(View.INVISIBLE);
                mTraceYourRouteImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mForegroundView.setBackgroundColor(mTraceYourRouteButton.getForegroundColor());
                Intent intent = new Intent(MainActivity.this, AutosActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Direct launch of the autos screen with the two privacy-policy extra keys attached.
        Intent intent = new Intent(MainActivity.this, AutosActivity.class);
        intent.putExtra("com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.legals_url_resource_id_extra", R.string.menu_legals_url);
        intent.putExtra("com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.activity_was_shown_modally_extra", false);
        startActivity(intent);
    }

    /**
     * Indicadores transition: locks the menu without setting a section title and targets the
     * indicadores screen.
     */
    private void handleIndicadoresButtonClick() {

        this.disableUserInterface();

        float scaleX = (float)mForegroundView.getWidth() / (float)mTraceYourRouteLayout.getWidth();
        float scaleY = (float)mForegroundView.getHeight() / (float)mTraceYourRouteLayout.getHeight();
        float scaleFactor = (scaleX + scaleY) * 1.1f;

        ScaleAnimation animationScale = new ScaleAnimation(1.0f, scaleFactor, 1.0f, scaleFactor, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationScale.setDuration(MainActivity.kAnimationsDuration);
        animationScale.setInterpolator(new AccelerateInterpolator());
        animationScale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mAutosTextView.setVisibility(View.INVISIBLE);
                mTraceYourRouteImageView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mForegroundView.setBackgroundColor(mTraceYourRouteButton.getForegroundColor());
                Intent intent = new Intent(MainActivity.this, IndicadoresActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Direct launch of the indicadores screen with the two privacy-policy extra keys attached.
        Intent intent = new Intent(MainActivity.this, IndicadoresActivity.class);
        intent.putExtra("com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.legals_url_resource_id_extra", R.string.menu_legals_url);
        intent.putExtra("com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.activity_was_shown_modally_extra", false);
        startActivity(intent);
    }

    /**
     * Plays the zoom_out resource animation on the given view and then makes it invisible, since a
     * view animation only changes how the view is drawn and would otherwise leave it showing at
     * full size.
     */
    private void zoomOutAnimation(final View studio_list) {
        // The resource is loaded from the application context and its duration is overridden
        // below, so the XML duration has no effect here.
        Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);

        /* Setting the duration of the animation. */
        zoomOut.setDuration(200);

        /* Adding AnimationListener to the created animation.
         * onAnimationEnd sets the invisibility of the view after it completes the animation.     */
        zoomOut.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                // Hiding at the end keeps the tile gone until restoreMenu makes it visible again
                // in onStart.
                studio_list.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) { }
        });
        /* Finally, start the animation. */
        studio_list.startAnimation(zoomOut);
    }

    /**
     * Fades a view from fully transparent to opaque over kAnimationsDuration with an accelerating
     * interpolator.
     */
    private void fadeInAnimation(final View view) {
        // Create a fade in animation, that means the view will appear smoothly
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(MainActivity.kAnimationsDuration);

        // Made visible before the animation starts because restoreMenu leaves the section title
        // invisible, and an invisible view would not show the fade.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fadeIn);
    }

}
