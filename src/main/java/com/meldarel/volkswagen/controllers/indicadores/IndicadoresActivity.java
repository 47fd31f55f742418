/*
 * Shows a single web page inside a WebView, hosted by an activity that holds one TipsFragment. The
 * fragment's onCreate reads the launching intent and stores in the activity whether the screen was
 * opened modally (true when the extra is absent). It also picks the page address and sets up a
 * custom action bar. onCreateView configures the WebView, and onStart loads the page. Both the
 * back key and the action bar's back button choose the closing animation from that shared modal
 * flag, so the fragment must have been created before either runs.
 */
package com.meldarel.volkswagen.controllers.indicadores;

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

public class IndicadoresActivity extends SingleFragmentActivity {

    /**
     * Intent extra keys: the first is read as an int where -1 means absent, the second as a
     * boolean that defaults to true.
     */
    public static final String EXTRA_LEGALS_URL_RESOURCE_ID =
            "com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.legals_url_resource_id_extra";
    public static final String EXTRA_ACTIVITY_WAS_SHOWN_MODALLY =
            "com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.activity_was_shown_modally_extra";

    /**
     * Written by TipsFragment.onCreate and read on closing to pick the exit animation; it stays
     * false until the fragment has been created.
     */
    private boolean mActivityWasShownModally;


    @Override
    protected Fragment createFragment() {
        return new TipsFragment();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The override follows super.onBackPressed so it applies to the closing that call starts:
        // modal screens slide down, others fade out.
        if (mActivityWasShownModally) {
            overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
        } else {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }


    /**
     * Static nested class that reads the activity's intent and mActivityWasShownModally
     * through getActivity(); the lint check for restorable fragments is suppressed.
     */
    @SuppressLint("ValidFragment")
    public static class TipsFragment extends Fragment {
        private WebView mWebView;
        private String mUrl;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            ((IndicadoresActivity) getActivity()).mActivityWasShownModally = getActivity().getIntent().getBooleanExtra(
                    EXTRA_ACTIVITY_WAS_SHOWN_MODALLY, true);

            // Both outcomes of the id check below resolve the same string resource, so the page
            // address is the same whether or not this extra is present.
            Integer legalsUrlResourceId = getActivity().getIntent().getIntExtra(
                    EXTRA_LEGALS_URL_RESOURCE_ID, -1);

            if (legalsUrlResourceId != -1) {
                mUrl = getResources().getString(R.string.indicadores_iframe);
            } else {
                mUrl = getResources().getString(R.string.indicadores_iframe);
            }

            // Runs here, before any view exists, because it only touches the activity's action
            // bar; the id check inside keeps repeated calls from inflating the bar again.
            initActionBar();
        }

        @Override
        @SuppressLint("SetJavaScriptEnabled")
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
            View v = inflater.inflate(R.layout.fragment_tips, parent, false);

            mWebView = (WebView) v.findViewById(R.id.web_view);
            // JavaScript and a fixed user agent are set before the first load in onStart, so the
            // page can run its scripts and sees the same browser identity on every device.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux i686) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.63 Safari/537.31");

            // Installing any WebViewClient makes followed links load inside this WebView instead
            // of being handed to another app; the empty callbacks add no behaviour of their own.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                }
            });

            return v;
        }


        @Override
        public void onStart() {
            super.onStart();

            // Loading in onStart rather than onCreateView requests the page again each time the
            // fragment becomes visible, for example after returning from another app.
            mWebView.loadUrl(mUrl);
        }


        private void initActionBar() {
            ActionBar bar = getActivity().getActionBar();
            // The inflated bar is tagged with R.id.action_bar_application, so a bar already set up
            // this way is left untouched.
            if (bar.getCustomView() == null || bar.getCustomView().getId() != R.id.action_bar_application) {
                bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                bar.setCustomView(R.layout.action_bar_application);
                bar.getCustomView().setId(R.id.action_bar_application);

                bar.getCustomView().setBackgroundColor(Color.parseColor("#008be8"));
                TextView titleTextView = (TextView) bar.getCustomView().findViewById(R.id.action_bar_title_text_view);
                titleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
                titleTextView.setText(R.string.titulo_indicadores);
                titleTextView.setTextColor(Color.WHITE);


                ImageButton leftActionBarImageButton = (ImageButton) bar.getCustomView().findViewById(
                        R.id.left_action_bar_image_button);
                leftActionBarImageButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_action_previous_item_light));
                leftActionBarImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishActivity();
                    }
                });
            }
        }


        private void finishActivity() {
            // finish() comes first and the transition override right after it, matching
            // onBackPressed so the button and the back key animate alike.
            getActivity().finish();

            if (((IndicadoresActivity) getActivity()).mActivityWasShownModally) {
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
            } else {
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }
}
