/*
 * Shows stored Concessionaire records as pins on a Google map, with a filter panel that slides in
 * from the right and a draggable detail card at the bottom. When the fragment is created it
 * compares two stored data-version numbers. If newer data exists, it wipes the local records,
 * resyncs them and restarts the activity. Tapping a pin looks up its record in mMarkersData, fills
 * the card and animates it up. Later camera moves hide the card again, using the mUserTappedMarker
 * flag and by detaching the map listeners while animations run. Favorites are identifier strings
 * kept in memory; each toggle saves them to shared preferences and sends an add or remove request
 * to the server.
 */
package com.meldarel.volkswagen.controllers.concessionaires;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog;
import com.meldarel.volkswagen.controllers.dialogs.SyncingDialogAuto;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.helpers.StringHelper;
import com.meldarel.volkswagen.model.dao.Concessionaire;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;
import com.meldarel.volkswagen.model.sync_manager.SyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that hosts one ConcessionairesFragment and plays its own slide and fade transitions
 * when it is entered and when it is left.
 */
public class ConcessionairesActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        // A new fragment instance is created each time the base activity asks for one; all map and
        // filter state lives in that fragment.
        return new ConcessionairesFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed so the exit transition replaces the default one: the
        // previous screen fades in while this one is pushed down.
        overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, including the restart done after a data resync, so the screen
        // always enters by pushing up over a fading background.
        overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
    }

    /**
     * Map screen logic. It listens for marker taps and camera changes on the map, and it owns
     * every view, flag and animation that the pins, the detail card and the filter panel share.
     */
    @SuppressLint("ValidFragment")
    public static class ConcessionairesFragment extends Fragment implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener {
        private RelativeLayout mContentLayout;
        private LinearLayout mFiltersLayout;
        private MapView mMapView;
        private RelativeLayout mConcessionaireDetailLayout;
        /**
         * Raw screen Y of the last touch event while the detail card is dragged; ACTION_MOVE
         * measures deltas against it and ACTION_UP resets it to 0.
         */
        private int mConcessionairesLayoutLastY;
        private LinearLayout mConcessionaireAvailableServicesLayout;
        private TextView mConcessionaireAvailableServicesTextView;
        private TextView mConcessionaireNameTextView;
        private TextView mConcessionaireAddressTextView;
        private Button mConcessionairePhoneButton;
        private Button mConcessionaireWebSiteButton;
        private ImageButton mMyPositionButton;
        private ImageButton mFavoriteButton;
        private Button mFilterAllButton;
        private Button mFilterFavoritesButton;
        private Button mFilterCommercialVehiclesServiceButton;
        private Button mFilterDasAutoServiceButton;
        private Button mFilterTouaregHybridButton;
        private ImageView mDasAutoServiceImageView;
        private TextView mDasAutoServiceTextView;
        private ImageView mCommercialVehiclesServiceImageView;
        private TextView mCommercialVehiclesServiceTextView;
        private ImageView mTouaregHybridServiceImageView;
        private TextView mTouaregHybridServiceTextView;
        /**
         * Set by onMarkerClick so that the camera change which follows a tap does not hide the
         * card that the tap just opened. The first later call to hideConcessionaireDetailLayout
         * clears it.
         */
        private boolean mUserTappedMarker;
        /**
         * Set when the my-position button is pressed; updateMyLocationButton reads it on the next
         * camera change to pick the button image, then clears it.
         */
        private boolean mUserTappedMyLocationButton;
        /**
         * Marker currently drawn with the active pin, so the next tap can switch it back to
         * inactive; cleared whenever all markers are rebuilt.
         */
        private Marker mLastTappedMarker;
        /**
         * Maps each marker on the map to the record it was built from. It is cleared and refilled
         * together with the map's markers, so a marker never outlives its entry.
         */
        private HashMap<Marker, Concessionaire> mMarkersData;
        /**
         * Record whose details the card shows. It is set on each tap and cleared only at the end
         * of a hide animation, and the null check in onMarkerClick uses it to decide between a
         * show and a hide-then-show.
         */
        private Concessionaire mShownConcessionaire;
        /**
         * Unique identifiers of favorite concessionaires, loaded once in onCreate, changed in
         * place by the favorite button and written back to preferences after each change.
         */
        private ArrayList<String> mFavoriteConcessionaires;
        /**
         * Zoom used whenever the markers are rebuilt and the camera returns to the fixed center.
         */
        private static final float MAP_DEFAULT_ZOOM = 5;
        /**
         * Camera animation length in milliseconds, used for both the reset to center and the jump
         * to the user's position.
         */
        private static final int MAP_ANIMATION_DURATION = 600;

        @Override
        public void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);

            try {
                // Newer concessionaires data is available: resync and restart the activity
                if (concessionairesDataUpdateAvailable()) {
                    // All local records are deleted before the sync, so the resync starts from an
                    // empty store instead of merging old and new data.
                    Concessionaire.delete_all(getActivity().getApplicationContext());

                    SyncingDialogAuto syncingDialogAuto = SyncingDialogAuto.newInstance();
                    syncingDialogAuto.show(getActivity().getSupportFragmentManager());

                    SyncManager syncManager = SyncManager.getInstance(getActivity().getApplicationContext());
                    // Records are fetched through the shared SyncManager; the progress dialog is
                    // hidden as soon as this call returns.
                    syncManager.getAllConcessionaire();

                    syncingDialogAuto.hide();

                    // Restarting with CLEAR_TOP and finishing this activity makes a fresh fragment
                    // build its markers from the newly synced records.
                    Intent menuIntent = new Intent(getContext(), ConcessionairesActivity.class);
                    menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(menuIntent);
                    getActivity().finish();
                }
            } catch (Exception exception) {

            }

            // Created here, before onCreateView, because customizeMap fills it while the view is
            // being built.
            mMarkersData = new HashMap<>();

            // Maps must be initialized before BitmapDescriptorFactory and CameraUpdateFactory are
            // used for markers and camera moves.
            MapsInitializer.initialize(getActivity());

            // Read once; from here on the in-memory list is the working copy and preferences are
            // only written to.
            mFavoriteConcessionaires = SharedPreferencesHelper.getInstance(getActivity()).getFavoriteConcessionaires();

            initActionBar();
        }

        @Override
        public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_concessionaires, container, false);

            mContentLayout = (RelativeLayout)view.findViewById(R.id.concessionaires_content_layout);
            mFiltersLayout = (LinearLayout)view.findViewById(R.id.filters_layout);
            mMapView = (MapView)view.findViewById(R.id.map_view);
            // MapView requires onCreate to be forwarded with the saved state before the map is
            // used; the other lifecycle callbacks below are forwarded too.
            mMapView.onCreate(savedInstanceState);
            // The built-in zoom and my-location controls are turned off; mMyPositionButton
            // replaces the latter with the same kind of camera move.
            mMapView.getMap().getUiSettings().setZoomControlsEnabled(false);
            mMapView.getMap().getUiSettings().setMyLocationButtonEnabled(false);
            mConcessionaireDetailLayout = (RelativeLayout)view.findViewById(R.id.concessionaire_detail_layout);
            // Returning true consumes every touch on the card, so this listener keeps receiving
            // the MOVE and UP events that the drag logic needs.
            mConcessionaireDetailLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    handleConcessionairesDetailLayoutDrag(view, event);

                    return true;
                }
            });
            mConcessionaireAvailableServicesLayout = (LinearLayout)view.findViewById(R.id.concessionaire_available_services_layout);
            mConcessionaireAvailableServicesTextView = (TextView)view.findViewById(R.id.concessionaire_available_services_text_view);
            mConcessionaireNameTextView = (TextView)view.findViewById(R.id.concessionaire_name_text_view);
            mConcessionaireAddressTextView = (TextView)view.findViewById(R.id.concessionaire_address_text_view);
            mDasAutoServiceImageView = (ImageView)view.findViewById(R.id.das_auto_service_image_view);
            mDasAutoServiceTextView = (TextView)view.findViewById(R.id.das_auto_service_text_view);
            mCommercialVehiclesServiceImageView = (ImageView)view.findViewById(R.id.commercial_vehicles_service_image_view);
            mCommercialVehiclesServiceTextView = (TextView)view.findViewById(R.id.commercial_vehicles_service_text_view);
            mTouaregHybridServiceImageView = (ImageView)view.findViewById(R.id.touareg_hybrid_service_image_view);
            mTouaregHybridServiceTextView = (TextView)view.findViewById(R.id.touareg_hybrid_service_text_view);
            mConcessionairePhoneButton = (Button)view.findViewById(R.id.concessionaire_phone_button);
            mConcessionairePhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    // Removes every character that is not a digit or a parenthesis, then drops
                    // empty "()" pairs. For example, "Tel. (55) 1234-5678" becomes "(55)12345678"
                    // and "() 55 1234" becomes "551234".
                    String uri = "tel:" + mShownConcessionaire.getContactInfo().replaceAll("[^\\d\\(\\)]", "").replace("()", "");
                    intent.setData(Uri.parse(uri));
                    // The call is started from the application context, which is not an activity,
                    // so the new-task flag is required.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().getApplicationContext().startActivity(intent);
                    // Analytics path of the form servicios/concesionarias/<tag>, where the tag is
                    // built from the record's name by StringHelper; the web and favorite actions
                    // use the same path.
                    String contentIdentifier = String.format("%s/concesionarias/%s", "servicios", StringHelper.getTagFormattedString(mShownConcessionaire.getName()));
                    AnalyticsHelper.getInstance(getActivity()).trackTap("llamar", contentIdentifier);
                }
            });
            mConcessionaireWebSiteButton = (Button)view.findViewById(R.id.concessionaire_web_site_button);
            mConcessionaireWebSiteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the site goes through a confirmation dialog first; the browser is
                    // launched from the dialog's result callback.
                    AlertDialog alertDialog = AlertDialog.newInstance(getString(R.string.external_url), getString(R.string.you_will_be_redirected), getString(R.string.ok).toUpperCase());
                    alertDialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener() {
                        @Override
                        public void onAlertDialogResult(AlertDialog.AlertDialogResult result) {
                            String url = mShownConcessionaire.getUrl();
                            if (url != null && (!url.startsWith("http://")) && (!url.startsWith("https://"))) {
                                url = "http://" + url;
                            }

                            // A null URL, or one that still fails Android's WEB_URL pattern after
                            // the prefix is added, does nothing and is not tracked.
                            if (url != null && Patterns.WEB_URL.matcher(url).matches()) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().getApplicationContext().startActivity(intent);

                                String contentIdentifier = String.format("%s/concesionarias/%s", "servicios", StringHelper.getTagFormattedString(mShownConcessionaire.getName()));
                                AnalyticsHelper.getInstance(getActivity()).trackTap("visitar_sitio_web", contentIdentifier);
                            }
                        }
                    });
                    alertDialog.show(getActivity().getSupportFragmentManager());
                }
            });
            // Only records that the button was pressed; the camera moves only if the map already
            // knows the device location.
            mMyPositionButton = (ImageButton)view.findViewById(R.id.my_position_button);
            mMyPositionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleMyPositionClickButton();
                }
            });
            mFavoriteButton = (ImageButton)view.findViewById(R.id.favorite_button);
            mFavoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleFavoriteClickButton();
                }
            });
            // Each filter button closes the detail card and the filter panel, then rebuilds the
            // markers from its own subset of records.
            mFilterAllButton = (Button)view.findViewById(R.id.filter_all_button);
            mFilterAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterAllConcessionaires();
                }
            });
            mFilterFavoritesButton = (Button)view.findViewById(R.id.filter_favorites_button);
            mFilterFavoritesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterFavoriteConcessionaires();
                }
            });
            mFilterDasAutoServiceButton = (Button)view.findViewById(R.id.filter_das_auto_service_button);
            mFilterDasAutoServiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterDasAutoServiceConcessionaires();
                }
            });
            mFilterCommercialVehiclesServiceButton = (Button)view.findViewById(R.id.filter_commercial_vehicles_service_button);
            mFilterCommercialVehiclesServiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterCommercialVehiclesServiceConcessionaires();
                }
            });
            mFilterTouaregHybridButton = (Button)view.findViewById(R.id.filter_touareg_hybrid_service_button);
            mFilterTouaregHybridButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterTouaregHybridServiceConcessionaires();
                }
            });

            // customizeMap needs mMapView assigned and initFonts needs every text view and button
            // found, so both calls come last.
            customizeMap();
            initFonts();

            return view;
        }

        @Override
        public void onStart(){
            super.onStart();
        }

        /**
         * The MapView's resume, pause, destroy, save-state and low-memory events are passed on
         * from the matching fragment callbacks, as MapView requires.
         */
        @Override
        public void onResume() {
            super.onResume();
            mMapView.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
            mMapView.onPause();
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
         * Stored integer data version for a preference key, read through SharedPreferencesHelper.
         */
        private int versionForKey(String key) {
            return SharedPreferencesHelper.getInstance(getActivity().getApplicationContext()).dataVersionForKey(key);
        }

        /**
         * New data is available only when the current version is strictly lower than the latest
         * one; for example, current 3 and latest 4 gives true, while 4 and 4 gives false.
         */
        private boolean concessionairesDataUpdateAvailable() {
            return (versionForKey("com.meldarel.volkswagen.kConcessionairesDataCurrentVersionPrefKey") < versionForKey("com.meldarel.volkswagen.kConcessionairesDataLatestVersionPrefKey"));
        }

        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();

            // The custom bar is installed only when the action bar has no custom view or has a
            // different one, identified by its view id; the id is set right after installing so a
            // later call finds it and skips the setup.
            if (actionBar != null && (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application)) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_application);
                actionBar.getCustomView().setId(R.id.action_bar_application);
                actionBar.getCustomView().setBackground(getResources().getDrawable(android.R.color.white));

                // Title, close button and filter-menu button all come from the custom view that
                // was just installed.
                TextView actionBarTitleTextView = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title_text_view);
                actionBarTitleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
                actionBarTitleTextView.setText(R.string.concessionaires);
                actionBarTitleTextView.setTextColor(Color.BLACK);

                ImageButton leftActionBarImageButton = (ImageButton)getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
                leftActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_dismiss_dark));
                leftActionBarImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The left button closes the screen with the same exit transition as back.
                        finishActivity();
                    }
                });
                ImageButton rightActionBarImageButton = (ImageButton)getActivity().getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button);
                rightActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_bar_menu_dark));
                rightActionBarImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The right button toggles the filter panel.
                        handleMoreOptionsMenuClick();
                    }
                });
            }
        }

        /**
         * Names, section labels and all buttons use the semibold face; the address and the phone
         * and web buttons use the book face.
         */
        private void initFonts() {
            Typeface VWHeadlineFontSemibold = FontHelper.getVWHeadlineSemibold(getActivity());
            Typeface VWHeadlineFontBook = FontHelper.getVWHeadlineBook(getActivity());

            mConcessionaireAvailableServicesTextView.setTypeface(VWHeadlineFontSemibold);
            mConcessionaireNameTextView.setTypeface(VWHeadlineFontSemibold);
            mConcessionaireAddressTextView.setTypeface(VWHeadlineFontBook);
            mDasAutoServiceTextView.setTypeface(VWHeadlineFontSemibold);
            mCommercialVehiclesServiceTextView.setTypeface(VWHeadlineFontSemibold);
            mTouaregHybridServiceTextView.setTypeface(VWHeadlineFontSemibold);
            mConcessionairePhoneButton.setTypeface(VWHeadlineFontBook);
            mConcessionaireWebSiteButton.setTypeface(VWHeadlineFontBook);
            mFilterAllButton.setTypeface(VWHeadlineFontSemibold);
            mFilterFavoritesButton.setTypeface(VWHeadlineFontSemibold);
            mFilterCommercialVehiclesServiceButton.setTypeface(VWHeadlineFontSemibold);
            mFilterDasAutoServiceButton.setTypeface(VWHeadlineFontSemibold);
            mFilterTouaregHybridButton.setTypeface(VWHeadlineFontSemibold);
        }

        private void finishActivity() {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
        }

        /**
         * Lets the user drag the detail card vertically by changing its bottom margin, then
         * bounces it back on release.
         */
        public void handleConcessionairesDetailLayoutDrag(final View view, MotionEvent event) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();

            // Raw screen coordinates are used because the card itself moves; a Y value relative to
            // the view would shift under the finger during the drag.
            int y = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mConcessionairesLayoutLastY = y;

                    break;
                case MotionEvent.ACTION_MOVE:
                    // deltaY is positive when the finger moves up, which increases the bottom
                    // margin and raises the card.
                    int deltaY = mConcessionairesLayoutLastY - y;
                    int bottomMarginValue = layoutParams.bottomMargin + deltaY;

                    int minBottomMarginValue = - mConcessionaireAvailableServicesLayout.getHeight();
                    // A move is applied only when the new margin stays in the range
                    // (-servicesHeight, 0]. With a services height of 120, a margin of -50 is
                    // applied, while 10 or -120 is rejected and the card stays where it is.
                    if (bottomMarginValue <= 0 && bottomMarginValue > minBottomMarginValue) {
                        layoutParams.bottomMargin = bottomMarginValue;
                        view.setLayoutParams(layoutParams);
                    }

                    // The reference point is updated even when the move was rejected, so each move
                    // is measured from the latest finger position.
                    mConcessionairesLayoutLastY = y;


                    break;
                case MotionEvent.ACTION_UP:
                    // Bounce the detail layout back so only the services layout stays hidden
                    final int onActionUpBottomMargin = layoutParams.bottomMargin;
                    // Distance from the release margin to -servicesHeight. For example, with a
                    // services height of 120 and a release at -40, the offset is -80 and the
                    // animation runs the margin from -40 down to -120.
                    final int bothBottomMarginOffset = - mConcessionaireAvailableServicesLayout.getHeight() - layoutParams.bottomMargin;
                    Animation bouncingAnimation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mConcessionaireDetailLayout.getLayoutParams();
                            // The animation changes the real layout margin on each frame, not just
                            // a drawing transform, so the card's touch area moves with it.
                            layoutParams.bottomMargin = onActionUpBottomMargin + (int) (bothBottomMarginOffset * interpolatedTime);
                            mConcessionaireDetailLayout.setLayoutParams(layoutParams);
                        }
                    };
                    bouncingAnimation.setDuration(500);
                    bouncingAnimation.setInterpolator(new BounceInterpolator());
                    mConcessionaireDetailLayout.startAnimation(bouncingAnimation);
                    // Reset so that the next ACTION_DOWN sets a fresh reference.
                    mConcessionairesLayoutLastY = 0;

                    break;

                default:
                    break;
            }
        }

        /**
         * The filter panel counts as open whenever the content layout has a positive right margin,
         * which is the state showFiltersLayout leaves it in.
         */
        private void handleMoreOptionsMenuClick() {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mContentLayout.getLayoutParams();

            boolean filtersLayoutVisible = (params.rightMargin > 0);

            if (filtersLayoutVisible) {
                hideFiltersLayout();
            } else {
                showFiltersLayout();
            }
        }

        private void handleMyPositionClickButton() {
            // Set before the location check, so the next camera change shows the active button
            // image even when no location was available.
            mUserTappedMyLocationButton = true;

            Location myLocation = mMapView.getMap().getMyLocation();
            // With no known device location, nothing happens.
            if (myLocation == null) {
                return;
            }
            LatLng myLocationCoordinate = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            // Zooms to 7.5, closer than the default zoom of 5 used when markers are rebuilt.
            CameraPosition myLocationPosition = new CameraPosition.Builder().target(myLocationCoordinate).zoom(7.5f).build();
            mMapView.getMap().animateCamera(CameraUpdateFactory.newCameraPosition(myLocationPosition), MAP_ANIMATION_DURATION, null);
        }

        /**
         * Toggles the shown record as a favorite. The icon, the server request and the in-memory
         * list all change together, and the list is then saved.
         */
        private void handleFavoriteClickButton() {
            String contentIdentifier = String.format("%s/concesionarias/%s", "servicios", StringHelper.getTagFormattedString(mShownConcessionaire.getName()));
            // Favorites are matched by unique identifier, not by record object, so they still
            // match after records are reloaded.
            if (mFavoriteConcessionaires.contains(mShownConcessionaire.getUniqueIdentifier())) {
                mFavoriteButton.setImageResource(R.drawable.ic_favorite_off);
                requestRemoveFavoriteConcessionaire(mShownConcessionaire);
                mFavoriteConcessionaires.remove(mShownConcessionaire.getUniqueIdentifier());

                AnalyticsHelper.getInstance(getActivity()).trackTap("desmarcar_como_favorita", contentIdentifier);
            } else {
                mFavoriteButton.setImageResource(R.drawable.ic_favorite_on);
                requestAddFavoriteConcessionaire(mShownConcessionaire);
                mFavoriteConcessionaires.add(mShownConcessionaire.getUniqueIdentifier());

                AnalyticsHelper.getInstance(getActivity()).trackTap("marcar_como_favorita", contentIdentifier);
            }

            // The whole list is saved after every toggle, in both branches.
            SharedPreferencesHelper.getInstance(getActivity()).setFavoriteConcessionaires(mFavoriteConcessionaires);
        }

        /**
         * Shows every stored record again.
         */
        private void filterAllConcessionaires() {

            // The card and filter panel are closed first, then the markers and camera are reset.
            hideConcessionaireDetailLayout();
            hideFiltersLayout();
            updateMapMarkersWithConcessionaires(Concessionaire.all(getActivity()));
        }

        /**
         * Builds the marker list from saved favorite identifiers, in their saved order.
         */
        private void filterFavoriteConcessionaires() {
            ArrayList<Concessionaire> favoriteConcessionaires = new ArrayList<>();
            for(String favoriteConcessionaireCode : mFavoriteConcessionaires) {
                // Identifiers with no stored record, such as a dealer that was removed in a
                // resync, are skipped rather than added as null.
                Concessionaire concessionaire = Concessionaire.fetchWithUniqueIdentifier(getActivity(), favoriteConcessionaireCode);
                if (concessionaire != null) {
                    favoriteConcessionaires.add(concessionaire);
                }
            }

            hideConcessionaireDetailLayout();
            hideFiltersLayout();
            updateMapMarkersWithConcessionaires(favoriteConcessionaires);
        }

        private void filterDasAutoServiceConcessionaires() {
            // The query result is copied into a new list before the markers are rebuilt from it;
            // the next two filters do the same.
            List<Concessionaire> dasAutoServiceConcessionaires = new ArrayList<>(Concessionaire.allWithDasAutoService(getActivity()));

            hideConcessionaireDetailLayout();
            hideFiltersLayout();
            updateMapMarkersWithConcessionaires(dasAutoServiceConcessionaires);
        }

        private void filterCommercialVehiclesServiceConcessionaires() {
            List<Concessionaire> commercialVehiclesServiceConcessionaires = new ArrayList<>(Concessionaire.allWithCommercialVehiclesService(getActivity()));

            hideConcessionaireDetailLayout();
            hideFiltersLayout();
            updateMapMarkersWithConcessionaires(commercialVehiclesServiceConcessionaires);
        }

        private void filterTouaregHybridServiceConcessionaires() {
            List<Concessionaire> touaregHybridServiceConcessionaires = new ArrayList<>(Concessionaire.allWithTouaregHybridService(getActivity()));

            hideConcessionaireDetailLayout();
            hideFiltersLayout();
            updateMapMarkersWithConcessionaires(touaregHybridServiceConcessionaires);
        }

        /**
         * Does the first map setup: enables the location layer, draws every record, and registers
         * this fragment for marker taps and camera changes.
         */
        private void customizeMap() {
            if (mMapView != null) {
                // The location layer must be on for getMyLocation in handleMyPositionClickButton
                // to return a position.
                mMapView.getMap().setMyLocationEnabled(true);

                updateMapMarkersWithConcessionaires(Concessionaire.all(getActivity()));

                mMapView.getMap().setOnMarkerClickListener(this);
                mMapView.getMap().setOnCameraChangeListener(this);
            }
        }

        /**
         * Replaces every marker on the map with one per given record, all shown with the inactive
         * pin, then animates the camera back to a fixed center at the default zoom. An empty list
         * leaves the map with no markers.
         */
        private void updateMapMarkersWithConcessionaires(List<Concessionaire> concessionaires) {
            mMapView.getMap().clear();
            // Cleared together with the map so the lookup never holds markers that were removed.
            mMarkersData.clear();

            LatLng centerCoordinate = new LatLng(19.42847, -99.12766);
            CameraPosition cameraPosition = new CameraPosition.Builder().target(centerCoordinate).zoom(MAP_DEFAULT_ZOOM).build();
            // The old active marker was just removed, so it must not be switched back to inactive
            // on the next tap.
            mLastTappedMarker = null;
            for (final Concessionaire concessionaire: concessionaires) {
                LatLng coordinate = new LatLng(concessionaire.getLatitude(), concessionaire.getLongitude());
                Marker marker = mMapView.getMap().addMarker(new MarkerOptions().position(coordinate));
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_inactive));
                mMarkersData.put(marker, concessionaire);
            }
            // The camera always returns to the same fixed center, whatever records are drawn, and
            // the camera change that follows can close an open card.
            mMapView.getMap().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), MAP_ANIMATION_DURATION, null);
        }

        @Override
        public boolean onMarkerClick(final Marker marker) {
            // Tells the camera-change handler to keep the card open during the camera move that
            // follows this tap.
            mUserTappedMarker = true;
            // Looks up the record for the tapped marker; the result is null if the marker has no
            // entry in the map.
            final Concessionaire concessionaire = mMarkersData.get(marker);

            // Tapping the marker whose record is already shown skips the card animation; only the
            // pin and the analytics call below run.
            if (concessionaire != mShownConcessionaire) {
                // Card closed: animate it open, filling its content as the animation starts.
                if (mShownConcessionaire == null) {
                    Animation showAnimation = showConcessionaireDetailLayoutAnimation();
                    showAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Map listeners are removed while the card slides up, so taps and
                            // camera moves during the animation are ignored; they are restored in
                            // onAnimationEnd.
                            mMapView.getMap().setOnMarkerClickListener(null);
                            mMapView.getMap().setOnCameraChangeListener(null);

                            mConcessionaireNameTextView.setText(concessionaire.getName());
                            mConcessionaireAddressTextView.setText(concessionaire.getAddress());
                            // Each service label is blue if the record offers that service and
                            // gray if it does not; the icons below use the matching on and off
                            // images.
                            int dasAutoServiceTextColor = (concessionaire.getOffersDasAutoService() ? getResources().getColor(R.color.blue_color_16bbff) : getResources().getColor(R.color.gray_color_bac2c5));
                            mDasAutoServiceTextView.setTextColor(dasAutoServiceTextColor);
                            int commercialVehiclesServiceTextColor = (concessionaire.getOffersCommercialVehiclesService() ? getResources().getColor(R.color.blue_color_16bbff) : getResources().getColor(R.color.gray_color_bac2c5));
                            mCommercialVehiclesServiceTextView.setTextColor(commercialVehiclesServiceTextColor);
                            int touaregHybridServiceTextColor = (concessionaire.getOffersTouaregHybridService() ? getResources().getColor(R.color.blue_color_16bbff) : getResources().getColor(R.color.gray_color_bac2c5));
                            mTouaregHybridServiceTextView.setTextColor(touaregHybridServiceTextColor);

                            int dasAutoDrawableId = concessionaire.getOffersDasAutoService() ? R.drawable.ic_das_welt_auto_on : R.drawable.ic_das_welt_auto_off;
                            mDasAutoServiceImageView.setImageResource(dasAutoDrawableId);
                            int commercialVehiclesDrawableId = concessionaire.getOffersCommercialVehiclesService() ? R.drawable.ic_commercial_vehicles_on : R.drawable.ic_commercial_vehicles_off;
                            mCommercialVehiclesServiceImageView.setImageResource(commercialVehiclesDrawableId);
                            int touaregHybridDrawableId = concessionaire.getOffersTouaregHybridService() ? R.drawable.ic_touareg_hybrid_on : R.drawable.ic_touareg_hybrid_off;
                            mTouaregHybridServiceImageView.setImageResource(touaregHybridDrawableId);
                            int favoriteResourceId = mFavoriteConcessionaires.contains(concessionaire.getUniqueIdentifier()) ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off;
                            mFavoriteButton.setImageResource(favoriteResourceId);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mMapView.getMap().setOnMarkerClickListener(ConcessionairesFragment.this);
                            mMapView.getMap().setOnCameraChangeListener(ConcessionairesFragment.this);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mConcessionaireDetailLayout.startAnimation(showAnimation);
                } else {
                    Animation hideAnimation = hideConcessionaireDetailLayoutAnimation();
                    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The content changes only after the hide animation ends, so the old
                            // record's details stay visible until the card is down.
                            mConcessionaireNameTextView.setText(concessionaire.getName());
                            mConcessionaireAddressTextView.setText(concessionaire.getAddress());
                            int dasAutoServiceTextColor = (concessionaire.getOffersDasAutoService() ? getResources().getColor(R.color.blue_color_16bbff) : getResources().getColor(R.color.gray_color_bac2c5));
                            mDasAutoServiceTextView.setTextColor(dasAutoServiceTextColor);
                            int commercialVehiclesServiceTextColor = (concessionaire.getOffersCommercialVehiclesService() ? getResources().getColor(R.color.blue_color_16bbff) : getResources().getColor(R.color.gray_color_bac2c5));
                            mCommercialVehiclesServiceTextView.setTextColor(commercialVehiclesServiceTextColor);
                            int touaregHybridServiceTextColor = (concessionaire.getOffersTouaregHybridService() ? getResources().getColor(R.color.blue_color_16bbff) : getResources().getColor(R.color.gray_color_bac2c5));
                            mTouaregHybridServiceTextView.setTextColor(touaregHybridServiceTextColor);

                            int dasAutoDrawableId = concessionaire.getOffersDasAutoService() ? R.drawable.ic_das_welt_auto_on : R.drawable.ic_das_welt_auto_off;
                            mDasAutoServiceImageView.setImageResource(dasAutoDrawableId);
                            int commercialVehiclesDrawableId = concessionaire.getOffersCommercialVehiclesService() ? R.drawable.ic_commercial_vehicles_on : R.drawable.ic_commercial_vehicles_off;
                            mCommercialVehiclesServiceImageView.setImageResource(commercialVehiclesDrawableId);
                            int touaregHybridDrawableId = concessionaire.getOffersTouaregHybridService() ? R.drawable.ic_touareg_hybrid_on : R.drawable.ic_touareg_hybrid_off;
                            mTouaregHybridServiceImageView.setImageResource(touaregHybridDrawableId);
                            int favoriteResourceId = mFavoriteConcessionaires.contains(concessionaire.getUniqueIdentifier()) ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off;
                            mFavoriteButton.setImageResource(favoriteResourceId);

                            // The show animation is built here, at the end of the hide, so it
                            // starts from the margin the hide left.
                            Animation showAnimation = showConcessionaireDetailLayoutAnimation();
                            mConcessionaireDetailLayout.startAnimation(showAnimation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mConcessionaireDetailLayout.startAnimation(hideAnimation);
                }
            }

            // Only one pin is active at a time: the previous one goes back to inactive before the
            // tapped one is marked active.
            if (mLastTappedMarker != null) {
                mLastTappedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_inactive));
            }
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_active));
            // Set right away, even though the card content in the show branch is filled later by
            // the animation callback.
            mShownConcessionaire = concessionaire;
            mLastTappedMarker = marker;

            // The selection is tracked only when the tapped marker had a record.
            if (mShownConcessionaire != null) {
                String contentIdentifier = StringHelper.getTagFormattedString(mShownConcessionaire.getName());

                String contentCategory = String.format("%s/concesionarias", "servicios");

                AnalyticsHelper.getInstance(getActivity()).trackSelection(contentIdentifier, contentCategory);
            }

            // Returning false keeps the map's default tap behavior, which moves the camera to the
            // marker; that move is the camera change mUserTappedMarker protects against.
            return false;
        }

        /**
         * Any camera move closes an open card unless it came from a marker tap, then updates the
         * my-position button image.
         */
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            hideConcessionaireDetailLayout();

            updateMyLocationButton();
        }

        /**
         * Slides the content layout back over the filter panel by animating its right margin from
         * the panel width down to 0.
         */
        private void hideFiltersLayout() {
            final int filtersLayoutWidth = mFiltersLayout.getWidth();
            Animation hideAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mContentLayout.getLayoutParams();
                    // The left margin mirrors the right one so the content keeps its width and
                    // shifts. For example, with a 200 px panel at the midpoint, the right margin
                    // is 100 and the left is -100.
                    params.rightMargin = filtersLayoutWidth - (int) (filtersLayoutWidth * interpolatedTime);
                    params.leftMargin = - params.rightMargin;
                    mContentLayout.setLayoutParams(params);
                }
            };
            // The filter panel slides in both directions over 400 ms.
            hideAnimation.setDuration(400);

            mContentLayout.startAnimation(hideAnimation);
        }

        /**
         * Shifts the content layout left by the filter panel's width to reveal the panel,
         * animating the right margin from 0 to the width.
         */
        private void showFiltersLayout() {
            final int filtersLayoutWidth = mFiltersLayout.getWidth();
            Animation showAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mContentLayout.getLayoutParams();
                    // The width is read once when the animation is built; if the panel has not
                    // been laid out yet it is 0 and the content does not move.
                    params.rightMargin = (int) (filtersLayoutWidth * interpolatedTime);
                    params.leftMargin = - params.rightMargin;
                    mContentLayout.setLayoutParams(params);
                }
            };
            showAnimation.setDuration(400);

            mContentLayout.startAnimation(showAnimation);
        }

        /**
         * Closes the detail card if one is shown, unless this call comes from the camera move that
         * a marker tap triggered.
         */
        private void hideConcessionaireDetailLayout() {
            // Whichever call comes first after a tap consumes the tap flag, whether it is a camera
            // change or a filter button.
            if (!mUserTappedMarker && mShownConcessionaire != null) {
                Animation hideAnimation = hideConcessionaireDetailLayoutAnimation();
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mMapView.getMap().setOnMarkerClickListener(null);
                        mMapView.getMap().setOnCameraChangeListener(null);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The shown record is cleared only when the card is fully down, so the
                        // next tap starts the plain show path.
                        mShownConcessionaire = null;

                        mMapView.getMap().setOnMarkerClickListener(ConcessionairesFragment.this);
                        mMapView.getMap().setOnCameraChangeListener(ConcessionairesFragment.this);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mConcessionaireDetailLayout.startAnimation(hideAnimation);
            }

            // Cleared in every case, so only the first hide request after a tap is skipped.
            mUserTappedMarker = false;
        }

        /**
         * Builds, without starting, an animation that raises the card by its height minus the
         * services section height, starting from its current bottom margin.
         */
        private Animation showConcessionaireDetailLayoutAnimation() {
            final int currentBottomMargin = ((RelativeLayout.LayoutParams) mConcessionaireDetailLayout.getLayoutParams()).bottomMargin;
            // For example, a card 400 px tall with a 120 px services section rises by 280 px, so
            // the services section stays hidden.
            final int bottomMarginOffset = mConcessionaireDetailLayout.getHeight() - mConcessionaireAvailableServicesLayout.getHeight();
            Animation showAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mConcessionaireDetailLayout.getLayoutParams();
                    // Offset is added to the margin to move up; the hide animation subtracts the
                    // same offset, so a show followed by a hide returns the card to its starting
                    // margin.
                    layoutParams.bottomMargin = currentBottomMargin + (int) (bottomMarginOffset * interpolatedTime);
                    mConcessionaireDetailLayout.setLayoutParams(layoutParams);
                }
            };
            showAnimation.setDuration(300);

            return showAnimation;
        }

        /**
         * Builds, without starting, an animation that lowers the card by the same offset the show
         * animation raises it.
         */
        private Animation hideConcessionaireDetailLayoutAnimation() {
            final int currentBottomMargin = ((RelativeLayout.LayoutParams)mConcessionaireDetailLayout.getLayoutParams()).bottomMargin;
            final int bottomMarginOffset = mConcessionaireDetailLayout.getHeight() - mConcessionaireAvailableServicesLayout.getHeight();
            Animation hideAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mConcessionaireDetailLayout.getLayoutParams();
                    layoutParams.bottomMargin = currentBottomMargin - (int) (bottomMarginOffset * interpolatedTime);
                    mConcessionaireDetailLayout.setLayoutParams(layoutParams);
                }
            };
            hideAnimation.setDuration(300);

            return hideAnimation;
        }

        /**
         * Shows the active my-position image only for the first camera change after that button
         * was pressed, and the inactive image for any other camera change.
         */
        private void updateMyLocationButton() {
            if (mUserTappedMyLocationButton) {
                mMyPositionButton.setImageResource(R.drawable.btn_my_location_on);
            } else {
                mMyPositionButton.setImageResource(R.drawable.btn_my_location_off);
            }

            // Cleared so that the user panning the map later switches the button back to inactive.
            mUserTappedMyLocationButton = false;
        }

        /**
         * Sends the add-favorite request with the two stored tokens and the record's unique
         * identifier as dealer_id.
         */
        private void requestAddFavoriteConcessionaire(Concessionaire concessionaire) {
            NetworkManager networkManager = NetworkManager.getInstance(getActivity());
            String url = getActivity().getString(R.string.add_favorite_concessionaire_url);

            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());
            HashMap<String, Object> params = new HashMap<>();
            // Token values are read from shared preferences at call time, so they reflect the
            // latest stored login.
            params.put("token", sharedPreferencesHelper.getGWToken());
            params.put("user_token", sharedPreferencesHelper.getGWUserToken());
            params.put("dealer_id", concessionaire.getUniqueIdentifier());

            // The request's response is not read here; the local list and saved preferences are
            // updated by the caller whatever the request returns.
            networkManager.request(params, url);
        }

        /**
         * Same parameters as the add request, sent to the remove-favorite URL instead.
         */
        private void requestRemoveFavoriteConcessionaire(Concessionaire concessionaire) {
            NetworkManager networkManager = NetworkManager.getInstance(getActivity());
            String url = getActivity().getString(R.string.remove_favorite_concessionaire_url);

            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());
            HashMap<String, Object> params = new HashMap<>();
            params.put("token", sharedPreferencesHelper.getGWToken());
            params.put("user_token", sharedPreferencesHelper.getGWUserToken());
            params.put("dealer_id", concessionaire.getUniqueIdentifier());

            networkManager.request(params, url);
        }
    }
}
