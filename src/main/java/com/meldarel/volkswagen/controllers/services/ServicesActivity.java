/*
 * Shows the owned vehicle's maintenance services as a swipeable pager of circular progress charts,
 * one page per entry of the session vehicle's service list, with the current mileage, a time-left
 * label and buttons that mark the shown service done or undone. ServicesFragment loads the vehicle
 * in onCreate and builds the pager in onCreateView. On each onResume it either opens a
 * mileage-update reminder or arms shake detection and, if the mileage changed, moves to the next
 * pending service after 250 ms. Page selection, resume and the done toggle all write the shared
 * index mCurrentItem and then call updatePages before the tab, title and time-left updates,
 * because updatePages may move mCurrentItem to a fallback page that the others then read. Done
 * toggles are saved locally and reported to the server, and a server lookup of the user's last
 * service date makes the activity show an alert, and finish on accept, when six or more calendar
 * months have passed.
 */
package com.meldarel.volkswagen.controllers.services;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.concessionaires.ConcessionairesActivity;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog;
import com.meldarel.volkswagen.controllers.privacy_policy.PrivacyPolicyActivity;
import com.meldarel.volkswagen.controllers.service_checkpoints.ServiceCheckpointsActivity;
import com.meldarel.volkswagen.controllers.status.StatusActivity;
import com.meldarel.volkswagen.controllers.webbrowser.WebBrowserActivity;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.ColorHelper;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SensorListener;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.helpers.SoundPoolPlayer;
import com.meldarel.volkswagen.helpers.StringHelper;
import com.meldarel.volkswagen.model.dao.OwnedVehicle;
import com.meldarel.volkswagen.model.dao.OwnedVehicleService;
import com.meldarel.volkswagen.model.dao.ServiceCheckpointVehicleService;
import com.meldarel.volkswagen.model.dao.Vehicle;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;
import com.meldarel.volkswagen.model.session.Session;
import com.meldarel.volkswagen.model.sync_manager.SyncManager;
import com.meldarel.volkswagen.views.ViewPager;
import com.meldarel.volkswagen.views.charts.CircularChart;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts ServicesFragment through SingleFragmentActivity's createFragment. Its private handleBack
 * and finishActivity can be called from the nested fragment because Java lets a nested class reach
 * the private members of its enclosing class.
 */
public class ServicesActivity extends SingleFragmentActivity {

    /**
     * Request codes are the constants' ordinals, 0 and 1; startActivityForResult and
     * onActivityResult both use ordinal(), so reordering the constants changes the numbers on both
     * sides consistently.
     */
    private enum RequestCode {RequestCodeAgreedToUpdateMileage, RequestCodeMileage}

    @Override
    protected Fragment createFragment() {
        return new ServicesFragment();
    }

    /**
     * The fragment is a static nested class that reaches this activity's methods, such as
     * handleBack and getSupportFragmentManager, through getActivity().
     */
    @SuppressLint("ValidFragment")
    public static class ServicesFragment extends Fragment {

        /**
         * Created in onCreateView and released in onDestroy; it plays the drag sound on each page
         * selection.
         */
        private SoundPoolPlayer mSoundPoolPlayer;

        /**
         * Obtained in onCreate from the activity; it supplies the accelerometer used for shake
         * detection.
         */
        private SensorManager mSensorManager;

        /**
         * Registered in onResume when no mileage reminder is due and after any RESULT_CANCELED
         * result. It is unregistered in onPause and right after a shake opens the tip dialog, so
         * repeated shakes do not stack dialogs.
         */
        private SensorListener mSensorListener;

        /**
         * updatePages finds a page's chart and buttons with findViewWithTag(position), so it can
         * only reach pages the pager currently holds.
         */
        private ViewPager mServicesChartsViewPager;

        private PagerTabStrip mServicesPagerTabStrip;

        private ServicesChartsPagerAdapter mServicesPagerAdapter;

        private Button mStatusButton;

        private Button mConcessionairesButton;

        private LinearLayout mCurrentMileageLayout;

        private TextView mCurrentMileageTextView;

        private TextView mCurrentMileageUnitTextView;

        private TextView mTimeLeftTitleTextView;

        private TextView mTimeLeftTextView;

        private TextView mMileageUnitTextView;

        private ImageButton mCheckSeviseImageButton;

        /**
         * Taken from the session user in onCreate; its mileage is replaced when MileageActivity
         * returns a result.
         */
        private OwnedVehicle mOwnedVehicle;

        /**
         * Pager positions are treated throughout as indexes into this list, and index 13 is the
         * fallback position whenever the next service cannot be found in it.
         */
        private List<OwnedVehicleService> mVehicleServices;

        /**
         * Index of the page being worked on. It is written by the page listener, by onResume, by
         * the done toggle and by updatePages' own fallbacks, and it is read by the title,
         * time-left and toggle code, so those must run after updatePages.
         */
        private int mCurrentItem;

        /**
         * Mileage label in the middle of the current page, rebound on every updatePages call.
         */
        private TextView centermillage;

        /**
         * Mileage at the last repositioning. onCreate sets it to -1, so the first onResume always
         * differs (for example, 30000.0 compared with -1) and selects the next service. A later
         * resume with an unchanged 30000.0 leaves the page as it is.
         */
        private double mLastMileage;

