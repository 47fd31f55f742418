/*
 * Runs the directory screen: the activity requests a directories-only static data sync and
 * supplies DirectoryFragment. The fragment installs a custom action bar with two tabs above a
 * ViewPager of directory pages. Tabs and pages are kept in step both ways: selecting a page
 * selects the tab with the same index, and selecting a tab scrolls the pager. The pager adapter is
 * built only after a layout pass reports a nonzero pager height, because each page splits that
 * height among its contact rows.
 */
package com.meldarel.volkswagen.controllers.directory;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.Directory;
import com.meldarel.volkswagen.model.sync_manager.SyncManager;

import java.util.List;

public class DirectoryActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        // Requests the directories-only sync before returning the fragment whose pages later read
        // Directory.all.
        SyncManager.getInstance(this).performInitialStaticDataOnlyDirectories();
        return new DirectoryFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Fades out instead of using the default transition; finishActivity applies the same pair
        // for the action bar's back button.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * A static nested class; it calls the activity's getActionBar, findViewById and finish
     * through getActivity(). The annotation only suppresses the lint check on fragment classes.
     */
    @SuppressLint("ValidFragment")
    public static class DirectoryFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener, ActionBar.TabListener {

        private ViewPager mDirectoryViewPager;
        private DirectoryPagerAdapter mDirectoryPagerAdapter;
        /**
         * Boxed so that null can mean the pager has not been measured yet; onStart uses this to
         * decide whether to listen for layout.
         */
        private Integer mDirectoryViewPagerHeight;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs before onCreateView, so any tab callback fired while the tabs are added sees a
            // null pager; updateSelectedPage guards against that.
            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_directory, container, false);

            mDirectoryViewPager = (ViewPager) view.findViewById(R.id.directory_view_pager);
            // Keeps up to two pages on each side of the current one alive, so switching
            // directories does not rebuild their lists.
            mDirectoryViewPager.setOffscreenPageLimit(2);
            mDirectoryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int i) {
                    // The page position is used directly as the tab index, so directories must
                    // come in the same order as the tabs added in initActionBar.
                    updateSelectedTab(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

            AnalyticsHelper.getInstance(getActivity()).trackScreen("directorio");
            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Registers only while the height is unknown; once it is measured, coming back to the
            // fragment does not rebuild the adapter.
            if (mDirectoryViewPagerHeight == null) {
                getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
        }

        @Override
        public void onGlobalLayout() {
            // getHeight returns 0 until the pager has been laid out; such passes keep the listener
            // registered to wait for the next one. The first nonzero height removes the listener,
            // so the adapter is built once per registration.
            mDirectoryViewPagerHeight = mDirectoryViewPager.getHeight();
            if (mDirectoryViewPagerHeight != null && mDirectoryViewPagerHeight != 0) {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initDirectoryPagerAdapter();
            }
        }

        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();
            // The custom view's id marks an action bar this screen has already set up, so the
            // title and tabs are not added a second time.
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
                // Ocultamos la parte dedicada al icono.
                View view = getActivity().findViewById(android.R.id.home);
                ((View) view.getParent()).setVisibility(View.GONE);

                // Mostramos la parte dedicada a las pestañas.
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

                actionBar.setCustomView(R.layout.action_bar_application);
                // This assigned id is what the check above looks for.
                actionBar.getCustomView().setId(R.id.action_bar_application);
                actionBar.getCustomView().setBackground(getResources().getDrawable(android.R.color.white));
                TextView titleTextView = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title_text_view);
                titleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
                titleTextView.setText(R.string.directory);
                titleTextView.setTextColor(Color.BLACK);

                // Cargamos la acción para regresar a la pantalla anterior.
                ImageButton leftImageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
                leftImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_previous_item_dark));
                // Establecemos el listener para "escuchar" el evento de clic sobre el botón.
                leftImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishActivity();
                    }
                });

                // Tab text views double as selection indicators, since onTabSelected and
                // onTabUnselected flip their color between white and black. The first tab starts
                // white and the second black.
                TextView vwFinancialServicesTabTextView = new TextView(getActivity());
                vwFinancialServicesTabTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
                vwFinancialServicesTabTextView.setTextSize(14);
                vwFinancialServicesTabTextView.setText(R.string.vw_financial_services);
                vwFinancialServicesTabTextView.setTextColor(Color.WHITE);

                ActionBar.Tab tab = actionBar.newTab().setCustomView(vwFinancialServicesTabTextView).setTabListener(this);
                actionBar.addTab(tab);

                TextView emergenciesTextView = new TextView(getActivity());
                emergenciesTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
                emergenciesTextView.setTextSize(15);
                emergenciesTextView.setText(R.string.emergencies);
                emergenciesTextView.setTextColor(Color.BLACK);

                tab = actionBar.newTab().setCustomView(emergenciesTextView).setTabListener(this);
                actionBar.addTab(tab);
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            TextView tabTextView = (TextView) tab.getCustomView();
            tabTextView.setTextColor(Color.BLACK);
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            TextView tabTextView = (TextView) tab.getCustomView();
            tabTextView.setTextColor(Color.WHITE);

            // Drives the pager from the action bar's selected index; together with
            // updateSelectedTab this keeps tab and page in step in both directions.
            updateSelectedPage(getActivity().getActionBar().getSelectedNavigationIndex());
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        }

        private void finishActivity() {
            getActivity().finish();
            // Called after finish so that the fade pair replaces the closing transition.
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        private void initDirectoryPagerAdapter() {
            // Reached only once the pager height is known, so every page sizes its rows from the
            // real height.
            List<Directory> directories = Directory.all(getActivity());
            mDirectoryPagerAdapter = new DirectoryPagerAdapter(getActivity(), directories, mDirectoryViewPagerHeight);
            mDirectoryViewPager.setAdapter(mDirectoryPagerAdapter);
        }

        private void updateSelectedTab(int pagePosition) {
            ActionBar actionBar = getActivity().getActionBar();
            ActionBar.Tab selectedTab = actionBar.getTabAt(pagePosition);
            actionBar.selectTab(selectedTab);
        }

        private void updateSelectedPage(int tabPosition) {
            // Null while the tabs are first added in onCreate, before onCreateView has created the
            // pager.
            if (mDirectoryViewPager != null) {
                mDirectoryViewPager.setCurrentItem(tabPosition, true);
            }
        }
    }
}
