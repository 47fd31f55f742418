/*
 * Shows the neighborhoods of a zip code given by id, marks the one chosen earlier, narrows the
 * list by name prefix as the user types, and returns the id of the tapped neighborhood. onCreate
 * fetches the data with ZipCode.fetch and Neighborhood.fetch, turns the earlier choice into an
 * index into the full list, and reads the action bar colors from extras, falling back to defaults.
 * onCreateView connects the list, the adapter and the filter field. The adapter keeps the full
 * array and a filtered array; its Filter replaces the filtered array, and getView, getCount and
 * getItem all read from it. Tapping the earlier choice again finishes with no result set.
 */
package com.meldarel.volkswagen.controllers.profile.contact_data;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.Neighborhood;
import com.meldarel.volkswagen.model.dao.ZipCode;
import com.meldarel.volkswagen.views.EditText;

import java.util.ArrayList;
import java.util.List;

public class NeighborhoodsActivity extends SingleFragmentActivity {

    /**
     * Id of the zip code whose neighborhoods are listed; without it, or when the fetch finds
     * nothing, the list is empty.
     */
    public static final String EXTRA_ZIP_CODE_ID = "com.meldarel.volkswagen.controllers.profile.contact_data.neighborhoods_activity.zip_code_id";
    /**
     * Read as the earlier choice and written back as the new one in the result intent.
     */
    public static final String EXTRA_NEIGHBORHOOD_ID = "com.meldarel.volkswagen.controllers.profile.contact_data.neighborhoods_activity.neighborhood_id";
    public static final String EXTRA_ACTION_BAR_BACKGROUND_COLOR_ID = "com.meldarel.volkswagen.controllers.profile.contact_data.neighborhoods_activity.action_bar_background_color_id";
    public static final String EXTRA_ACTION_BAR_TEXT_COLOR_ID = "com.meldarel.volkswagen.controllers.profile.contact_data.neighborhoods_activity.action_bar_text_color_id";

    public NeighborhoodsActivity() {
    }

