/*
 * Edits the first surname in a single field. The text arrives in the EXTRA_SURNAME extra of the
 * launching intent and, once accepted, is returned under the same key with RESULT_OK. Accepting
 * works through the action-bar check button or the keyboard's Done action, and it closes the
 * screen with a right-slide transition. An empty field instead shows an error banner, which the
 * next edit hides. The fragment depends on SurnameChangeActivity as its host for the error banner
 * and action-bar setup.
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

public class SurnameChangeActivity extends SingleFragmentActivity {
	
	// constants
	
	public static final String EXTRA_SURNAME = "com.meldarel.volkswagen." +
			"controllers.profile.personal_data.surname_change_activity.surname";
	
	// inherited methods
	
	@Override
	protected Fragment createFragment() {
		return new SurnameChangeFragment();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The override follows super.onBackPressed so system back closes the screen with the same
		// right slide used elsewhere here.
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	// inner classes
	
	@SuppressLint("ValidFragment")
	public static class SurnameChangeFragment extends Fragment {
		
		// fields
		
		private String mSurname;
		/**
		 * mSurname starts as the passed-in value and is replaced with the field's text on each
		 * accept attempt.
		 */
		private EditText mSurnameEditText;
		
		// inherited methods
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The intent and action bar are taken from the hosting activity. A missing extra
			// leaves this null and the field starts empty.
			mSurname = getActivity().getIntent().getStringExtra(SurnameChangeActivity.EXTRA_SURNAME);
			// Only the activity's action bar is configured here, so it does not need the
			// fragment's view.
			initActionBar();
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_surname_change, container, false);
			mSurnameEditText = (EditText)view.findViewById(R.id.surname_edit_text);
			// Back inside the field leaves without calling setResult, so the caller sees the
			// default canceled result.
			mSurnameEditText.setOnBackButtonTouchedListener(new EditText.OnBackButtonTouchedListener() {
				@Override
				public boolean onBackButtonPressed() {
					finishActivity();
					return true;
				}
			});
			// Typing after a failed submission removes the banner at once.
			mSurnameEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence cs, int start, int before, int count) {
					getHostActivity().hideErrorBanner();
				}
				@Override
				public void beforeTextChanged(CharSequence cs, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable editable) {}
			});
			mSurnameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
					boolean actionPerformed = false;
					// Returning false for other actions leaves them to the framework's default
					// handling.
					if (action == EditorInfo.IME_ACTION_DONE) {
						handleAcceptButtonClick();
						actionPerformed = true;
					}
					return actionPerformed;
				}
			});
			if (mSurname != null) {
				mSurnameEditText.setText(mSurname);
			}
			// The root view is passed to the host as the banner container, so the layout root must
			// be a RelativeLayout.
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
			// Re-requested on every resume so the field is ready to type into when the screen
			// returns.
			mSurnameEditText.requestFocus();
		}
		
		// internal methods
		
		private SurnameChangeActivity getHostActivity() {
			return (SurnameChangeActivity)getActivity();
		}
		
		private void initActionBar() {
			ActionBar actionBar = getActivity().getActionBar();
			// Setup is skipped when the application custom view is already in place, so the
			// existing button listeners stay attached.
			if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
				getHostActivity().initActionBar(
					R.layout.action_bar_application,
					R.id.action_bar_application,
					R.color.blue_color_1587e7,
					R.color.blue_color_002b50,
					R.string.surname);
				// Both buttons are looked up in the custom view installed just above, so that
				// layout must contain these ids.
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
			mSurnameEditText.setTypeface(lightTypeFace);
		}

		private void finishActivity() {
			getActivity().finish();
			// The transition override must follow finish to replace the default closing animation.
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		
		private void handleAcceptButtonClick() {
			// The check is only for length zero: "" raises the banner, while "  " passes untrimmed
			// and is returned.
			mSurname = mSurnameEditText.getText().toString();
			if (!mSurname.isEmpty()) {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_SURNAME, mSurname);
				getActivity().setResult(Activity.RESULT_OK, intent);
				finishActivity();
			} else {
				// The lowercased field label fills the placeholder in the shared empty-field
				// message.
				String emptyErrorMessage = String.format(
					getString(R.string.field_cannot_be_empty_error),
					getString(R.string.surname).toLowerCase());
				getHostActivity().showErrorBannerWithMessage(emptyErrorMessage);
			}
		}
		
	}

}
