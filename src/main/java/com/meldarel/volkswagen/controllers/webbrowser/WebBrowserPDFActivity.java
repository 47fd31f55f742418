/*
 * Shows a PDF whose address comes from the launching Intent's "str_url_pdf" extra, by loading a
 * small HTML page whose iframe points at the Google Docs viewer with that address. The fragment's
 * onCreate copies the extra into the host activity's str_url_pdf field and sets up a white custom
 * action bar titled "PDF". onCreateView then reads the field, encodes it into the iframe's src and
 * loads the markup into the WebView. The activity field is the state the two steps share. The
 * fragment lifecycle runs onCreate before onCreateView, so the address is in place when the page
 * is built.
 */
package com.meldarel.volkswagen.controllers.webbrowser;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.OwnedVehicle;
import com.meldarel.volkswagen.model.dao.OwnedVehicleComponentService;

import java.util.List;

public class WebBrowserPDFActivity extends SingleFragmentActivity {

    /**
     * Holds the PDF address for the fragment. It stays empty when the Intent has no extras, and
     * becomes null when extras exist without the "str_url_pdf" key.
     */
    private String str_url_pdf="";

    @Override
    protected Fragment createFragment() {return new WebBrowserPDFFragment();}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closing by back uses the same fade-in and push-down animations as the dismiss button in
        // the fragment.
        overridePendingTransition(R.anim.fade_in,R.anim.push_down_out);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @SuppressLint("ValidFragment")
    public static class WebBrowserPDFFragment extends Fragment {
        private List<OwnedVehicleComponentService> mVehicleComponentsServices;
        private WebView mWebView;
        private OwnedVehicle mOwnedVehicle;
        /**
         * Public and empty so the framework can recreate the fragment through a no-argument
         * constructor.
         */
        public WebBrowserPDFFragment() {

        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_webbrowserpdf,container,false);
            AnalyticsHelper.getInstance(getActivity())
                    .trackScreen(AnalyticsHelper.kStatusScreen);

            mWebView = (WebView) v.findViewById(R.id.webView);
            WebSettings ws = mWebView.getSettings();
            // The PDF is shown through the Google Docs viewer embedded in an iframe.
            String url = "<iframe src='http://docs.google.com/gview?embedded=true&amp;url=" + TextUtils.htmlEncode(Uri.encode(String.valueOf(((WebBrowserPDFActivity) getActivity()).str_url_pdf))) + "'"
                    +"width='100%' height='100%'"
                    + " style='border: none;'>"
                    + "</iframe>";

            // These settings are applied before loading, so they already hold for the page inside
            // the iframe.
            mWebView.setWebChromeClient(new WebChromeClient());
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            mWebView.getSettings().setAllowFileAccess(true);

            // The markup is loaded as a UTF-8 HTML document with no base URL, and the iframe then
            // opens the viewer with the encoded address.
            mWebView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
            return v;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Read from the activity's Intent rather than from fragment arguments, and stored on
            // the activity so onCreateView can build the iframe from it.
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                ((WebBrowserPDFActivity) getActivity()).str_url_pdf = extras.getString("str_url_pdf");

            }

            initActionBar();
        }

        @Override
        public void onStart() { super.onStart(); }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {}

        @Override
        public void onResume() {
            super.onResume();

        }

        @Override
        public void onPause() {
            super.onPause();

        }


        private void initActionBar()
        {
            ActionBar mActionBar = getActivity().getActionBar();
            if(mActionBar != null)
            {
                // A matching id means the bar already carries this custom view, so the title, icon
                // and listener are not set again.
                if(mActionBar.getCustomView() == null || mActionBar.getCustomView().getId() != R.id.action_bar_application)
                {
                    // With only DISPLAY_SHOW_CUSTOM set, every other display option is cleared,
                    // which hides the default title and home icon.
                    mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                    mActionBar.setCustomView(R.layout.action_bar_application);
                    mActionBar.getCustomView().setId(R.id.action_bar_application);
                    mActionBar.getCustomView().setBackground(getResources().getDrawable(android.R.color.white));



                    TextView titleTextView = (TextView)getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title_text_view);
                    titleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
                    titleTextView.setText("PDF");
                    titleTextView.setTextColor(Color.BLACK);

                    ImageButton leftActionBarImageButton = (ImageButton)getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
                    leftActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_dismiss_dark));
                    leftActionBarImageButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finishActivity();
                        }
                    });
                }
            }
        }
        /**
         * Finishes the host, then overrides the exit transition with the fade-in and push-down
         * animations.
         */
        private void finishActivity() {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.fade_in,R.anim.push_down_out);
        }
        // Keeps every link inside this WebView.
        private class Callback extends WebViewClient{

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return (false);
            }}
    }
}