    @Override
    protected Fragment createFragment() {
        return new NeighborhoodsFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @SuppressLint("ValidFragment")
    public static class NeighborhoodsFragment extends Fragment {

        private List<Neighborhood> mNeighborhoods;
        /**
         * Null when there is no earlier choice; otherwise an index into mNeighborhoods, the full
         * unfiltered list.
         */
        private Integer mPreviouslySelectedNeighborhoodIndex;
        private ListView mNeighborhoodsListView;
        private NeighborhoodsAdapter mNeighborhoodsAdapter;
        private int mActionBarBackgroundColorId;
        private int mActionBarTextColorId;
        private EditText mFilterEditText;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // -1 is the missing-extra marker; the result is boxed into a Long and unboxed again
            // for the comparison with -1.
            Long zipCodeId = getActivity().getIntent().getLongExtra(EXTRA_ZIP_CODE_ID, -1);

            // Starting from an empty list means the adapter and indexOf below always get a list,
            // even when no zip code is given or it is not found.
            mNeighborhoods = new ArrayList<>();

            if (zipCodeId != -1) {
                ZipCode zipCode = ZipCode.fetch(getActivity(), zipCodeId);
                if (zipCode != null) {
                    mNeighborhoods = zipCode.getNeighborhoods();
                }
            }

            Long selectedNeighborhoodId = getActivity().getIntent().getLongExtra(EXTRA_NEIGHBORHOOD_ID, -1);
            if (selectedNeighborhoodId != -1) {
                Neighborhood selectedNeighborhood = Neighborhood.fetch(getActivity(), selectedNeighborhoodId);
                // Found through Neighborhood.equals. The index stays null when no
                // neighborhood id was passed or the neighborhood is not in the list.
                int selectedIndex = mNeighborhoods.indexOf(selectedNeighborhood);
                if (selectedIndex != -1) {
                    mPreviouslySelectedNeighborhoodIndex = selectedIndex;
                }
            }

            // Callers may pass their own action bar colors; without them these resource ids are
            // used.
            mActionBarBackgroundColorId = getActivity().getIntent().getIntExtra(EXTRA_ACTION_BAR_BACKGROUND_COLOR_ID, R.color.blue_color_125dba);
            mActionBarTextColorId = getActivity().getIntent().getIntExtra(EXTRA_ACTION_BAR_TEXT_COLOR_ID, R.color.blue_color_0d1e2e);

            // Runs after the colors are read, because initActionBar passes them to the activity.
            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_neighborhoods, container, false);

            mNeighborhoodsListView = (ListView) v.findViewById(R.id.neighborhoods_list_view);
            // The adapter works on an array made from the list, while the fragment keeps
            // mNeighborhoods to look up the earlier choice by index.
            mNeighborhoodsAdapter = new NeighborhoodsAdapter(getActivity(), mNeighborhoods.toArray(new Neighborhood[mNeighborhoods.size()]));
            mNeighborhoodsListView.setAdapter(mNeighborhoodsAdapter);
            mNeighborhoodsListView.setSelector(R.drawable.bg_empty);
            mNeighborhoodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    mNeighborhoodsListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    // getItem reads the filtered array, so the position refers to the rows shown
                    // now; the earlier choice is read from the full list by its own index, so the
                    // two can be compared even while a filter is active.
                    Neighborhood selectedNeighborhood = mNeighborhoodsAdapter.getItem(position);
                    Neighborhood previouslySelectedNeighborhood = mPreviouslySelectedNeighborhoodIndex != null ? mNeighborhoods.get(mPreviouslySelectedNeighborhoodIndex) : null;
                    // When there was no earlier choice the previous value is null. A tap on the
                    // same neighborhood sets no result, so the caller gets RESULT_CANCELED, the
                    // value Android reports when no result was set; any other tap returns its id.
                    if (!selectedNeighborhood.equals(previouslySelectedNeighborhood)) {
                        Intent data = new Intent();
                        data.putExtra(EXTRA_NEIGHBORHOOD_ID, selectedNeighborhood.getId());
                        getActivity().setResult(Activity.RESULT_OK, data);
                    }
                    finishActivity();
                }
            });

            mFilterEditText = (EditText) v.findViewById(R.id.filter_edit_text);
            GradientDrawable filterEditTextBackgroundDrawable = (GradientDrawable) getActivity().getResources().getDrawable(R.drawable.edit_text_rounded_corners);
            filterEditTextBackgroundDrawable.setColor(Color.WHITE);
            mFilterEditText.setBackground(filterEditTextBackgroundDrawable);
            mFilterEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Each change re-runs the filter; Filter does performFiltering off the UI
                    // thread and then calls publishResults on it.
                    mNeighborhoodsAdapter.getFilter().filter(charSequence);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            // The index points into the full list, and at this point no filter has run, so the
            // shown rows match the full list and the index names the right row.
            if (mPreviouslySelectedNeighborhoodIndex != null) {
                mNeighborhoodsListView.setItemChecked(mPreviouslySelectedNeighborhoodIndex, true);
                mNeighborhoodsListView.setSelection(mPreviouslySelectedNeighborhoodIndex);
            }

            initFonts();
            return v;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * Builds the bar only when this custom layout is not installed yet; unlike the number
         * screens, it adds just a back button and no accept button, since a tap on a row accepts.
         */
        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
                int titleStringId = R.string.neighborhood;
                ((NeighborhoodsActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, mActionBarBackgroundColorId, mActionBarTextColorId, titleStringId);

                ImageButton leftActionBarImageButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
                leftActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_light));
                leftActionBarImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                });
            }
        }

        private void initFonts() {
            Typeface vwHeadlineSemibold = FontHelper.getVWHeadlineSemibold(getActivity());
            mFilterEditText.setTypeface(vwHeadlineSemibold);
        }

        private void finishActivity() {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        private class NeighborhoodsAdapter extends ArrayAdapter<Neighborhood> {

            /**
             * Shadows the fragment's list of the same name and holds the full array that every
             * filter pass starts from.
             */
            private Neighborhood[] mNeighborhoods;
            private Neighborhood[] mFilteredNeighborhoods;
            private Filter mFilter;

            public NeighborhoodsAdapter(Context context, Neighborhood[] neighborhoods) {
                // The resource id 0 is never inflated, because getView inflates its own row
                // layout; getCount and getItem are overridden, so the superclass array does not
                // decide what is shown.
                super(context, 0, neighborhoods);
                mNeighborhoods = neighborhoods;
                mFilteredNeighborhoods = mNeighborhoods;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // New rows get a ViewHolder caching the TextView, and the font is set once per new
                // row; recycled rows keep both.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_register_option, null);
                    Typeface vwHeadlineBook = FontHelper.getVWHeadlineBook(getContext());
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.registerOptionTextView = (TextView) convertView.findViewById(R.id.register_option_text_view);
                    viewHolder.registerOptionTextView.setTypeface(vwHeadlineBook);
                    convertView.setTag(viewHolder);
                }

                // Position counts rows in the filtered array, which equals the full array until a
                // filter result is published.
                Neighborhood neighborhood = mFilteredNeighborhoods[position];
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                viewHolder.registerOptionTextView.setText(neighborhood.getName());
                return convertView;
            }

            @Override
            public Filter getFilter() {
                // The Filter is created once and reused, so every text change goes through the
                // same instance.
                if (mFilter == null) {
                mFilter = new Filter() {
                    @Override
                    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                        // The new array replaces the shown rows, and notifyDataSetChanged makes
                        // the list ask getCount and getView again.
                        mFilteredNeighborhoods = (Neighborhood[]) filterResults.values;
                        notifyDataSetChanged();
                    }

                    @Override
                    protected FilterResults performFiltering(CharSequence charSequence) {
                        FilterResults results = new FilterResults();

                        // An empty or null query restores the full array, so clearing the field
                        // shows every neighborhood again.
                        if (charSequence == null || charSequence.length() == 0) {
                            results.count = mNeighborhoods.length;
                            results.values = mNeighborhoods;
                        } else {
                            List<Neighborhood> neighborhoods = new ArrayList<Neighborhood>();
                            for (int i = 0; i < mNeighborhoods.length; i++) {
                                Neighborhood item = mNeighborhoods[i];
                                // Case-insensitive prefix match on the name, using the default
                                // locale: the query "la" keeps "Las Flores" and "LAGO AZUL" but
                                // drops "Villa Larga", whose "la" is not at the start.
                                if (item.getName().toLowerCase().startsWith(charSequence.toString().toLowerCase()))
                                    neighborhoods.add(item);
                            }

                            results.count = neighborhoods.size();
                            // Stored as an array because publishResults casts values to
                            // Neighborhood[].
                            results.values = neighborhoods.toArray(new Neighborhood[neighborhoods.size()]);
                        }
                        return results;
                    }
                };
                }
                return mFilter;
            }

            @Override
            public int getCount() {
                return mFilteredNeighborhoods.length;
            }

            @Override
            public Neighborhood getItem(int i) {
                return mFilteredNeighborhoods[i];
            }

            private class ViewHolder {
                private TextView registerOptionTextView;
            }
        }
    }
}
