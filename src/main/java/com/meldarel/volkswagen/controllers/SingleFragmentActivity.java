/*
 * Hosts one fragment in the layout's fragment container, creating it through the subclass's
 * createFragment only when no fragment is attached there yet. Around that fragment it adds
 * optional shared chrome: a custom action bar whose title can be swapped for a circular activity
 * indicator, and an orange error banner that slides down from the top. initActionBar must run
 * before showActivityIndicator or hideActivityIndicator, and initErrorBanner must run before the
 * banner methods do anything. Two listener fields let the hosted code veto back presses and hear
 * when the indicator starts and stops, while the mIsErrorBannerHiding flag links the banner's show
 * and hide paths.
 */
package com.meldarel.volkswagen.controllers;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.views.CircularActivityIndicator;

public abstract class SingleFragmentActivity extends FragmentActivity {

    /**
     * Optional; when null the indicator methods still animate but notify nobody.
     */
    private OnActivityIndicatorListener mOnActivityIndicatorListener;
    /**
     * Optional; when null every back press falls through to the default FragmentActivity handling.
     */
    private OnActivityBackPressListener mOnActivityBackPressListener;

    /**
     * Assigned only by initActionBar when it installs the custom view; the indicator methods
     * dereference this and the indicator field without null checks.
     */
    private TextView mActionBarTitleTextView;
    private CircularActivityIndicator mActionBarCircularActivityIndicator;

    /**
     * Null until initErrorBanner runs, and while null showErrorBannerWithMessage and
     * hideErrorBanner do nothing.
     */
    private RelativeLayout mErrorBannerLayout;
    private TextView mErrorBannerTextView;
    /**
     * Set true when a hide animation starts and back to false only when a show animation starts,
     * so it stays true after the banner has gone.
     */
    private boolean mIsErrorBannerHiding;



    /**
     * Called from onCreate only when the container is empty, so a fragment the FragmentManager
     * restored after a configuration change is reused rather than a second one being added.
     */
    protected abstract Fragment createFragment();

    public interface OnActivityIndicatorListener {
        void onActivityIndicatorStartAnimating();
        void onActivityIndicatorStopAnimating();
    }

    public interface OnActivityBackPressListener {
        /**
         * Returning true means the listener consumed the press, and onBackPressed then skips the
         * default handling.
         */
        boolean onActivityBackPress();
    }

    public void setOnActivityIndicatorListener(OnActivityIndicatorListener onActivityIndicatorListener) {
        this.mOnActivityIndicatorListener = onActivityIndicatorListener;
    }

    public OnActivityIndicatorListener getOnActivityIndicatorListener() {
        return mOnActivityIndicatorListener;
    }

    public void setOnActivityBackPressListener(OnActivityBackPressListener onActivityBackPressListener) {
        this.mOnActivityBackPressListener = onActivityBackPressListener;
    }

    public OnActivityBackPressListener getOnActivityBackPressListener() {
        return mOnActivityBackPressListener;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, including one thrown by createFragment, closes the activity
        // instead of leaving it without content.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_fragment);

            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.fragment_container);

