/*
 * Lets the user pick one city of a given state from a filterable list and returns the chosen city
 * id to the caller. The activity hosts CitiesFragment, which reads its inputs from the launching
 * intent in onCreate: the state id, an optional current city id and the action bar colour ids. It
 * then loads that state's cities and, in onCreateView, hands them as an array to CitiesAdapter.
 * Typing in the filter field runs the adapter's prefix Filter, which swaps the array the list
 * shows. A tap sets RESULT_OK with the chosen city id only when it differs from the current one,
 * then closes with the same slide animation as the back key and back icon.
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
import com.meldarel.volkswagen.model.dao.City;
import com.meldarel.volkswagen.model.dao.State;
import com.meldarel.volkswagen.views.EditText;

import java.util.ArrayList;
import java.util.List;

public class CitiesActivity extends SingleFragmentActivity {

    /**
     * Long extra naming the state whose cities are listed; when it is absent or -1 the list stays
     * empty.
     */
    public static final String EXTRA_STATE_ID = "com.meldarel.volkswagen.controllers.register.cities_activity.state_id";
    /**
     * Long extra used both ways: on input it names the currently chosen city, and on output it
     * carries the id of the newly tapped city in the result intent.
     */
    public static final String EXTRA_CITY_ID = "com.meldarel.volkswagen.controllers.register.cities_activity.city_id";

    /**
     * Int colour resource ids for the custom action bar; when they are absent the fragment falls
     * back to the two blue colour resources.
     */
    public static final String EXTRA_ACTION_BAR_BACKGROUND_COLOR_ID = "com.meldarel.volkswagen.controllers.register.cities_activity.action_bar_background_color_id";
    public static final String EXTRA_ACTION_BAR_TEXT_COLOR_ID = "com.meldarel.volkswagen.controllers.register.cities_activity.action_bar_text_color_id";

    /**
     * Dependencies & Overrides
     */

    @Override
    protected Fragment createFragment() {
        // The fragment reads all its inputs from this activity's intent, so the activity keeps no
        // state of its own.
        return new CitiesFragment();
    }

    /**
     * super finishes the activity, and the transition override must come right after it so the
     * push-right animation replaces the default exit, matching finishActivity in the fragment.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Adapter
     */

    private static class CitiesAdapter extends ArrayAdapter<City> {

        /**
         * Members
         */

        private City[] mCities;
        /**
         * Array currently shown. It starts as the full array and publishResults replaces it whole,
         * so getCount, getItem and getView all index this array rather than the one handed to
         * super.
         */
        private City[] mFilteredCities;
        /**
         * Created on the first getFilter call and then reused, so every keystroke goes through the
         * same Filter object.
         */
        private Filter mFilter;

        /**
         * Lifecycle
         */

        public CitiesAdapter(Context context, City[] cities) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the ArrayAdapter default.
            super(context, 0, cities);

            mCities = cities;
            mFilteredCities = mCities;
        }

        /**
         * Dependencies
         */

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A new row is inflated, given a ViewHolder and set in the book typeface only when no
            // recycled view is offered; a recycled row keeps both and only gets new text.
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                v = inflater.inflate(R.layout.list_item_register_option, null);

                Typeface typeFace = FontHelper.getVWHeadlineBook(getContext());

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.registerOptionTextView = (TextView) v.findViewById(R.id.register_option_text_view);
                viewHolder.registerOptionTextView.setTypeface(typeFace);

                v.setTag(viewHolder);
            }

            // position indexes the filtered array, so it is valid only below the current getCount.
            City city = mFilteredCities[position];

            ViewHolder viewHolder = (ViewHolder) v.getTag();
            viewHolder.registerOptionTextView.setText(city.getName());

            return v;
        }

        @Override
        public Filter getFilter() {
            if (mFilter == null) mFilter = new Filter() {

                // Runs off the UI thread under Filter's contract. Null or empty text restores the
                // full array; otherwise a city is kept when its lower-cased name starts with the
                // lower-cased text, so "ri" keeps "Rio Verde" but not "Alto Rio". Matches keep
                // their original order.
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults filterResults = new FilterResults();

                    if (charSequence == null || charSequence.length() == 0) {
                        filterResults.count = mCities.length;
                        filterResults.values = mCities;
                    } else {
                        ArrayList<City> foundCities = new ArrayList<>();

                        for (int i = 0; i < mCities.length; i++) {
                            City city = mCities[i];
                            String cityName = city.getName().toLowerCase();
                            String filterContents = charSequence.toString().toLowerCase();
                            if (cityName.startsWith(filterContents)) {
                                foundCities.add(city);
                            }
                        }

                        filterResults.count = foundCities.size();
                        filterResults.values = foundCities.toArray(new City[foundCities.size()]);
                    }

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Runs on the UI thread; replacing the array before notifying makes the
                    // ListView query getCount and getView against the new contents.
                    mFilteredCities = (City[]) filterResults.values;
                    CitiesAdapter.this.notifyDataSetChanged();
                }
            };
            return mFilter;
        }

        /**
         * Custom
         */

        @Override
        public int getCount() {
            // Overridden so the list sizes itself by the filtered array, not by the full array
            // held by ArrayAdapter.
            return mFilteredCities.length;
        }

        @Override
        public City getItem(int index) {
            return mFilteredCities[index];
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
    public static class CitiesFragment extends Fragment {

        /**
         * Members
         */

        private ListView mCitiesListView;
        /**
         * Fragment is a static nested class, so it calls the activity's getIntent, finish,
         * getActionBar and setResult through getActivity().
         */
        private CitiesAdapter mCitiesAdapter;
        /**
         * Index into mCities, the unfiltered list, not into the adapter. It is null when no city
         * extra was passed and -1 when the stored city is not among this state's cities.
         */
        private Integer mPreviouslySelectedCityIndex;
        private EditText mFilterEditText;
        /**
         * Starts as an empty list, so a missing or unknown state yields an empty list instead of
         * null.
         */
        private List<City> mCities;
        private int mActionBarBackgroundColorId;
        private int mActionBarTextColorId;

        /**
         * Lifecycle
         */

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Intent args = getActivity().getIntent();
            Long stateId = args.getLongExtra(EXTRA_STATE_ID, -1L);
            mCities = new ArrayList<>();

            // Cities are loaded only when the state id is known and the State is found; City.all,
            // resetCities and getCities run in that order.
            if (stateId != -1L) {
                State state = State.fetchWithId(getActivity(), stateId);
                if (state != null) {
                    City.all(getContext());
                    state.resetCities();
                    mCities = state.getCities();
                }
            }

            Long cityId = args.getLongExtra(EXTRA_CITY_ID, -1L);
            if (cityId != -1L) {
                City storedCity = City.fetchWithId(getActivity(), cityId);
                // indexOf matches the fetched City against the state's list through equals; when
                // nothing matches it gives -1.
                mPreviouslySelectedCityIndex = mCities.indexOf(storedCity);
            }

            // The colour ids must be read before initActionBar below, which uses them.
            mActionBarBackgroundColorId = getActivity().getIntent().getIntExtra(EXTRA_ACTION_BAR_BACKGROUND_COLOR_ID, R.color.blue_color_125dba);
            mActionBarTextColorId = getActivity().getIntent().getIntExtra(EXTRA_ACTION_BAR_TEXT_COLOR_ID, R.color.blue_color_0d1e2e);

            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_cities, parent, false);

            mCitiesListView = (ListView) view.findViewById(R.id.cities_list_view);
            // The adapter gets an array built from mCities at this point, so later changes to
            // mCities would not reach the list.
            mCitiesAdapter = new CitiesAdapter(getActivity(), mCities.toArray(new City[mCities.size()]));
            mCitiesListView.setAdapter(mCitiesAdapter);
            // bg_empty replaces the list's default press highlight.
            mCitiesListView.setSelector(R.drawable.bg_empty);
            mCitiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mCitiesListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

                    // getItem reads the filtered array, so a tapped position maps to the visible
                    // city even while a filter is active.
                    City selectedCity = mCitiesAdapter.getItem(position);
                    // The guard skips both null (no city passed) and -1 (city not found), so get
                    // is called only with a valid index.
                    City previouslySelectedCity = mPreviouslySelectedCityIndex != null && mPreviouslySelectedCityIndex >= 0 ? mCities.get(mPreviouslySelectedCityIndex) : null;

                    // Picking the current city again sets no result, so the caller gets the
                    // default RESULT_CANCELED with no data.
                    if (!selectedCity.equals(previouslySelectedCity)) {
                        Intent data = new Intent();
                        data.putExtra(EXTRA_CITY_ID, selectedCity.getId());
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
                    // Each change filters the full array again with the whole current text, so
                    // deleting characters widens the list again.
                    mCitiesAdapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Marks the current city and scrolls it to the top when the list opens. Its index is
            // relative to the unfiltered list, which matches the shown list because no filter has
            // been applied yet.
            if (mPreviouslySelectedCityIndex != null) {
                mCitiesListView.setItemChecked(mPreviouslySelectedCityIndex, true);
                mCitiesListView.setSelection(mPreviouslySelectedCityIndex);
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

            // The custom bar is installed only when the action bar does not already show the
            // application bar view. This way the inherited initActionBar runs, and the back icon
            // gets its drawable and listener, only once for a given bar.
            if (ab.getCustomView() == null || ab.getCustomView().getId() != R.id.action_bar_application) {
                ((CitiesActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, mActionBarBackgroundColorId, mActionBarTextColorId, R.string.city);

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
            // overridePendingTransition has to follow finish directly for the push-right animation
            // to replace the default exit.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
