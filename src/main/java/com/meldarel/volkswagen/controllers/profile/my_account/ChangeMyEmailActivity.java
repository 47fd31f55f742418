/*
 * Collects a replacement email address and the account password, checks them locally, and asks the
 * shared Session to change the account email. The activity only hosts the fragment and plays a
 * slide-right transition on exit. The fragment takes the signed-in user from the Session in
 * onCreate, builds the action bar there, and wires the fields in onCreateView. Save and the
 * keyboard's Done action both run startEmailChangeProcess. That method validates the input and
 * then calls requestEmailChange, which registers a result listener on the Session before starting
 * the request and shows the activity indicator while it runs.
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
import com.meldarel.volkswagen.helpers.StringHelper;
import com.meldarel.volkswagen.model.dao.User;
import com.meldarel.volkswagen.model.session.Session;
import com.meldarel.volkswagen.views.EditText;

/**
 * Hosts ChangeMyEmailFragment and gives the host services the fragment casts to: action bar setup,
 * error banner and activity indicator.
 */
public class ChangeMyEmailActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new ChangeMyEmailFragment();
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
	 * Registers itself as the host's activity indicator listener, so the inputs are locked while a
	 * request is running.
	 */
	@SuppressLint("ValidFragment")
	public static class ChangeMyEmailFragment extends Fragment implements OnFocusChangeListener, SingleFragmentActivity.OnActivityIndicatorListener {

		// Elementos visuales
		private ImageButton mBackActionBarButton;
		/**
		 * Both buttons are assigned only inside the guarded branch of initActionBar.
		 */
		private ImageButton mSaveActionBarButton;

		/**
		 * Pre-filled with the session user's email; requestEmailChange sends this field's text as
		 * the current email.
		 */
		private EditText mCurrentEmailEditText;
		private EditText mReplacementEmailEditText;
		private EditText mPasswordEditText;

		// Modelo
		private User mUser;

		/**
		 * mUser must be read here, before onCreateView calls getEmail on it.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Se obtiene el usuario de la sesion
			mUser = Session.getInstance(getActivity()).getUser();

			// Se inicializa la action bar
			initActionBar();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_change_my_email, container, false);

			mCurrentEmailEditText = (EditText) view.findViewById(R.id.current_email_edit_text);
			mCurrentEmailEditText.setText(mUser.getEmail());

			mReplacementEmailEditText = (EditText) view.findViewById(R.id.replacement_email_edit_text);
			// Focus listeners are set only on the two editable inputs, so focusing either one
			// clears a shown error.
			mReplacementEmailEditText.setOnFocusChangeListener(this);
			mPasswordEditText = (EditText) view.findViewById(R.id.password_edit_text);
			mPasswordEditText.setOnFocusChangeListener(this);
			// Pressing Done on the last field does the same thing as the save button.
			mPasswordEditText.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean isHandled = false;

					if (actionId == EditorInfo.IME_ACTION_DONE) {
						((ChangeMyEmailActivity) getActivity()).hideErrorBanner();
						startEmailChangeProcess();

						isHandled = true;
					}

					// Returning false for any other action lets the platform handle the key as
					// usual.
					return isHandled;
				}
			});

			((ChangeMyEmailActivity) getActivity()).initErrorBanner((RelativeLayout) view);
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
				((ChangeMyEmailActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, R.color.blue_color_1587e7, R.color.blue_color_002b50, R.string.change_my_email);
				((ChangeMyEmailActivity) getActivity()).setOnActivityIndicatorListener(this);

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
						((ChangeMyEmailActivity) getActivity()).hideErrorBanner();

						startEmailChangeProcess();
					}
				});
			}
		}

		private void initFonts() {
			Typeface vwHeadline = FontHelper.getVWHeadlineBook(getActivity());

			mCurrentEmailEditText.setTypeface(vwHeadline);
			mReplacementEmailEditText.setTypeface(vwHeadline);
			mPasswordEditText.setTypeface(vwHeadline);
		}

		private void finishActivity() {
			getActivity().finish();

			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

		/**
		 * Clears focus and hides the soft keyboard before validation, so the error banner is not
		 * covered.
		 */
		private void clearFocus() {
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

			if (mReplacementEmailEditText.hasFocus()) {
				mReplacementEmailEditText.clearFocus();

				inputManager.hideSoftInputFromWindow(mReplacementEmailEditText.getWindowToken(), 0);
			}

			if (mPasswordEditText.hasFocus()) {
				mPasswordEditText.clearFocus();

				inputManager.hideSoftInputFromWindow(mPasswordEditText.getWindowToken(), 0);
			}
		}

		/**
		 * Called when the indicator starts animating; it stops the fields taking focus by touch
		 * and disables both bar buttons.
		 */
		private void disableUserInterface() {
			// Campos
			mReplacementEmailEditText.setFocusableInTouchMode(false);
			mPasswordEditText.setFocusableInTouchMode(false);

			// Botones
			mBackActionBarButton.setEnabled(false);
			mSaveActionBarButton.setEnabled(false);
		}

		private void enableUserInterface() {
			// Campos
			mReplacementEmailEditText.setFocusableInTouchMode(true);
			mPasswordEditText.setFocusableInTouchMode(true);

			// Botones
			mBackActionBarButton.setEnabled(true);
			mSaveActionBarButton.setEnabled(true);
		}

		/**
		 * Checks run in this order: empty fields, then email format, then the server request. Only
		 * the first failing check shows a message.
		 */
		private void startEmailChangeProcess() {
			clearFocus();

			String replacementEmail = mReplacementEmailEditText.getText().toString();
			String password = mPasswordEditText.getText().toString();

			if (replacementEmail.isEmpty() || password.isEmpty()) {
				String errorMessage = "";

				// For example, an empty replacement email with password "x" skips this branch and
				// falls to the next one. That formats field_cannot_be_empty_error with the
				// lowercased replacement_email label.
				if (replacementEmail.isEmpty() && password.isEmpty())
					errorMessage = String.format(getString(R.string.fields_cannot_be_empty_error), String.format("%s %s %s", getString(R.string.replacement_email).toLowerCase(), getString(R.string.and).toLowerCase(), getString(R.string.password).toLowerCase()));
				else if (replacementEmail.isEmpty())
					errorMessage = String.format(getString(R.string.field_cannot_be_empty_error), getString(R.string.replacement_email).toLowerCase());
				else if (password.isEmpty())
					errorMessage = String.format(getString(R.string.field_cannot_be_empty_error), getString(R.string.password).toLowerCase());

				((ChangeMyEmailActivity) getActivity()).showErrorBannerWithMessage(errorMessage);
			} else if (!StringHelper.isAnEmailAddress(replacementEmail)) {
				((ChangeMyEmailActivity) getActivity()).showErrorBannerWithMessage(getString(R.string.not_valid_email_error));
			} else {
				((ChangeMyEmailActivity) getActivity()).hideErrorBanner();

				requestEmailChange();
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Tests the fields themselves rather than v and hasFocus, so focus moving from one
			// field to the other still clears the banner.
			if (mReplacementEmailEditText.hasFocus() || mPasswordEditText.hasFocus())
				((ChangeMyEmailActivity) getActivity()).hideErrorBanner();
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
		private void requestEmailChange() {
			final ChangeMyEmailActivity activity = (ChangeMyEmailActivity) getActivity();
			Session session = Session.getInstance(getActivity());

			// The listener is replaced on the shared Session before the request starts, so the
			// result goes to this screen.
			session.setOnEmailChangeRequestListener(new Session.OnEmailChangeRequestListener() {

				@Override
				public void onEmailChangeRequestSuccess() {
					// On success the screen closes with the same slide-right transition as the
					// back button.
					activity.finish();
					activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}

				@Override
				public void onEmailChangeRequestFail(final Exception e) {
					// The error is shown 1000 ms after the failure, together with hiding the
					// indicator, which unlocks the inputs through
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
			session.requestEmailChange(mCurrentEmailEditText.getText().toString(), mReplacementEmailEditText.getText().toString(), mPasswordEditText.getText().toString());
		}
	}
}
