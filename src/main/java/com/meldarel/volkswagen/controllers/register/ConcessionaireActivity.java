/*
 * Lets the user choose a concessionaire from a filterable list of every stored one and returns its
 * unique identifier to the caller. ConcessionaireActivity hosts ConcessionaireFragment. In
 * onCreate the fragment loads all concessionaires, locates the current one from the identifier
 * extra and reads the action bar colours; onCreateView then gives an array of them to
 * ConcessionaireAdapter. Text typed in the filter field goes to the adapter's Filter, which
 * narrows the shown array by name prefix. A tap returns RESULT_OK with the new identifier only
 * when it differs from the current one, then closes with the push-right animation.
 */
package com.meldarel.volkswagen.controllers.register;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.Concessionaire;
import com.meldarel.volkswagen.views.EditText;

import java.util.ArrayList;
import java.util.List;

public class ConcessionaireActivity extends SingleFragmentActivity {

    /**
     * String extra used both ways: on launch it names the current concessionaire, and in the
     * result intent it carries the chosen one. Null or empty means none is current.
     */
    public static final String EXTRA_CONCESSIONAIRE_UNIQUE_IDENTIFIER = "com.meldarel.volkswagen.controllers.register.concessionaire_activity.concessionaire_id";

    /**
     * Colour resource ids for the custom action bar; missing extras fall back to the two blue
     * colour resources.
     */
    public static final String EXTRA_ACTION_BAR_BACKGROUND_COLOR_ID = "com.meldarel.volkswagen.controllers.register.concessionaire_activity.action_bar_background_color_id";
    public static final String EXTRA_ACTION_BAR_TEXT_COLOR_ID = "com.meldarel.volkswagen.controllers.register.concessionaire_activity.action_bar_text_color_id";

    /**
     * Dependencies & Overrides
     */

    @Override
    protected Fragment createFragment() {
        // Every input comes from this activity's intent, which the fragment reads itself.
        return new ConcessionaireFragment();
    }

    /**
     * super finishes the activity, and the transition override right after it swaps the default
     * exit for the push-right animation used by finishActivity as well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Adapter
     */

    private static class ConcessionaireAdapter extends ArrayAdapter<Concessionaire> {

        /**
         * Members
         */

        private Concessionaire[] mConcessionaire;
        /**
         * Array the list currently shows. It starts as the full array and is replaced whole by
         * publishResults; getCount, getItem and getView read it instead of the array passed to
         * super.
         */
        private Concessionaire[] mFilteredConcessionaire;
        /**
         * Built lazily on the first getFilter call and kept, so all keystrokes share one Filter
         * instance.
         */
        private Filter mFilter;

        /**
         * Lifecycle
         */

        public ConcessionaireAdapter(Context context, Concessionaire[] mConcessionaire) {
            // Layout id 0 goes to super because getView inflates list_item_register_option itself.
            super(context, 0, mConcessionaire);

            this.mConcessionaire = mConcessionaire;
            this.mFilteredConcessionaire = this.mConcessionaire;
        }

        /**
         * Dependencies
         */

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A row is inflated and given its ViewHolder and book typeface only when there is no
            // view to recycle; a recycled row keeps them and only its text changes.
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                v = inflater.inflate(R.layout.list_item_register_option, null);

                Typeface typeFace = FontHelper.getVWHeadlineBook(getContext());

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.registerOptionTextView = (TextView) v.findViewById(R.id.register_option_text_view);
                viewHolder.registerOptionTextView.setTypeface(typeFace);

                v.setTag(viewHolder);
            }

            // position is an index into the filtered array and must be below the current getCount.
            Concessionaire concessionaire = mFilteredConcessionaire[position];

            ViewHolder viewHolder = (ViewHolder) v.getTag();
            viewHolder.registerOptionTextView.setText(concessionaire.getName());