        public ServicesFragment() {
            // A public no-argument constructor lets the framework recreate the fragment after
            // process or configuration changes.
            super();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // The user identifier must parse as an int. A missing user or a non-numeric id is only
            // logged, and view creation continues without the last-date check.
            try {
                String idusuario = Session.getInstance(getActivity()).getUser().getUniqueIdentifier();
                int id = Integer.parseInt(idusuario);
                // Its callback may call the activity's handleBack, which shows the overdue-service
                // alert.
                requesfinfMyLastDate(id);
            } catch (Exception e){
                Log.e("Error",e.getMessage());
            }

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.fragment_services, container, false);
            mSoundPoolPlayer = new SoundPoolPlayer(getActivity());

            mServicesChartsViewPager = (ViewPager) view.findViewById(R.id.services_view_pager);
            // A restored page would be selected before its page views exist; onResume selects the
            // next service instead, as on a first start.
            mServicesChartsViewPager.setSaveEnabled(false);
            // onCreate runs before onCreateView, so mVehicleServices is already loaded when the
            // adapter is built here.
            mServicesPagerAdapter = new ServicesChartsPagerAdapter(getActivity(), mVehicleServices);
            mServicesChartsViewPager.setAdapter(mServicesPagerAdapter);
            // On the first creation mCurrentItem is still 0; the delayed step in onResume moves to
            // the real target.
            mServicesChartsViewPager.setCurrentItem(mCurrentItem);
            // Keeping two pages on each side alive means the neighbours tagged mCurrentItem - 1
            // and + 1 are usually present when updatePages resets them.
            mServicesChartsViewPager.setOffscreenPageLimit(2);
            // A negative margin of 115 dp pulls the neighbouring pages inward, so their charts
            // show at the sides of the current one.
            mServicesChartsViewPager.setPageMargin(-DensityHelper.dpToPx(getActivity(), 115));
            mServicesChartsViewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // The index is stored before updatePages, which reads mCurrentItem rather than
                    // only its argument.
                    mCurrentItem = position;
                    updatePages(mCurrentItem);
                    updateTabsWithPosition();
                    updateActionBarTitle();
                    updateTimeLeftLabel();
                    mSoundPoolPlayer.playAudio(SoundPoolPlayer.Audio.Drag);

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

            });

            mServicesPagerTabStrip = (PagerTabStrip) view.findViewById(R.id.services_pager_tab_strip);
            mServicesPagerTabStrip.setDrawFullUnderline(false);
            // The strip's indicator uses the same dark gray as the action bar background, and the
            // full underline is turned off.
            mServicesPagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.gray_color_1c242a));
            mServicesPagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
            mServicesPagerTabStrip.setTextColor(getResources().getColor(R.color.gray_color_bac2c5));

            mStatusButton = (Button) view.findViewById(R.id.status_button);
            mStatusButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    startStatusActivity();
                }

            });

            mConcessionairesButton = (Button) view.findViewById(R.id.concessionaires_button);
            mConcessionairesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    startConcessionairesActivity();
                    // The tap is reported to analytics after the concessionaires screen is
                    // launched.
                    AnalyticsHelper.getInstance(getActivity()).trackTap("concesionarias", "servicios");
                }

            });

            mCurrentMileageLayout = (LinearLayout) view.findViewById(R.id.current_mileage_layout);
            // mutate() gives this layout its own copy of the shared drawable, so setting the white
            // color and alpha 25 of 255 (about 10% opacity) does not tint other views that use the
            // same shape.
            GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            gradientDrawable.setColor(Color.WHITE);
            gradientDrawable.setAlpha(25);
            mCurrentMileageLayout.setBackground(gradientDrawable);

            mCurrentMileageLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The mileage editor is opened for a result; onActivityResult stores the
                    // returned value.
                    startMileageActivity();
                }

            });

            mCurrentMileageTextView = (TextView) view.findViewById(R.id.current_mileage_text_view);
            mCurrentMileageUnitTextView = (TextView) view.findViewById(R.id.current_mileage_unit_text_view);

            mTimeLeftTitleTextView = (TextView) view.findViewById(R.id.time_left_title_text_view);
            mTimeLeftTextView = (TextView) view.findViewById(R.id.time_left_text_view);
            mMileageUnitTextView = (TextView) view.findViewById(R.id.mileage_unit_text_view);
            mCheckSeviseImageButton = (ImageButton) view.findViewById(R.id.check_service_status);


            // Fonts are set only after every view above has been looked up, since initFonts
            // touches them all.
            initFonts();

            AnalyticsHelper.getInstance(getActivity()).trackScreen("servicios");
            try {
                // Any failure of the data-version request is ignored so that the screen still
                // opens.
                SyncManager.getInstance(getActivity().getApplicationContext()).requestOnlyDataVersions();
            } catch(Exception e){
            }

            return view;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Captured as final so the shake listener can show the tip dialog through the
            // activity's support fragment manager.
            final ServicesActivity activity = (ServicesActivity) getActivity();

            // Requires a logged-in session user that owns a vehicle; onCreate has no fallback if
            // either is missing.
            mOwnedVehicle = Session.getInstance(getActivity()).getUser().getOwnedVehicle();

            mVehicleServices = mOwnedVehicle.getServices();

            // The sentinel -1 cannot equal a real mileage, which forces the first onResume to
            // position the pager.
            mLastMileage = -1;

            mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

            mSensorListener = new SensorListener();
            mSensorListener.setOnShakeGestureListener(new SensorListener.OnShakeGestureListener() {

                @Override
                public void onShakeGesture() {
                    // The tip dialog targets this fragment with request code 0 and cannot be
                    // cancelled by touching outside it.
                    MaintenanceTipDialogFragment maintenanceTipDialogFragment = MaintenanceTipDialogFragment.newInstance();
                    maintenanceTipDialogFragment.setTargetFragment(ServicesFragment.this, 0);
                    maintenanceTipDialogFragment.setCancelable(false);
                    maintenanceTipDialogFragment.show(activity.getSupportFragmentManager(), "com.meldarel.volkswagen.controllers.services.maintenance_tip_dialog_fragment");
                    // Shake detection stops while the dialog is up; it is re-armed by the next
                    // onResume or by a RESULT_CANCELED result.
                    unregisterSensorListener();
                }

            });

            // Called after mVehicleServices is loaded, because initActionBar sets the title
            // through updateActionBarTitle, which looks up the next service's index.
            initActionBar();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            // When the reminder is due, the fragment launches the reminder screen instead of
            // arming the sensor or repositioning, and waits for the reminder's result.
            if (isLastMileageUpdateRemainderDateExpired()) {
                startMileageUpdateRemainderActivity();
            }
            else {
                registerSensorListener();
                // Mileage is a Double compared with the stored double, so the pager is
                // repositioned only after the mileage actually changed, for example after
                // MileageActivity returned a new value.
                if (mOwnedVehicle.getMileage().compareTo(mLastMileage) != 0) {
                    mLastMileage = mOwnedVehicle.getMileage();
                    OwnedVehicleService ownedVehicleService = mOwnedVehicle.getNextVehicleService(getActivity());
                    // indexOf returns -1 when the next service is not in the list. That maps to
                    // 13, as in updatePages.
                    mCurrentItem = mVehicleServices.indexOf(ownedVehicleService);
                    if (mCurrentItem == -1) {
                        mCurrentItem = 13;
                    }

                    // Delayed so the pager has finished laying out its pages
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mServicesChartsViewPager.setCurrentItem(mCurrentItem, true);
                            updatePages(mCurrentItem);
                            updateTabsWithPosition();
                            updateActionBarTitle();
                            updateTimeLeftLabel();
                        }

                    }, 250);
                    // The label is updated at once, while the page changes happen in the delayed
                    // runnable above.
                    mCurrentMileageTextView.setText(mOwnedVehicle.getMileageString());
                }
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Stops accelerometer updates while the fragment is not in the foreground.
            unregisterSensorListener();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The sound pool is released here and not in onPause, so the player stays usable for
            // the whole fragment lifetime.
            mSoundPoolPlayer.release();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results arrive before onResume, so a new mileage saved here is noticed by onResume's
            // comparison with mLastMileage. For example, with 30000 stored and 42000 returned, the
            // pager then moves to the next service for 42000.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == RequestCode.RequestCodeMileage.ordinal()) {
                    // A result without the extra yields 0, which is then saved as the mileage.
                    int mileage = data.getIntExtra("com.meldarel.volkswagen.controllers.services.mileage_activity.extra_mileage", 0);

                    mOwnedVehicle.setMileage(new Double(mileage));
                    mOwnedVehicle.update();
                } else if (requestCode == RequestCode.RequestCodeAgreedToUpdateMileage.ordinal()) {
                    startMileageActivity();
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                // Any cancelled result, from either request code, re-arms shake detection.
                registerSensorListener();
            }
        }

        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();

            // The custom bar is inflated only when the action bar does not already carry it,
            // recognised by the id set just below. Otherwise the existing title and back button
            // are kept as they are.
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_application);
                actionBar.getCustomView().setId(R.id.action_bar_application);
                actionBar.getCustomView().setBackground(getResources().getDrawable(R.color.gray_color_1c242a));

                TextView actionBarTitleTextView = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title_text_view);
                actionBarTitleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
                // Sets "next service" or "service" for the initial mCurrentItem of 0.
                updateActionBarTitle();

                ImageButton leftActionBarImageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
                leftActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_previous_item_light));
                leftActionBarImageButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Uses the fragment's finishActivity, which closes with a fade rather than
                        // the activity's push-right transition.
                        finishActivity();
                    }

                });

            }

            // The privacy and offers buttons sit outside the check above, so they are rebound on
            // every call, even when the bar was already present.
            ImageButton rightActionBarImageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.right_action_bar_image_button);
            rightActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_privacy_statement_light));
            rightActionBarImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    startPrivacyPolicyStatementActivity();
                }

            });

           //espacio de precios
            ImageButton rightActionBarPreciosButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.right_action_bar_precios_button);
            // Opens WebBrowserActivity without extras.
            rightActionBarPreciosButton.setImageDrawable(getResources().getDrawable(R.drawable.icono_oferta));
            rightActionBarPreciosButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    startWebBroserActivity();
                }
            });
            //fin precios
        }

        private void initFonts() {
            // The headline typefaces from FontHelper are loaded once here and shared by all the
            // views below.
            Typeface VWHeadlineSemibold = FontHelper.getVWHeadlineSemibold(getActivity());
            Typeface VWHeadlineBlack = FontHelper.getVWHeadlineBlack(getActivity());
            Typeface VWHeadlineBook = FontHelper.getVWHeadlineBook(getActivity());

            mStatusButton.setTypeface(VWHeadlineSemibold);
            mConcessionairesButton.setTypeface(VWHeadlineSemibold);
            mCurrentMileageTextView.setTypeface(VWHeadlineBlack);
            mCurrentMileageUnitTextView.setTypeface(VWHeadlineBook);

            mTimeLeftTitleTextView.setTypeface(VWHeadlineSemibold);
            mTimeLeftTextView.setTypeface(VWHeadlineBlack);
            mMileageUnitTextView.setTypeface(VWHeadlineSemibold);

            // Only the TextViews the strip holds at this moment get the typeface; later children
            // are not revisited.
            for (int i = 0; i < mServicesPagerTabStrip.getChildCount(); i++) {
                View view = mServicesPagerTabStrip.getChildAt(i);

                if (view instanceof TextView) {
                    ((TextView) view).setTypeface(VWHeadlineBlack);
                }
            }
        }

        private void registerSensorListener() {
            // Normal sensor delay is enough for shake detection; the same listener object is
            // registered each time.
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }

        private void unregisterSensorListener() {
            mSensorManager.unregisterListener(mSensorListener);
        }

        /**
         * Due when no reminder date is stored or at least 15 whole days have passed. DAYS.convert
         * truncates, so 14 days and 23 hours counts as 14 and is not due. A stored date in the
         * future gives a negative count and is not due either.
         */
        private boolean isLastMileageUpdateRemainderDateExpired() {
            Date lastMileageUpdateRemainderDate = SharedPreferencesHelper.getInstance(getActivity()).getLastMileageUpdateRemainderDate();
            Date currentDate = new Date();

            return lastMileageUpdateRemainderDate == null || TimeUnit.DAYS.convert(currentDate.getTime() - lastMileageUpdateRemainderDate.getTime(), TimeUnit.MILLISECONDS) >= 15;
        }

        /**
         * Fade transition, used by the action bar's back button.
         */
        private void finishActivity() {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        private void startStatusActivity() {
            Intent intent = new Intent(getActivity(), StatusActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
        }

        private void startConcessionairesActivity() {
            Intent intent = new Intent(getActivity(), ConcessionairesActivity.class);
            startActivity(intent);
        }

        private void startPrivacyPolicyStatementActivity() {
            Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
            // Passes the resource id of the legals URL string, not the URL text, for the privacy
            // screen to resolve.
            intent.putExtra("com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.legals_url_resource_id_extra", R.string.services_legals_url);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
        }

        //Espacio de precios
        private void startWebBroserActivity() {
            Intent intent  = new Intent(getActivity(),WebBrowserActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_up_in,R.anim.fade_out);
        }

        private void startServiceCheckpointsActivity() {
            Intent intent = new Intent(getActivity(), ServiceCheckpointsActivity.class);
            // The checkpoints screen opens on the same service index the pager is showing.
            intent.putExtra("com.meldarel.volkswagen.controllers.service_checkpoints.service_checkpoints_activity.extra_service_initial_item", mServicesChartsViewPager.getCurrentItem());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
        }

        private void startMileageActivity() {
            Intent intent = new Intent(getActivity(), MileageActivity.class);
            // The Double mileage is truncated to an int for the editor, so 12345.7 is sent as
            // 12345.
            intent.putExtra("com.meldarel.volkswagen.controllers.services.mileage_activity.extra_mileage", mOwnedVehicle.getMileage().intValue());
            startActivityForResult(intent, RequestCode.RequestCodeMileage.ordinal());
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
        }

        private void startMileageUpdateRemainderActivity() {
            Intent intent = new Intent(getActivity(), MileageUpdateRemainderActivity.class);
            intent.putExtra("com.meldarel.volkswagen.controllers.services.mileage_update_reminder_activity.extra_mileage", mOwnedVehicle.getMileage().intValue());
            // The reminder's result comes back under RequestCodeAgreedToUpdateMileage, which
            // onActivityResult turns into the mileage editor.
            startActivityForResult(intent, RequestCode.RequestCodeAgreedToUpdateMileage.ordinal());
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
        }

        /**
         * Toggles the done state of the service at mCurrentItem. The button image then shows the
         * opposite action: a service just marked done gets the undone image, and the reverse,
         * matching updatePages.
         */
        private void handleServiceStatusButtonTouch(ImageButton serviceStatusButton) {
            OwnedVehicleService ownedVehicleService = mVehicleServices.get(mCurrentItem);

            if (ownedVehicleService.isDone()) {
                ownedVehicleService.setDoneOn(null);
                serviceStatusButton.setImageResource(R.drawable.btn_service_done);

                String screen = String.format("%s/%s", "servicios", StringHelper.getTagFormattedString(ownedVehicleService.getName(getActivity())));
                AnalyticsHelper.getInstance(getActivity()).trackTap("no_se_ha_completado", screen);
            }
            else {
                ownedVehicleService.setDoneOn(new Date());
                serviceStatusButton.setImageResource(R.drawable.btn_service_undone);

                String screen = String.format("%s/%s", "servicios", StringHelper.getTagFormattedString(ownedVehicleService.getName(getActivity())));
                AnalyticsHelper.getInstance(getActivity()).trackTap("se_ha_completado", screen);
            }

            // Saved locally before the server call, so the local state stays changed even if the
            // request fails.
            ownedVehicleService.update();

            // Sent after the toggle, so isDone() chooses between the done and undone endpoints for
            // the new state.
            requestUpdateServiceStatus(ownedVehicleService);

            // Swiping is blocked until the delayed move below re-enables it, so the user cannot
            // change page between the refresh and the jump.
            mServicesChartsViewPager.setPagingEnabled(false);
            // The current page is redrawn first with its new state, while mCurrentItem still
            // points at it.
            updatePages(mCurrentItem);
            updateActionBarTitle();
            updateTimeLeftLabel();

            // Move to the next pending service once the current page has been refreshed
            OwnedVehicleService ownedVehicleService2 = mOwnedVehicle.getNextVehicleService(getActivity());
            // A service toggled to undone can become the next service again, so the jump can land
            // back on the same page.
            mCurrentItem = mVehicleServices.indexOf(ownedVehicleService2);
            if (mCurrentItem == -1) {
                mCurrentItem = 13;
            }

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mServicesChartsViewPager.setPagingEnabled(true);
                    mServicesChartsViewPager.setCurrentItem(mCurrentItem, true);
                    updatePages(mCurrentItem);
                    updateTabsWithPosition();
                    updateActionBarTitle();
                    updateTimeLeftLabel();
                }

            }, 250);

        }

        /**
         * Acts only when the strip has exactly three children: children 0 and 2 get the muted gray
         * and child 1 the blue highlight. With any other child count, nothing changes.
         */
        private void updateTabsWithPosition() {
            int childCount = mServicesPagerTabStrip.getChildCount();

            if (childCount == 3) {
                View view = mServicesPagerTabStrip.getChildAt(0);
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.gray_color_8994a0));
                }
            }

            if (childCount == 3) {
                View view = mServicesPagerTabStrip.getChildAt(2);
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.gray_color_8994a0));
                }
            }

            if (childCount == 3) {
                View view = mServicesPagerTabStrip.getChildAt(1);
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.blue_color_16bbff));
                }
            }

        }

        /**
         * Draws the progress chart and binds the buttons for the page at position, then clears the
         * charts and hides the checkpoint buttons of both neighbours. A position of -1 maps to 13,
         * as in onResume.
         */
        private void updatePages(int position) {
            if (position == -1) {
                mCurrentItem = 13;
                position = 13;
            }
            OwnedVehicleService currentOwnedVehicleService = mVehicleServices.get(position);
            OwnedVehicleService mLastVehicleService = mOwnedVehicle.getLastVehicleService(getActivity());
            OwnedVehicleService mNextVehicleService = mOwnedVehicle.getNextVehicleService(getActivity());

            // Charts are drawn only for pages up to the next service. If the next service is not
            // in the list, indexOf gives -1 and no chart is drawn.
            if (mCurrentItem <= mVehicleServices.indexOf(mNextVehicleService)) {
                Float percentage = Float.valueOf(0.0f);

                if (currentOwnedVehicleService.isDone()) {
                    percentage = Float.valueOf(1.0f);
                }
                else {
                    // For the next service with a previous one: (vehicle - last) / (service -
                    // last). With last at 15000, next at 30000 and the vehicle at 22500, this
                    // gives 7500 / 15000 = 0.5. Without a previous service, or for an earlier
                    // page, it is vehicle / service. Math.min then caps the result at 1.
                    percentage = Float.valueOf((mLastVehicleService != null && mCurrentItem == mVehicleServices.indexOf(mNextVehicleService) ? (mOwnedVehicle.getMileage().floatValue() - mLastVehicleService.getMileage().floatValue()) / (currentOwnedVehicleService.getMileage().floatValue() - mLastVehicleService.getMileage().floatValue()) : mOwnedVehicle.getMileage().floatValue() / currentOwnedVehicleService.getMileage().floatValue()));
                    percentage = Float.valueOf(Math.min(percentage.floatValue(), 1));
                }

                CircularChart percentageCircularChart = (CircularChart) mServicesChartsViewPager.findViewWithTag(mCurrentItem).findViewById(R.id.circular_chart);
                // Done services get the fixed blue. Others get ColorHelper's color for the
                // percentage.
                percentageCircularChart.setForegroundColor(currentOwnedVehicleService.isDone() ? getResources().getColor(R.color.blue_color_16bbff) : ColorHelper.colorForPercentage(getActivity(), percentage.floatValue()));
                percentageCircularChart.setPercentage(percentage);
            }

            ImageButton serviceCheckpointsButton = null;
            try {
                // findViewWithTag returns null when the page is not loaded, and the chained
                // findViewById then throws into the fallback below.
                serviceCheckpointsButton = (ImageButton) mServicesChartsViewPager.findViewWithTag(mCurrentItem).findViewById(R.id.service_checkpoints_button);
            }catch (Exception e){
                // The current page is not loaded; fall back to a loaded one
                for (int i=13;i>=0;i--){
                    try{
                        serviceCheckpointsButton = (ImageButton) mServicesChartsViewPager.findViewWithTag(i).findViewById(R.id.service_checkpoints_button);
                        mCurrentItem = i;
                        break;
                    }catch (Exception es){
                        Log.e("Error","Error en casillas");
                    }
                }

            }
            // Only the current page shows its checkpoints button; the neighbour steps below hide
            // theirs.
            serviceCheckpointsButton.setVisibility(View.VISIBLE);
            serviceCheckpointsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startServiceCheckpointsActivity();
                    AnalyticsHelper.getInstance(getActivity()).trackTap("puntos_de_inspeccion", "servicios");
                }

            });

            ImageButton serviceStatusButton = (ImageButton) mServicesChartsViewPager.findViewWithTag(mCurrentItem).findViewById(R.id.service_status_button);
            // Same image rule as the toggle: a done service shows the undone action image.
            serviceStatusButton.setImageResource(currentOwnedVehicleService.isDone() ? R.drawable.btn_service_undone : R.drawable.btn_service_done);
            serviceStatusButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleServiceStatusButtonTouch((ImageButton) v);
                }

            });

            //Pone el kilometraje en el centro
            centermillage = (TextView) mServicesChartsViewPager.findViewWithTag(mCurrentItem).findViewById(R.id.percent_millage_text_view);
            // Shows the vehicle's formatted mileage on the current page.
            centermillage.setText(mOwnedVehicle.getMileageString());

            // When the formatted mileage reads "0", the mileage register saved in shared
            // preferences is shown instead.
            if (centermillage.getText().equals("0")){
           String prueba = String.valueOf(SharedPreferencesHelper.getInstance(getContext()).getMileageRegister());
              centermillage.setText(prueba);
            }

            centermillage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startMileageActivity();
                }
            });


            try {

                // The previous page's chart is cleared and its checkpoints button hidden, so only
                // the current page shows progress and checkpoints.
                if ((mCurrentItem - 1) >= 0) {
                    CircularChart circularChart = (CircularChart) mServicesChartsViewPager.findViewWithTag(mCurrentItem - 1).findViewById(R.id.circular_chart);
                    circularChart.setPercentage(0.0f);
                    ImageButton serviceCheckpointsButton2 = (ImageButton) mServicesChartsViewPager.findViewWithTag(mCurrentItem - 1).findViewById(R.id.service_checkpoints_button);
                    serviceCheckpointsButton2.setVisibility(View.GONE);
                    serviceCheckpointsButton2.setOnClickListener(null);
                }
                // On the last page there is no next neighbour, so the method ends here.
                if(mCurrentItem + 1 >= mServicesPagerAdapter.getCount()) return;
            }
            catch (Exception e){
                // If the previous-page lookup failed, every loaded page from 0 to 13 is cleared
                // and has its checkpoints hidden, mCurrentItem ends at the highest one found, and
                // the next-page step is skipped.
                for (int i=0;i<=13;i++){
                    try {
                        CircularChart circularChart = (CircularChart) mServicesChartsViewPager.findViewWithTag(i).findViewById(R.id.circular_chart);
                        circularChart.setPercentage(0.0f);
                        mCurrentItem= i;
                        ImageButton serviceCheckpointsButton2 = (ImageButton) mServicesChartsViewPager.findViewWithTag(mCurrentItem).findViewById(R.id.service_checkpoints_button);
                        serviceCheckpointsButton2.setVisibility(View.GONE);
                        serviceCheckpointsButton2.setOnClickListener(null);
                        }
                    catch (Exception el){
                    }

                }
                return;
            }

            try {

                // Clears the next page; a failed lookup because that page is not loaded is
                // ignored.
                CircularChart circularChart = (CircularChart) mServicesChartsViewPager.findViewWithTag(mCurrentItem + 1).findViewById(R.id.circular_chart);
                circularChart.setPercentage(0.0f);
                ImageButton serviceCheckpointsButton2 = (ImageButton) mServicesChartsViewPager.findViewWithTag(mCurrentItem + 1).findViewById(R.id.service_checkpoints_button);
                serviceCheckpointsButton2.setVisibility(View.GONE);
                serviceCheckpointsButton2.setOnClickListener(null);
            }
            catch (Exception e){
            }

        }

        private void updateActionBarTitle() {
            // Compares against the next service's index; a next service missing from the list
            // gives -1, which no page index matches.
            OwnedVehicleService mNextVehicleService = mOwnedVehicle.getNextVehicleService(getActivity());
            ActionBar actionBar = getActivity().getActionBar();
            TextView actionBarTitleTextView = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title_text_view);

            // Only the page of the next pending service is titled "next service"; every other page
            // is titled "service".
            if (mCurrentItem == mVehicleServices.indexOf(mNextVehicleService)) {
                actionBarTitleTextView.setText(R.string.next_service);
            } else {
                actionBarTitleTextView.setText(R.string.service);
            }
        }

        private void updateTimeLeftLabel() {
            OwnedVehicleService currentOwnedVehicleService = mVehicleServices.get(mCurrentItem);
            // The returned pair holds the title in element 0 and the value in element 1, as the
            // two setText calls read them.
            String[] timeLeft = currentOwnedVehicleService.timeRemaining(getActivity());

            mTimeLeftTextView.setText(timeLeft[1]);
            mTimeLeftTitleTextView.setText(timeLeft[0]);

            int imageResourceId = 0;

            // if done
            if(currentOwnedVehicleService.isDone()){
                imageResourceId = R.drawable.check_service;
            }else{
                imageResourceId = R.drawable.uncheck_service;
            }
            // The check button shows the checked image for a done service and the unchecked one
            // otherwise.
            mCheckSeviseImageButton.setImageResource(imageResourceId);
            mCheckSeviseImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // se compara km
                    try {
                        // Width of the mileage window before a service in which the completion
                        // date is reported, also used as the service mileage when there are no
                        // checkpoints.
                        int KILOMEMTEREXTRA = 15000;
                        OwnedVehicleService currentOwnedVehicleService = mVehicleServices.get(mCurrentItem);
                        int nextServiceKm = 0;
                        if (currentOwnedVehicleService.getCheckpoints().size() != 0) {
                            // The service mileage is taken from the owned service linked to the
                            // first checkpoint.
                            nextServiceKm =  ((ServiceCheckpointVehicleService) (currentOwnedVehicleService.getCheckpoints().get(0))).getOwnedVehicleService().getMileage().intValue();
                        }else{
                            nextServiceKm = KILOMEMTEREXTRA;
                        }
                        String mile = mOwnedVehicle.getMileageString();
                        // Every non-digit is stripped before parsing, so a formatted "22,500"
                        // becomes 22500.
                        int actualKilometers = Integer.parseInt(mile.replaceAll("[^\\d]", ""));

                        // Report the service date when the mileage is within the last interval before an unfinished service
                        if (nextServiceKm > actualKilometers &&
                                (nextServiceKm - KILOMEMTEREXTRA <  actualKilometers) && !currentOwnedVehicleService.isDone()) {
                            // Example: with nextServiceKm 30000, 22500 is inside the window (30000
                            // > 22500 and 15000 < 22500), so the date is reported. At 14000, 15000
                            // < 14000 fails and nothing is sent.
                            String idusuario = Session.getInstance(getActivity()).getUser().getUniqueIdentifier();
                            int id = Integer.parseInt(idusuario);
                            requesUpdateMyServiceDate(id, nextServiceKm);
                        }
                        // The toggle runs inside the same try, so any exception above, such as a
                        // non-numeric user id, skips both the report and the toggle without any
                        // message.
                        handleServiceStatusButtonTouch((ImageButton) v);

                    }catch(Exception e){
                    }

                }
            });

        }

        /**
         * Reports the toggled service to the server with the two tokens from shared preferences,
         * the vehicle's model and version ids and the service mileage. A "data discrepancy error"
         * reply marks the vehicle data out of sync and clears both initial-sync flags.
         */
        private void requestUpdateServiceStatus(OwnedVehicleService ownedVehicleService) {
            NetworkManager networkManager = NetworkManager.getInstance(getActivity());
            // Each request method installs its own listener on the NetworkManager instance just
            // before calling request.
            networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

                @Override
                public void onRequestSuccess(JSONArray result) {

                }
                @Override
                public void onRequestSuccess(JSONObject result) {

                }

                @Override
                public void onRequestFail(Exception exception, JSONObject result) {
                    try {
                        if (!result.isNull("message")) {
                            String message = result.getString("message");

                            if (message.equalsIgnoreCase("data discrepancy error")) {
                                // The three flags are set together so that the catalog and
                                // services are both marked as needing their initial sync again.
                                SharedPreferencesHelper.getInstance(getActivity()).setVehicleDataIsOutOfSync(true);
                                SharedPreferencesHelper.getInstance(getActivity()).setCatalogInitialSyncPerformed(false);
                                SharedPreferencesHelper.getInstance(getActivity()).setServicesInitialSyncPerformed(false);
                            }
                        }
                    } catch (JSONException exception2) {
                        Log.e(getActivity().getClass().getSimpleName(), exception2.getLocalizedMessage());
                    }
                }

            });

            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());
            HashMap<String, Object> requestParameters = new HashMap<String, Object>();
            requestParameters.put("token", sharedPreferencesHelper.getGWToken());
            requestParameters.put("user_token", sharedPreferencesHelper.getGWUserToken());

            Vehicle vehicle = mOwnedVehicle.getVehicle();
            requestParameters.put("model_id", vehicle.getModelUniqueIdentifier());
            requestParameters.put("version_id", vehicle.getVersionUniqueIdentifier());
            requestParameters.put("mileage", ownedVehicleService.getMileage());

            networkManager.request(requestParameters, (ownedVehicleService.isDone() ? getString(R.string.done_service_url) : getString(R.string.undone_service_url)));
        }


        // Find Last Date Service
        public void requesfinfMyLastDate(int userid) {
            // The activity is captured when the request starts, because the success callback later
            // calls its handleBack.
            final ServicesActivity activity = (ServicesActivity) getActivity();
            NetworkManager networkManager = NetworkManager.getInstance(getActivity());
            networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {
                @Override
                public void onRequestSuccess(JSONArray result) {

                    try {
                        // Only the first element of the array is read, as a JSON object with a
                        // date_service field in yyyy-MM-dd format.
                        if (!result.isNull(0)) {

                            String respuesta;
                            JSONObject jsonObjectRespuesta;

                            respuesta = result.get(0).toString();
                            jsonObjectRespuesta = new JSONObject(respuesta);

                            Calendar calendar = Calendar.getInstance();
                            Calendar calendar2 = null;
                            Date date = null;
                            Date date2 = null;

                            SimpleDateFormat SimpleFormat = new SimpleDateFormat("yyyy-MM-dd");
                            String currentDate = SimpleFormat.format(calendar.getTime());
                            date = SimpleFormat.parse(jsonObjectRespuesta.getString("date_service"));
                            // Today is formatted and parsed back with the same pattern, so both
                            // dates are at midnight and only whole days are compared.
                            date2 = SimpleFormat.parse(currentDate);

                            if (date2.after(date)) {
                                calendar2 = new GregorianCalendar();
                                calendar2.setTime(date);
                                calendar = new GregorianCalendar();
                                calendar.setTime(date2);
                                // Counts calendar months and ignores the day of the month. A
                                // service in month 11 with today in month 4 of the following year
                                // gives 4 - 11 + 12 = 5, so no alert. Month 1 to month 7 of the
                                // same year gives 6, so the alert is shown.
                                int meses = calendar.get(Calendar.MONTH) - calendar2.get(Calendar.MONTH) + (calendar.get(Calendar.YEAR) - calendar2.get(Calendar.YEAR)) * 12;
                                if (meses >= 6) {
                                    activity.handleBack();
                                }

                            }
                        }
                    } catch (Exception exception) {
                        // Parse failures and a missing date_service field are only logged at debug
                        // level.
                        Log.d("error",exception.getMessage().toString());
                    }
                }

                @Override
                public void onRequestSuccess(JSONObject result) {

                }

                @Override
                public void onRequestFail(Exception exception, JSONObject result) {
                    try {
                        if (!result.isNull("message")) {
                            String message = result.getString("message");

                            if (message.equalsIgnoreCase("data discrepancy error")) {
                                // A failed lookup is only logged; it changes no state.
                                Log.d(getActivity().getClass().getSimpleName(), exception.getMessage().toString());
                            }
                        }
                    } catch (JSONException exception2) {
                        Log.e(getActivity().getClass().getSimpleName(), exception2.getLocalizedMessage());
                    }
                }

            });

            HashMap<String, Object> requestParameters = new HashMap<String, Object>();

            // The lookup sends only the user id.
            requestParameters.put("user_id", userid);
            networkManager.request(requestParameters, getString(R.string.find_last_date_service));
        }

        // Update Last Date Service
        public void requesUpdateMyServiceDate(int userId, int kmService ) {
            NetworkManager networkManager = NetworkManager.getInstance(getActivity());
            networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {
                @Override
                public void onRequestSuccess(JSONArray result) {
                    try {
                        if (!result.isNull(0)) {
                            String respuesta;
                            JSONObject jsonObjectRespuesta;
                            respuesta = result.get(0).toString();
                            jsonObjectRespuesta = new JSONObject(respuesta);
                        }
                    } catch (Exception exception) {
                        Log.d("error",exception.getMessage().toString());
                    }
                }

                @Override
                public void onRequestSuccess(JSONObject result) {

                }

                @Override
                public void onRequestFail(Exception exception, JSONObject result) {
                    try {
                        if (!result.isNull("message")) {
                            String message = result.getString("message");

                            if (message.equalsIgnoreCase("data discrepancy error")) {
                                Log.e(getActivity().getClass().getSimpleName(), exception.getMessage().toString());
                            }
                        }
                    } catch (JSONException exception2) {
                        Log.e(getActivity().getClass().getSimpleName(), exception2.getLocalizedMessage());
                    }
                }

            });

            // Sends the user id, the service mileage and today's date in the same yyyy-MM-dd
            // format that the last-date lookup parses.
            HashMap<String, Object> requestParameters = new HashMap<String, Object>();

            SimpleDateFormat SimpleFormat = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = SimpleFormat.format(Calendar.getInstance().getTime());

            requestParameters.put("user_id", userId);
            requestParameters.put("km_service", kmService);
            requestParameters.put("date_service", currentDate);
            networkManager.request(requestParameters, getString(R.string.update_last_date_service));
        }

    }

 
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The system back button closes with a fade.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Push-right transition, used only after the overdue-service alert is accepted.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Shows the overdue-service alert. Only the accept result finishes the activity; any other
     * result leaves the screen open.
     */
    private void handleBack() {

        AlertDialog alertDialog = AlertDialog.newInstance(getString(R.string.alert), getString(R.string.alert_service), getString(R.string.accept));
        alertDialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener() {

            @Override
            public void onAlertDialogResult(AlertDialog.AlertDialogResult alertDialogResult) {

                if (alertDialogResult == AlertDialog.AlertDialogResult.AlertDialogResultAccept) {
                    finishActivity();

                }
            }

        });
        alertDialog.show(getSupportFragmentManager());

    }

}
