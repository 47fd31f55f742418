/*
 * Screen for viewing and editing the free-text note of one owned vehicle service, hosting a single
 * nested fragment. The fragment loads the service by the id in the launching intent, keeps the
 * last accepted text in mNote, and writes it back to the service in onPause. Focusing the edit
 * field switches the custom action bar into edit mode with cancel and accept buttons. Cancel,
 * accept and the field's back-button callback all return it to dismiss mode. The add-note hint
 * layout is shown only while the accepted note is empty and the field is not focused.
 */
package com.meldarel.volkswagen.controllers.service_checkpoints;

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
import com.meldarel.volkswagen.model.dao.OwnedVehicleService;
import com.meldarel.volkswagen.views.EditText;

public class ServiceNoteActivity extends SingleFragmentActivity {

    /*
    EXTRAS
     */

    public static final String EXTRA_SERVICE_ID = "com.meldarel.volkswagen.controllers.service_checkpoints.service_note_activity.extra_service_id";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same fade-in and push-down exit pair as finishActivity, so closing by the back
        // key and by the dismiss button look alike.
        overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
    }

    /*
    SUPER
     */

    @Override
    protected Fragment createFragment() {
        return new ServiceNoteFragment();
    }

    /**
     * Static nested class, so it reads getIntent() and finish() of the hosting activity through
     * getActivity().
     */
    @SuppressLint("ValidFragment")
    public static class ServiceNoteFragment extends Fragment {

        /*
        FIELDS
        */

        private OwnedVehicleService mOwnedVehicleService;
        /**
         * Last accepted note text, never null after onCreate. While editing, the field may hold
         * different, unaccepted text; cancel and the back-button callback reset the field from
         * this value.
         */
        private String mNote;

        /*
        WIDGETS
        */
        private EditText mNoteEditText;
        private LinearLayout mAddNoteLayout;
        private TextView mServiceExtraNotesTextView;
        private TextView mTapToEditTextView;

        /*
        onCreate
        */

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Without the extra the id defaults to -1, which is still passed to fetch, and the
            // result is used without a null check.
            Long serviceId = getActivity().getIntent().getLongExtra(EXTRA_SERVICE_ID, -1);
            mOwnedVehicleService = OwnedVehicleService.fetch(getActivity(), serviceId);
            // A null note becomes "", so updateAddNoteLayoutVisibility can call isEmpty on it.
            mNote = mOwnedVehicleService.getNote() != null ? mOwnedVehicleService.getNote() : "";

            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_service_note, container, false);
            mNoteEditText = (EditText) view.findViewById(R.id.note_edit_text);
            mNoteEditText.setText(mNote);
            // Restores the field to the accepted note, discarding the edit, recomputes the hint
            // and returns the action bar to dismiss mode.
            mNoteEditText.setOnBackButtonTouchedListener(new EditText.OnBackButtonTouchedListener() {
                @Override
                public boolean onBackButtonPressed() {
                    mNoteEditText.setText(mNote);
                    updateAddNoteLayoutVisibility();
                    enableDismissActionBarButton();
                    return false;
                }
            });
            mNoteEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        enableEditActionBarButtons();
                        // The hint layout is hidden on any focus gain, even when the accepted note
                        // is empty; losing focus recomputes it from mNote.
                        mAddNoteLayout.setVisibility(View.GONE);
                    }
                    else {
                        updateAddNoteLayoutVisibility();
                    }
                }
            });
            // These lookups must come before initFonts and updateAddNoteLayoutVisibility below,
            // which use these fields. The focus listener above reads mAddNoteLayout only later,
            // when focus actually changes.
            mAddNoteLayout = (LinearLayout) view.findViewById(R.id.add_note_layout);
            mServiceExtraNotesTextView = (TextView) view.findViewById(R.id.service_extra_notes_text_view);
            mTapToEditTextView = (TextView) view.findViewById(R.id.tap_to_edit_text_view);
            initFonts();
            updateAddNoteLayoutVisibility();
            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Persists only mNote, so text typed but not accepted is not saved when the screen
            // pauses.
            mOwnedVehicleService.setNote(mNote);
            mOwnedVehicleService.update();
        }

        /*
        METHODS
        */

        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();

            // The custom view is installed only when the action bar lacks one tagged with
            // action_bar_application. When an existing one is reused, its title and buttons are
            // left as they are.
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_application);
                actionBar.getCustomView().setId(R.id.action_bar_application);
                actionBar.getCustomView().setBackground(getActivity().getResources().getDrawable(R.color.blue_color_125dba));

                // Title with the semibold font
                TextView actionBarTitleTextView = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title_text_view);
                actionBarTitleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
                actionBarTitleTextView.setText(R.string.add_notes);
                actionBarTitleTextView.setTextColor(getResources().getColor(R.color.blue_color_0d1e2e));

                enableDismissActionBarButton();
            }
        }

        /**
         * Dismiss mode: the left button closes the activity. The right button shows an empty
         * drawable and has its click listener removed, so tapping it does nothing.
         */
        private void enableDismissActionBarButton() {
            ImageButton leftActionBarButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
            leftActionBarButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_dismiss_light));
            leftActionBarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishActivity();
                }
            });

            ImageButton rightActionBarButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button);
            rightActionBarButton.setImageDrawable(getResources().getDrawable(R.drawable.bg_empty));
            rightActionBarButton.setOnClickListener(null);
        }

        /**
         * Edit mode: cancel restores the field from mNote, and accept copies the field into mNote.
         * Both clear focus, hide the soft keyboard, recompute the hint and return to dismiss mode.
         */
        private void enableEditActionBarButtons() {
            ImageButton leftActionBarButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
            leftActionBarButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_cancel_light));
            leftActionBarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mNoteEditText.clearFocus();
                    mNoteEditText.setText(mNote);
                    updateAddNoteLayoutVisibility();
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(mNoteEditText.getWindowToken(), 0);
                    enableDismissActionBarButton();
                }
            });

            ImageButton rightActionBarButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button);
            rightActionBarButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_accept_light));
            rightActionBarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // clearFocus fires the focus listener, which recomputes the hint from the old
                    // mNote; the updateAddNoteLayoutVisibility call two lines down corrects it for
                    // the new text. For example, accepting "" after "Oil" first keeps the hint
                    // hidden, then shows it.
                    mNoteEditText.clearFocus();
                    mNote = mNoteEditText.getText().toString();
                    updateAddNoteLayoutVisibility();
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(mNoteEditText.getWindowToken(), 0);
                    enableDismissActionBarButton();
                }
            });
        }

        private void initFonts() {
            Typeface blackFont = FontHelper.getVWHeadlineBlack(getActivity());
            Typeface semiboldFont = FontHelper.getVWHeadlineSemibold(getActivity());
            Typeface bookFont = FontHelper.getVWHeadlineBook(getActivity());
            mNoteEditText.setTypeface(bookFont);
            mServiceExtraNotesTextView.setTypeface(blackFont);
            mTapToEditTextView.setTypeface(semiboldFont);
        }

        private void updateAddNoteLayoutVisibility() {
            // Example: mNote "" shows the add-note layout; "Check tyres" hides it.
            mAddNoteLayout.setVisibility(mNote.isEmpty() ? View.VISIBLE : View.GONE);
        }

        private void finishActivity() {
            // overridePendingTransition applies to the transition started by the finish call just
            // before it.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
        }
    }
}
