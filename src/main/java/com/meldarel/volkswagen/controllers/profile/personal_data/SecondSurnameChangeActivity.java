/*
 * Hosts a one-field editor for the second surname: the activity supplies the fragment through
 * createFragment, and the fragment fills its EditText from the EXTRA_SECOND_SURNAME extra of the
 * launching intent. Accepting, through either the action-bar check button or the keyboard's Done
 * action, returns the text as a RESULT_OK intent under the same key and closes the screen. Empty
 * input instead shows an error banner, which the next edit hides. The fragment reaches the banner,
 * action bar and result by casting its host activity, so it must run inside
 * SecondSurnameChangeActivity.
 */
package com.meldarel.volkswagen.controllers.profile.personal_data;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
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

public class SecondSurnameChangeActivity extends SingleFragmentActivity {
	
	// constants
	
	public static final String EXTRA_SECOND_SURNAME = "com.meldarel.volkswagen." +
			"controllers.profile.personal_data.second_surname_change_activity.second_surname";
	
	// inherited methods
	
	@Override
	protected Fragment createFragment() {
		return new SecondSurnameChangeFragment();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the closing screen slides out to the right, the same
		// transition finishActivity uses.
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	// inner classes
	
	@SuppressLint("ValidFragment")
	public static class SecondSurnameChangeFragment extends Fragment {
		
		// fields
		
		private String mSecondSurname;
		/**
		 * mSecondSurname first holds the value passed in, then is overwritten with the text taken
		 * when the user accepts.
		 */
		private EditText mSecondSurnameEditText;
		
		// inherited methods
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The intent and the action bar are read from the host activity. A missing extra
			// leaves this null and the field starts empty.
			mSecondSurname = getHostActivity().getIntent().getStringExtra(SecondSurnameChangeActivity.EXTRA_SECOND_SURNAME);
			// Runs in onCreate, before any view exists, because it only touches the host
			// activity's action bar.
			initActionBar();
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_second_surname_change, container, false);
			mSecondSurnameEditText = (EditText)view.findViewById(R.id.second_surname_edit_text);
			// Back pressed while the field has focus closes the screen without setting a result,
			// so the caller gets the activity's default canceled result.
			mSecondSurnameEditText.setOnBackButtonTouchedListener(new EditText.OnBackButtonTouchedListener() {
				@Override
				public boolean onBackButtonPressed() {
					finishActivity();
					return true;
				}
			});
			// Any edit clears the banner left by an earlier empty submission.
			mSecondSurnameEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence cs, int start, int before, int count) {
					getHostActivity().hideErrorBanner();
				}
				@Override
				public void beforeTextChanged(CharSequence cs, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable editable) {}
			});
			mSecondSurnameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
					boolean actionPerformed = false;
					// Only Done submits; for any other IME action false is returned and the
					// framework handles it as usual.
					if (action == EditorInfo.IME_ACTION_DONE) {
						handleAcceptButtonClick();
						actionPerformed = true;
					}
					return actionPerformed;
				}
			});
			if (mSecondSurname != null) {
				mSecondSurnameEditText.setText(mSecondSurname);
			}
			// The banner is attached to the inflated root, so the layout's root must be a
			// RelativeLayout or this cast fails.
			getHostActivity().initErrorBanner((RelativeLayout)view);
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
			// Focus is requested on every resume, so the cursor returns to the field after the
			// screen comes back.
			mSecondSurnameEditText.requestFocus();
		}
		
		// internal methods
		
		private void initActionBar() {
			ActionBar actionBar = getHostActivity().getActionBar();
			// Setup is skipped when the custom view with this id is already installed, so the
			// buttons keep the listeners they were given earlier.
			if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
				getHostActivity().initActionBar(
					R.layout.action_bar_application,
					R.id.action_bar_application,
					R.color.blue_color_1587e7,
					R.color.blue_color_002b50,
					R.string.second_surname);
				// These lookups depend on the custom view that initActionBar just installed
				// containing both button ids.
				ImageButton leftActionBarImageButton =
					(ImageButton)getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
				leftActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_light));
				leftActionBarImageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finishActivity();
					}
				});
				ImageButton rightActionBarImageButton =
					(ImageButton)getActivity().getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button);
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
			Typeface lightTypeFace = FontHelper.getVWHeadlineBook(getActivity());
			mSecondSurnameEditText.setTypeface(lightTypeFace);
		}

		/**
		 * finish comes first, and the transition override right after it takes effect for that
		 * close.
		 */
		private void finishActivity() {
			SecondSurnameChangeActivity activity = getHostActivity();
			activity.finish();
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		
		private SecondSurnameChangeActivity getHostActivity() {
			return (SecondSurnameChangeActivity)getActivity();
		}
		
		private void handleAcceptButtonClick() {
			// Only a zero-length string is rejected: "" shows the banner, but " " is not trimmed
			// and is accepted as the surname.
			mSecondSurname = mSecondSurnameEditText.getText().toString();
			if (!mSecondSurname.isEmpty()) {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_SECOND_SURNAME, mSecondSurname);
				getHostActivity().setResult(Activity.RESULT_OK, intent);
				finishActivity();
			} else {
				// The error text is a format string whose argument is the lowercased field label.
				String emptyErrorMessage = String.format(
					getString(R.string.field_cannot_be_empty_error),
					getString(R.string.second_surname).toLowerCase());
				getHostActivity().showErrorBannerWithMessage(emptyErrorMessage);
			}
		}
		
	}

}
