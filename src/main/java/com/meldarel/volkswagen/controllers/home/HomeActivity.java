/*
 * Shows a welcome screen whose single fragment pages through ten feature hints and offers buttons
 * to sign in or register. In onCreate the fragment builds the hint list from resource ids and
 * seeds a set of integer preference keys. In onCreateView it wires a ViewPager, whose adapter is
 * an inner class of the activity, and keeps a PageIndicator on the selected page. The same method
 * compares the installed version code with the stored one and, on a first run or an upgrade,
 * starts data loading and vehicle sync, records the new code and schedules a timer that hides the
 * syncing dialog. onDestroyView cancels that timer, and either button opens its activity and
 * finishes this one.
 */
package com.meldarel.volkswagen.controllers.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarel.volkswagen.Application;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog2;
import com.meldarel.volkswagen.controllers.dialogs.SyncingDialogAuto;
import com.meldarel.volkswagen.controllers.register.RegisterActivity;
import com.meldarel.volkswagen.controllers.sign_in.SignInActivity;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.session.Session;
import com.meldarel.volkswagen.views.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts HomeFragment through SingleFragmentActivity and owns AppHintsPagerAdapter, which needs an
 * instance of this activity to be created.
 */
public class HomeActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new HomeFragment();
    }

    /**
     * This is a static nested fragment that reaches its HomeActivity through getActivity(). The
     * lint check for fragments the framework cannot re-create on its own is suppressed here.
     */
    @SuppressLint("ValidFragment")
    public static class HomeFragment extends Fragment implements Observer {
        /**
         * Each map holds the keys "title", "description" and "imageId", all resource ids. List
         * order is page order, and the list size sets both the adapter count and the indicator's
         * page count.
         */
        List<HashMap<String,Integer>> mAppSections;
        private Application myapp;

        private ViewPager mApplicationHintsViewPager;
        private PageIndicator mPageIndicator;

        private AlertDialog2 alertDialog;

        /**
         * Created with the fragment and reused for the whole fragment lifetime, so the show and
         * hide calls in onCreateView act on the same dialog instance.
         */
        private SyncingDialogAuto syncingDialog = SyncingDialogAuto.newInstance();

        /**
         * Non-null only after a version-triggered sync has been started. onDestroyView cancels it
         * and clears it.
         */
        private Timer timer;

        private Button mSignInButton;
        private Button mSignUpButton;

        @Override
        public void onCreate( Bundle savedInstanceState ){
            super.onCreate( savedInstanceState );

            // The cast requires the application context to be this app's Application subclass;
            // myapp is later used to start the data loads.
            myapp = (Application) getActivity().getApplicationContext();

            mAppSections = new ArrayList<>();

            // Each entry is an anonymous HashMap subclass filled in its initializer, so one line
            // yields a ready map with the three keys the adapter reads.
            mAppSections.add( new HashMap<String,Integer>(){{ put( "title", R.string.home_section_title ); put( "description", R.string.home_section_description ); put( "imageId", R.drawable.ic_tour_home ); }} );
            mAppSections.add( new HashMap<String,Integer>(){{ put( "title", R.string.services_section_title ); put( "description", R.string.services_section_description ); put( "imageId", R.drawable.ic_tour_services ); }} );
            mAppSections.add( new HashMap<String,Integer>(){{ put( "title", R.string.financial_services_section_title ); put( "description", R.string.financial_services_section_description ); put( "imageId", R.drawable.ic_action_dismiss_light ); }} );
            mAppSections.add( new HashMap<String,Integer>(){{ put( "title", R.string.catalog_section_title ); put( "description", R.string.catalog_section_description ); put( "imageId", R.drawable.ic_tour_catalog ); }} );
            mAppSections.add( new HashMap<String,Integer>(){{ put( "title", R.string.directory_section_title ); put( "description", R.string.directory_section_description ); put( "imageId", R.drawable.ic_tour_directory ); }} );
            mAppSections.add( new HashMap<String,Integer>(){{ put( "title", R.string.find_my_vw_section_title ); put( "description", R.string.find_my_vw_section_description ); put( "imageId", R.drawable.ic_tour_find_my_vw ); }} );
            mAppSections.add( new HashMap<String,Integer>(){{ put( "title", R.string.parkimeter_section_title ); put( "description", R.string.parkimeter_section_description ); put( "imageId", R.drawable.ic_tour_parkimeter ); }} );
            mAppSections.add( new HashMap<String,Integer>(){{ put( "title", R.string.profile_section_title ); put( "description", R.string.profile_section_description ); put( "imageId", R.drawable.ic_tour_profile ); }} );
            mAppSections.add( new HashMap<String,Integer>(){{ put( "title", R.string.notifications_section_title ); put( "description", R.string.notifications_section_description ); put( "imageId", R.drawable.ic_tour_notifications ); }} );
            mAppSections.add( new HashMap<String,Integer>(){{ put( "title", R.string.websites_section_title ); put( "description", R.string.websites_section_description ); put( "imageId", R.drawable.ic_tour_websites ); }} );

            // Runs here, while the fragment is attached, because it needs getActivity() for the
            // preferences helper.
            initSharedPreferences();
        }

        @Override
        public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
            View view = inflater.inflate(R.layout.fragment_home, container, false);

            mApplicationHintsViewPager = (ViewPager) view.findViewById( R.id.application_hints_view_pager );
            // The adapter is a non-static inner class of HomeActivity, so it must be built through
            // the activity instance; this cast fails if the fragment is hosted by any other
            // activity.
            AppHintsPagerAdapter adapter = ((HomeActivity) getActivity()).new AppHintsPagerAdapter( mAppSections );
            mApplicationHintsViewPager.setAdapter( adapter );
            mApplicationHintsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the dots in step with swipes; mPageIndicator is assigned further down,
                    // before any page change can be delivered.
                    mPageIndicator.setCurrentPage(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) { }
            });

            mSignInButton = (Button) view.findViewById( R.id.sign_in_button );
            mSignInButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    startSignInActivity();
                }
            } );

            mSignUpButton = (Button) view.findViewById( R.id.sign_up_button );
            mSignUpButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    startRegisterActivity();
                }
            } );

            mPageIndicator = (PageIndicator) view.findViewById( R.id.page_indicator );
            mPageIndicator.setRadius(DensityHelper.dpToPx(getActivity(), 4));
            mPageIndicator.setCurrentPageColor( getActivity().getResources().getColor( R.color.blue_color_1664b2 ) );
            // With the ten entries above this draws ten dots, matching the adapter's getCount.
            mPageIndicator.setNumberOfPages( mAppSections.size() );

            // Must come after both buttons are looked up, since initFonts sets their typefaces
            // directly.
            initFonts();

            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance( getActivity() );

            // ****** START - force sync when app's version changed ******

            PackageInfo pInfo = null;
            try {
                pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

                String versionName = pInfo.versionName;
                int actualVersion = pInfo.versionCode;
                // The stored code for this key compared with the installed versionCode decides
                // whether a sync runs.
                int currentVersion = sharedPreferencesHelper.dataVersionForKey("com.meldarel.volkswagen.kActualVersionCode");

                // Example: stored 0 on first run, installed 6, so sync runs. Stored 5, installed
                // 6, so sync runs and 6 is saved. Stored 6, installed 6, so nothing happens until
                // the next upgrade.
                if ( currentVersion == 0 || actualVersion > currentVersion ) {
                    ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                    NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                    // Connectivity counts as present whenever an active network is reported,
                    // without checking whether it is connected. The dialog is only shown then, but
                    // the data calls below run either way.
                    boolean isConnected = activeNetwork != null;

                    if (isConnected) {
                        syncingDialog.setCancelable(false);
                        syncingDialog.show(getActivity().getSupportFragmentManager());
                    }

                    myapp.doStaticData();
                    myapp.doStaticDataStatesCities();
                    // Passes this fragment, which implements Observer, into the vehicle sync call.
                    myapp.doSyncRightNowOnlyVehicles(this);

                    // Saved right after the sync calls are started, so a later launch with the
                    // same versionCode skips this block.
                    sharedPreferencesHelper.saveDataVersion(actualVersion, "com.meldarel.volkswagen.kActualVersionCode");

                    timer = new Timer();
                    // The first hide comes 10 seconds after scheduling and repeats every 10
                    // seconds on the timer's own thread until onDestroyView cancels the timer.
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            syncingDialog.hide();
                        }
                    }, 10000, 10000);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, the version check and sync are skipped and the view
                // is still returned.
                e.printStackTrace();
            }

            // ****** END - force sync when app's version changed ******

            return view;
        }

        @Override
        public void onDestroyView() {
            // Cancelling before super.onDestroyView stops further hide callbacks once the view is
            // gone. Clearing the field lets a re-created view start a fresh timer.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            super.onDestroyView();
        }

        private void handleCloseSession() {
            // Signs out the Session obtained with the application context rather than the
            // activity.
            Session session = Session.getInstance( getActivity().getApplicationContext() );
            session.signOut();
        }

        private void initFonts() {
            Typeface VWHeadlineSemibold = FontHelper.getVWHeadlineSemibold( getActivity() );

            mSignInButton.setTypeface( VWHeadlineSemibold );
            mSignUpButton.setTypeface( VWHeadlineSemibold );
        }

        /**
         * Finishing after startActivity removes the home screen from the back stack, so Back from
         * sign-in does not return here. The slide-up/fade transition is set between the start and
         * the finish.
         */
        public void startSignInActivity() {
            Intent i = new Intent( getActivity(), SignInActivity.class );
            startActivity( i );
            getActivity().overridePendingTransition( R.anim.push_up_in, R.anim.fade_out );

            getActivity().finish();
        }

        /**
         * Same flow as startSignInActivity, but it opens registration.
         */
        private void startRegisterActivity() {
            Intent i = new Intent( getActivity(), RegisterActivity.class );
            startActivity( i );
            getActivity().overridePendingTransition( R.anim.push_up_in, R.anim.fade_out );

            getActivity().finish();
        }

        /**
         * Applies one rule to each key. When the stored value reads 0, it writes 0. For each
         * Latest/Current pair, a zero Latest value also writes 0 to the matching Current key.
         */
        private void initSharedPreferences() {
            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance( getActivity() );

            int actualVersion = sharedPreferencesHelper.dataVersionForKey("com.meldarel.volkswagen.kHaveFinancial");
            if (actualVersion == 0) {
                sharedPreferencesHelper.saveDataVersion(0, "com.meldarel.volkswagen.kHaveFinancial");
            }

            int actualDataStaticData = sharedPreferencesHelper.dataVersionForKey( "com.meldarel.volkswagen.kUpdateStaticDataStatesCitiesPrefKey4" );

            if( actualDataStaticData == 0 ){
                sharedPreferencesHelper.saveDataVersion( 0, "com.meldarel.volkswagen.kUpdateStaticDataStatesCitiesPrefKey4" );
            }

            int actualDataInstallation = sharedPreferencesHelper.dataVersionForKey( "com.meldarel.volkswagen.kUpdateAtInstallationPrefKey11" );

            if( actualDataInstallation == 0 ){
                sharedPreferencesHelper.saveDataVersion( 0, "com.meldarel.volkswagen.kUpdateAtInstallationPrefKey11" );
            }

            // The Latest key alone gates the write. A pair with Latest 0 and Current 3 ends with
            // both at 0, while Latest 2 leaves Current untouched.
            if (sharedPreferencesHelper.dataVersionForKey("com.meldarel.volkswagen.kConcessionairesDataLatestVersionPrefKey") == 0) {
                sharedPreferencesHelper.saveDataVersion(0, "com.meldarel.volkswagen.kConcessionairesDataLatestVersionPrefKey");
                sharedPreferencesHelper.saveDataVersion(0, "com.meldarel.volkswagen.kConcessionairesDataCurrentVersionPrefKey");
            }

            if (sharedPreferencesHelper.dataVersionForKey("com.meldarel.volkswagen.kVehiclesDataLatestVersionPrefKey") == 0) {
                sharedPreferencesHelper.saveDataVersion(0, "com.meldarel.volkswagen.kVehiclesDataLatestVersionPrefKey");
                sharedPreferencesHelper.saveDataVersion(0, "com.meldarel.volkswagen.kVehiclesDataCurrentVersionPrefKey");
            }

            if (sharedPreferencesHelper.dataVersionForKey("com.meldarel.volkswagen.kMaintenanceTipsServicesDataLatestVersionPrefKey") == 0) {
                sharedPreferencesHelper.saveDataVersion(0, "com.meldarel.volkswagen.kMaintenanceTipsServicesDataLatestVersionPrefKey");
                sharedPreferencesHelper.saveDataVersion(0, "com.meldarel.volkswagen.kMaintenanceTipsServicesDataCurrentVersionPrefKey");
            }

            if (sharedPreferencesHelper.dataVersionForKey("com.meldarel.volkswagen.kDirectoryDataLatestVersionPrefKey") == 0) {
                sharedPreferencesHelper.saveDataVersion(0, "com.meldarel.volkswagen.kDirectoryDataLatestVersionPrefKey");
                sharedPreferencesHelper.saveDataVersion(0, "com.meldarel.volkswagen.kDirectoryDataCurrentVersionPrefKey");
            }

            if (sharedPreferencesHelper.dataVersionForKey("com.meldarel.volkswagen.kSitesDataLatestVersionPrefKey") == 0) {
                sharedPreferencesHelper.saveDataVersion(0, "com.meldarel.volkswagen.kSitesDataLatestVersionPrefKey");
                sharedPreferencesHelper.saveDataVersion(0, "com.meldarel.volkswagen.kSitesDataCurrentVersionPrefKey");
            }

            if (sharedPreferencesHelper.dataVersionForKey("com.meldarel.volkswagen.kFinancialServicesDataLatestVersionPrefKey") == 0) {
                sharedPreferencesHelper.saveDataVersion(0, "com.meldarel.volkswagen.kFinancialServicesDataLatestVersionPrefKey");
                sharedPreferencesHelper.saveDataVersion(0, "com.meldarel.volkswagen.kFinancialServicesDataCurrentVersionPrefKey");
            }
        }

        @Override
        public void update(Observable o, Object arg) {
            if(alertDialog!=null) {
                alertDialog.dismiss();
            }
            Log.i("observer-observable", "observer home fragment: " + (String) arg);
        }
    }

    /**
     * Builds one page per section map. Pages are created on demand and removed when destroyed, so
     * no page views are cached here.
     */
    private class AppHintsPagerAdapter extends PagerAdapter {

        List<HashMap<String,Integer>> mAppSections;

        public AppHintsPagerAdapter( List<HashMap<String,Integer>> appSections ) {
            super();
            // Keeps the caller's list by reference, so the fragment and the adapter share the same
            // section list.
            mAppSections = appSections;
        }

        @Override
        public int getCount() {
            return mAppSections.size();
        }

        @Override
        public boolean isViewFromObject( View view, Object object ) {
            // instantiateItem returns the page view itself as the key object, so a view matches
            // its own key.
            return view.equals( object );
        }

        @Override
        public void destroyItem( ViewGroup container, int position, Object object) {
            ( (ViewPager) container ).removeView( (View) object );
        }

        @Override
        public int getItemPosition( Object object ) {
            // Returning POSITION_NONE marks every page as changed, so after notifyDataSetChanged
            // the ViewPager destroys and re-creates each page instead of keeping it.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem( ViewGroup container, int position ) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            // Inflated with a null parent and then added to the container by hand below, which is
            // what destroyItem's removeView undoes.
            View view = inflater.inflate( R.layout.page_application_hint, null );

            // Both typefaces are fetched for each page instantiated, using the enclosing activity
            // as the context.
            Typeface VWHeadlineBlack = FontHelper.getVWHeadlineBlack( HomeActivity.this );
            Typeface VWHeadlineBook = FontHelper.getVWHeadlineBook( HomeActivity.this );

            HashMap<String, Integer> appSection = mAppSections.get( position );

            TextView applicationHintTitleTextView = (TextView) view.findViewById( R.id.application_hint_title_text_view );
            applicationHintTitleTextView.setTypeface( VWHeadlineBlack );
            // The map holds resource ids, so setText(int) resolves the string resource instead of
            // printing the number.
            applicationHintTitleTextView.setText( appSection.get( "title" ) );

            TextView applicationHintTextView = (TextView) view.findViewById( R.id.application_hint_text_view );
            applicationHintTextView.setTypeface( VWHeadlineBook );
            applicationHintTextView.setText( appSection.get( "description" ) );

            ImageView applicationHintImageView = (ImageView) view.findViewById( R.id.application_hint_image_view );
            // The Integer from the map is unboxed here; a map without "imageId" would throw a
            // NullPointerException.
            applicationHintImageView.setImageResource( appSection.get( "imageId" ) );

            // The page must be added to the container before it is returned; otherwise the
            // ViewPager would have a key with no view on screen.
            container.addView( view );

            return view;
        }
    }
}
