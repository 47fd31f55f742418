/*
 * Shows the owned vehicle's component service indicators in a list, opens a detail screen for the
 * tapped row, and shows a maintenance tip dialog when the phone is shaken. The hosted fragment
 * rebuilds its list adapter on every resume from the session user's owned vehicle. It keeps the
 * same list instance for click lookups, so row positions and list indices agree. The shake
 * listener is registered in onResume and removed in onPause or once a shake opens the dialog. It
 * is registered again when a canceled result arrives. The action bar gets its custom view only
 * once, recognized by a view id.
 */
package com.meldarel.volkswagen.controllers.status;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.services.MaintenanceTipDialogFragment;
import com.meldarel.volkswagen.controllers.webbrowser.WebBrowserActivity;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SensorListener;
import com.meldarel.volkswagen.model.dao.OwnedVehicle;
import com.meldarel.volkswagen.model.dao.OwnedVehicleComponentService;
import com.meldarel.volkswagen.model.session.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity controller lists component service indicators.
 */
public class StatusActivity extends SingleFragmentActivity{

    @Override
    protected Fragment createFragment() {
        return new StatusFragment();
    }

    /**
     * Static nested fragment; it calls the activity's own methods (finish, getActionBar,
     * getSystemService, overridePendingTransition) through getActivity().
     */
    @SuppressLint("ValidFragment")
    public static class StatusFragment extends Fragment{

        private ListView mStatusListView;
        private OwnedVehicle mOwnedVehicle;
        /**
         * Same list instance handed to StatusAdapter, which may drop the diesel filter entries
         * from it; the click listener indexes into it, so it must stay the very list the adapter
         * serves.
         */
        private List<OwnedVehicleComponentService> mVehicleComponentsServices;
        private SensorManager mSensorManager;
        /**
         * Accelerometer listener whose shake callback is set once in onCreate; it is registered
         * and unregistered against mSensorManager as the fragment resumes, pauses and opens the
         * tip dialog.
         */
        private SensorListener mSensorListener;

        public StatusFragment(){
            super();

            // Read once when the fragment is built; every later adapter rebuild in onResume uses
            // this same owned vehicle reference.
            mOwnedVehicle = Session.getInstance(getActivity()).getUser().getOwnedVehicle();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_status, container, false);

            mStatusListView = (ListView)view.findViewById(R.id.status_list_view);
            // Replaces the list's default press and selection highlight with the bg_empty
            // drawable.
            mStatusListView.setSelector(R.drawable.bg_empty);

            /*
             * mVehicleComponentsServices holds the services shown in the list and is used to
             * verify which indicator or status was clicked.
             */
            mStatusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // position comes straight from the ListView and matches an index in
                    // mVehicleComponentsServices because the adapter serves rows from that same
                    // list, after its removals.
                    OwnedVehicleComponentService ownedVehicleComponentService =
                            mVehicleComponentsServices.get(position);

                    // Creates an Intent to start the VehicleComponentStatusActivity
                    Intent intent = new Intent(getActivity(), VehicleComponentStatusActivity.class);
                    // The detail screen receives only the service id, under this literal key, so
                    // the key must match what that activity reads.
                    intent.putExtra("com.meldarel.volkswagen.controllers.status.extra_status_service_id",
                            ownedVehicleComponentService.getId());

                    // Track the click
                    AnalyticsHelper.getInstance(getActivity()).trackSelection(ownedVehicleComponentService.getName(), "servicios/indicadores");

