/*
 * Collects the data for a new account and its vehicle and submits it through the Session. When
 * both a session user and a credentials extra exist, it collects only the vehicle data.
 * RegisterFragment keeps each value in two places: mRegisterFields, a keyed map that is checked
 * for nulls and sent to the server, and two lists of key/value entries that RegisterAdapter draws
 * as rows. Tapping a row opens an editor screen, using the row position as the request code, and
 * onActivityResult writes the returned value into both stores before refreshing the list. Creating
 * the account chains three steps (sign-up, vehicle services, vehicle component services) and ends
 * in MainActivity; errors show a banner and may move on to SignInActivity.
 */
package com.meldarel.volkswagen.controllers.register;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.meldarel.volkswagen.Application;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog2;
import com.meldarel.volkswagen.controllers.dialogs.SyncingDialogAuto;
import com.meldarel.volkswagen.controllers.home.HomeActivity;
import com.meldarel.volkswagen.controllers.main.MainActivity;
import com.meldarel.volkswagen.controllers.privacy_policy.PrivacyPolicyActivity;
import com.meldarel.volkswagen.controllers.profile.my_volkswagen.ChangeVehicleMileageActivity;
import com.meldarel.volkswagen.controllers.sign_in.SignInActivity;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.helpers.StringHelper;
import com.meldarel.volkswagen.model.dao.City;
import com.meldarel.volkswagen.model.dao.Concessionaire;
import com.meldarel.volkswagen.model.dao.Model;
import com.meldarel.volkswagen.model.dao.State;
import com.meldarel.volkswagen.model.dao.User;
import com.meldarel.volkswagen.model.dao.Vehicle;
import com.meldarel.volkswagen.model.dao.Version;
import com.meldarel.volkswagen.model.dao.YearModel;
import com.meldarel.volkswagen.model.session.Session;
import com.meldarel.volkswagen.views.SectionedAdapter;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts RegisterFragment through createFragment. It also owns the syncing dialog, the alert dialog
 * and the Application reference, which the fragment reaches through its mRegisterActivity field.
 * Both the back press and the action bar dismiss button end in finishActivity, which returns to
 * HomeActivity.
 */
public class RegisterActivity extends SingleFragmentActivity {

    /**
     * Intent extra key for a serializable HashMap of credentials, which onCreate casts to
     * HashMap<String, Object>. A non-null map together with a session user switches the fragment
     * to vehicle-only mode, and signUp later merges that map into the submitted fields.
     */
    public static final String EXTRA_CREDENTIALS = "com.meldarel.volkswagen.controllers.register.register_activity.credentials";

    /**
     * Built once in the constructor, so it already exists when the fragment's onCreate shows it;
     * update() and the fragment's timer task hide it.
     */
    private SyncingDialogAuto syncingDialog;
    /**
     * Read only in update(), which dismisses it when it is non-null.
     */
    private AlertDialog2 alertDialog;
    /**
     * Set in the fragment's onCreate from the application context and used there to start the
     * vehicle-only sync, with the fragment as observer.
     */
    private Application myapp;

    public RegisterActivity() {
        super();
        syncingDialog = SyncingDialogAuto.newInstance();
    }

    /**
     * This is a static nested class; calls such as getIntent,
     * getSystemService, getActionBar, overridePendingTransition and finish go to the enclosing
     * RegisterActivity through getActivity().
     */
    @SuppressLint("ValidFragment")
    public static class RegisterFragment extends Fragment implements Observer, SingleFragmentActivity.OnActivityIndicatorListener, ViewTreeObserver.OnGlobalLayoutListener {

        private ListView mRegisterListView;
        private SectionedAdapter mRegisterSectionedAdapter;
        private Button mCreateAccountButton;
        private ImageButton mReadAndAcceptedTermsAndConditionsButton;
        private LinearLayout mReadAndAcceptedTermsAndConditionsLayout;
        /**
         * Credentials taken from EXTRA_CREDENTIALS, which may be null. If a vehicle step fails
         * while this is still null, handleVehicleSyncingError builds it from the email and
         * password typed here before passing it to SignInActivity.
         */
        private HashMap<String, Object> mCredentials;
        /**
         * The first flag picks between full and vehicle-only mode and drives the section count in
         * getHeaderView. The second flag starts false and only the checkbox icon toggles it;
         * startSignUpProcess refuses to continue while it is false.
         */
        private boolean mIsPreviouslyRegisteredUser, mHasReadAndAcceptedPrivacyStatement;
        /**
         * Values sent to Session.signUpWithCredentials, keyed by field name, with ids rather than
         * display names. A key mapped to null marks a missing value, and isRegisterComplete passes
         * only when no value is null, so removing a key (as initRegisterFields does for known
         * users) makes that field optional.
         */
        private HashMap<String, Object> mRegisterFields;
        /**
         * Display entries shown by RegisterAdapter, in a fixed order that the code reads and
         * writes by index (0 to 7 for account, 0 to 5 for vehicle). Reordering an add call in
         * onCreate means changing those indices and the matching default label list in
         * initAccountRegisterAdapter or initVehicleRegisterAdapter the same way.
         */
        private ArrayList<AbstractMap.SimpleEntry<String, Object>> mAccountRegisterFields, mVehicleRegisterFields;
        /**
         * Heights in pixels captured by onGlobalLayout; while the list height is null, onStart
         * registers the layout listener.
         */
        private Integer mListViewHeight, mViewHeight;
        /**
         * Holds the last birth date shown to or returned from BirthdateActivity; the map itself
         * keeps the milliseconds.
         */
        private Date birthDate;
        /**
         * mState also goes to the city picker as its state id, so it must hold the chosen state
         * before a city row is tapped; -1 stands for none chosen yet.
         */
        private Long mState, mCity;
        /**
         * Last mileage sent to or returned from ChangeVehicleMileageActivity, with 0 when none is
         * stored.
         */
        private Integer mMileage;
        /**
         * Runs the repeating task that hides the syncing dialog; onDestroy cancels it.
         */
        private Timer clock;
        // Set in onCreate for update(), the timer and Session callbacks, which may run after detach.
        private RegisterActivity mRegisterActivity;

        public RegisterFragment() {
            super();
        }

