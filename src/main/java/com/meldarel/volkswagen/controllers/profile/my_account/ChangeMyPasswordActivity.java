/*
 * Collects the current password plus a new password typed twice, validates them locally, and asks
 * the shared Session to change the password. The activity only hosts the fragment and plays a
 * slide-right transition on exit. onCreate builds the action bar and onCreateView wires the three
 * fields. Save and the keyboard's Done action both run startPasswordChangeProcess, which calls
 * requestPasswordChange only when every check passes. That method registers a result listener on
 * the Session, shows the activity indicator, and then sends the request. Indicator start and stop
 * events disable and re-enable the inputs.
 */
package com.meldarel.volkswagen.controllers.profile.my_account;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.session.Session;
import com.meldarel.volkswagen.views.EditText;

/**
 * Hosts MyAccountFragment and gives the host services the fragment casts to: action bar setup,
 * error banner and activity indicator.
 */
public class ChangeMyPasswordActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new MyAccountFragment();
	}

	/**
	 * The transition is set after super.onBackPressed() so that it applies to the finish that call
	 * starts.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Registers itself as the host's activity indicator listener, so all three fields and both
	 * buttons are locked while a request is running.
	 */
	@SuppressLint("ValidFragment")
	public static class MyAccountFragment extends Fragment implements OnFocusChangeListener, SingleFragmentActivity.OnActivityIndicatorListener {

		/**
		 * Both buttons are assigned only inside the guarded branch of initActionBar.
		 */
		private ImageButton mBackActionBarButton;
		private ImageButton mSaveActionBarButton;

		/**
		 * All three fields get this fragment as focus listener in onCreateView, and the last one
		 * also handles the Done key.
		 */
		private EditText mCurrentPasswordEditText;
		private EditText mReplacementPasswordEditText;
		private EditText mReplacementPasswordConfirmationEditText;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The action bar is built in onCreate, before any view exists; only the bar's own
			// custom view is used here.
			initActionBar();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_change_my_password, container, false);

			mCurrentPasswordEditText = (EditText) view.findViewById(R.id.current_password_edit_text);
			mCurrentPasswordEditText.setOnFocusChangeListener(this);
			mReplacementPasswordEditText = (EditText) view.findViewById(R.id.replacement_password_edit_text);
			mReplacementPasswordEditText.setOnFocusChangeListener(this);
			mReplacementPasswordConfirmationEditText = (EditText) view.findViewById(R.id.replacement_password_confirmation_edit_text);
			mReplacementPasswordConfirmationEditText.setOnFocusChangeListener(this);
			// Done on the confirmation field, the last input, runs the same path as the save
			// button.
			mReplacementPasswordConfirmationEditText.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean isHandled = false;

					if (actionId == EditorInfo.IME_ACTION_DONE) {
						((ChangeMyPasswordActivity) getActivity()).hideErrorBanner();

						startPasswordChangeProcess();

						isHandled = true;
					}

					// Returning false for any other action lets the platform handle the key as
					// usual.
					return isHandled;
				}
			});

			((ChangeMyPasswordActivity) getActivity()).initErrorBanner((RelativeLayout) view);
			initFonts();

			return view;
		}

		/**
		 * The host's action bar must already exist, because getCustomView is called on it without
		 * a null check.
		 */
		private void initActionBar() {
			ActionBar actionBar = getActivity().getActionBar();

			// Skips the setup when the custom bar with this id is already in place, so the bar is
			// not inflated and wired twice.
			if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) { // Evitar
																															// re-dibujado
				// Barra personalizada
				((ChangeMyPasswordActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, R.color.blue_color_1587e7, R.color.blue_color_002b50, R.string.change_my_password);
				((ChangeMyPasswordActivity) getActivity()).setOnActivityIndicatorListener(this);

				// Boton regresar
				mBackActionBarButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
				mBackActionBarButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_light));
				mBackActionBarButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finishActivity();
					}
				});

				// Boton aceptar
				mSaveActionBarButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.right_action_bar_image_button);
				mSaveActionBarButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_accept_light));
				mSaveActionBarButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((ChangeMyPasswordActivity) getActivity()).hideErrorBanner();

						startPasswordChangeProcess();
					}
				});
			}
		}

		private void initFonts() {
			Typeface vwHeadlineBook = FontHelper.getVWHeadlineBook(getActivity());

			mCurrentPasswordEditText.setTypeface(vwHeadlineBook);
			mReplacementPasswordEditText.setTypeface(vwHeadlineBook);
			mReplacementPasswordConfirmationEditText.setTypeface(vwHeadlineBook);
		}

		private void finishActivity() {
			getActivity().finish();

			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

		/**
		 * Each focused field loses focus and the keyboard is hidden with that field's window
		 * token, so the error banner is not covered.
		 */
		private void clearFocus() {
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

			if (mCurrentPasswordEditText.hasFocus()) {
				mCurrentPasswordEditText.clearFocus();

				inputManager.hideSoftInputFromWindow(mCurrentPasswordEditText.getWindowToken(), 0);
			}

			if (mReplacementPasswordEditText.hasFocus()) {
				mReplacementPasswordEditText.clearFocus();

				inputManager.hideSoftInputFromWindow(mReplacementPasswordEditText.getWindowToken(), 0);
			}

			if (mReplacementPasswordConfirmationEditText.hasFocus()) {
				mReplacementPasswordConfirmationEditText.clearFocus();

				inputManager.hideSoftInputFromWindow(mReplacementPasswordConfirmationEditText.getWindowToken(), 0);
			}
		}

		/**
		 * Called when the indicator starts animating; it stops all three fields taking focus by
		 * touch and disables both bar buttons.
		 */
		private void disableUserInterface() {
			// Campos
			mCurrentPasswordEditText.setFocusableInTouchMode(false);
			mReplacementPasswordEditText.setFocusableInTouchMode(false);
			mReplacementPasswordConfirmationEditText.setFocusableInTouchMode(false);

			// Botones
			mBackActionBarButton.setEnabled(false);
			mSaveActionBarButton.setEnabled(false);
		}

		private void enableUserInterface() {
			// Campos
			mCurrentPasswordEditText.setFocusableInTouchMode(true);
			mReplacementPasswordEditText.setFocusableInTouchMode(true);
			mReplacementPasswordConfirmationEditText.setFocusableInTouchMode(true);

			// Botones
			mBackActionBarButton.setEnabled(true);
			mSaveActionBarButton.setEnabled(true);
		}

		/**
		 * Checks run in this order: empty fields, then matching confirmation, then minimum length,
		 * then the server request. Only the first failing check shows a message.
		 */
		private void startPasswordChangeProcess() {
			clearFocus();

			String currentPassword = mCurrentPasswordEditText.getText().toString();
			String replacementPassword = mReplacementPasswordEditText.getText().toString();
			String replacementPasswordConfirmation = mReplacementPasswordConfirmationEditText.getText().toString();

			// The cascade below checks all-empty first, then each pair, then each single field, so
			// the message names exactly the empty fields.
			if (currentPassword.isEmpty() || replacementPassword.isEmpty() || replacementPasswordConfirmation.isEmpty()) {
				String errorMessage = "";

				// The three-field list is joined as "a, b, and c" through the "%s, %s, %s %s"
				// pattern, while the two-field cases use "a and b".
				if (currentPassword.isEmpty() && replacementPassword.isEmpty() && replacementPasswordConfirmation.isEmpty())
					errorMessage = String.format(getString(R.string.fields_cannot_be_empty_error), String.format("%s, %s, %s %s", getString(R.string.current_password).toLowerCase(), getString(R.string.replacement_password).toLowerCase(), getString(R.string.and).toLowerCase(), getString(R.string.replacement_password_confirmation).toLowerCase()));
				else if (currentPassword.isEmpty() && replacementPassword.isEmpty())
					errorMessage = String.format(getString(R.string.fields_cannot_be_empty_error), String.format("%s %s %s", getString(R.string.current_password).toLowerCase(), getString(R.string.and).toLowerCase(), getString(R.string.replacement_password).toLowerCase()));
				else if (currentPassword.isEmpty() && replacementPasswordConfirmation.isEmpty())
					errorMessage = String.format(getString(R.string.fields_cannot_be_empty_error), String.format("%s %s %s", getString(R.string.current_password).toLowerCase(), getString(R.string.and).toLowerCase(), getString(R.string.replacement_password_confirmation).toLowerCase()));
				else if (replacementPassword.isEmpty() && replacementPasswordConfirmation.isEmpty())
					errorMessage = String.format(getString(R.string.fields_cannot_be_empty_error), String.format("%s %s %s", getString(R.string.replacement_password).toLowerCase(), getString(R.string.and).toLowerCase(), getString(R.string.replacement_password_confirmation).toLowerCase()));
				else if (currentPassword.isEmpty())
					errorMessage = String.format(getString(R.string.field_cannot_be_empty_error), getString(R.string.current_password).toLowerCase());
				else if (replacementPassword.isEmpty())
					errorMessage = String.format(getString(R.string.field_cannot_be_empty_error), getString(R.string.replacement_password).toLowerCase());
				else if (replacementPasswordConfirmation.isEmpty())
					errorMessage = String.format(getString(R.string.field_cannot_be_empty_error), getString(R.string.replacement_password_confirmation).toLowerCase());

				((ChangeMyPasswordActivity) getActivity()).showErrorBannerWithMessage(errorMessage);
			} else if (!replacementPassword.equals(replacementPasswordConfirmation)) {
				((ChangeMyPasswordActivity) getActivity()).showErrorBannerWithMessage(getString(R.string.passwords_do_not_match_error));
			} else if (replacementPassword.length() < 8) {
				// For example, a new password "abc1234" has length 7, which is below 8, so the
				// message is formatted with 8. A password of eight characters passes this check.
				String message = String.format(getString(R.string.password_did_not_met_length_requirement_error), 8);

				((ChangeMyPasswordActivity) getActivity()).showErrorBannerWithMessage(message);
			} else {
				((ChangeMyPasswordActivity) getActivity()).hideErrorBanner();

				// The banner is hidden again here because a message from an earlier attempt may
				// still be showing.
				requestPasswordChange();
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Tests the fields themselves rather than v and hasFocus, so focus moving between
			// fields still clears the banner.
			if (mCurrentPasswordEditText.hasFocus() || mReplacementPasswordEditText.hasFocus() || mReplacementPasswordConfirmationEditText.hasFocus())
				((ChangeMyPasswordActivity) getActivity()).hideErrorBanner();
		}

		@Override
		public void onActivityIndicatorStartAnimating() {
			disableUserInterface();
		}

		@Override
		public void onActivityIndicatorStopAnimating() {
			enableUserInterface();
		}

		/**
		 * The cast activity is kept final because the Session listener callbacks use it after this
		 * method returns.
		 */
		private void requestPasswordChange() {
			final ChangeMyPasswordActivity activity = (ChangeMyPasswordActivity) getActivity();
			Session session = Session.getInstance(getActivity());

			// The listener is replaced on the shared Session before the request starts, so the
			// result goes to this screen.
			session.setOnPasswordChangeRequestListener(new Session.OnPasswordChangeRequestListener() {

				@Override
				public void onPasswordChangeRequestSuccess() {
					// On success the screen closes with the same slide-right transition as the
					// back button.
					activity.finish();
					activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}

				@Override
				public void onPasswordChangeRequestFail(final Exception e) {
					// The error is shown 1000 ms after the failure, together with hiding the
					// indicator, which re-enables the inputs through
					// onActivityIndicatorStopAnimating.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							activity.hideActivityIndicator();

							activity.showErrorBannerWithMessage(e.getLocalizedMessage());
						}
					}, 1000);
				}
			});

			// Showing the indicator first locks the UI before the request can report back.
			activity.showActivityIndicator();
			// All three values are read again from the fields; they are unchanged since validation
			// because the inputs are locked by now.
			session.requestPasswordChange(mCurrentPasswordEditText.getText().toString(), mReplacementPasswordEditText.getText().toString(), mReplacementPasswordConfirmationEditText.getText().toString());
		}
	}
}
