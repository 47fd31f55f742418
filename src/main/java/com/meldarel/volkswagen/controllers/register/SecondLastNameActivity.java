/*
 * Collects a second surname on a single text-entry screen and returns it to the caller as an
 * activity result. The activity only supplies the fragment and the slide-right animation on back.
 * The fragment reads any earlier value from the launching intent, pre-fills the field, and puts
 * cancel and accept buttons in the action bar. Accept returns non-empty text under
 * EXTRA_SECOND_LAST_NAME with RESULT_OK and finishes. Empty text shows an error banner instead,
 * which is hidden again as soon as the text changes.
 */
package com.meldarel.volkswagen.controllers.register;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.views.EditText;

public class SecondLastNameActivity extends SingleFragmentActivity {

	// Extras
	public static final String EXTRA_SECOND_LAST_NAME = "com.meldarel.volkswagen.controllers.register.second_last_name_activity.second_last_name";
	
	@Override
	protected Fragment createFragment() {
		return new SecondLastNameFragment();
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, which finishes the activity, so the push-right pair applies to that
        // exit; finishActivity in the fragment uses the same pair so every way out looks alike.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
	
	/**
	 * A static nested fragment that calls the hosting activity's methods, such as getIntent,
	 * initActionBar and the error banner, through getActivity.
	 */
	@SuppressLint("ValidFragment")
	public static class SecondLastNameFragment extends Fragment {
		
		// Views
		private EditText mSecondLastNameEditText;
		
		// Data
		private String mSecondLastName;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// Null when the caller passed nothing; onCreateView then leaves the field empty.
			mSecondLastName = getActivity().getIntent().getStringExtra(SecondLastNameActivity.EXTRA_SECOND_LAST_NAME);
			
			// Runs before any view exists because it only touches the activity's action bar, so
			// getActionBar must already return a bar at this point.
			initActionBar();
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View dialogView = inflater.inflate(R.layout.fragment_second_last_name, container, false);
			
			mSecondLastNameEditText = (EditText) dialogView.findViewById(R.id.second_last_name_edit_text);
			mSecondLastNameEditText.setOnBackButtonTouchedListener(new EditText.OnBackButtonTouchedListener() {
				@Override
				public boolean onBackButtonPressed() {
					// Returning true consumes the key, so a back press while typing closes the
					// screen like cancel, without any setResult call.
					finishActivity();
					return true;
				}
			});
			mSecondLastNameEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Any edit clears a previously shown empty-field banner, so the error only
					// lasts until the user types.
					getHostActivity().hideErrorBanner();
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {	
				}
				@Override
				public void afterTextChanged(Editable s) {
				}				
			});
			if (mSecondLastName != null) {
				mSecondLastNameEditText.setText(mSecondLastName);
			}
			
			// The layout root is cast to RelativeLayout, so fragment_second_last_name must keep a
			// RelativeLayout root for the banner to attach.
			getHostActivity().initErrorBanner((RelativeLayout) dialogView);
			initFonts();
			
			return dialogView;	
		}

		@Override
		public void onStart() {
			super.onStart();
		
		}

		@Override
		public void onResume() {
			super.onResume();
			
			// Runs on every resume, not only the first, so coming back to this screen puts the
			// cursor in the field again.
			mSecondLastNameEditText.requestFocus();
		}
		
		private void initActionBar() {
			ActionBar actionBar = getActivity().getActionBar();
			// Skips setup when the activity's custom view is already the application action bar,
			// so the buttons and their listeners are only installed when that bar is missing.
			if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
				getHostActivity().initActionBar(R.layout.action_bar_application, R.id.action_bar_application, R.color.blue_color_125dba, R.color.blue_color_0d1e2e, R.string.second_surname);
				ImageButton cancelButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
                cancelButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_cancel_light));
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	finishActivity();
                    }    
                });
                ImageButton acceptButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button);
                acceptButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_accept_light));
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	handleAcceptButtonClick();
                    }    
                });
			}
		}
		
		private void initFonts() {
			Typeface robotoLightFont = FontHelper.getVWHeadlineBook(getActivity());
			mSecondLastNameEditText.setTypeface(robotoLightFont);
		}
		
		private SecondLastNameActivity getHostActivity() {
			return (SecondLastNameActivity) getActivity();
		}
		
		private void finishActivity() {
			getActivity().finish();
	        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		
		private void handleAcceptButtonClick() {
			String secondLastName = mSecondLastNameEditText.getText().toString();
			// Only exactly empty text is rejected; comparing ignoring case against "" is the same
			// as an emptiness check, so whitespace-only text is accepted and returned unchanged.
			if (!secondLastName.equalsIgnoreCase("")) {
			    Intent dataIntent = new Intent();
                dataIntent.putExtra(EXTRA_SECOND_LAST_NAME, secondLastName);
                getActivity().setResult(Activity.RESULT_OK, dataIntent);
                finishActivity();
			}
			else {
				// Fills the error string's format placeholder with the field label in lower case,
				// so the label reads as part of the sentence.
				getHostActivity().showErrorBannerWithMessage(String.format(getString(R.string.field_cannot_be_empty_error), getString(R.string.second_surname).toLowerCase()));
			}
		}
	}
	
}
