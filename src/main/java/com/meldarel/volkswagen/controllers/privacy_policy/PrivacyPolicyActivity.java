/*
 * Shows a legal page, taken from a string resource, in a WebView with a custom action bar whose
 * buttons close the screen and step back, forward or reload the page. The activity's
 * createFragment supplies the nested fragment, which reads two intent extras when it is created:
 * whether the screen was opened modally, which it stores on the activity, and which URL resource
 * to load. The modal flag picks the left-button icon and the exit animation used by both the
 * system back key and the close button. Each time a page finishes loading, the back and forward
 * buttons are enabled or disabled from the WebView's history.
 */
package com.meldarel.volkswagen.controllers.privacy_policy;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;

public class PrivacyPolicyActivity extends SingleFragmentActivity {
    /**
     * Boolean extra; when it is absent the screen is treated as modal, because onCreate reads it
     * with a default of true.
     */
    public static final String EXTRA_ACTIVITY_WAS_SHOWN_MODALLY = "com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.activity_was_shown_modally_extra";
    /**
     * Int extra holding a string resource id whose text is the URL to load.
     */
    public static final String EXTRA_LEGALS_URL_RESOURCE_ID = "com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.legals_url_resource_id_extra";

    /**
     * Written by the fragment's onCreate and read by onBackPressed and the fragment's action-bar
     * code; it stays false until that onCreate has run.
     */
    private boolean mActivityWasShownModally;

    @Override
    protected Fragment createFragment() {
        return new PrivacyPolicyFragment();
    }

    @Override
    public void onBackPressed() {
        // Finishes first so that the transition chosen below applies to leaving this screen: a
        // modal screen slides down, any other screen fades.
        super.onBackPressed();

        if (mActivityWasShownModally) {
            overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
        } else {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    // region Private Classes

    @SuppressLint("ValidFragment")
    public static class PrivacyPolicyFragment extends Fragment {
        /**
         * Nested fragment: it reads the enclosing activity's intent and writes its
         * mActivityWasShownModally field.
         */
        private String mUrl;
        private WebView mWebView;

        // region Lifecycle
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Must run before initActionBar below, which picks the close icon or the back icon
            // from this flag.
            getPolicyActivity().mActivityWasShownModally = getActivity().getIntent().getBooleanExtra(EXTRA_ACTIVITY_WAS_SHOWN_MODALLY, true);

            // check which url to load
            Integer urlResourceId = getActivity().getIntent().getIntExtra(EXTRA_LEGALS_URL_RESOURCE_ID, -1);
            // Any value other than -1 is the caller's legals URL resource. The registration
            // privacy notice is used only when the extra is missing or -1.
            if (urlResourceId != -1) {
                mUrl = getResources().getString(urlResourceId);
            } else {
                mUrl = getResources().getString(R.string.aviso_privacidad_registro);
            }

            initActionBar();
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_privacy_policy, container, false);

            mWebView = (WebView) v.findViewById(R.id.web_view);
            mWebView.getSettings().setJavaScriptEnabled(true);

            // Setting a WebViewClient keeps link navigation inside this WebView; only page finish
            // is acted on, and the two empty overrides do nothing.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs after every load, including goBack, goForward and reload, so the arrow
                    // buttons follow the current history.
                    updateActionBarButtons();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }
            });

            return v;
        }

        @Override
        public void onStart() {
            super.onStart();

            // Loads mUrl on every start, so coming back to the screen begins again at the first
            // page.
            mWebView.loadUrl(mUrl);
        }

        @Override
        public void onPause() {
            super.onPause();

            // Halts any load in progress while the screen is paused; the next onStart loads the
            // page again.
            mWebView.stopLoading();
        }
        // endregion

        // region Helpers
        private PrivacyPolicyActivity getPolicyActivity() {
            // Throws ClassCastException if the fragment is hosted by any other activity.
            return (PrivacyPolicyActivity) getActivity();
        }

        private void initActionBar() {
            ActionBar mActionBar = getActivity().getActionBar();

            // Builds the custom bar once per action bar: after setup the view carries the privacy
            // id, so a later call on the same bar is skipped and its listeners are kept.
            if (null == mActionBar.getCustomView() || mActionBar.getCustomView().getId() != R.id.action_bar_privacy_policy) {
                mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                mActionBar.setCustomView(R.layout.action_bar_privacy_policy);
                // This id is what the check above looks for.
                mActionBar.getCustomView().setId(R.id.action_bar_privacy_policy);

                mActionBar.getCustomView().setBackground(getResources().getDrawable(R.color.blue_color_16bbff));

                ImageButton mLeftButton = (ImageButton) mActionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
                // Shows a close icon for a modal screen and a back arrow otherwise.
                mLeftButton.setImageDrawable(getActivity().getResources().getDrawable(getPolicyActivity().mActivityWasShownModally ? R.drawable.ic_action_dismiss_light : R.drawable.ic_action_previous_item_light));

                mLeftButton.setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                finishActivity();
                            }
                        }
                );

                ImageButton mPreviousBarButton = (ImageButton) mActionBar.getCustomView().findViewById(R.id.previous_bar_image_button);
                mPreviousBarButton.setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The history checks make these buttons do nothing at either end,
                                // even before updateActionBarButtons has disabled them.
                                if (mWebView.canGoBack()) {
                                    mWebView.goBack();
                                }
                            }
                        }
                );

                ImageButton mNextBarButton = (ImageButton) mActionBar.getCustomView().findViewById(R.id.next_bar_image_button);
                mNextBarButton.setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (mWebView.canGoForward()) {
                                    mWebView.goForward();
                                }
                            }
                        }
                );

                ImageButton mReloadBarButton = (ImageButton) mActionBar.getCustomView().findViewById(R.id.reload_bar_image_button);
                mReloadBarButton.setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mWebView.reload();
                            }
                        }
                );
            }
        }

        private void finishActivity() {
            // Uses the same animation choice as onBackPressed, so the close button and the back
            // key leave the screen in the same way.
            getActivity().finish();

            if (getPolicyActivity().mActivityWasShownModally) {
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
            } else {
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }

        private void updateActionBarButtons() {
            // Looks the buttons up through the current custom view on each call. Enabled buttons
            // get the light icon and disabled ones the dark icon; on the first page canGoBack is
            // false, so previous is disabled and dark.
            ImageButton previousButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.previous_bar_image_button);
            previousButton.setEnabled(mWebView.canGoBack());
            int previousButtonDrawable = mWebView.canGoBack() ? R.drawable.ic_action_previous_item_light : R.drawable.ic_action_previous_item_dark;
            previousButton.setImageDrawable(getResources().getDrawable(previousButtonDrawable));

            ImageButton nextButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.next_bar_image_button);
            nextButton.setEnabled(mWebView.canGoForward());
            int nextButtonDrawable = mWebView.canGoForward() ? R.drawable.ic_action_next_item_light : R.drawable.ic_action_next_item_dark;
            nextButton.setImageDrawable(getResources().getDrawable(nextButtonDrawable));
        }
        // endregion
    }

    // endregion
}