                    startActivity(intent);
                    // Custom enter and exit animations must be set right after startActivity to
                    // replace the default transition.
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });

            // Track the screen
            AnalyticsHelper.getInstance(getActivity()).trackScreen("servicios/indicadores");

            return view;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Gets the SensorManager and creates the shake gesture listener
            mSensorManager = (SensorManager) getActivity().getSystemService(SENSOR_SERVICE);
            mSensorListener = new SensorListener();

            // The callback opens the tip dialog and then unregisters itself, so further shakes do
            // nothing until onActivityResult or onResume registers the listener again.
            mSensorListener.setOnShakeGestureListener(new SensorListener.OnShakeGestureListener() {
                @Override
                public void onShakeGesture() {
                    MaintenanceTipDialogFragment maintenanceTipDialogFragment =
                            MaintenanceTipDialogFragment.newInstance();
                    // Targeting this fragment with request code 0 lets the dialog report back
                    // through onActivityResult below.
                    maintenanceTipDialogFragment.setTargetFragment(StatusFragment.this, 0);
                    // Avoids dialog being dismissed when tap outside of the dialog
                    maintenanceTipDialogFragment.setCancelable(false);
                    // The tag string identifies the dialog in the activity's support fragment
                    // manager.
                    maintenanceTipDialogFragment.show(getActivity().getSupportFragmentManager(),
                            "com.meldarel.volkswagen.controllers.services.maintenance_tip_dialog_fragment");

                    //Unregister shake gesture listener
                    unregisterSensorListener();
                }
            });
            // Runs in onCreate, before any view exists; it only touches the activity's action bar.
            initActionBar();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            /*
             * Calls to refresh the status list view.
             */
            initVehicleComponentStatusAdapter();
            // Paired with the unregister in onPause, so the accelerometer is listened to only
            // while the fragment is in the foreground.
            registerSensorListener();
        }

        @Override
        public void onPause() {
            super.onPause();
            unregisterSensorListener();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // requestCode is not checked, so any canceled result re-enables shake detection; other
            // result codes leave it off until the next onResume.
            if(resultCode == Activity.RESULT_CANCELED){
                //Register shake gesture listener
                registerSensorListener();
            }
        }

        /*
         * Configures the actionBar and inflate a custom layout.
         */
        private void initActionBar(){
            ActionBar actionBar = getActivity().getActionBar();
            // Id stamped on the custom view below; the guard compares against it, and a null
            // action bar, as in a theme without one, also returns early.
            final int actionBarCustomViewId = R.id.action_bar_application;
            /*
             * Just configure the actionBar for the first time. The rest of the time just ignore,
             * to prevent the actionBar from being reset.
             */
            if(actionBar == null || (actionBar.getCustomView() != null &&
                    actionBar.getCustomView().getId() == actionBarCustomViewId))
                return;

            // setDisplayOptions replaces all display flags, so only the custom view shows and the
            // default title and home icon are turned off.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_application);
            // Without this id the guard above would never match and every call would rebuild the
            // bar.
            actionBar.getCustomView().setId(actionBarCustomViewId);
            actionBar.getCustomView().setBackground(getResources().getDrawable(
                    android.R.color.white));

            TextView actionBarTitleTextView =
                    (TextView)getActivity().getActionBar().getCustomView()
                            .findViewById(R.id.action_bar_title_text_view);
            actionBarTitleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
            actionBarTitleTextView.setText(R.string.status);

            actionBarTitleTextView.setTextColor(Color.BLACK);

            ImageButton backButton =
                    (ImageButton)getActivity().getActionBar().getCustomView()
                            .findViewById(R.id.left_action_bar_image_button);
            // The left button acts as a dismiss control and closes the whole activity, with the
            // same exit animation as the back key.
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_dismiss_dark));
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });

            Button rightActionBarButton=
                    (Button)getActivity().getActionBar().getCustomView()
                            .findViewById(R.id.right_action_bar_button);
            rightActionBarButton.setTextColor(Color.BLACK);
            rightActionBarButton.setText("Ver precios");
            // INVISIBLE keeps the button's layout space but it receives no taps, so the web
            // browser click handler below stays idle until the button is made visible.
            rightActionBarButton.setVisibility(View.INVISIBLE);
            rightActionBarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startWebBroserActivity();
                }
            });
        }

        // Starts the WebBrowserActivity
        private void startWebBroserActivity(){
            Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
        }

        /*
         * Configures a custom adapter and initialize the list view.
         */
        private void initVehicleComponentStatusAdapter(){
            /*
             * Fetches the vehicle component services.
             */
            mVehicleComponentsServices = new ArrayList<>(mOwnedVehicle.getStatusServicesSortedByPercentage(false));
            /*
             * Creates a custom adapter and pass to it the components and services list.
             */
            StatusAdapter statusAdapter = new StatusAdapter(getActivity(), mVehicleComponentsServices);

            // A new adapter is set each time; the adapter itself removes the non-diesel entries
            // from mVehicleComponentsServices, a copy, so the owned vehicle's own list keeps them.
            mStatusListView.setAdapter(statusAdapter);
        }

        /**
         * Uses the same transition pair as onBackPressed, so leaving by the dismiss button and by
         * the back key look alike.
         */
        private void finishActivity(){
            // Finishes this activity
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
        }

        private void registerSensorListener(){
            // Registration uses the device's default accelerometer at the normal delay rate; one
            // listener object serves every registration.
            mSensorManager.registerListener(mSensorListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }

        private void unregisterSensorListener(){
            mSensorManager.unregisterListener(mSensorListener);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so this exit animation replaces the default one for the
        // finishing activity.
        overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
