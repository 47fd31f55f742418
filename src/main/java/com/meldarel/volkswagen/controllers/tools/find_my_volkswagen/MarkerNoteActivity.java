/*
 * Lets the user view, edit and store one free-text note for the marker, kept through
 * SharedPreferencesHelper and hosted as a fragment in this activity. The fragment reads the stored
 * note in onCreate, shows it in the EditText, and swaps the action bar buttons: a dismiss button
 * while idle, and cancel and accept buttons while the EditText has focus. Accept copies the typed
 * text into mNote and stores it. Cancel and the EditText's back-button callback restore the text
 * from mNote. The add-note prompt layout is visible only while the committed note is empty.
 */
package com.meldarel.volkswagen.controllers.tools.find_my_volkswagen;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.views.EditText;

/**
 * MarkerNoteActivity class is used as host for the MarkerNoteFragment.
 *
 */
public class MarkerNoteActivity extends SingleFragmentActivity {

	/**
	 * The hosted fragment is a static nested class, so it can reach this activity's initActionBar
	 * and finish through its host activity.
	 */
	@Override
	protected Fragment createFragment() {
		return new MarkerNoteFragment();
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same fade-in and push-down pair as finishActivity, so leaving by the back key
        // or by the dismiss button animates the same way.
        overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
    }

	@SuppressLint("ValidFragment")
	public static class MarkerNoteFragment extends Fragment {
		/**
		 * Last committed note text; typed text reaches it only on accept, so it is the value every
		 * revert path restores.
		 */
		private String mNote;

		private LinearLayout mAddNoteLayout;

		private EditText mNoteEditText;

		private TextView mExtraNotesTextView;
		
		private TextView mNotesHintTextView;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// Read here, before onCreateView, so the EditText can be filled from it when the view
			// is built.
			mNote = SharedPreferencesHelper.getInstance(getActivity()).getMarkerNote();
			
			initActionBar();
		}

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_marker_note, container, false);

			mNoteEditText = (EditText) view.findViewById(R.id.note_edit_text);
			mNoteEditText.setText(mNote);
			// Leaving with the back key throws away unsaved typing by resetting to mNote and
			// returns the bar to its idle dismiss button.
			mNoteEditText.setOnBackButtonTouchedListener(new EditText.OnBackButtonTouchedListener() {
				@Override
				public boolean onBackButtonPressed() {
			        mNoteEditText.setText(mNote);
					updateAddNoteLayoutVisibility();
					enableDismissActionBarButton();
					return false;
				}
			});
			// On focus the prompt is hidden and the edit buttons appear; on losing focus the
			// prompt follows mNote, not the typed text, so it shows the committed state.
			mNoteEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {
						enableEditActionBarButtons();
						mAddNoteLayout.setVisibility(View.GONE);
					} else {
						updateAddNoteLayoutVisibility();
					}
				}
			});

			// Assigned after the listeners above are registered; they only run on later user
			// input, and this must be set before the visibility update below.
			mAddNoteLayout = (LinearLayout) view.findViewById(R.id.add_note_layout);
			
			mExtraNotesTextView = (TextView) view.findViewById(R.id.extra_notes_text_view);

			mNotesHintTextView = (TextView) view.findViewById(R.id.notes_hint_text_view);
			
			initFonts();

			// For example, an empty stored note leaves the prompt visible when the screen opens.
			updateAddNoteLayoutVisibility();

			return view;
		}

		private void initActionBar() {
			ActionBar actionBar = getActivity().getActionBar();
			// Skips set-up, button wiring included, when the bar already shows the
			// action_bar_application custom view; the cast requires this fragment to be hosted by
			// MarkerNoteActivity.
			if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
				((MarkerNoteActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, R.color.blue_color_16bbff, R.color.blue_color_003b56, R.string.add_notes);
				enableDismissActionBarButton();
			}
		}

		private void enableDismissActionBarButton() {
			ImageButton imageButton = (ImageButton) getActivity().getActionBar().getCustomView()
					.findViewById(R.id.left_action_bar_image_button);
			// Idle mode: the left button closes the screen.
			imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_dismiss_light));
			imageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					finishActivity();
				}
			});

			imageButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button);
			// The right button gets an empty drawable and no listener, so it does nothing until
			// editing starts.
			imageButton.setImageDrawable(getResources().getDrawable(R.drawable.bg_empty));
			imageButton.setOnClickListener(null);
		}

		private void enableEditActionBarButtons() {
			ImageButton imageButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
			imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_cancel_light));
			imageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Cancel drops typing: focus is cleared, the text is restored from mNote, the
					// keyboard is hidden and the idle buttons return.
					mNoteEditText.clearFocus();
			        mNoteEditText.setText(mNote);
					updateAddNoteLayoutVisibility();
		    		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
							hideSoftInputFromWindow(mNoteEditText.getWindowToken(), 0);
					enableDismissActionBarButton();
				}
			});

			imageButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button);
			imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_accept_light));
			imageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					mNoteEditText.clearFocus();
					// mNote is updated before the visibility check, so accepting an empty text
					// shows the prompt again.
					mNote = mNoteEditText.getText().toString();
					updateAddNoteLayoutVisibility();
		    		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
							hideSoftInputFromWindow(mNoteEditText.getWindowToken(), 0);
					
					// Stored only after the local copy is updated, so the screen and the
					// preferences hold the same note.
					SharedPreferencesHelper.getInstance(getActivity()).setMarkerNote(mNote);
					enableDismissActionBarButton();
				}
			});
		}
		
		private void initFonts() {
			Typeface headlineTypeface = FontHelper.getVWHeadlineBlack(getActivity());
			Typeface semiboldTypeface = FontHelper.getVWHeadlineSemibold(getActivity());
			Typeface bookTypeface = FontHelper.getVWHeadlineBook(getActivity());
			
			// The note body, the heading and the hint each get a different weight of the headline
			// family.
			mNoteEditText.setTypeface(bookTypeface);
			mExtraNotesTextView.setTypeface(headlineTypeface);
			mNotesHintTextView.setTypeface(semiboldTypeface);
		}

		private void updateAddNoteLayoutVisibility() {
			// Depends on mNote alone, so typed but unaccepted text never hides the prompt.
			mAddNoteLayout.setVisibility(mNote.isEmpty() ? View.VISIBLE : View.GONE);
		}
		
		private void finishActivity() {
			getActivity().finish();
			// Called right after finish so the closing uses the same animation as onBackPressed.
			getActivity().overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
		}
	}
}