        /**
         * Builds both field stores with every value missing and reads the credentials extra. It
         * then calls initRegisterFields, which needs mCredentials and pre-fills vehicle entries,
         * and then initActionBar. Finally it starts the vehicle-only sync, showing the
         * non-cancelable syncing dialog only when a network exists, and a Timer that keeps hiding
         * that dialog.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mRegisterActivity = (RegisterActivity) getActivity();

            // All 14 keys start as null, so a fresh form fails isRegisterComplete until every one
            // of them has a value.
            mRegisterFields = new HashMap<String, Object>();
            mRegisterFields.put("user_mail", null);
            mRegisterFields.put("pass", null);
            mRegisterFields.put("name", null);
            mRegisterFields.put("last", null);
            mRegisterFields.put("second_surname", null);
            mRegisterFields.put("birthdate", null);
            mRegisterFields.put("state", null);
            mRegisterFields.put("city", null);
            mRegisterFields.put("vehicleModel", null);
            mRegisterFields.put("vehicleVersion", null);
            mRegisterFields.put("vehicleYearModel", null);
            mRegisterFields.put("vehicleMileageModel", null);
            mRegisterFields.put("chasis", null);
            mRegisterFields.put("concessionaire", null);

            // Order here fixes the row order and the indices used in onActivityResult: 0 email, 1
            // password, 2 name, 3 surname, 4 second surname, 5 birth date, 6 state, 7 city.
            mAccountRegisterFields = new ArrayList<AbstractMap.SimpleEntry<String, Object>>();
            mAccountRegisterFields.add(new AbstractMap.SimpleEntry<String, Object>("user_mail", null));
            mAccountRegisterFields.add(new AbstractMap.SimpleEntry<String, Object>("pass", null));
            mAccountRegisterFields.add(new AbstractMap.SimpleEntry<String, Object>("name", null));
            mAccountRegisterFields.add(new AbstractMap.SimpleEntry<String, Object>("last", null));
            mAccountRegisterFields.add(new AbstractMap.SimpleEntry<String, Object>("second_surname", null));
            mAccountRegisterFields.add(new AbstractMap.SimpleEntry<String, Object>("birthdate", null));
            mAccountRegisterFields.add(new AbstractMap.SimpleEntry<String, Object>("state", null));
            mAccountRegisterFields.add(new AbstractMap.SimpleEntry<String, Object>("city", null));

            // Vehicle row order: 0 model, 1 version, 2 year, 3 mileage, 4 chassis, 5 dealer;
            // initRegisterFields and onActivityResult write to these indices.
            mVehicleRegisterFields = new ArrayList<AbstractMap.SimpleEntry<String, Object>>();
            mVehicleRegisterFields.add(new AbstractMap.SimpleEntry<String, Object>("vehicleModel", null));
            mVehicleRegisterFields.add(new AbstractMap.SimpleEntry<String, Object>("vehicleVersion", null));
            mVehicleRegisterFields.add(new AbstractMap.SimpleEntry<String, Object>("vehicleYearModel", null));
            mVehicleRegisterFields.add(new AbstractMap.SimpleEntry<String, Object>("vehicleMileageModel", null));
            mVehicleRegisterFields.add(new AbstractMap.SimpleEntry<String, Object>("chasis", null));
            mVehicleRegisterFields.add(new AbstractMap.SimpleEntry<String, Object>("concessionaire", null));

            // Read before initRegisterFields, because a null map forces full registration mode.
            Intent registerActivityIntent = getActivity().getIntent();
            mCredentials = (HashMap<String, Object>) registerActivityIntent.getSerializableExtra(RegisterActivity.EXTRA_CREDENTIALS);

            initRegisterFields();
            initActionBar();


            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

            // Any non-null NetworkInfo counts as connected. With no active network the dialog is
            // not shown, but the sync below is still started.
            final NetworkInfo connection = cm.getActiveNetworkInfo();
            boolean connected = connection != null;
            mRegisterActivity.myapp = (Application) getActivity().getApplicationContext();


            if(connected){
                mRegisterActivity.syncingDialog.setCancelable(false);
                mRegisterActivity.syncingDialog.show(getActivity().getSupportFragmentManager());
            }

            // Passes this fragment as the Observer, so update() is the callback that hides the
            // dialogs.
            mRegisterActivity.myapp.doSyncRightNowOnlyVehicles(this);

            // The task fires first 10 000 ms after onCreate and then every 10 000 ms, on the
            // Timer's own thread. Each run hides the syncing dialog, until onDestroy cancels
            // clock.
            clock = new Timer();
            TimerTask doAsyncTask = new TimerTask() {
                @Override
                public void run() {
                    mRegisterActivity.syncingDialog.hide();
                }
            };

            clock.scheduleAtFixedRate(doAsyncTask, 10000, 10000);

        }

        /**
         * The inflated root is cast to RelativeLayout for the error banner, so fragment_register
         * must keep a RelativeLayout root. Scrolling the list hides any shown banner. The adapter
         * built here is replaced once onGlobalLayout knows the heights.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_register, parent, false);

            mRegisterListView = (ListView) v.findViewById(R.id.register_list_view);
            mRegisterListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) { }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    ((RegisterActivity) getActivity()).hideErrorBanner();
                }

            });

            ((RegisterActivity) getActivity()).initErrorBanner((RelativeLayout) v);
            // First build, before the list has been measured, so getHeaderView sees null heights
            // at this point.
            initRegisterSectionedAdapter();

            AnalyticsHelper.getInstance(getActivity()).trackScreen("registro");

            return v;
        }

        /**
         * Adds the layout listener only while no list height is recorded. onGlobalLayout removes
         * it after the first non-zero height, so coming back to this screen does not rebuild the
         * adapter a third time.
         */
        @Override
        public void onStart() {
            super.onStart();

            if (mListViewHeight == null) {
                getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
        }

        /**
         * Drops the views made in getHeaderView and stops the timer, so no hide call is scheduled
         * after destruction.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();

            mCreateAccountButton = null;
            mReadAndAcceptedTermsAndConditionsButton = null;
            mReadAndAcceptedTermsAndConditionsLayout = null;
            clock.cancel();
        }

        /**
         * requestCode is the list position that onItemClick passed to startActivityForResult, so
         * getItem(requestCode) returns the tapped entry. The branch for its key copies the
         * returned extra into mRegisterFields (id or raw value) and into the entry (display text).
         * Keys are compared with ==, which matches because every key is the same interned string
         * literal. Results other than RESULT_OK change nothing, which leaves a password cleared by
         * onItemClick null.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                AbstractMap.SimpleEntry<String, Object> simpleEntry = (AbstractMap.SimpleEntry<String, Object>) mRegisterSectionedAdapter.getItem(requestCode);
                if (simpleEntry.getKey() == "user_mail") {
                    String email = data.getStringExtra("com.meldarel.volkswagen.controllers.register.email_activity.email");
                    mRegisterFields.put("user_mail", email);
                    mAccountRegisterFields.get(0).setValue(email);
                } else if (simpleEntry.getKey() == "pass") {
                    String password = data.getStringExtra("com.meldarel.volkswagen.controllers.register.password_activity.password");
                    mRegisterFields.put("pass", password);
                    mAccountRegisterFields.get(1).setValue(password);
                } else if (simpleEntry.getKey() == "name") {
                    String name = data.getStringExtra("com.meldarel.volkswagen.controllers.register.name_activity.name");
                    mRegisterFields.put("name", name);
                    mAccountRegisterFields.get(2).setValue(name);
                } else if (simpleEntry.getKey() == "last") {
                    String last_mame = data.getStringExtra("com.meldarel.volkswagen.controllers.register.last_activity.last");
                    mRegisterFields.put("last", last_mame);
                    mAccountRegisterFields.get(3).setValue(last_mame);
                } else if (simpleEntry.getKey() == "second_surname") {
                    String second_surname = data.getStringExtra("com.meldarel.volkswagen.controllers.register.second_last_name_activity.second_last_name");
                    mRegisterFields.put("second_surname", second_surname);
                    mAccountRegisterFields.get(4).setValue(second_surname);
                } else if (simpleEntry.getKey() == "birthdate") {
                    // A missing extra yields 0, which is the epoch. The map stores milliseconds
                    // while the row shows dd/MM/yyyy in the default time zone; for example, 0 ms
                    // is shown as 01/01/1970 when that zone is UTC.
                    Long birthdate = data.getLongExtra("com.meldarel.volkswagen.controllers.register.birthdate_activity.birthdate", 0);
                    birthDate = new Date(birthdate);
                    String birthdateString = new SimpleDateFormat("dd/MM/yyyy").format(birthDate);
                    mRegisterFields.put("birthdate", birthDate.getTime());
                    mAccountRegisterFields.get(5).setValue(birthdateString);
                } else if (simpleEntry.getKey() == "state") {
                    // The state id goes into mState and the map, the state name goes into the row
                    // and into shared preferences, and the city is then cleared in both stores
                    // because the city picker lists cities of mState.
                    mState = data.getLongExtra("com.meldarel.volkswagen.controllers.register.states_activity.state_id", 0);
                    mRegisterFields.put("state", mState);
                    String mStateName = State.fetchWithId(getActivity(), mState).getName();
                    mAccountRegisterFields.get(6).setValue(mStateName);
                    SharedPreferencesHelper.getInstance(getActivity()).setStateName(mStateName);

                    mRegisterFields.put("city", null);
                    mAccountRegisterFields.get(7).setValue(null);
                } else if (simpleEntry.getKey() == "city") {
                    mCity = data.getLongExtra("com.meldarel.volkswagen.controllers.register.cities_activity.city_id", 0);
                    mRegisterFields.put("city", mCity);
                    String cityName = City.fetchWithId(getActivity(), mCity).getName();
                    mAccountRegisterFields.get(7).setValue(cityName);
                    SharedPreferencesHelper.getInstance(getActivity()).setCityName(cityName);
                } else if (simpleEntry.getKey() == "vehicleModel") {
                    // A new model clears version and year in both stores, since those pickers
                    // depend on it; mileage, chassis and dealer keep their values. The selection
                    // is tracked under the screen path registro/modelo.
                    String vehicleModelId = data.getStringExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.model_id");
                    mRegisterFields.put("vehicleModel", vehicleModelId);

                    mRegisterFields.put("vehicleVersion", null);
                    mRegisterFields.put("vehicleYearModel", null);

                    mVehicleRegisterFields.get(0).setValue(Model.fetchWithUniqueIdentifier(getActivity(), vehicleModelId).getName());
                    mVehicleRegisterFields.get(1).setValue(null);
                    mVehicleRegisterFields.get(2).setValue(null);

                    String label = StringHelper.getTagFormattedString(Model.fetchWithUniqueIdentifier(getActivity(), vehicleModelId).getName());
                    String refScreen = String.format("%s/modelo", "registro");
                    AnalyticsHelper.getInstance(getActivity()).trackSelection(label, refScreen);

                } else if (simpleEntry.getKey() == "vehicleVersion") {
                    // A new version clears only the year. The tracking path embeds the model tag:
                    // a model name that StringHelper formats as T gives registro/modelo/T/version,
                    // with the version tag as label.
                    String vehicleVersionId = data.getStringExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.version_id");
                    mRegisterFields.put("vehicleVersion", vehicleVersionId);


                    mRegisterFields.put("vehicleYearModel", null);

                    String vehicleModelId = (String) mRegisterFields.get("vehicleModel");

                    mVehicleRegisterFields.get(1).setValue(Version.fetchWithUniqueIdentifier(getActivity(),vehicleVersionId).getName());
                    mVehicleRegisterFields.get(2).setValue(null);

                    Model model = Model.fetchWithUniqueIdentifier(getActivity(), vehicleModelId);
                    Version version = Version.fetchWithUniqueIdentifier(getActivity(), vehicleVersionId);

                    String label1 = StringHelper.getTagFormattedString(model.getName());
                    String label2 = StringHelper.getTagFormattedString(version.getName());

                    String refScreen = String.format("%s/modelo/%s/version", "registro", label1);
                    AnalyticsHelper.getInstance(getActivity()).trackSelection(label2, refScreen);

                } else if (simpleEntry.getKey() == "vehicleYearModel") {
                    // The year row receives getYear() as an object, and RegisterAdapter shows it
                    // through toString. The tracking path nests model and version tags, so tags T
                    // and V give registro/modelo/T/version/V/anio.
                    Long vehicleYearModelId = data.getLongExtra("com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.year_model_id", 0);
                    mRegisterFields.put("vehicleYearModel", vehicleYearModelId);

                    String vehicleModelId = (String) mRegisterFields.get("vehicleModel");
                    String vehicleVersionId = (String) mRegisterFields.get("vehicleVersion");

                    mVehicleRegisterFields.get(2).setValue(YearModel.fetchWithId(getActivity(), vehicleYearModelId).getYear());

                    Model model = Model.fetchWithUniqueIdentifier(getActivity(), vehicleModelId);
                    Version version = Version.fetchWithUniqueIdentifier(getActivity(), vehicleVersionId);
                    YearModel yearModel = YearModel.fetchWithId(getActivity(), vehicleYearModelId);

                    String label1 = StringHelper.getTagFormattedString(model.getName());
                    String label2 = StringHelper.getTagFormattedString(version.getName());
                    String label3 = yearModel.getYear().toString();

                    String refScreen = String.format("%s/modelo/%s/version/%s/anio", "registro", label1,label2);
                    AnalyticsHelper.getInstance(getActivity()).trackSelection(label3, refScreen);

                } else if (simpleEntry.getKey() == "vehicleMileageModel") {
                    // Stored as an Integer, because onItemClick casts the map value back to
                    // Integer when reopening the mileage screen.
                    mMileage = data.getIntExtra("com.meldarel.volkswagen.controllers.services.mileage_activity.extra_mileage", 0);
                    mRegisterFields.put("vehicleMileageModel", mMileage);
                    mVehicleRegisterFields.get(3).setValue(mMileage);
                } else if (simpleEntry.getKey() == "chasis") {
                    // ChasisActivity is read and written under the same extra key as the name
                    // screen, matching the key that onItemClick sends.
                    String chasis = data.getStringExtra("com.meldarel.volkswagen.controllers.register.name_activity.name");
                    mRegisterFields.put("chasis", chasis);
                    mVehicleRegisterFields.get(4).setValue(chasis);
                } else if (simpleEntry.getKey() == "concessionaire") {
                    // The map keeps the dealer's unique identifier, and the row shows the name
                    // fetched for it.
                    String concessionaire = data.getStringExtra("com.meldarel.volkswagen.controllers.register.concessionaire_activity.concessionaire_id");
                    mRegisterFields.put("concessionaire", concessionaire);
                    mVehicleRegisterFields.get(5).setValue(Concessionaire.fetchWithUniqueIdentifier(getActivity(), concessionaire).getName());
                }

                // Entries were changed in place, so the shared lists only need a redraw.
                mRegisterSectionedAdapter.notifyDataSetChanged();

            }
        }

        /**
         * Waits until the list has a non-zero height; while it is 0 the listener stays and runs
         * again on the next layout pass. Once the height is known, it stops listening, records the
         * root height, switches the list to MATCH_PARENT and rebuilds the adapter so the headers
         * are created with both heights known.
         */
        @Override
        public void onGlobalLayout() {
            mListViewHeight = mRegisterListView.getHeight();

            if (mListViewHeight != null && mListViewHeight != 0) {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                mViewHeight = getView().getHeight();

                RelativeLayout.LayoutParams listViewLayoutParams = (RelativeLayout.LayoutParams) mRegisterListView.getLayoutParams();
                listViewLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                mRegisterListView.setLayoutParams(listViewLayoutParams);

                initRegisterSectionedAdapter();
            }
        }

        /**
         * Vehicle-only mode needs both a Session user and the credentials extra. In that mode the
         * eight account keys are removed from mRegisterFields, leaving six vehicle keys, so
         * completeness depends only on vehicle data. Email and password return later from
         * mCredentials in signUp.
         */
        private void initRegisterFields() {

            User user = Session.getInstance(getActivity()).getUser();
            mIsPreviouslyRegisteredUser = (user != null && mCredentials != null);

            if (mIsPreviouslyRegisteredUser) {
                mRegisterFields.remove("user_mail");
                mRegisterFields.remove("pass");
                mRegisterFields.remove("name");
                mRegisterFields.remove("last");
                mRegisterFields.remove("second_surname");
                mRegisterFields.remove("birthdate");
                mRegisterFields.remove("state");
                mRegisterFields.remove("city");

                // Model, version and year of the owned vehicle pre-fill both stores, each only
                // when present. Mileage, chassis and dealer stay missing, so the user must still
                // fill them.
                if (user.getOwnedVehicle() != null && user.getOwnedVehicle().getVehicle() != null) {
                    Vehicle vehicle = user.getOwnedVehicle().getVehicle();
                    Model model = vehicle.getModel();
                    Version version = vehicle.getVersion();
                    YearModel yearModel = vehicle.getYearModel();

                    if (model != null) {
                        mRegisterFields.put("vehicleModel", model.getUniqueIdentifier());
                        mVehicleRegisterFields.get(0).setValue(model.getName());
                    }

                    if (version != null) {
                        mRegisterFields.put("vehicleVersion", version.getUniqueIdentifier());
                        mVehicleRegisterFields.get(1).setValue(version.getName());
                    }

                    if (yearModel != null) {
                        mRegisterFields.put("vehicleYearModel", yearModel.getId());
                        mVehicleRegisterFields.get(2).setValue(yearModel.getYear());
                    }
                }
            }
        }

        /**
         * Builds the custom action bar only when the current custom view is absent or a different
         * layout, so the dismiss listener is not attached twice. It also registers this fragment
         * for the indicator start and stop callbacks that disable and enable the form.
         */
        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();

            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
                ((RegisterActivity) getActivity()).initActionBar(R.layout.action_bar_application,
                        R.id.action_bar_application,
                        R.color.blue_color_125dba,
                        R.color.blue_color_0d1e2e,
                        R.string.sign_up);

                ((RegisterActivity) getActivity()).setOnActivityIndicatorListener(this);

                View containerView = getActivity().getActionBar().getCustomView();
                ImageButton leftActionBarImageButton = (ImageButton) containerView.findViewById(R.id.left_action_bar_image_button);
                leftActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_dismiss_light));
                leftActionBarImageButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((RegisterActivity) getActivity()).finishActivity();
                    }
                });
            }
        }

        /**
         * Creates a new SectionedAdapter on each call. It adds the data sections (account only for
         * new users, then vehicle), then two sections without rows whose headers are the privacy
         * block and the button, and attaches the adapter with a row click handler. Because this
         * runs twice, the button and checkbox fields point at the views from the latest build.
         */
        private void initRegisterSectionedAdapter() {
            mRegisterSectionedAdapter = new SectionedAdapter() {

                @Override
                protected View getHeaderView(final int sectionIndex, String caption, View convertView, ViewGroup parent) {
                    Integer endPosition = null;

                    if (mListViewHeight != null && mViewHeight != null) {
                        endPosition = mViewHeight - mListViewHeight;
                    }

                    // Equals the number of data sections added below, which shares the same flag,
                    // so both must change together.
                    int numberOfAccountRegisterFields = (mIsPreviouslyRegisteredUser) ? 1 : 2;

                    if (sectionIndex < numberOfAccountRegisterFields) {
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_register_header, null);

                        Typeface dinProCyRegular = FontHelper.getVWHeadlineBook(getActivity());

                        TextView mSectionTextView = (TextView) convertView.findViewById(R.id.register_section_text_view);
                        mSectionTextView.setTypeface(dinProCyRegular);
                        mSectionTextView.setText(caption);
                    } else if (sectionIndex == numberOfAccountRegisterFields) {
                        LinearLayout container = new LinearLayout(getActivity());
                        convertView = container;
                        container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                        container.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        container.setOrientation(LinearLayout.VERTICAL);
                        container.setGravity(Gravity.CENTER);

                        // 1.- Divider View
                        View divider1View = new View(getActivity());
                        divider1View.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityHelper.dpToPx(getActivity(), 1)));
                        divider1View.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_color_d1d1d1));
                        container.addView(divider1View);

                        // 2.- Privacy Policy Layout
                        LinearLayout privacyPolicyLayout = new LinearLayout(getActivity());
                        privacyPolicyLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityHelper.dpToPx(getActivity(), 67)));
                        privacyPolicyLayout.setBackgroundColor(getResources().getColor(R.color.gray_color_f4f4f4));
                        privacyPolicyLayout.setOrientation(LinearLayout.HORIZONTAL);
                        privacyPolicyLayout.setGravity(Gravity.CENTER);
                        container.addView(privacyPolicyLayout);

                        // 3.- Divider View
                        View divider2View = new View(getActivity());
                        divider2View.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityHelper.dpToPx(getActivity(), 1)));
                        divider2View.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_color_d1d1d1));
                        container.addView(divider2View);

                        // 4.- Financing Question Layout
                        LinearLayout layoutFinancingQuestion = new LinearLayout(getActivity());
                        layoutFinancingQuestion.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityHelper.dpToPx(getActivity(), 87)));
                        layoutFinancingQuestion.setBackgroundColor(getResources().getColor(R.color.gray_color_f4f4f4));
                        layoutFinancingQuestion.setOrientation(LinearLayout.VERTICAL);
                        layoutFinancingQuestion.setGravity(Gravity.CENTER);
                        container.addView(layoutFinancingQuestion);

                        TextView financingQuestionTextView = new TextView(getActivity());
                        LinearLayout.LayoutParams textViewfinancingQuestionLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textViewfinancingQuestionLayoutParams.gravity = Gravity.CENTER;
                        financingQuestionTextView.setLayoutParams(textViewfinancingQuestionLayoutParams);
                        String newNumber = "¿Ya tienes financiamiento?";
                        financingQuestionTextView.setText(newNumber);
                        layoutFinancingQuestion.addView(financingQuestionTextView);


                        Switch simpleSwitch = new Switch(getActivity());
                        LinearLayout.LayoutParams switchLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        switchLayoutParams.gravity = Gravity.CENTER;
                        simpleSwitch.setLayoutParams(switchLayoutParams);
                        simpleSwitch.setTextOff("NO");
                        simpleSwitch.setTextOn("SI");
                        // Writes the answer to shared preferences on every toggle. It is not part
                        // of mRegisterFields, so it never blocks completeness, and the switch
                        // starts unchecked whenever this header is built again.
                        simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    // The toggle is enabled
                                    SharedPreferencesHelper.getInstance(getActivity().getApplicationContext()).setHaveFinancial(true);
                                } else {
                                    // The toggle is disabled
                                    SharedPreferencesHelper.getInstance(getActivity().getApplicationContext()).setHaveFinancial(false);
                                }
                            }
                        });

                        layoutFinancingQuestion.addView(simpleSwitch);



                        ViewGroup.LayoutParams readAndAcceptedTermsAndConditionsButtonLayoutParams = new ViewGroup.LayoutParams(DensityHelper.dpToPx(getActivity(), 48), DensityHelper.dpToPx(getActivity(), 48));
                        ImageButton readAndAcceptedTermsAndConditionsButton = new ImageButton(getActivity());
                        readAndAcceptedTermsAndConditionsButton.setLayoutParams(readAndAcceptedTermsAndConditionsButtonLayoutParams);
                        readAndAcceptedTermsAndConditionsButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        // The icon is taken from the flag rather than a default, so an accepted
                        // checkbox stays checked after the rebuild in onGlobalLayout.
                        readAndAcceptedTermsAndConditionsButton.setImageResource((mHasReadAndAcceptedPrivacyStatement) ? R.drawable.ic_checked : R.drawable.ic_unchecked);
                        readAndAcceptedTermsAndConditionsButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ((RegisterActivity) getActivity()).hideErrorBanner();

                                // Each tap flips the flag and swaps the icon, so acceptance can be
                                // withdrawn again.
                                mHasReadAndAcceptedPrivacyStatement = !mHasReadAndAcceptedPrivacyStatement;
                                readAndAcceptedTermsAndConditionsButton.setImageResource((mHasReadAndAcceptedPrivacyStatement) ? R.drawable.ic_checked : R.drawable.ic_unchecked);
                            }
                        });
                        privacyPolicyLayout.addView(readAndAcceptedTermsAndConditionsButton);
                        // Kept so disableUserInterface and enableUserInterface can reach it
                        // outside this method.
                        mReadAndAcceptedTermsAndConditionsButton = readAndAcceptedTermsAndConditionsButton;

                        ViewGroup.LayoutParams readAndAcceptedTermsAndConditionsLayoutLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, DensityHelper.dpToPx(getActivity(), 48));
                        LinearLayout readAndAcceptedTermsAndConditionsLayout = new LinearLayout(getActivity());
                        readAndAcceptedTermsAndConditionsLayout.setLayoutParams(readAndAcceptedTermsAndConditionsLayoutLayoutParams);
                        readAndAcceptedTermsAndConditionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                        readAndAcceptedTermsAndConditionsLayout.setGravity(Gravity.CENTER);
                        // Tapping the statement text only opens the policy screen; acceptance is
                        // set only by the icon button.
                        readAndAcceptedTermsAndConditionsLayout.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                startPrivacyPolicyStatementActivity();
                            }
                        });
                        privacyPolicyLayout.addView(readAndAcceptedTermsAndConditionsLayout);
                        mReadAndAcceptedTermsAndConditionsLayout = readAndAcceptedTermsAndConditionsLayout;

                        Typeface dinProCyRegular = FontHelper.getVWHeadlineBook(getActivity());

                        String privacyPolicyStatement = getResources().getString(R.string.privacy_policy_statement);
                        String privacyPolicy = getResources().getString(R.string.privacy_policy);

                        TextView privacyPolicyStatementTextView = new TextView(getActivity());
                        privacyPolicyStatementTextView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                        privacyPolicyStatementTextView.setTextColor(Color.BLACK);
                        privacyPolicyStatementTextView.setTextSize(13);
                        // Drops the policy title's length from the end of the full statement, so
                        // the title can be drawn separately in blue. For example, a 27-character
                        // statement and a 14-character title leave the first 13 characters. The
                        // statement must be at least as long as the title, or subSequence throws.
                        String pp = privacyPolicyStatement.subSequence(0, privacyPolicyStatement.length() - privacyPolicy.length()).toString();
                        privacyPolicyStatementTextView.setText(pp);
                        privacyPolicyStatementTextView.setTypeface(dinProCyRegular);
                        readAndAcceptedTermsAndConditionsLayout.addView(privacyPolicyStatementTextView);

                        TextView privacyPolicyTextView = new TextView(getActivity());
                        privacyPolicyTextView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                        privacyPolicyTextView.setTextColor(getResources().getColor(R.color.blue_color_16bbff));
                        privacyPolicyTextView.setTextSize(13);
                        privacyPolicyTextView.setText(privacyPolicy);
                        privacyPolicyTextView.setTypeface(dinProCyRegular);
                        readAndAcceptedTermsAndConditionsLayout.addView(privacyPolicyTextView);
                    } else if (sectionIndex == numberOfAccountRegisterFields + 1) {

                        // The create-account button is itself the header view; it is kept in
                        // mCreateAccountButton so the form can be disabled during sign-up.
                        Button button = new Button(getActivity());
                        convertView = button;
                        button.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityHelper.dpToPx(getActivity(), 65)));
                        button.setBackgroundColor(getResources().getColor(R.color.blue_color_16bbff));
                        button.setTextColor(Color.WHITE);
                        button.setTextSize(17);
                        button.setGravity(Gravity.CENTER);
                        button.setText(R.string.create_account);
                        button.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
                        button.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Validation and the request run first; the tap is tracked
                                // afterwards whether or not they pass.
                                startSignUpProcess();
                                AnalyticsHelper.getInstance(getActivity()).trackTap("crear_cuenta", "registro");

                            }
                        });
                        mCreateAccountButton = button;

                    }

                    return convertView;
                }

            };

            // The account section is added first, so its section index is 0 and the vehicle
            // section follows.
            if (!mIsPreviouslyRegisteredUser) {
                initAccountRegisterAdapter();
            }

            initVehicleRegisterAdapter();

            // Two sections with no rows, giving getHeaderView the two indexes after the data
            // sections for the privacy block and the button.
            mRegisterSectionedAdapter.addSection();
            mRegisterSectionedAdapter.addSection();

            mRegisterListView.setAdapter(mRegisterSectionedAdapter);
            // Builds an intent for the tapped key, carrying the current value so the editor can
            // show it. The intent is started with the row position as request code. The password
            // is cleared before its screen opens, so the form counts it as missing until a new one
            // is returned.
            mRegisterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((RegisterActivity) getActivity()).hideErrorBanner();

                    AbstractMap.SimpleEntry<String, Object> simpleEntry = (AbstractMap.SimpleEntry<String, Object>) mRegisterSectionedAdapter.getItem(position);
                    Intent intent = null;

                    if (simpleEntry.getKey() == "user_mail") {
                        intent = new Intent(getActivity(), EmailActivity.class);
                        String email = (String) mRegisterFields.get("user_mail");
                        intent.putExtra("com.meldarel.volkswagen.controllers.register.email_activity.email", email);
                    } else if (simpleEntry.getKey() == "pass") {
                        intent = new Intent(getActivity(), PasswordActivity.class);

                        mRegisterFields.put("pass", null);
                        mAccountRegisterFields.get(1).setValue(null);
                    } else if (simpleEntry.getKey() == "name") {
                        intent = new Intent(getActivity(), NameActivity.class);
                        String name = (String) mRegisterFields.get("name");
                        intent.putExtra("com.meldarel.volkswagen.controllers.register.name_activity.name", name);
                    } else if (simpleEntry.getKey() == "last") {
                        intent = new Intent(getActivity(), LastNameActivity.class);
                        String lastName = (String) mRegisterFields.get("last");
                        intent.putExtra("com.meldarel.volkswagen.controllers.register.last_activity.last", lastName);
                    } else if (simpleEntry.getKey() == "second_surname") {
                        intent = new Intent(getActivity(), SecondLastNameActivity.class);
                        String secondLastName = (String) mRegisterFields.get("second_surname");
                        intent.putExtra("com.meldarel.volkswagen.controllers.register.second_last_name_activity.second_last_name", secondLastName);
                    } else if (simpleEntry.getKey() == "birthdate") {
                        intent = new Intent(getActivity(), BirthdateActivity.class);
                        // A missing birth date becomes -1; new Date(-1L).getTime() is also -1, so
                        // the editor receives -1 in that case.
                        Long birthdate = (mRegisterFields.get("birthdate") != null) ? (Long) mRegisterFields.get("birthdate") : -1L;
                        birthDate = new Date(birthdate);
                        intent.putExtra("com.meldarel.volkswagen.controllers.register.birthdate_activity.birthdate", birthDate.getTime());
                    } else if (simpleEntry.getKey() == "state") {
                        intent = new Intent(getActivity(), StatesActivity.class);
                        // Refreshes mState from the map, which the city branch reads later.
                        mState = (mRegisterFields.get("state") != null) ? (Long) mRegisterFields.get("state") : -1L;
                        intent.putExtra("com.meldarel.volkswagen.controllers.register.states_activity.state_id", mState);
                    } else if (simpleEntry.getKey() == "city") {
                        intent = new Intent(getActivity(), CitiesActivity.class);
                        mCity = (mRegisterFields.get("city") != null) ? (Long) mRegisterFields.get("city") : -1L;
                        // The city picker receives the state from mState, and the current city or
                        // -1.
                        intent.putExtra("com.meldarel.volkswagen.controllers.register.cities_activity.state_id", mState);
                        intent.putExtra("com.meldarel.volkswagen.controllers.register.cities_activity.city_id", mCity);
                    } else if (simpleEntry.getKey() == "vehicleModel") {
                        intent = new Intent(getActivity(), VehicleModelsActivity.class);
                        String vehicleModelId = (String) mRegisterFields.get("vehicleModel");
                        intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.model_id", vehicleModelId);
                    } else if (simpleEntry.getKey() == "vehicleVersion") {
                        // The version picker receives the chosen model id, which may still be null
                        // if no model was picked yet.
                        intent = new Intent(getActivity(), VehicleVersionsActivity.class);

                        String vehicleModelId = (String) mRegisterFields.get("vehicleModel");
                        intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_version_activity.model_id", vehicleModelId);

                        String vehicleVersionId = (String) mRegisterFields.get("vehicleVersion");
                        intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_models_activity.version_id", vehicleVersionId);
                    } else if (simpleEntry.getKey() == "vehicleYearModel") {
                        intent = new Intent(getActivity(), VehicleYearModelsActivity.class);

                        String vehicleVersionId = (String) mRegisterFields.get("vehicleVersion");
                        intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.version_id", vehicleVersionId);

                        Long vehicleYearModelId = (Long) mRegisterFields.get("vehicleYearModel");
                        intent.putExtra("com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.year_model_id", vehicleYearModelId);
                    } else if (simpleEntry.getKey() == "vehicleMileageModel") {
                        intent = new Intent(getActivity(), ChangeVehicleMileageActivity.class);
                        // A missing mileage is sent as 0.
                        mMileage = (mRegisterFields.get("vehicleMileageModel") != null) ? (Integer) mRegisterFields.get("vehicleMileageModel") : 0;
                        intent.putExtra("com.meldarel.volkswagen.controllers.services.mileage_activity.extra_mileage", mMileage);
                    } else if (simpleEntry.getKey() == "chasis") {
                        intent = new Intent(getActivity(), ChasisActivity.class);
                        String chasis = (String) mRegisterFields.get("chasis");
                        intent.putExtra("com.meldarel.volkswagen.controllers.register.name_activity.name", chasis);
                    } else if (simpleEntry.getKey() == "concessionaire") {
                        intent = new Intent(getActivity(), ConcessionaireActivity.class);
                        String concessionaire = (String) mRegisterFields.get("concessionaire");
                        intent.putExtra("com.meldarel.volkswagen.controllers.register.concessionaire_activity.concessionaire_id", concessionaire);
                    }

                    startActivityForResult(intent, position);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                }
            });
        }

        /**
         * Labels appear in gray while the matching value is null, and the password row always
         * shows its label. RegisterAdapter keeps this same list object, so setValue calls on the
         * entries show up after notifyDataSetChanged.
         */
        private void initAccountRegisterAdapter() {
            ArrayList<String> registerSectionedAdapterDefaultValues = new ArrayList<String>(); // The index is the same as the index of mAccountRegisterFields
            registerSectionedAdapterDefaultValues.add(this.getString(R.string.email));
            registerSectionedAdapterDefaultValues.add(this.getString(R.string.password));
            registerSectionedAdapterDefaultValues.add(this.getString(R.string.name));
            registerSectionedAdapterDefaultValues.add(this.getString(R.string.surname));
            registerSectionedAdapterDefaultValues.add(this.getString(R.string.second_surname));
            registerSectionedAdapterDefaultValues.add(this.getString(R.string.birthdate));
            registerSectionedAdapterDefaultValues.add(this.getString(R.string.state));
            registerSectionedAdapterDefaultValues.add(this.getString(R.string.city));
            // RegisterAdapter is an inner class of RegisterActivity, so it is created through an
            // activity instance.
            RegisterAdapter registerAdapter = ((RegisterActivity) getActivity()).new RegisterAdapter(mAccountRegisterFields, registerSectionedAdapterDefaultValues);
            mRegisterSectionedAdapter.addSection(this.getString(R.string.my_account), registerAdapter);
        }

        /**
         * Same scheme as the account section, with labels indexed like mVehicleRegisterFields.
         */
        private void initVehicleRegisterAdapter() {

            ArrayList<String> registerSectionedAdapterDefaultValues = new ArrayList<String>(); // The index is the same as the index of mVehicleRegisterFields
            registerSectionedAdapterDefaultValues.add(this.getString(R.string.model));
            registerSectionedAdapterDefaultValues.add(this.getString(R.string.version));
            registerSectionedAdapterDefaultValues.add(this.getString(R.string.year));
            registerSectionedAdapterDefaultValues.add(this.getString(R.string.mileage));
            registerSectionedAdapterDefaultValues.add(this.getString(R.string.chasis));
            registerSectionedAdapterDefaultValues.add(this.getString(R.string.concessionaire));

            RegisterAdapter registerAdapter = ((RegisterActivity) getActivity()).new RegisterAdapter(mVehicleRegisterFields, registerSectionedAdapterDefaultValues);
            mRegisterSectionedAdapter.addSection(this.getString(R.string.my_volkswagen), registerAdapter);
        }

        /**
         * Opens MainActivity and finishes this activity, so back does not return to the form.
         */
        private void startMainActivity() {
            Intent mainIntent = new Intent(getActivity(), MainActivity.class);
            startActivity(mainIntent);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
            getActivity().finish();
        }

        /**
         * Passes the credentials under the sign-in screen's extra key and finishes this activity.
         */
        private void startSignInActivity(HashMap<String, Object> credentials) {
            Intent signInIntent = new Intent(getActivity(), SignInActivity.class);
            signInIntent.putExtra("com.meldarel.volkswagen.controllers.register.sign_in_activity.credentials", credentials);
            startActivity(signInIntent);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
            getActivity().finish();
        }

        /**
         * Does not finish this activity, so returning from the policy keeps the form as it was.
         */
        private void startPrivacyPolicyStatementActivity() {
            Intent privacyPolicyStatementIntent = new Intent(getActivity(), PrivacyPolicyActivity.class);
            startActivity(privacyPolicyStatementIntent);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
        }

        /**
         * Counts null values over whatever keys remain in mRegisterFields. For example, a new user
         * with only chassis missing has 1 of 14 missing, which returns false. A known user is
         * checked on six keys until signUp merges the credentials.
         */
        private boolean isRegisterComplete() {
            int numberOfMissingValues = 0;
            for (Object value : mRegisterFields.values()) {
                if (value == null) {
                    ++numberOfMissingValues;
                }
            }

            return (numberOfMissingValues == 0);
        }

        /**
         * Completeness is checked before the privacy acceptance, so the missing-fields banner wins
         * when both apply.
         */
        private void startSignUpProcess() {
            if (!isRegisterComplete()) {
                ((RegisterActivity) getActivity()).showErrorBannerWithMessage(getString(R.string.all_fields_must_be_filled_error));
            } else if (!mHasReadAndAcceptedPrivacyStatement) {
                ((RegisterActivity) getActivity()).showErrorBannerWithMessage(getString(R.string.must_accept_the_privacy_notice_warning));
            } else {
                ((RegisterActivity) getActivity()).hideErrorBanner();
                signUp();
            }
        }

        /**
         * Called through onActivityIndicatorStartAnimating. It needs getHeaderView to have built
         * the button and checkbox views, since it calls them directly.
         */
        private void disableUserInterface() {
            mRegisterSectionedAdapter.setIsEnabled(false);
            mCreateAccountButton.setEnabled(false);
            mReadAndAcceptedTermsAndConditionsButton.setEnabled(false);
            mReadAndAcceptedTermsAndConditionsLayout.setEnabled(false);
        }

        /**
         * Mirror of disableUserInterface, called when the indicator stops.
         */
        private void enableUserInterface() {
            mRegisterSectionedAdapter.setIsEnabled(true);
            mCreateAccountButton.setEnabled(true);
            mReadAndAcceptedTermsAndConditionsButton.setEnabled(true);
            mReadAndAcceptedTermsAndConditionsLayout.setEnabled(true);
        }

        /**
         * Runs when an account request succeeded but a vehicle step failed. The indicator listener
         * is cleared first, so hiding the indicator no longer re-enables the form before the
         * screen is left. After 1 000 ms the indicator is hidden and the error shown; after 5 000
         * ms SignInActivity opens with the credentials and this activity finishes.
         */
        private void handleVehicleSyncingError() {
            mRegisterActivity.setOnActivityIndicatorListener(null);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mRegisterActivity.hideActivityIndicator();
                    mRegisterActivity.showErrorBannerWithMessage(getString(R.string.register_syncing_error));
                }
            }, 1000);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Without passed credentials, the email and password typed in this form are
                    // sent on instead.
                    if (mCredentials == null) {
                        mCredentials = new HashMap<String, Object>();
                        mCredentials.put("user_mail", mRegisterFields.get("user_mail"));
                        mCredentials.put("pass", mRegisterFields.get("pass"));
                    }

                    startSignInActivity(mCredentials);
                }
            }, 5000);
        }

        /**
         * Registers the listener before sending. In vehicle-only mode the credentials are merged
         * into mRegisterFields, overwriting equal keys, so the request carries the account
         * identity. Completeness is checked again after the merge, so a credentials map with a
         * null value stops the request without showing any banner.
         */
        private void signUp() {
            final Session session = Session.getInstance(getActivity());
            session.setOnSignUpRequestListener(new Session.OnSignUpRequestListener() {

                @Override
                public void onSignUpRequestSuccess() {
                    requestVehicleServices();
                }

                @Override
                public void onSignUpRequestFail(final Exception e) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mRegisterActivity.hideActivityIndicator();
                            mRegisterActivity.showErrorBannerWithMessage(e.getLocalizedMessage());
                        }
                    }, 1000);

                    // The session is cleared at once, while the banner appears 1 000 ms later.
                    session.clear();
                }
            });

            if (mIsPreviouslyRegisteredUser && mCredentials != null) {
                mRegisterFields.putAll(mCredentials);
            }

            if (isRegisterComplete()) {
                ((RegisterActivity) getActivity()).showActivityIndicator();
                session.signUpWithCredentials(mRegisterFields);
            }

        }

        /**
         * Second step of the chain, reached only after sign-up succeeds. Success moves on to
         * component services; failure clears the session and redirects through
         * handleVehicleSyncingError.
         */
        private void requestVehicleServices() {
            final Session session = Session.getInstance(getActivity());
            session.requestVehicleServices(new Session.OnVehicleServicesRequestListener() {

                @Override
                public void onRequestVehicleServicesSuccess() {
                    requestVehicleStatusServices();
                }

                @Override
                public void onRequestVehicleServicesFail(Exception e) {
                    session.clear();
                    handleVehicleSyncingError();
                }
            });
        }

        /**
         * Third and last step. On success it records the login date, sets both display flags,
         * removes the highlights listener, hides the indicator and opens MainActivity. On failure
         * it takes the same path as the previous step.
         */
        private void requestVehicleStatusServices() {
            final Session session = Session.getInstance(getActivity());
            session.requestVehicleComponentsServices(new Session.OnVehicleComponentsServicesRequestListener() {

                @Override
                public void onVehicleComponentsServicesRequestSuccess() {
                    SharedPreferencesHelper.getInstance(getActivity()).setLastLoginDate(new Date());
                    SharedPreferencesHelper.getInstance(getActivity()).setShouldDisplayBankView(true);
                    SharedPreferencesHelper.getInstance(getActivity()).setShouldDisplayCatalogView(true);
                    session.setOnModelHightlightsRequestListener(null);
                    mRegisterActivity.hideActivityIndicator();
                    startMainActivity();
                }

                @Override
                public void onVehicleComponentsServicesRequestFail(Exception e) {
                    session.clear();
                    handleVehicleSyncingError();
                }
            });
        }

        /**
         * Called when the activity shows its indicator, because initActionBar registered this
         * fragment.
         */
        @Override
        public void onActivityIndicatorStartAnimating() {
            disableUserInterface();
        }

        @Override
        public void onActivityIndicatorStopAnimating() {
            enableUserInterface();
        }

        /**
         * Hides the dialogs once the sync reports back. data is cast to String for the log line,
         * so it must be a String or null.
         */
        @Override
        public void update(Observable observable, Object data) {

            if(mRegisterActivity.alertDialog != null) mRegisterActivity.alertDialog.dismiss();
            mRegisterActivity.syncingDialog.hide();
            Log.i("observer-observable", "observer profile fragment "+(String) data);
        }

    }

    /**
     * A non-static inner class: it uses RegisterActivity.this for inflating and for resources. It
     * draws one section's entries, with positions that line up with the default label list given
     * to it.
     */
    private class RegisterAdapter extends BaseAdapter {

        private ArrayList<AbstractMap.SimpleEntry<String, Object>> mRegisterFields;
        private ArrayList<String> mDefaultValues;

        public RegisterAdapter(ArrayList<AbstractMap.SimpleEntry<String, Object>> registerFields, ArrayList<String> defaultValues) {
            mRegisterFields = registerFields;
            mDefaultValues = defaultValues;
        }

        @Override
        public int getCount() {
            return mRegisterFields.size();
        }

        @Override
        public Object getItem(int position) {
            return mRegisterFields.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; no stable ids are kept.
            return position;
        }

        /**
         * Reuses the row and its holder when convertView is given; otherwise it inflates a row and
         * sets the font once. A value is drawn in black, and a missing value as its gray label.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RegisterViewHolder registerViewHolder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(RegisterActivity.this).inflate(R.layout.list_item_register_field, null);
                Typeface dinProCyRegular = FontHelper.getVWHeadlineBook(RegisterActivity.this);

                registerViewHolder = new RegisterViewHolder();
                registerViewHolder.registerFieldTextView = (TextView) convertView.findViewById(R.id.register_field_text_view);
                registerViewHolder.registerFieldTextView.setTypeface(dinProCyRegular);
                registerViewHolder.dividerView = convertView.findViewById(R.id.divider_view);
                convertView.setTag(registerViewHolder);
            } else {
                registerViewHolder = (RegisterViewHolder) convertView.getTag();
            }

            Resources resources = getResources();
            AbstractMap.SimpleEntry<String, Object> simpleEntry = mRegisterFields.get(position);
            Object value = simpleEntry.getValue();

            if (value != null) {
                registerViewHolder.registerFieldTextView.setTextColor(resources.getColor(android.R.color.black));

                // The password row shows its label instead of the typed value, so the password is
                // never displayed.
                String text = (String)simpleEntry.getKey() == "pass" ? (String)mDefaultValues.get(position) : value.toString();

                registerViewHolder.registerFieldTextView.setText(text);
            } else {
                registerViewHolder.registerFieldTextView.setTextColor(resources.getColor(R.color.gray_color_bac2c5));
                registerViewHolder.registerFieldTextView.setText(mDefaultValues.get(position));
            }

            // Every row but the last shows its divider; with 8 account rows, positions 0 to 6 show
            // it and position 7 hides it.
            int dividerVisibility = (position < mRegisterFields.size() - 1) ? View.VISIBLE : View.INVISIBLE;
            registerViewHolder.dividerView.setVisibility(dividerVisibility);

            return convertView;
        }

        /**
         * Caches the two child views so getView skips findViewById when a row is recycled.
         */
        private class RegisterViewHolder {
            private TextView registerFieldTextView;
            private View dividerView;
        }
    }

    /**
     * Creates the fragment that the SingleFragmentActivity base hosts.
     */
    @Override
    protected Fragment createFragment() {
        return new RegisterFragment();
    }

    /**
     * Runs the default back handling, then finishActivity, which opens HomeActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishActivity();
    }

    /**
     * Used by both the back press and the action bar dismiss button. It opens HomeActivity with
     * the fade-in and push-down animations and finishes this activity.
     */
    private void finishActivity() {
        Intent mainIntent = new Intent(this, HomeActivity.class);
        startActivity(mainIntent);
        RegisterActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
        finish();
    }
}
