/*
 * Shows a swipeable pager of website entries read from local storage, plus a drag-out panel of
 * social buttons, inside a single-fragment activity. SitesActivity hands SitesFragment to its base
 * class. The fragment's onCreate sets up the action bar and may wipe and re-download the stored
 * sites and then restart the activity. onCreateView reads the stored list once and builds the
 * pager, the page indicator and the panel. SitesPagerAdapter is an inner class of the activity, so
 * it must be created through an activity instance, and it uses that activity for strings, dialogs
 * and starting links. Every external link first shows a confirmation dialog and opens only from
 * that dialog's result callback.
 */
package com.meldarel.volkswagen.controllers.sites;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog;
import com.meldarel.volkswagen.controllers.dialogs.SyncingDialogAuto;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.dao.Website;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;
import com.meldarel.volkswagen.model.sync_manager.SyncManager;
import com.meldarel.volkswagen.views.PageIndicator;

import java.util.List;

public class SitesActivity extends SingleFragmentActivity {

    /**
     * Called by the base class to obtain the fragment it hosts; it returns a fresh SitesFragment
     * on each call.
     */
    @Override
    protected Fragment createFragment() {
        return new SitesFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the fade pair replaces the closing animation of this
        // activity; finishActivity in the fragment uses the same pair.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Nested static fragment holding the view references that the drag handler and its animations
     * use; the panel's drag position lives in its bottom margin rather than in a separate field.
     */
    @SuppressLint("ValidFragment")
    public static class SitesFragment extends Fragment {
        private PageIndicator mPageIndicator;
        private ViewPager mSitesViewPager;
        private RelativeLayout mSocialNetworksLayout;
        private LinearLayout mSocialNetworksButtonsLayout;
        private TextView mSocialNetworksTitleTextView;
        private ImageButton mTwitterButton;
        private ImageButton mFacebookButton;
        private ImageButton mGooglePlusButton;
        private ImageButton mYouTubeButton;
        private ImageButton mInstagramButton;
        /**
         * Raw screen Y of the previous touch event in the current drag: set on ACTION_DOWN,
         * updated on each ACTION_MOVE and reset to 0 on ACTION_UP, so each move applies only the
         * change since the last event.
         */
        private int mSocialNetworksLayoutLastY;

        /**
         * Panel's fully hidden bottom margin in dp, converted to pixels on each touch event;
         * during a drag the margin runs from this value (hidden) up to 0 (fully shown).
         */
        private static final int SOCIAL_NETWORKS_LAYOUT_BOTTOM_MARGIN = -40;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Runs before onCreateView, so any deletion and restart that initActionBar starts
            // happens before the site list is read.
            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_sites, container, false);

            // Read once; its size sets both the adapter's page count and the indicator's dot
            // count.
            List<Website> websites = Website.all(getActivity());

            mSitesViewPager = (ViewPager) view.findViewById(R.id.sites_view_pager);
            // SitesPagerAdapter is a non-static inner class of SitesActivity, hence the qualified
            // new on the hosting activity; the cast throws ClassCastException if the host is any
            // other activity.
            SitesPagerAdapter pagerAdapter = ((SitesActivity) getActivity()).new SitesPagerAdapter(getActivity(), websites);
            mSitesViewPager.setAdapter(pagerAdapter);
            mSitesViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Only selection is handled, so the indicator changes when a page becomes
                    // selected, not while a page is being dragged.
                    mPageIndicator.setCurrentPage(position);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
            mPageIndicator = (PageIndicator) view.findViewById(R.id.page_indicator);
            // The dot radius of 4 dp is converted to pixels; the selected dot is white and the
            // others gray.
            mPageIndicator.setRadius(DensityHelper.dpToPx(getActivity(), 4));
            mPageIndicator.setCurrentPageColor(getResources().getColor(android.R.color.white));
            mPageIndicator.setPageColor(getResources().getColor(R.color.gray_color_bac2c5));
            mPageIndicator.setNumberOfPages(websites.size());

            mSocialNetworksLayout = (RelativeLayout) view.findViewById(R.id.social_networks_layout);
            // The listener returns true for every event; consuming ACTION_DOWN is what makes the
            // framework deliver the later MOVE and UP events of the gesture to this view.
            mSocialNetworksLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    handleSocialNetworksLayoutDrag(view, event);
                    return true;
                }
            });
            mSocialNetworksButtonsLayout = (LinearLayout) view.findViewById(R.id.social_networks_buttons_layout);
            // Buttons start at alpha 0; the drag handler fades them in and the title out as the
            // panel opens, so alpha follows how far the panel is shown.
            mSocialNetworksButtonsLayout.setAlpha(0.0f);
            mSocialNetworksTitleTextView = (TextView) view.findViewById(R.id.social_networks_title_text_view);
            mTwitterButton = (ImageButton) view.findViewById(R.id.twitter_button);
            mTwitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button only builds and shows a confirmation dialog; the page opens from
                    // the dialog's result callback.
                    AlertDialog alertDialog = AlertDialog.newInstance(
                            getString(R.string.external_url),
                            getString(R.string.you_will_be_redirected),
                            getString(R.string.ok).toUpperCase());
                    alertDialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener() {
                        @Override
                        public void onAlertDialogResult(AlertDialog.AlertDialogResult result) {
                            openUrl("https://twitter.com/ExampleBrand");
                        }
                    });
                    alertDialog.show(getActivity().getSupportFragmentManager());
                }
            });
            mFacebookButton = (ImageButton) view.findViewById(R.id.facebook_button);
            mFacebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog alertDialog = AlertDialog.newInstance(
                            getString(R.string.external_url),
                            getString(R.string.you_will_be_redirected),
                            getString(R.string.ok).toUpperCase());
                    alertDialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener() {
                        @Override
                        public void onAlertDialogResult(AlertDialog.AlertDialogResult result) {
                            // Any exception in this block, from the package lookup or from
                            // starting the intent below, falls back to opening the web page
                            // through openUrl.
                            try {
                                // Throws if the Facebook app is not installed
                                getActivity().getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);

                                // A custom-scheme URI meant for the installed app; unlike the
                                // fallback, it is not checked against Patterns.WEB_URL.
                                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
                                getActivity().getApplicationContext().startActivity(facebookIntent);
                            } catch (Exception e) {
                                openUrl("https://www.facebook.com/ExampleBrand");
                            }
                        }
                    });
                    alertDialog.show(getActivity().getSupportFragmentManager());
                }
            });
            mYouTubeButton = (ImageButton) view.findViewById(R.id.you_tube_button);
            mYouTubeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog alertDialog = AlertDialog.newInstance(
                            getString(R.string.external_url),
                            getString(R.string.you_will_be_redirected),
                            getString(R.string.ok).toUpperCase());
                    alertDialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener() {
                        @Override
                        public void onAlertDialogResult(AlertDialog.AlertDialogResult result) {
							openUrl("https://www.youtube.com/user/ExampleBrand");
                        }
                    });
                    alertDialog.show(getActivity().getSupportFragmentManager());
                }
            });

            // Hidden buttons take no clicks until the panel is fully shown.
            mTwitterButton.setClickable(false);
            mFacebookButton.setClickable(false);
            mYouTubeButton.setClickable(false);

            // Called after the title view has been found, because initFonts sets that view's
            // typeface.
            initFonts();

            // Records a screen view each time the fragment's view is built.
            AnalyticsHelper.getInstance(getActivity()).trackScreen("sitios");

            return view;
        }

		@Override
		public void onStart() {
			super.onStart();
		}


		// MÉTODOS PRIVADOS

        private int versionForKey(String key) {
            // Reads a stored data version number for the given preference key;
            // sitesDataUpdateAvailable compares two of these.
            return SharedPreferencesHelper.getInstance(getActivity().getApplicationContext()).dataVersionForKey(key);
        }

        private boolean sitesDataUpdateAvailable() {
			Log.d("gptmd", "sitesDataUpdateAvailable");
            // True only when the stored current version is strictly lower than the latest one. For
            // example, current 3 and latest 4 gives true, while equal values, or a current value
            // above the latest, give false.
            return versionForKey("com.meldarel.volkswagen.kSitesDataCurrentVersionPrefKey") < versionForKey("com.meldarel.volkswagen.kSitesDataLatestVersionPrefKey");
        }

        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();

            // The custom bar is installed only when there is no custom view or it has a different
            // id. The id is set on the inflated view so that a later call finds it and skips
            // re-inflating and re-binding the listeners.
            if (actionBar.getCustomView() == null || !(actionBar.getCustomView().getId() == R.id.action_bar_application)) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_application);
                actionBar.getCustomView().setId(R.id.action_bar_application);
                actionBar.getCustomView().setBackground(getResources().getDrawable(android.R.color.white));

                // Update page title
                TextView titleTextView = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title_text_view);
                titleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
                titleTextView.setText(R.string.sites);
                titleTextView.setTextColor(Color.BLACK);

                // Close button
                ImageButton closeImageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
                closeImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_previous_item_dark));
                // The left button closes the screen through finishActivity, which adds the fade
                // transition.
                closeImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishActivity();
                    }
                });
            }

            try {
                // Request data versions
                SyncManager syncManager = SyncManager.getInstance(getActivity().getApplicationContext());
                // Asks the sync manager for data versions; any exception is swallowed, so the
                // screen still opens when this request fails.
                syncManager.requestOnlyDataVersions();
            } catch (Exception e) {}

            try {
            // When an update is recorded, the block deletes all stored sites first, then shows the
            // syncing dialog, calls getAllSites, hides the dialog and restarts this activity. An
            // exception at any step ends the block silently, and the remaining steps are skipped.
            if (sitesDataUpdateAvailable()){
                Website.delete_all(getActivity().getApplicationContext());

				SyncingDialogAuto dialog = SyncingDialogAuto.newInstance();
				dialog.show(getActivity().getSupportFragmentManager());

				// Download all sites
				SyncManager syncManager = SyncManager.getInstance(getActivity().getApplicationContext());
				syncManager.getAllSites();

				dialog.hide();

				// Restart the activity to show the updated sites
				Intent intent = new Intent(getContext(), SitesActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finish();
            }}catch (Exception ignored){}
        }


        private void initFonts() {
			// Only the panel title gets its typeface here; the page texts get theirs in the
			// adapter.
			Typeface regularTypeface = FontHelper.getVWHeadlineSemibold(getActivity());
			mSocialNetworksTitleTextView.setTypeface(regularTypeface);
        }

        private void finishActivity() {
            // overridePendingTransition has to follow finish for the fades to replace the exit
            // animation.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        private void openUrl(String url) {
            // Only a non-null string matching Patterns.WEB_URL is opened; anything else is ignored
            // without feedback.
            if (url != null && Patterns.WEB_URL.matcher(url).matches()) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is needed because the activity is started from the application context,
                // which is not an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().getApplicationContext().startActivity(i);
            }
        }

        // Drags the social networks panel and snaps it open or closed on release
        public void handleSocialNetworksLayoutDrag(View view, MotionEvent event) {
            // Uses raw screen Y rather than view-relative Y, because the view itself moves while
            // it is dragged and relative coordinates would shift with it.
            final int y = (int) event.getRawY();
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // Hidden-position margin in pixels, negative. For example, if -40 dp converts to -80
            // px, margins run from -80 (hidden) to 0 (shown).
            final int maximumBottomMargin = DensityHelper.dpToPx(getActivity(), SOCIAL_NETWORKS_LAYOUT_BOTTOM_MARGIN);

            switch (event.getAction()) {

                // Only the start point is recorded here; the panel does not move until the first
                // ACTION_MOVE.
                case MotionEvent.ACTION_DOWN:
                    mSocialNetworksLayoutLastY = y;
                    break;

                case MotionEvent.ACTION_UP:
                    final int onActionUpBottomMargin = layoutParams.bottomMargin;
                    // Snaps at the halfway point. With a limit of -80 px the threshold is -40, so
                    // a release at -50 hides the panel, and a release at -30 or exactly -40 shows
                    // it.
                    if (onActionUpBottomMargin < maximumBottomMargin / 2) {
                        // Hide social networks layout
                        final int bottomMarginOffset = maximumBottomMargin - layoutParams.bottomMargin;
                        Animation animation = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSocialNetworksLayout.getLayoutParams();
                                // Each frame computes from the margin captured at release, not the
                                // current one, so the offset is applied only once in total.
                                // LinearInterpolator runs interpolatedTime evenly from 0 to 1, and
                                // at 1 the int cast lands exactly on the target.
                                layoutParams.bottomMargin = onActionUpBottomMargin + (int) (bottomMarginOffset * interpolatedTime);
                                mSocialNetworksLayout.setLayoutParams(layoutParams);
                            }
                        };
                        animation.setDuration(300);
                        animation.setInterpolator(new LinearInterpolator());
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) { }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Clickability changes only when the slide finishes, so the
                                // buttons keep their previous state for the 300 ms of the slide.
                                mTwitterButton.setClickable(false);
                                mFacebookButton.setClickable(false);
                                mYouTubeButton.setClickable(false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        // The view Animation moves the margin while these two animators fade the
                        // buttons out and the title in over the same 300 ms, starting from
                        // whatever alpha the drag left.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mSocialNetworksButtonsLayout, "alpha", 0.0f);
                        objectAnimator.setDuration(300);
                        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(mSocialNetworksTitleTextView, "alpha", 1.0f);
                        objectAnimator2.setDuration(300);
                        mSocialNetworksLayout.startAnimation(animation);
                        objectAnimator.start();
                        objectAnimator2.start();
                    } else {
                        // Show social networks layout
                        final int bottomMarginOffset = -layoutParams.bottomMargin;
                        Animation animation = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSocialNetworksLayout.getLayoutParams();
                                layoutParams.bottomMargin = onActionUpBottomMargin + (int) (bottomMarginOffset * interpolatedTime);
                                mSocialNetworksLayout.setLayoutParams(layoutParams);
                            }
                        };
                        animation.setDuration(300);
                        animation.setInterpolator(new LinearInterpolator());
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) { }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Buttons take clicks only once the panel has fully slid in.
                                mTwitterButton.setClickable(true);
                                mFacebookButton.setClickable(true);
                                mYouTubeButton.setClickable(true);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mSocialNetworksButtonsLayout, "alpha", 1.0f);
                        objectAnimator.setDuration(300);
                        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(mSocialNetworksTitleTextView, "alpha", 0.0f);
                        objectAnimator2.setDuration(300);
                        mSocialNetworksLayout.startAnimation(animation);
                        objectAnimator.start();
                        objectAnimator2.start();
                    }
                    // Cleared at the end of the gesture; the next gesture sets it again on
                    // ACTION_DOWN.
                    mSocialNetworksLayoutLastY = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Moving the finger up lowers raw Y, giving a positive distance that raises
                    // the margin toward 0 and shows more of the panel; moving down does the
                    // opposite. For example, a last Y of 500 and a current Y of 490 add 10 px.
                    final int distanceMoved = mSocialNetworksLayoutLastY - y;
                    final int newBottomMargin = layoutParams.bottomMargin + distanceMoved;

                    // Fraction of the way toward hidden. With a limit of -80, a margin of -20
                    // gives 0.25, so the buttons get alpha 0.75 and the title 0.25.
                    float alphaValue = (float) newBottomMargin / (float) maximumBottomMargin;
                    // Moves that would leave the range from just above the limit up to 0 are
                    // ignored. Dragging therefore never goes past fully shown and never reaches
                    // the hidden limit itself; only the release animation reaches it.
                    if (newBottomMargin <= 0 && newBottomMargin > maximumBottomMargin) {
                        layoutParams.bottomMargin = newBottomMargin;
                        view.setLayoutParams(layoutParams);
                        mSocialNetworksButtonsLayout.setAlpha(1.0f - alphaValue);
                        mSocialNetworksTitleTextView.setAlpha(alphaValue);
                    }

                    // Updated even when the move was rejected, so the next change is measured from
                    // this event and the ignored distance is not applied later.
                    mSocialNetworksLayoutLastY = y;
                    break;
            }
        }
    }

    /**
     * Pager adapter whose pages are plain inflated views, one per website. It stores the caller's
     * list itself, and its click handlers use the enclosing activity's getString,
     * getApplicationContext and getSupportFragmentManager.
     */
    private class SitesPagerAdapter extends PagerAdapter {
        private Context mContext;
        private List<Website> mWebsites;

        public SitesPagerAdapter(Context context, List<Website> websites) {
            super();
            mContext = context;
            mWebsites = websites;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as removed on
            // notifyDataSetChanged, so all pages are rebuilt from the list.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mWebsites.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as the key object, so a view matches a
            // key only when they are the same view.
            return view.equals(obj);
        }

        /**
         * Removes the view that instantiateItem added; the pager passes itself as the container,
         * which is why the cast works.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent and added to the container at the end, because this adapter
            // attaches its own page views.
            final View view = inflater.inflate(R.layout.page_site, null);

            // Data
            final Website website = mWebsites.get(position);

            // Fonts
            Typeface titleTypeface = FontHelper.getVWHeadlineBlack(mContext);
            Typeface regularTypeface = FontHelper.getVWHeadlineBook(mContext);

            // Name
            TextView siteNameTextView = (TextView) view.findViewById(R.id.site_name_text_view);
            siteNameTextView.setTypeface(titleTypeface);

            // Description
            TextView siteDescriptionTextView = (TextView) view.findViewById(R.id.site_description_text_view);
            siteDescriptionTextView.setTypeface(regularTypeface);

            // Image
            NetworkImageView siteNetworkImageView = (NetworkImageView) view.findViewById(R.id.site_image_view);
            NetworkManager.getInstance(mContext);
            ImageLoader imageLoader = NetworkManager.getImageLoader();
            siteNetworkImageView.setDefaultImageResId(R.drawable.ic_placeholder);
            // The placeholder is shown until the image at the website's URL loads through the
            // shared image loader.
            siteNetworkImageView.setImageUrl(website.getImageUrl(), imageLoader);

            // Link image button
            ImageButton siteLinkImageButton = (ImageButton) view.findViewById(R.id.site_link_image_button);
            // The link button and the site image run the same flow: a confirmation dialog, then
            // the link opens for this page's website.
            siteLinkImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog alertDialog = AlertDialog.newInstance(
                            getString(R.string.external_url),
                            getString(R.string.you_will_be_redirected),
                            getString(R.string.ok).toUpperCase());
                    alertDialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener() {
                        @Override
                        public void onAlertDialogResult(AlertDialog.AlertDialogResult result) {
                            String siteUrl = website.getUrl();
                            if (siteUrl != null && !siteUrl.startsWith("http://") && !siteUrl.startsWith("https://")) {
                                siteUrl = "http://" + siteUrl;
                            }
                            // A URL that is null or fails Patterns.WEB_URL opens nothing and
                            // records no tap.
                            if (siteUrl != null && Patterns.WEB_URL.matcher(siteUrl).matches()) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                                // NEW_TASK is needed because the browser is started from the
                                // application context.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(i);
                                // The tap is recorded under the site's name only after the start
                                // call returns without throwing.
                                AnalyticsHelper.getInstance(getApplicationContext()).trackTap(website.getName(),"sitios");
                            }
                        }
                    });
                    alertDialog.show(getSupportFragmentManager());
                }
            });

            // Site image
            siteNetworkImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog alertDialog = AlertDialog.newInstance(
                            getString(R.string.external_url),
                            getString(R.string.you_will_be_redirected),
                            getString(R.string.ok).toUpperCase());
                    alertDialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener() {
                        @Override
                        public void onAlertDialogResult(AlertDialog.AlertDialogResult result) {
                            String siteUrl = website.getUrl();
                            if (siteUrl != null && !siteUrl.startsWith("http://") && !siteUrl.startsWith("https://")) {
                                siteUrl = "http://" + siteUrl;
                            }
                            if (siteUrl != null && Patterns.WEB_URL.matcher(siteUrl).matches()) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(siteUrl));
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(i);
                                AnalyticsHelper.getInstance(getApplicationContext()).trackTap(website.getName(),"sitios");
                            }
                        }
                    });
                    alertDialog.show(getSupportFragmentManager());
                }
            });

            // The name and summary come straight from the website record; fonts were applied to
            // both views above.
            siteNameTextView.setText(website.getName());
            siteDescriptionTextView.setText(website.getSummary());

            container.addView(view);

            return view;
        }
    }

}
