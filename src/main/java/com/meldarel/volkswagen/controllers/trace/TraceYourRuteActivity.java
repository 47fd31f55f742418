/*
 * Shows a route-tracing web page in a WebView, with a URL built from the session user's
 * identifier, the owned vehicle's model name and its version identifier. The activity hosts one
 * TipsFragment. That fragment's onCreate writes the activity's modal flag, which later picks the
 * exit animation both on back press and from the action bar button. The fragment builds the URL in
 * onCreate, loads it in onCreateView and loads it again in every onStart. Links with schemes other
 * than http and https are handed to other apps, and geolocation is granted only to the page's own
 * origin.
 */
package com.meldarel.volkswagen.controllers.trace;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.Model;
import com.meldarel.volkswagen.model.dao.User;
import com.meldarel.volkswagen.model.session.Session;

public class TraceYourRuteActivity extends SingleFragmentActivity {

	public static final String EXTRA_LEGALS_URL_RESOURCE_ID =
			"com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity."
					+ "legals_url_resource_id_extra";
	/**
	 * The fragment reads this with a default of true, so an intent without this extra is treated
	 * as modal.
	 */
	public static final String EXTRA_ACTIVITY_WAS_SHOWN_MODALLY =
			"com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity."
					+ "activity_was_shown_modally_extra";


	/**
	 * Only TipsFragment.onCreate writes this; it stays false until then and is read on back press
	 * and in finishActivity.
	 */
	private boolean mActivityWasShownModally;


	@Override
	protected Fragment createFragment() {
		return new TipsFragment();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The modal case uses the push-down animation and the non-modal case a plain fade,
		// matching the fragment's finishActivity.
		if (mActivityWasShownModally) {
			overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
		} else {
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}


	/**
	 * Fragment that shows the trace your route page in the Web View.
	 */
	@SuppressLint("ValidFragment")
	public static class TipsFragment extends Fragment {

		// Web view
		private WebView mWebView;

		// Trace your route url with the user, model and car parameters
		private String mUrl;
		

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			((TraceYourRuteActivity) getActivity()).mActivityWasShownModally = getActivity().getIntent().getBooleanExtra(EXTRA_ACTIVITY_WAS_SHOWN_MODALLY, true);
			
			Integer legalPoliciesUrlResourceId = 
					getActivity().getIntent().getIntExtra(EXTRA_LEGALS_URL_RESOURCE_ID, -1);
			
			
			// Missing values get fallbacks: a null user identifier becomes "0" and a null model
			// name becomes "null". The version identifier has no fallback and is appended as is.
			User user = Session.getInstance(getActivity().getApplicationContext()).getUser();

            String user_ref = "?user=";
            user_ref +=  (user.getUniqueIdentifier()==null?"0":user.getUniqueIdentifier());
            Model model = user.getOwnedVehicle().getVehicle().getModel();
            String model_ref = "&model=";
            model_ref +=  (model.getName()==null?"null":model.getName());
            String id_ref = "&idcar=";
            id_ref +=  user.getOwnedVehicle().getVehicle().getVersion().getUniqueIdentifier();

            mUrl = getResources().getString(R.string.trace_your_rute_url);
			mUrl += user_ref;
			mUrl += model_ref;
			mUrl += id_ref;
			// Each run of whitespace becomes a single %20, and then the whole URL, base included,
			// is lowercased. For example, a model named "Golf  GTI" ends up as
			// "&model=golf%20gti".
			mUrl = mUrl.replaceAll("\\s+", "%20");
            mUrl = mUrl.toLowerCase();
			
			initActionBar();
		}


		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_tips, container, false);

			// Web view
			mWebView = (WebView) view.findViewById(R.id.web_view);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new WebViewClient()  {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning false lets the WebView load http and https pages itself; any other
					// scheme goes to an ACTION_VIEW intent, and returning true stops the WebView
					// from loading it.
					if (url.startsWith("http:") || url.startsWith("https:")) {
						return false;
					}

					// Otherwise allow the OS to handle it
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No installed app handles this scheme; stay on the current page.
					}
					return true;
				}
			});

			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setGeolocationEnabled(true);

			mWebView.setWebChromeClient(new WebChromeClient()  {
				@Override
				public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
					// Permission is granted only when the requesting origin matches the page's
					// scheme, host and port. The false retain flag means the answer is not
					// remembered, so this callback runs on each request.
					callback.invoke(origin, isTraceRouteOrigin(origin), false);
				}
			});
			
			mWebView.loadUrl(mUrl);
			
			return view;
		}

		@Override
		public void onStart() {
			super.onStart();
			// Loads the URL on every start, so the page reloads whenever the fragment becomes
			// visible again, including just after the load in onCreateView.
			mWebView.loadUrl(mUrl);
		}


		/**
		 * Checks whether the given origin is the one of the trace your route page.
		 */
		private boolean isTraceRouteOrigin(String origin) {
			if (origin == null || mUrl == null) {
				return false;
			}
			Uri originUri = Uri.parse(origin);
			Uri pageUri = Uri.parse(mUrl);
			return originUri.getHost() != null
					&& originUri.getHost().equalsIgnoreCase(pageUri.getHost())
					&& originUri.getScheme() != null
					&& originUri.getScheme().equalsIgnoreCase(pageUri.getScheme())
					&& originUri.getPort() == pageUri.getPort();
		}
		
		
		/**
		 * Shows the title and back button in the action bar.
		 */
		private void initActionBar() {
			ActionBar actionBar = getActivity().getActionBar();

			// The custom view is set up only when it is not already the application action bar, so
			// an action bar that already has it keeps its current title and button.
			if (actionBar.getCustomView() == null ||
				actionBar.getCustomView().getId() != R.id.action_bar_application) {

				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				actionBar.setCustomView(R.layout.action_bar_application);
				actionBar.getCustomView().setId(R.id.action_bar_application);
				actionBar.getCustomView()
						 .setBackgroundColor(Color.parseColor("#fe8637"));

				// Title text view
				TextView titleTextView = 
						(TextView) actionBar.getCustomView()
								.findViewById(R.id.action_bar_title_text_view);
				titleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
				titleTextView.setText(R.string.trace_you_rute_bar);
				titleTextView.setTextColor(Color.WHITE);

				ImageButton leftImageButton =
						(ImageButton) actionBar.getCustomView()
								.findViewById(R.id.left_action_bar_image_button);
				leftImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_previous_item_light));
				leftImageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishActivity();
					}
				});
			}
		}


		/**
		 * Finishes the activity with whatever animation is defined by the state of the
		 * mActivityWasShownModally flag.
		 */
		private void finishActivity() {
			// The transition is overridden right after finish so the exit uses the modal or
			// non-modal animation instead of the default.
			getActivity().finish();
			if (((TraceYourRuteActivity) getActivity()).mActivityWasShownModally) {
				getActivity().overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
			} else {
				getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}
	}
}
