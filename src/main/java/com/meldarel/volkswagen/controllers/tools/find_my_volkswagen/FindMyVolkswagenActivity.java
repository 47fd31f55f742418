/*
 * Shows a map screen for saving a parking spot at the device's current position, attaching a photo
 * or note to it through other screens, and showing a parking-meter countdown. The hosting activity
 * only supplies the fragment and a fade on exit; the fragment does the rest. onCreate builds a
 * location client, onStart connects it, and onConnected zooms to the last fix and restores any
 * saved spot from SharedPreferencesHelper. Placing a spot stores its coordinate and animates the
 * place button into the photo/note options; tapping a marker or the unmark button clears the
 * stored coordinate, photo and note and runs the reverse animation. onResume rebuilds the meter
 * countdown from the stored start time and duration, and onStop cancels it.
 */
package com.meldarel.volkswagen.controllers.tools.find_my_volkswagen;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.tools.parkimeter.ParkimeterActivity;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;

import java.io.File;
import java.util.Date;

/**
 * Activity that hosts a single fragment holding all of this screen's map, marker and meter logic.
 */
public class FindMyVolkswagenActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new FindMyVolkswagenFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Called after super.onBackPressed() so the fade replaces the default exit animation of
        // the screen being closed.
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * A static nested class so the framework can re-create it; it reaches the activity's own
     * methods through getActivity(). The annotation silences the lint rule about fragment
     * re-creation.
     */
    @SuppressLint("ValidFragment")
    public static class FindMyVolkswagenFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener {

        /**
         * Duration in milliseconds shared by every camera animation in the fragment.
         */
        private static final int MAP_ANIMATION_DURATION = 600;
        /**
         * Zoom used only for the first camera move in customizeMap; moves to a real position use
         * 17.5 instead.
         */
        private static final float MAP_DEFAULT_ZOOM = 5f;
        private MapView mMapView;
        private ImageButton mMyPositionButton;
        private Button mPlaceMarkerButton;
        private LinearLayout mMapMarkerOptionsContainerLayout;
        private Button mTakePhotoButton;
        private Button mTakeNoteButton;
        private View mPlaceMarkerAnimationView;
        /**
         * Built in onCreate, connected in onStart and disconnected in onStop; every
         * getLastLocation call in this class goes through it and can return null while no fix is
         * known.
         */
        private GoogleApiClient mLocationClient;
        private View mRemoveMarkerAnimationButton;
        private View mRemoveMarkerAnimationView;
        private ImageButton mParkimeterButton;
        private Button mParkimeterRemainingTimeButton;
        private RelativeLayout mParkimeterButtonsContainerLayout;
        /**
         * Right padding of the meter container as inflated, captured once because the show and
         * hide animations overwrite the live padding and need the original as their travel
         * distance.
         */
        private int mParkimeterButtonsContainerLayoutRightPadding;
        /**
         * Non-null only while a countdown is running; clearTimer cancels it and resets it to null.
         */
        private CountDownTimer mCountDownTimer;
        private Button unmarkParking;
        /**
         * In-memory copy of the saved parking spot: set when a spot is placed or restored, null
         * after unmarking. The location-change listener re-adds its pin after clearing the map.
         */
        private Location auxLocation;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Initializes the maps library so BitmapDescriptorFactory and CameraUpdateFactory can
            // be used before the map is shown.
            MapsInitializer.initialize(getActivity());

            // This fragment receives both the connection callbacks and failures; the connect call
            // waits until onStart, so onConnected always runs after the views exist.
            mLocationClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            initActionBar();
        }

        @SuppressWarnings("deprecation")
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_find_my_volkswagen, container, false);
            mMapView = (MapView) view.findViewById(R.id.map_view);
            // MapView needs its lifecycle calls forwarded; onCreate must come before getMap and
            // the settings below.
            mMapView.onCreate(savedInstanceState);
            // The built-in zoom and my-location controls are turned off because the layout
            // supplies its own position button.
            mMapView.getMap().getUiSettings().setZoomControlsEnabled(false);
            mMapView.getMap().getUiSettings().setMyLocationButtonEnabled(false);
            mMyPositionButton = (ImageButton) view.findViewById(R.id.my_position_button);
            mMyPositionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleMyPositionButtonClick();
                }
            });
            mPlaceMarkerButton = (Button) view.findViewById(R.id.place_marker_button);
            unmarkParking = (Button) view.findViewById(R.id.unmark_parking);
            // mutate() gives this instance its own state, so setting its color does not change
            // other drawables loaded from the same resource. The same instance then backs both
            // buttons.
            GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            drawable.setColor(getResources().getColor(R.color.blue_color_16bbff));

            mPlaceMarkerButton.setBackground(drawable);
            unmarkParking.setBackground(drawable);

            mPlaceMarkerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handlePlaceMarkerButtonClick();
                }
            });
            mMapMarkerOptionsContainerLayout = (LinearLayout) view.findViewById(R.id.map_marker_options_container_layout);
            mTakePhotoButton = (Button) view.findViewById(R.id.take_photo_button);
            mTakePhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleTakePhotoButtonClick();
                }
            });
            mTakeNoteButton = (Button) view.findViewById(R.id.take_note_button);
            mTakeNoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleTakeNoteButtonClick();
                }
            });
            mPlaceMarkerAnimationView = (View) view.findViewById(R.id.place_marker_animation_view);
            mRemoveMarkerAnimationView = view.findViewById(R.id.remove_marker_animation_view);
            // Loaded and mutated again so the white background does not overwrite the blue one
            // assigned above.
            drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            drawable.setColor(Color.WHITE);
            mRemoveMarkerAnimationView.setBackground(drawable);
            mRemoveMarkerAnimationButton = view.findViewById(R.id.remove_marker_animation_button);
            drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            drawable.setColor(getResources().getColor(R.color.blue_color_16bbff));

            mRemoveMarkerAnimationButton.setBackground(drawable);
            mParkimeterButtonsContainerLayout = (RelativeLayout) view.findViewById(R.id.parkimeter_buttons_container_layout);
            mParkimeterButton = (ImageButton) view.findViewById(R.id.parkimeter_button);
            mParkimeterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startParkimeterActivity();
                }
            });
            mParkimeterRemainingTimeButton = (Button) view.findViewById(R.id.parkimeter_remaining_time_button);
            mParkimeterRemainingTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startParkimeterActivity();
                }
            });
            // Read here, after inflation, so the value comes from the layout rather than from a
            // half-finished animation.
            mParkimeterButtonsContainerLayoutRightPadding = mParkimeterButtonsContainerLayout.getPaddingRight();

            // Must run after mMapView is assigned, since customizeMap reads it.
            customizeMap();
            initFonts();

            AnalyticsHelper.getInstance(getActivity()).trackScreen("localiza_mi_vw");

            // Same cleanup as onMarkerClick, and in addition it nulls auxLocation so the location
            // listener stops redrawing the parking pin.
            unmarkParking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    auxLocation = null;
                    mMapView.getMap().clear();
                    deleteMarkerLocation();
                    deleteMarkerImage();
                    deleteMarkerNote();
                    dismissMarkerOptionsContainerLayout();
                }
            });
            return view;
        }

        @Override
        public void onStart() {
            super.onStart();

            // The result arrives later in onConnected or onConnectionFailed.
            mLocationClient.connect();
        }

        @Override
        public void onResume() {
            super.onResume();
            mMapView.onResume();

            // The timer is cancelled in onStop, so each resume rebuilds it from stored values; the
            // display then catches up with the time spent away from the screen.
            resumeTimer();
        }

        @Override
        public void onPause() {
            super.onPause();
            mMapView.onPause();
        }

        @Override
        public void onStop() {
            // Disconnected before super.onStop(), mirroring the connect in onStart.
            mLocationClient.disconnect();

            super.onStop();

            // Stops the countdown while the screen is hidden; resumeTimer starts a fresh one.
            clearTimer();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mMapView.onDestroy();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            mMapView.onSaveInstanceState(outState);
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            mMapView.onLowMemory();
        }

        /**
         * Installs the custom action bar only when none is set or the current one has a different
         * id, so a re-created fragment does not inflate it twice. The host must be this activity
         * for the cast to work.
         */
        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();
            if (actionBar.getCustomView() == null ||
                    actionBar.getCustomView().getId() != R.id.action_bar_application) {
                ((FindMyVolkswagenActivity) getActivity()).initActionBar(R.layout.action_bar_application,
                        R.id.action_bar_application,
                        android.R.color.white, android.R.color.black, R.string.find_my_vw);

                // Read from the action bar after initActionBar ran, because that call sets the
                // custom view holding this button.
                ImageButton leftActionBarImageButton = (ImageButton) actionBar.getCustomView()
                        .findViewById(R.id.left_action_bar_image_button);
                leftActionBarImageButton.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_action_previous_item_dark));
                leftActionBarImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Back arrow closes the activity with the same fade used for the system
                        // back press.
                        finishActivity();
                    }
                });
            }
        }

        /**
         * The three action buttons share the semibold face; the countdown button gets the black
         * face.
         */
        private void initFonts() {
            Typeface vwSansSemibold = FontHelper.getVWHeadlineSemibold(getActivity());
            Typeface vwHeadlineBlack = FontHelper.getVWHeadlineBlack(getActivity());
            mPlaceMarkerButton.setTypeface(vwSansSemibold);
            mTakePhotoButton.setTypeface(vwSansSemibold);
            mTakeNoteButton.setTypeface(vwSansSemibold);
            mParkimeterRemainingTimeButton.setTypeface(vwHeadlineBlack);
        }

        /**
         * Enables the my-location layer, animates from the fixed default coordinate at zoom 5, and
         * registers this fragment for marker taps. It also adds a listener that redraws the
         * markers on every location fix.
         */
        private void customizeMap() {
            if (mMapView != null) {
                mMapView.getMap().setMyLocationEnabled(true);
                LatLng mexicoCityLocation = new LatLng(19.42847, -99.12766);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(mexicoCityLocation)
                        .zoom(MAP_DEFAULT_ZOOM)
                        .build();
                mMapView.getMap().animateCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition), MAP_ANIMATION_DURATION, null);
                mMapView.getMap().setOnMarkerClickListener(this);

                mMapView.getMap().setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        // clear() removes every marker, so each fix first re-adds the saved
                        // parking pin from auxLocation and then adds a marker at the new position.
                        mMapView.getMap().clear();
                        if (auxLocation != null){
                            LatLng latLng = new LatLng(auxLocation.getLatitude(), auxLocation.getLongitude());
                            MarkerOptions markerOptions = new MarkerOptions().position(latLng);

                            Marker marker = mMapView.getMap().addMarker(markerOptions);
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_active));
                        }

                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        MarkerOptions markerOptions = new MarkerOptions().position(latLng);

                        Marker marker = mMapView.getMap().addMarker(markerOptions);
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bg_launch_image));
                    }
                });
            }
        }


        /**
         * Called from onConnected. When a coordinate is stored, it restores auxLocation and the
         * pin and shows the options layout in place of the place button; otherwise it shows only
         * the place button.
         */
        private void initMarkerLocation() {
            Location markerLocation = getMarkerLocation();
            if (markerLocation != null) {
                auxLocation = markerLocation;
                placeMarkerInLocation(markerLocation);

                mPlaceMarkerButton.setVisibility(View.GONE);
                mMapMarkerOptionsContainerLayout.setVisibility(View.VISIBLE);
            } else {
                mPlaceMarkerButton.setVisibility(View.VISIBLE);
                mMapMarkerOptionsContainerLayout.setVisibility(View.GONE);
            }
        }

        private void finishActivity() {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        private void startParkimeterActivity() {
            Intent intent = new Intent(getActivity(), ParkimeterActivity.class);
            // Boolean extra read by the meter screen; here it is always true.
            intent.putExtra("com.meldarel.volkswagen.controllers.tools.parkimeter.parkimeter_activity.present_it_as_modal",
                    true);
            startActivity(intent);
            // The new screen slides up while this one fades, matching the photo and note screens.
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
        }

        /**
         * Zooms to the last known fix at 17.5; if the client has no fix yet, getLastLocation
         * returns null and the tap does nothing.
         */
        private void handleMyPositionButtonClick() {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
            if (lastLocation != null) {
                LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(17.5f)
                        .build();
                mMapView.getMap().animateCamera(CameraUpdateFactory
                        .newCameraPosition(cameraPosition), MAP_ANIMATION_DURATION, null);
            }
        }

        private void handleTakePhotoButtonClick() {

            // On devices without a camera feature the tap does nothing at all, including no
            // analytics event.
            if (getActivity().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                startActivity(new Intent(getActivity(), MarkerPhotoActivity.class));
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
                AnalyticsHelper.getInstance(getActivity()).trackTap("tomar_foto", "localiza_mi_vw");
            } 
        }

        private void handleTakeNoteButtonClick() {
            startActivity(new Intent(getActivity(), MarkerNoteActivity.class));
            AnalyticsHelper.getInstance(getActivity()).trackTap("tomar_nota", "localiza_mi_vw");
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
        }

        /**
         * Clears the map, then stores the current fix. With no fix, auxLocation becomes null and
         * nothing is drawn, saved or tracked.
         */
        private void handlePlaceMarkerButtonClick() {
            mMapView.getMap().clear();

            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
            this.auxLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
            if (lastLocation != null) {
                // Order matters only for the visuals: the camera moves, the pin is added, the
                // button animation starts, and then the coordinate is written so later restores
                // see it.
                zoomToLocation(lastLocation);
                placeMarkerInLocation(lastLocation);
                showMapMarkerOptionsContainerLayout();

                // Persist the marker location
                setMarkerLocation(lastLocation);

                AnalyticsHelper.getInstance(getActivity()).trackTap("marcar_estacionamiento", "localiza_mi_vw");
            }
        }

        /**
         * Adds the parking pin at the given location; callers clear the map first when an old pin
         * must go.
         */
        private void placeMarkerInLocation(Location location) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions().position(latLng);
            Marker marker = mMapView.getMap().addMarker(markerOptions);
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_active));
        }

        /**
         * Same 17.5 zoom and duration as the position button, so both moves look alike.
         */
        private void zoomToLocation(Location location) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(17.5f)
                    .build();
            mMapView.getMap().animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition), MAP_ANIMATION_DURATION, null);
        }

        /**
         * Only latitude and longitude are stored; accuracy, time and other fields of the Location
         * are dropped.
         */
        private void setMarkerLocation(Location location) {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            SharedPreferencesHelper.getInstance(getActivity()).setMarkerCoordinate(position);
        }

        /**
         * Rebuilds a Location from the stored coordinate, or returns null when none is stored.
         * Only latitude and longitude are set; every other field keeps its default.
         */
        private Location getMarkerLocation() {
            LatLng position = SharedPreferencesHelper.getInstance(getActivity())
                    .getMarkerCoordinate();
            Location location = null;
            if (position != null) {
                location = new Location("");
                location.setLatitude(position.latitude);
                location.setLongitude(position.longitude);
            }
            return location;
        }

        /**
         * Chains four steps. The place button stretches to twice its width while its background
         * fades from blue to white. The button then goes transparent while a white overlay fades
         * out and the options layout fades in. Next the options layout drops from the button's
         * bottom margin to 0 with a bounce. Finally the button is hidden with its alpha,
         * background and text restored for the next time it is shown.
         */
        private void showMapMarkerOptionsContainerLayout() {

            // ScaleAnimation placemarkerButton
            ScaleAnimation scaleUpAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleUpAnimation.setDuration(400);
            scaleUpAnimation.setInterpolator(new LinearInterpolator());
            // With fill disabled, the button returns to its normal width when the scale ends
            // instead of staying stretched.
            scaleUpAnimation.setFillEnabled(false);
            // Text is cleared so it is not drawn stretched during the scale; onAnimationEnd of the
            // drop puts it back.
            mPlaceMarkerButton.setText(R.string.empty_string);

            // Change the background color
            GradientDrawable blueDrawable = (GradientDrawable) getResources()
                    .getDrawable(R.drawable.shape_rounded_rect).mutate();
            blueDrawable.setColor(getResources().getColor(R.color.blue_color_16bbff));
            GradientDrawable whiteDrawable = (GradientDrawable) getResources()
                    .getDrawable(R.drawable.shape_rounded_rect).mutate();
            whiteDrawable.setColor(Color.WHITE);
            // Blue first and white second, so startTransition fades from blue to white.
            Drawable[] drawables = new Drawable[]{blueDrawable, whiteDrawable};
            final TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
            mPlaceMarkerButton.setBackground(transitionDrawable);
            // White alpha animation for placeMarkerAnimationView
            final AlphaAnimation whiteAlphaAnimationOut = new AlphaAnimation(1f, 0f);
            whiteAlphaAnimationOut.setDuration(300);
            whiteAlphaAnimationOut.setInterpolator(new LinearInterpolator());
            AlphaAnimation whiteAlphaAnimationIn = new AlphaAnimation(0f, 1f);
            whiteAlphaAnimationIn.setDuration(300);
            whiteAlphaAnimationIn.setInterpolator(new LinearInterpolator());
            // Keeps the options layout at full opacity after the fade-in ends instead of snapping
            // back.
            whiteAlphaAnimationIn.setFillAfter(true);
            int tempPlaceMarkerButtonBottomMargin = ((RelativeLayout.LayoutParams)
                    mPlaceMarkerButton.getLayoutParams()).bottomMargin;
            // Final copy for the anonymous animations below, which all measure from the button's
            // original margin.
            final int placeMarkerButtonBottomMargin = tempPlaceMarkerButtonBottomMargin;
            // Place the mapMarkerOptionsContainerLayout into the placeMarkerButton
            Animation translateDownAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    ((RelativeLayout.LayoutParams) mMapMarkerOptionsContainerLayout
                            .getLayoutParams()).bottomMargin = placeMarkerButtonBottomMargin -
                            (int) (placeMarkerButtonBottomMargin * interpolatedTime);
                    mMapMarkerOptionsContainerLayout.setLayoutParams(
                            (RelativeLayout.LayoutParams) mMapMarkerOptionsContainerLayout.getLayoutParams());
                }
            };
            translateDownAnimation.setDuration(400);
            translateDownAnimation.setInterpolator(new BounceInterpolator());
            translateDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Remove transition, only show the blue shape
                    GradientDrawable blueDrawable = (GradientDrawable) getResources()
                            .getDrawable(R.drawable.shape_rounded_rect).mutate();
                    blueDrawable.setColor(getResources().getColor(R.color.blue_color_16bbff));
                    // The button is made GONE before its alpha returns to 1, so restoring the
                    // alpha never shows it.
                    mPlaceMarkerButton.setVisibility(View.GONE);
                    mPlaceMarkerButton.setAlpha(1f);
                    mPlaceMarkerButton.setBackground(blueDrawable);
                    mPlaceMarkerButton.setText(R.string.place_marker_here);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Hide and show the corresponding views at the end of the white output animation
            whiteAlphaAnimationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mPlaceMarkerAnimationView.setVisibility(View.GONE);
                    // Translate down the layout
                    mMapMarkerOptionsContainerLayout.startAnimation(translateDownAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Fade in the marker options at the end of the scale up animation
            scaleUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                // Moving the options layout to the button's margin before it becomes visible makes
                // it appear exactly where the button was.
                @Override
                public void onAnimationStart(Animation animation) {
                    // Give the layout the place marker button's bottom margin at the start of
                    // the animation
                    ((RelativeLayout.LayoutParams) mMapMarkerOptionsContainerLayout
                            .getLayoutParams()).bottomMargin = placeMarkerButtonBottomMargin;
                    mMapMarkerOptionsContainerLayout
                            .setLayoutParams((RelativeLayout.LayoutParams) mMapMarkerOptionsContainerLayout
                                    .getLayoutParams());
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Alpha 0 hides the stretched button while keeping its space in the layout;
                    // the white overlay takes its place.
                    mPlaceMarkerButton.setAlpha(0f);
                    mPlaceMarkerAnimationView.setVisibility(View.VISIBLE);
                    mPlaceMarkerAnimationView.startAnimation(whiteAlphaAnimationOut);
                    mMapMarkerOptionsContainerLayout.setVisibility(View.VISIBLE);
                    mMapMarkerOptionsContainerLayout.startAnimation(whiteAlphaAnimationIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Start scale up animation for placeMarkerButton
            mPlaceMarkerButton.startAnimation(scaleUpAnimation);
            // Started right after the scale so the 400 ms color fade and the 400 ms stretch run
            // together.
            transitionDrawable.startTransition(400);
        }

        /**
         * Reverse of the show sequence. A white-to-blue overlay shrinks from the options width to
         * the place button's width while the options layout is hidden. The remove button then
         * fades out over the spot, and the place button rises from margin 0 back to its original
         * margin with a bounce. The overlay is hidden and its alpha reset at the end.
         */
        private void dismissMarkerOptionsContainerLayout() {

            // Change the background color
            GradientDrawable blueDrawable = (GradientDrawable) getResources()
                    .getDrawable(R.drawable.shape_rounded_rect).mutate();
            blueDrawable.setColor(getResources().getColor(R.color.blue_color_16bbff));
            GradientDrawable whiteDrawable = (GradientDrawable) getResources()
                    .getDrawable(R.drawable.shape_rounded_rect).mutate();
            whiteDrawable.setColor(Color.WHITE);
            // White first and blue second, so the overlay fades from white to blue.
            Drawable[] drawables = new Drawable[]{whiteDrawable, blueDrawable};
            final TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
            mRemoveMarkerAnimationView.setBackground(transitionDrawable);
            mRemoveMarkerAnimationView.setVisibility(View.VISIBLE);
            // Scale animation to the place marker button's width
            int tempPlaceMarkerButtonBottomMargin = ((RelativeLayout.LayoutParams)
                    mPlaceMarkerButton.getLayoutParams()).bottomMargin;
            // Read before onAnimationEnd of the scale sets the margin to 0, so this keeps the
            // original value used as the rise target.
            final int placeMarkerButtonBottomMargin = tempPlaceMarkerButtonBottomMargin;
            // Scale factor that shrinks the overlay to the button's width. Example: a 300 px
            // button and a 600 px container give 0.5.
            float widthScale = (float) mPlaceMarkerButton.getWidth() / mMapMarkerOptionsContainerLayout
                    .getWidth();
            ScaleAnimation scaleUpAnimation = new ScaleAnimation(1.0f, widthScale, 1.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleUpAnimation.setDuration(400);
            scaleUpAnimation.setInterpolator(new LinearInterpolator());
            // Translate up animation
            Animation translateUpAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    ((RelativeLayout.LayoutParams) mPlaceMarkerButton.getLayoutParams())
                            .bottomMargin = (int) (placeMarkerButtonBottomMargin * interpolatedTime);
                    mPlaceMarkerButton.setLayoutParams((RelativeLayout.LayoutParams) mPlaceMarkerButton
                            .getLayoutParams());
                }
            };
            translateUpAnimation.setDuration(400);
            translateUpAnimation.setInterpolator(new BounceInterpolator());
            // White alpha animation for removeMarkerAnimationButton
            final AlphaAnimation whiteAlphaAnimationOut = new AlphaAnimation(1f, 0f);
            whiteAlphaAnimationOut.setDuration(300);
            whiteAlphaAnimationOut.setInterpolator(new LinearInterpolator());
            // Hide the removeMarkerAnimationView at the end of the translation up
            translateUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRemoveMarkerAnimationView.setVisibility(View.GONE);
                    // Alpha is reset so the next dismiss starts with a fully visible overlay.
                    mRemoveMarkerAnimationView.setAlpha(1f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Hide and show the corresponding views at the end of the white output animation
            whiteAlphaAnimationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRemoveMarkerAnimationButton.setVisibility(View.GONE);
                    // Translate up the layout
                    mPlaceMarkerButton.startAnimation(translateUpAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Hide the mapMarkerOptionsContainerLayout at beginning of the scale down animation
            scaleUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Hidden at the start so only the shrinking overlay is seen.
                    mMapMarkerOptionsContainerLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The overlay goes transparent while the remove button fades out in its place.
                    mRemoveMarkerAnimationView.setAlpha(0f);
                    mRemoveMarkerAnimationButton.setVisibility(View.VISIBLE);
                    // Set the margin to 0 again, for the translation up
                    ((RelativeLayout.LayoutParams) mPlaceMarkerButton.getLayoutParams())
                            .bottomMargin = 0;
                    mPlaceMarkerButton.setLayoutParams((RelativeLayout.LayoutParams) mPlaceMarkerButton
                            .getLayoutParams());
                    mPlaceMarkerButton.setVisibility(View.VISIBLE);
                    // Start the white output animation
                    mRemoveMarkerAnimationButton.startAnimation(whiteAlphaAnimationOut);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Start the scale down animation
            mRemoveMarkerAnimationView.startAnimation(scaleUpAnimation);
            // Started with the scale so the color change and the shrink take the same 400 ms.
            transitionDrawable.startTransition(400);
        }

        @Override
        public void onConnected(Bundle bundle) {
            // Runs on each connection, that is on every start of the fragment; the zoom needs a
            // fix, but the saved spot is restored either way.
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
            if (lastLocation != null) {
                zoomToLocation(lastLocation);
            }
            initMarkerLocation();
        }

        /**
         * Left empty: a suspended connection changes nothing on screen.
         */
        @Override
        public void onConnectionSuspended(int i) {

        }

        /**
         * Left empty: on failure the map keeps its default view and no saved spot is restored.
         */
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

        }

        /**
         * Any marker tap removes the saved spot, photo and note and runs the dismiss animation.
         * Returning false lets the map also apply its default marker-click behavior.
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
            mMapView.getMap().clear();
            deleteMarkerLocation();
            deleteMarkerImage();
            deleteMarkerNote();
            dismissMarkerOptionsContainerLayout();
            return false;
        }

        private void deleteMarkerLocation() {
            SharedPreferencesHelper.getInstance(getActivity()).removeMarkerCoordinate();
        }

        private void deleteMarkerNote() {
            SharedPreferencesHelper.getInstance(getActivity()).removeMarkerNote();
        }

        private void deleteMarkerPhotoPath() {
            SharedPreferencesHelper.getInstance(getActivity()).removeMarkerPhotoPath();
        }

        /**
         * The stored path is cleared only when the file existed and was deleted, so a path whose
         * file is missing stays stored.
         */
        private void deleteMarkerImage() {
            String photoPath = SharedPreferencesHelper.getInstance(getActivity()).getMarkerPhotoPath();
            File photoFile = new File(photoPath);
            if (photoFile.exists()) {
                photoFile.delete();
                deleteMarkerPhotoPath();
            }
        }

        /**
         * End time = start + duration, minus now. Example: start S, duration 1,800,000 ms, now S +
         * 600,000 gives 1,200,000 ms left. With no start stored the start is 0, so the result is
         * far below zero.
         */
        private long getParkimeterRemainingTimeInMillis() {
            final long parkimeterMiliseconds = getParkimeterTimeInMillis();
            final long parkimeterStartTimeMiliseconds = getParkimeterStartTimeInMillis();
            Date endTime = new Date(parkimeterStartTimeMiliseconds + parkimeterMiliseconds);
            Date actualDate = new Date();
            return endTime.getTime() - actualDate.getTime();
        }

        private long getParkimeterTimeInMillis() {
            return SharedPreferencesHelper.getInstance(getActivity()).getParkimeterTimeInMiliseconds();
        }

        private long getParkimeterStartTimeInMillis() {
            Date parkimeterStartTime = SharedPreferencesHelper.getInstance(getActivity()).getParkimeterStartTime();
            // 0 stands for no stored start time; getParkimeterRemainingTimeInMillis then yields a
            // negative value.
            return (parkimeterStartTime != null) ? parkimeterStartTime.getTime() : 0l;
        }

        /**
         * Whole seconds only, truncated. Example: 3,725,400 ms becomes 3725 s, which is 1 h, 2 min
         * (125 / 60) and 5 s, shown as "01:02:05"; 999 ms shows as "00:00:00".
         */
        private void updateParkimeterRemainingTimeButton(long millisUntilFinished) {
            millisUntilFinished = millisUntilFinished / 1000;

            long hours = millisUntilFinished / 3600;
            long minutes = (millisUntilFinished % 3600) / 60;
            long seconds = millisUntilFinished % 60;
            String text = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            mParkimeterRemainingTimeButton.setText(text);
        }

        /**
         * Clears every stored meter value so the next resumeTimer finds nothing to show.
         */
        private void removeParkimeterValues() {
            SharedPreferencesHelper.getInstance(getActivity()).removeParkimeterStartTime();
            SharedPreferencesHelper.getInstance(getActivity()).removeParkimeterTime();
            SharedPreferencesHelper.getInstance(getActivity()).removeParkimeterAlarmTime();
        }

        /**
         * Ticks every 100 ms so the whole-second display changes close to each second boundary.
         * Each call replaces mCountDownTimer with a new running timer.
         */
        private void startTimerWithMillis(long miliseconds) {
            mCountDownTimer = new CountDownTimer(miliseconds, 100) {
                public void onTick(long millisUntilFinished) {
                    updateParkimeterRemainingTimeButton(millisUntilFinished);
                }

                // Shows zero, slides the container away, erases the stored meter values so later
                // resumes do not show it again, and drops the timer reference.
                public void onFinish() {
                    updateParkimeterRemainingTimeButton(0);

                    hideParkimeterContainerLayout();

                    removeParkimeterValues();
                    clearTimer();
                }
            }.start();
        }

        /**
         * Can be called any number of times; it does nothing when no timer is set.
         */
        private void clearTimer() {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
        }

        /**
         * Three cases. When time remains (0 or more ms), the display is set and a countdown
         * starts. When time is negative but a duration is stored, the full duration is shown with
         * no countdown. When neither holds, the container is left as it is.
         */
        private void resumeTimer() {
            clearTimer();
            long remainingTime = getParkimeterRemainingTimeInMillis();
            long parkimeterTime = getParkimeterTimeInMillis();
            if (remainingTime >= 0) {
                updateParkimeterRemainingTimeButton(remainingTime);

                startTimerWithMillis(remainingTime);

                showParkimeterContainerLayout();
            } else if (parkimeterTime > 0) {
                updateParkimeterRemainingTimeButton(parkimeterTime);
                showParkimeterContainerLayout();
            }
        }

        /**
         * Slides the container in by easing the right padding from its captured value to 0 while
         * fading from 0 to 1 over 600 ms. Example: padding 80 at t = 0.25 gives 80 - 20 = 60.
         */
        private void showParkimeterContainerLayout() {

            final int rightPadding = mParkimeterButtonsContainerLayoutRightPadding;
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    int rPadding = rightPadding - (int) (rightPadding * interpolatedTime);
                    mParkimeterButtonsContainerLayout.setPadding(0, 0, rPadding, 0);
                    mParkimeterButtonsContainerLayout.setAlpha(interpolatedTime);
                }
            };
            animation.setDuration(600);
            animation.setInterpolator(new LinearInterpolator());

            // Set to transparent before it becomes visible so it never shows at full opacity
            // before the first frame.
            mParkimeterButtonsContainerLayout.setAlpha(0f);
            mParkimeterButtonsContainerLayout.setVisibility(View.VISIBLE);
            mParkimeterButtonsContainerLayout.startAnimation(animation);
        }

        /**
         * Mirror of the show animation: padding grows from 0 to the captured value while alpha
         * falls from 1 to 0. At the end the container is made GONE, with alpha left at 0 for the
         * next show.
         */
        private void hideParkimeterContainerLayout() {
            final int rightPadding = mParkimeterButtonsContainerLayoutRightPadding;
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    int rPadding = (int) (rightPadding * interpolatedTime);
                    mParkimeterButtonsContainerLayout.setPadding(0, 0, rPadding, 0);
                    mParkimeterButtonsContainerLayout.setAlpha(1f - interpolatedTime);
                }
            };
            animation.setDuration(600);
            animation.setInterpolator(new LinearInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Alpha is forced to 0 because the last animation frame may not land exactly
                    // on 1.
                    mParkimeterButtonsContainerLayout.setAlpha(0f);
                    mParkimeterButtonsContainerLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mParkimeterButtonsContainerLayout.startAnimation(animation);
        }
    }
}
