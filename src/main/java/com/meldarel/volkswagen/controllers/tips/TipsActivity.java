/*
 * Shows a web page inside a WebView, hosted by a single-fragment activity under a custom action
 * bar. In onCreate the fragment reads a modal flag from the intent (true when absent) and writes
 * it onto the activity. Both the system back path and the action bar's back button then use that
 * flag to choose the exit animation. The page address comes from a string resource set in onCreate
 * and is loaded in onStart, so the WebView is created in onCreateView before it is used.
 */
package com.meldarel.volkswagen.controllers.tips;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.FontHelper;

public class TipsActivity extends SingleFragmentActivity {

    /**
     * Key of a boolean extra saying whether the screen was opened modally; an absent extra is read
     * as true.
     */
    public static final String EXTRA_ACTIVITY_WAS_SHOWN_MODALLY = "com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.activity_was_shown_modally_extra";
    /**
     * Key of an int extra that is only compared against the -1 default.
     */
    public static final String EXTRA_LEGALS_URL_RESOURCE_ID = "com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.legals_url_resource_id_extra";
    /**
     * Holds false until the fragment's onCreate writes the intent's value; read on exit by
     * onBackPressed and by finishActivity.
     */
    private boolean mActivityWasShownModally;

    @Override
    protected Fragment createFragment() {
        return new TipsFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (this.mActivityWasShownModally) {
            // A modal screen leaves by pushing down; otherwise it fades.
            this.overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
        } else {
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @SuppressLint("ValidFragment")
    public static class TipsFragment extends Fragment {
        private WebView mWebView;
        private String mUrl;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Retrieving activity extras
            ((TipsActivity) getActivity()).mActivityWasShownModally = getActivity().getIntent().getBooleanExtra(TipsActivity.EXTRA_ACTIVITY_WAS_SHOWN_MODALLY, true);


            // Setting the URL to load

            final Integer legalsUrlResourceId = getActivity().getIntent().getIntExtra(TipsActivity.EXTRA_LEGALS_URL_RESOURCE_ID, -1);



            // Either outcome sets mUrl to the quejas_sugerencias string resource.
            if (legalsUrlResourceId != -1) {
                mUrl = getResources().getString(R.string.quejas_sugerencias);
            } else {
                mUrl = getResources().getString(R.string.quejas_sugerencias);
            }

            // Initializing Action Bar
            this.initActionBar();
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_tips, container, false);

            // Initializing WebView

            this.mWebView = (WebView) view.findViewById(R.id.web_view);
            // The SetJavaScriptEnabled annotation on this method silences the lint warning for
            // this call.
            this.mWebView.getSettings().setJavaScriptEnabled(true);
            // Replaces the WebView's default user-agent with a fixed browser identity, so the
            // server sees that identity for every request.
            this.mWebView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux i686) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.63 Safari/537.31");
            // Setting a WebViewClient keeps link navigation inside this WebView. The empty
            // overrides leave page start, finish and load errors without any visible effect.
            this.mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }
            });

            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Loading in onStart reloads the page each time the fragment becomes visible again;
            // mUrl is already set by onCreate.
            this.mWebView.loadUrl(this.mUrl);
        }

        // Helper Methods

        private void initActionBar() {
            final ActionBar actionBar = getActivity().getActionBar();
            // Requires a non-null action bar. Reconfiguration is skipped when the custom view
            // already carries the action_bar_application tag set below.
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
                // Configuring the action bar
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_application);
                actionBar.getCustomView().setId(R.id.action_bar_application);
                // A fixed background colour parsed from a hex string, paired with a white title
                // and the light back icon.
                actionBar.getCustomView().setBackgroundColor(Color.parseColor("#0061bb"));
                // Setting Title On ActionBar
                final TextView titleTextView = (TextView) actionBar.getCustomView().findViewById(R.id.action_bar_title_text_view);
                // Setting Font
                titleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
                // Setting Title Text
                titleTextView.setText(R.string.complaints_suggestions);
                titleTextView.setTextColor(Color.WHITE);

                final ImageButton backImageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
                backImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_previous_item_light));
                backImageButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                });
            }
        }

        private void finishActivity() {
            final TipsActivity activity = (TipsActivity) getActivity();
            // Leaves the same way as onBackPressed, with the transition chosen by the modal flag
            // and set right after finish.
            activity.finish();
            if (activity.mActivityWasShownModally) {
                activity.overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
            } else {
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }
}