            return v;
        }

        @Override
        public Filter getFilter() {
            if (mFilter == null) mFilter = new Filter() {

                // Called on a worker thread by Filter. Null or empty text returns the full array
                // unchanged; otherwise a concessionaire stays when its lower-cased name begins
                // with the lower-cased text, e.g. "ce" keeps "Central Motors" but not "Auto
                // Center". The original order is preserved.
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults filterResults = new FilterResults();

                    if (charSequence == null || charSequence.length() == 0) {
                        filterResults.count = mConcessionaire.length;
                        filterResults.values = mConcessionaire;
                    } else {
                        ArrayList<Concessionaire> foundConcessionaire = new ArrayList<>();

                        for (int i = 0; i < mConcessionaire.length; i++) {
                            Concessionaire model = mConcessionaire[i];
                            String vehicleModelName = model.getName().toLowerCase();
                            String filterContents = charSequence.toString().toLowerCase();
                            if (vehicleModelName.startsWith(filterContents)) {
                                foundConcessionaire.add(model);
                            }
                        }

                        filterResults.count = foundConcessionaire.size();
                        filterResults.values = foundConcessionaire.toArray(new Concessionaire[foundConcessionaire.size()]);
                    }

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // On the UI thread, the result array becomes the shown array, and the notify
                    // call makes the ListView rebuild its rows from it.
                    mFilteredConcessionaire = (Concessionaire[]) filterResults.values;
                    ConcessionaireAdapter.this.notifyDataSetChanged();
                }
            };
            return mFilter;
        }

        /**
         * Custom
         */

        @Override
        public int getCount() {
            // The list's size comes from the filtered array, not from the full array ArrayAdapter
            // holds.
            return mFilteredConcessionaire.length;
        }

        @Override
        public Concessionaire getItem(int index) {
            // Reads the filtered array, so the click handler's position yields the concessionaire
            // the user actually sees.
            return mFilteredConcessionaire[index];
        }

        /**
         * Support classes
         */

        private class ViewHolder {
            private TextView registerOptionTextView;
        }
    }

    /**
     * Fragment
     */

    @SuppressLint("ValidFragment")
    public static class ConcessionaireFragment extends Fragment {

        /**
         * Members
         */

        private ListView mConcessionaireListView;
        private ConcessionaireAdapter mConcessionaireAdapter;
        /**
         * Index into mConcessionaire, the full list. It stays null when no identifier was passed
         * and becomes -1 when the stored concessionaire is not in the list.
         */
        private Integer mPreviouslySelectedmConcessionaireIndex;
        private EditText mFilterEditText;
        private List<Concessionaire> mConcessionaire;
        private int mActionBarBackgroundColorId;
        private int mActionBarTextColorId;

        /**
         * Lifecycle
         */

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Intent args = getActivity().getIntent();
            String concessionaireUniqueIdentifier = args.getStringExtra(EXTRA_CONCESSIONAIRE_UNIQUE_IDENTIFIER);
            // Every stored concessionaire is listed regardless of the extras.
            mConcessionaire = Concessionaire.all(getActivity());

            // A null or empty identifier skips the lookup, leaving the index null so nothing is
            // preselected.
            if (concessionaireUniqueIdentifier != null && !concessionaireUniqueIdentifier.isEmpty()) {
                Concessionaire storedConcessionaire = Concessionaire.fetchWithUniqueIdentifier(getActivity(), concessionaireUniqueIdentifier);
                // indexOf matches through Concessionaire.equals and gives -1 when the fetched one
                // is not found.
                mPreviouslySelectedmConcessionaireIndex = mConcessionaire.indexOf(storedConcessionaire);
            }

            // Both colour ids must be set before initActionBar below uses them.
            mActionBarBackgroundColorId = getActivity().getIntent().getIntExtra(EXTRA_ACTION_BAR_BACKGROUND_COLOR_ID, R.color.blue_color_125dba);
            mActionBarTextColorId = getActivity().getIntent().getIntExtra(EXTRA_ACTION_BAR_TEXT_COLOR_ID, R.color.blue_color_0d1e2e);

            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            // The inflated layout and list id are the vehicle models ones; only the ListView and
            // filter_edit_text are looked up in it.
            View view = inflater.inflate(R.layout.fragment_vehicle_models, parent, false);

            mConcessionaireListView = (ListView) view.findViewById(R.id.vehicle_models_list_view);
            // The adapter receives an array built from mConcessionaire here, so the list does not
            // follow later changes to that list.
            mConcessionaireAdapter = new ConcessionaireAdapter(getActivity(), mConcessionaire.toArray(new Concessionaire[mConcessionaire.size()]));
            mConcessionaireListView.setAdapter(mConcessionaireAdapter);
            mConcessionaireListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mConcessionaireListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

                    Concessionaire selectedConcessionaire = mConcessionaireAdapter.getItem(position);
                    // Null and -1 are both screened out, so get only sees a real index into the
                    // unfiltered list.
                    Concessionaire previouslySelectedConcessionaire = mPreviouslySelectedmConcessionaireIndex != null && mPreviouslySelectedmConcessionaireIndex >= 0 ? mConcessionaire.get(mPreviouslySelectedmConcessionaireIndex) : null;

                    // Re-choosing the current concessionaire sets no result, leaving the caller
                    // with the default RESULT_CANCELED and no data.
                    if (!selectedConcessionaire.equals(previouslySelectedConcessionaire)) {
                        Intent data = new Intent();
                        data.putExtra(EXTRA_CONCESSIONAIRE_UNIQUE_IDENTIFIER, selectedConcessionaire.getUniqueIdentifier());
                        getActivity().setResult(Activity.RESULT_OK, data);
                    }

                    finishActivity();
                }
            });

            mFilterEditText = (EditText) view.findViewById(R.id.filter_edit_text);

            GradientDrawable gradientDrawable = (GradientDrawable) getActivity().getResources().getDrawable(R.drawable.edit_text_rounded_corners);
            gradientDrawable.setColor(Color.WHITE);
            mFilterEditText.setBackground(gradientDrawable);

            mFilterEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every edit filters the full array again with the whole text, so removing
                    // characters brings entries back.
                    mConcessionaireAdapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The index refers to the unfiltered list, which is still what the list shows here
            // because no filter has run yet.
            if (mPreviouslySelectedmConcessionaireIndex != null) {
                mConcessionaireListView.setItemChecked(mPreviouslySelectedmConcessionaireIndex, true);
                // setSelection puts the given row at the top, so subtracting five leaves context
                // above the current row. For index 12, row 7 is at the top and the current one is
                // the sixth visible row.
                mConcessionaireListView.setSelection(mPreviouslySelectedmConcessionaireIndex - 5);
            }

            initFonts();

            return view;
        }

        @Override
        public void onStart() {
            super.onStart();

        }

        /**
         * Action bar
         */

        private void initActionBar() {
            ActionBar ab = getActivity().getActionBar();

            // The application bar is installed only when the action bar does not already show it.
            // The inherited initActionBar, the back drawable and the click listener are therefore
            // applied once for a given bar.
            if (ab.getCustomView() == null || ab.getCustomView().getId() != R.id.action_bar_application) {
                ((ConcessionaireActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, mActionBarBackgroundColorId, mActionBarTextColorId, R.string.concessionaire);

                ImageButton backIcon = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
                backIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_light));
                backIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                });
            }
        }

        /**
         * Fonts
         */

        private void initFonts() {
            Typeface headlineSemiboldTypeface = FontHelper.getVWHeadlineSemibold(getActivity());
            mFilterEditText.setTypeface(headlineSemiboldTypeface);
        }

        /**
         * Helpers
         */

        private void finishActivity() {
            // finish must come first, followed directly by overridePendingTransition, for the
            // push-right animation to replace the default exit.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