            if (fragment == null) {
                fragment = createFragment();
                fm
                        .beginTransaction()
                        .add(R.id.fragment_container, fragment)
                        .commit();
            }
        } catch (Exception ex) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        boolean handleBackPress = false;

        if (mOnActivityBackPressListener != null)
            handleBackPress = mOnActivityBackPressListener.onActivityBackPress();

        if (!handleBackPress)
            super.onBackPressed();
    }

    /**
     * Inflates layoutId as the action bar's custom view, sets its background, styles the title
     * with the given colour and string, and tints the indicator with the same colour. Everything
     * is skipped when the current custom view already has the id applicationActionBarId. The
     * layout must contain the views action_bar_title_text_view and circular_activity_indicator.
     */
    public void initActionBar(int layoutId, int applicationActionBarId, int drawableId, int applicationColorId, int stringId) {
        ActionBar actionBar = getActionBar();

        if (actionBar.getCustomView() == null ||
                actionBar.getCustomView().getId() != applicationActionBarId) {

            // Passing DISPLAY_SHOW_CUSTOM as the only flag replaces all display options, so just
            // the custom layout is shown.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(layoutId);
            actionBar.getCustomView().setId(R.id.action_bar_application);
            actionBar.getCustomView().setBackground(getResources().getDrawable(drawableId));

            mActionBarTitleTextView = ((TextView) actionBar.getCustomView().
                    findViewById(R.id.action_bar_title_text_view));
            mActionBarTitleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(this));
            mActionBarTitleTextView.setTextColor(getResources().getColor(applicationColorId));
            mActionBarTitleTextView.setText(stringId);

            mActionBarCircularActivityIndicator = (CircularActivityIndicator)
                    actionBar.getCustomView().findViewById(R.id.circular_activity_indicator);
            mActionBarCircularActivityIndicator.setForegroundColor(getResources()
                    .getColor(applicationColorId));
        }
    }

    /**
     * Builds the banner in code and appends it as the last child of containerView. It starts
     * INVISIBLE, which keeps its layout space so its height can be read for the slide animations.
     * Padding is 8dp at the sides and 5.5dp at top and bottom, converted to pixels by
     * DensityHelper.
     */
    public void initErrorBanner(ViewGroup containerView) {
        mErrorBannerLayout = new RelativeLayout(this);
        mErrorBannerLayout.setLayoutParams(
                new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
        );
        mErrorBannerLayout.setBackgroundColor(getResources().getColor(
                R.color.orange_color_ff871f));
        mErrorBannerLayout.setPadding(
                DensityHelper.dpToPx(this, 8),
                DensityHelper.dpToPx(this, 5.5f),
                DensityHelper.dpToPx(this, 8),
                DensityHelper.dpToPx(this, 5.5f)
        );
        mErrorBannerLayout.setGravity(Gravity.CENTER);
        mErrorBannerLayout.setVisibility(View.INVISIBLE);

        mErrorBannerTextView = new TextView(this);
        mErrorBannerTextView.setLayoutParams(
                new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
        );
        mErrorBannerTextView.setGravity(Gravity.CENTER);
        mErrorBannerTextView.setTextColor(Color.WHITE);
        mErrorBannerTextView.setTextSize(14.0f);
        Typeface typeface = FontHelper.getVWHeadlineSemibold(this);
        mErrorBannerTextView.setTypeface(typeface);

        mErrorBannerLayout.addView(mErrorBannerTextView);

        containerView.addView(mErrorBannerLayout);
    }

    /**
     * The text is set before the slide-in starts. The banner becomes visible and the hiding flag
     * is cleared only once the animation starts, which lets a later hideErrorBanner run again.
     */
    public void showErrorBannerWithMessage(String message) {
        if (mErrorBannerLayout != null) {
            // The offset comes from the banner's current height, so before the first layout pass
            // the height is 0 and the banner appears without a visible slide.
            Animation animation = showErrorBannerLayoutAnimation();
            mErrorBannerTextView.setText(message);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mErrorBannerLayout.setVisibility(View.VISIBLE);
                    mIsErrorBannerHiding = false;
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mErrorBannerLayout.startAnimation(animation);
        }
    }

    /**
     * Slides the banner back up and sets it INVISIBLE when that slide ends.
     */
    public void hideErrorBanner() {
        if (mErrorBannerLayout != null) {
            Animation animation = hideErrorBannerLayoutAnimation();
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mIsErrorBannerHiding = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mErrorBannerLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The hide starts only while the banner is visible and no hide has begun since the
            // last show, so repeated calls during or after a hide are ignored.
            if ((!mIsErrorBannerHiding) && (mErrorBannerLayout.getVisibility() == View.VISIBLE))
                mErrorBannerLayout.startAnimation(animation);
        }
    }

    /**
     * Moves the banner from one full height above its place down into it with a bounce over 500
     * ms; for example, with h = 60 px the Y offset runs from -60 to 0. fillAfter keeps the final
     * position.
     */
    private Animation showErrorBannerLayoutAnimation() {
        int h = mErrorBannerLayout.getHeight();
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0, 0, -h, 0
        );
        translateAnimation.setInterpolator(new BounceInterpolator());
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        return translateAnimation;
    }

    /**
     * Reverses the show animation at constant speed, with the Y offset running from 0 to -h.
     * fillAfter holds the banner above its place until onAnimationEnd makes it INVISIBLE.
     */
    private Animation hideErrorBannerLayoutAnimation() {
        int h = mErrorBannerLayout.getHeight();
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0, 0, 0, -h
        );
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        return translateAnimation;
    }

    /**
     * Zooms the title out; when that ends, the title is hidden and the indicator zooms in, and its
     * spinning starts as the zoom-in begins. The listener is told as soon as the title's zoom-out
     * starts.
     */
    public void showActivityIndicator() {
        // Both animations are loaded fresh on each call, because each one carries its own listener
        // that chains to the other.
        final Animation zoomOutAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.zoom_out
        );
        final Animation zoomInAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.zoom_in
        );

        zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (mOnActivityIndicatorListener != null)
                    mOnActivityIndicatorListener.onActivityIndicatorStartAnimating();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mActionBarTitleTextView.setVisibility(View.INVISIBLE);
                mActionBarCircularActivityIndicator.startAnimation(zoomInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mActionBarCircularActivityIndicator.setVisibility(View.VISIBLE);
                mActionBarCircularActivityIndicator.startAnimating();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mActionBarTitleTextView.startAnimation(zoomOutAnimation);
    }

    /**
     * Mirrors showActivityIndicator: the indicator zooms out, and when that ends it is stopped and
     * hidden while the title zooms back in. The listener hears of the stop only when the title's
     * zoom-in has finished.
     */
    public void hideActivityIndicator() {
        final Animation zoomOutAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.zoom_out
        );
        final Animation zoomInAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.zoom_in
        );

        zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mActionBarTitleTextView.setVisibility(View.VISIBLE);
                mActionBarTitleTextView.startAnimation(zoomInAnimation);
                mActionBarCircularActivityIndicator.stopAnimating();
                mActionBarCircularActivityIndicator.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mOnActivityIndicatorListener != null)
                    mOnActivityIndicatorListener.onActivityIndicatorStopAnimating();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mActionBarCircularActivityIndicator.startAnimation(zoomOutAnimation);
    }

}
