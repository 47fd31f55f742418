/*
 * Shows one screen where the user edits a street name; the value comes in and goes back through
 * the EXTRA_STREET intent extra. In onCreate the fragment reads the incoming street and sets up a
 * custom action bar with back and accept buttons. The view then prefills the edit text with that
 * street. Accepting, by the accept button or the keyboard Done action, reads the text. Empty text
 * shows an error banner through the activity; otherwise the text is set as a RESULT_OK result and
 * the activity finishes. The back paths finish without setting a result, and every exit uses the
 * same right-push animation.
 */
package com.meldarel.volkswagen.controllers.profile.contact_data;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.views.EditText;

public class StreetActivity extends SingleFragmentActivity {

	/**
	 * Intent extra keys
	 */
	public static final String EXTRA_STREET =
			"com.meldarel.volkswagen.controllers.profile.contact_data.street_activity.street";

	@Override
	protected Fragment createFragment() {
		// Each call returns a new fragment with no arguments; the fragment reads its input from
		// the hosting activity's intent instead.
		return new StreetFragment();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed so the slide-out replaces the default closing animation,
		// matching finishActivity in the fragment.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Street fragment
	 */
	@SuppressLint("ValidFragment")
	public static class StreetFragment extends Fragment {

		/**
		 * Static nested class, so the enclosing activity is reached through getActivity().
		 */
		private String mStreet;

		/**
		 * Before accept this holds the incoming street; handleAcceptButtonClick overwrites it with
		 * the typed text.
		 */
		private EditText mStreetEditText;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Null when the caller passed no street; onCreateView checks for that before
			// prefilling.
			mStreet = getActivity().getIntent().
					getStringExtra(EXTRA_STREET);
			// Called before the view exists, so it can only rely on the activity's action bar, not
			// on this fragment's layout.
			initActionBar();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.fragment_street, container, false);

			mStreetEditText = (EditText) view.findViewById(R.id.street_edit_text);
			mStreetEditText.setOnBackButtonTouchedListener(new EditText.OnBackButtonTouchedListener() {
				@Override
				public boolean onBackButtonPressed() {
					// Leaves without calling setResult, so back from the keyboard discards the
					// edit.
					finishActivity();
					return true;
				}
			});
			mStreetEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Any edit clears the banner, so an "empty field" error disappears as soon as
					// the user types again.
					getStreetActivity().hideErrorBanner();
				}

				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override public void afterTextChanged(Editable s) {}

			});
			mStreetEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// Only the Done action is consumed; returning false for other actions leaves
					// them to the default editor handling.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						handleAcceptButtonClick();
						handled = true;
					}
					return handled;
				}
			});
			if (mStreet != null) {
				mStreetEditText.setText(mStreet);
			}

			// The cast requires the root of fragment_street to be a RelativeLayout, since the
			// banner is attached to it.
			getStreetActivity().initErrorBanner((RelativeLayout) view);
			initFonts();

			return view;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onResume() {
			super.onResume();
			// Focus is requested on every resume, so the cursor is in the field whenever the
			// screen comes back.
			mStreetEditText.requestFocus();
		}

		private void initActionBar() {
			ActionBar actionBar = getActivity().getActionBar();
			// The custom bar is installed only when the current custom view is missing or has a
			// different id; otherwise the existing bar and its buttons are kept.
			if ( (actionBar.getCustomView() == null) ||
					(actionBar.getCustomView().getId() != R.id.action_bar_application) ) {
				getStreetActivity().initActionBar(
						R.layout.action_bar_application,
						R.id.action_bar_application,
						R.color.blue_color_1587e7,
						R.color.blue_color_002b50,
						R.string.street
				);

				ImageButton leftActionBarImageButton = (ImageButton)getActivity().getActionBar().getCustomView()
						.findViewById(R.id.left_action_bar_image_button);
				leftActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_light));
				leftActionBarImageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finishActivity();
					}
				});

				ImageButton rightActionBarImageButton = (ImageButton)getActivity().getActionBar().getCustomView()
						.findViewById(R.id.right_action_bar_image_button);
				rightActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_accept_light));
				rightActionBarImageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						handleAcceptButtonClick();
					}
				});
			}
		}

		private void initFonts() {
			Typeface fontVWHeadlineBook = FontHelper.getVWHeadlineBook(getActivity());
			mStreetEditText.setTypeface(fontVWHeadlineBook);
		}

		private StreetActivity getStreetActivity() {
			// The cast holds only while this fragment is hosted by StreetActivity.
			return (StreetActivity) getActivity();
		}

		private void finishActivity() {
			getActivity().finish();
			// Called after finish so the right-push animation replaces the default exit
			// transition.
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

		private void handleAcceptButtonClick() {
			mStreet = mStreetEditText.getText().toString();
			// Only zero-length text is refused; text made only of spaces, such as "  ", passes and
			// is returned as is.
			if (mStreet.isEmpty()) {
				// The error format string is filled with the street label in lower case.
				String errorMessage = String.format(getString(R.string.field_cannot_be_empty_error),
						getString(R.string.street).toLowerCase());
				getStreetActivity().showErrorBannerWithMessage(errorMessage);
			} else {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_STREET, mStreet);
				// With RESULT_OK the caller can read the accepted street back under EXTRA_STREET.
				getActivity().setResult(RESULT_OK, intent);
				finishActivity();
			}
		}
	}

}
