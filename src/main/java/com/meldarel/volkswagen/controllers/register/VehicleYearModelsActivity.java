/*
 * Shows the model years of one vehicle version as a filterable list and returns the id of the year
 * the user taps to the calling activity. The activity only supplies the fragment. In onCreate the
 * fragment reads four things from the launching intent: a version identifier, an optional
 * preselected year model id and two action bar colour resource ids. It then builds the list and
 * the filter field in onCreateView. Text typed in the field is matched as a prefix of each year's
 * text, and the adapter redraws from the matching array. A tap sets RESULT_OK with the year
 * model's id only when it differs from the preselected one, then finishes with a slide-right
 * transition.
 */
package com.meldarel.volkswagen.controllers.register;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import com.meldarel.volkswagen.model.dao.Version;
import com.meldarel.volkswagen.model.dao.YearModel;
import com.meldarel.volkswagen.views.EditText;

import java.util.ArrayList;
import java.util.List;

public class VehicleYearModelsActivity extends SingleFragmentActivity {

    /**
     * The list is filled from the year models of this version; if the extra is missing or blank,
     * or no version is found, the list stays empty.
     */
    public static final String EXTRA_VEHICLE_VERSION_UNIQUE_IDENTIFIER = "com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.version_id";
    /**
     * Carries a long database id rather than a string identifier. It is read to preselect a row
     * and written back with the chosen row's id.
     */
    public static final String EXTRA_VEHICLE_YEAR_MODEL_ID = "com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.year_model_id";
    /**
     * These extras carry colour resource ids; when they are absent, onCreate falls back to two
     * blue colour resources.
     */
    public static final String EXTRA_ACTION_BAR_BACKGROUND_COLOR_ID = "com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.action_bar_background_color_id";
    public static final String EXTRA_ACTION_BAR_TEXT_COLOR_ID = "com.meldarel.volkswagen.controllers.register.vehicle_year_models_activity.action_bar_text_color_id";

    @Override
    protected Fragment createFragment() {
        return new VehicleYearModelsFragment();
    }

    /**
     * Static; it calls the enclosing activity's getIntent(), finish() and initActionBar
     * through getActivity().
     */
    @SuppressLint("ValidFragment")
    public static class VehicleYearModelsFragment extends Fragment {

        private EditText mFilterEditText;
        private ListView mVehicleYearModelsListView;

        /**
         * Unfiltered year models in the version's order. The preselected index and the comparison
         * made on a tap both count positions in this list.
         */
        private List<YearModel> mVehicleYearModels;
        /**
         * Null when there is no preselection; it is never left at -1.
         */
        private Integer mPreviouslySelectedVehicleYearModelIndex;

        private VehicleYearModelsAdapter mVehicleYearModelsAdapter;

        private int mActionBarBackgroundColorId;
        private int mActionBarTextColorId;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            String vehicleVersionUniqueIdentifier = getActivity().getIntent().getStringExtra(EXTRA_VEHICLE_VERSION_UNIQUE_IDENTIFIER);

            // Starting with an empty list means a missing identifier or an unknown version still
            // gives a non-null list for the adapter.
            mVehicleYearModels = new ArrayList<YearModel>();
            if (vehicleVersionUniqueIdentifier != null && !vehicleVersionUniqueIdentifier.isEmpty()) {
                Version version = Version.fetchWithUniqueIdentifier(getActivity(), vehicleVersionUniqueIdentifier);
                if (version != null) {
                    mVehicleYearModels = version.getYearModels();
                }
            }

            // -1L is the sentinel for "no preselected year model"; the boxed Long is unboxed for
            // the comparison below.
            Long vehicleYearModelId = getActivity().getIntent().getLongExtra(EXTRA_VEHICLE_YEAR_MODEL_ID, -1L);

            if (vehicleYearModelId != -1L) {
                YearModel yearModel = YearModel.fetchWithId(getActivity(), vehicleYearModelId);
                // indexOf uses YearModel.equals. A miss gives -1, which the next lines turn into
                // null so that later code only needs a null check.
                mPreviouslySelectedVehicleYearModelIndex = mVehicleYearModels.indexOf(yearModel);
                if (mPreviouslySelectedVehicleYearModelIndex == -1) {
                    mPreviouslySelectedVehicleYearModelIndex = null;
                }
            }

            mActionBarBackgroundColorId = getActivity().getIntent().getIntExtra(EXTRA_ACTION_BAR_BACKGROUND_COLOR_ID, R.color.blue_color_125dba);
            mActionBarTextColorId = getActivity().getIntent().getIntExtra(EXTRA_ACTION_BAR_TEXT_COLOR_ID, R.color.blue_color_0d1e2e);

            // Runs after the colour ids are read, because initActionBar passes them on to the
            // activity.
            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_vehicle_year_models, parent, false);

            mVehicleYearModelsListView = (ListView)view.findViewById(R.id.vehicle_year_models_list_view);

            // The adapter works on an array built from the list, so filtering never changes
            // mVehicleYearModels.
            mVehicleYearModelsAdapter = new VehicleYearModelsAdapter(getActivity(), mVehicleYearModels.toArray(new YearModel[mVehicleYearModels.size()]));
            mVehicleYearModelsListView.setAdapter(mVehicleYearModelsAdapter);
            mVehicleYearModelsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mVehicleYearModelsListView.setChoiceMode(ListView.CHOICE_MODE_NONE);

                    // The position is within the filtered array. After typing "201", position 0 is
                    // the first matching year, not the first year in the version.
                    YearModel selectedVehicleYearModel = mVehicleYearModelsAdapter.getItem(position);

                    YearModel previouslySelectedVehicleYearModel = null;
                    if (mPreviouslySelectedVehicleYearModelIndex != null) {
                        previouslySelectedVehicleYearModel = mVehicleYearModels.get(mPreviouslySelectedVehicleYearModelIndex);
                    }

                    // Choosing the year that is already selected leaves the result unset, so the
                    // caller gets the default RESULT_CANCELED.
                    if (!selectedVehicleYearModel.equals(previouslySelectedVehicleYearModel)) {
                        Intent data = new Intent();
                        // The result carries the numeric id under the same key the caller used for
                        // the preselection.
                        data.putExtra(VehicleYearModelsActivity.EXTRA_VEHICLE_YEAR_MODEL_ID, selectedVehicleYearModel.getId());
                        getActivity().setResult(Activity.RESULT_OK, data);
                    }

                    finishActivity();
                }
            });

            mFilterEditText = (EditText)view.findViewById(R.id.filter_edit_text);

            GradientDrawable drawable = (GradientDrawable)getActivity().getResources().getDrawable(R.drawable.edit_text_rounded_corners);
            drawable.setColor(Color.WHITE);
            mFilterEditText.setBackground(drawable);

            mFilterEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each edit refilters from the full array on Filter's worker thread; earlier
                    // requests that have not started yet are cancelled.
                    mVehicleYearModelsAdapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The index is in unfiltered order, which still matches the adapter's positions
            // because no filter has run yet.
            if (mPreviouslySelectedVehicleYearModelIndex != null) {
                mVehicleYearModelsListView.setItemChecked(mPreviouslySelectedVehicleYearModelIndex, true);
                mVehicleYearModelsListView.setSelection(mPreviouslySelectedVehicleYearModelIndex);
            }

            initFonts();

            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        private void initActionBar() {

            ActionBar currentActionBar = getActivity().getActionBar();
            // The custom bar is only set up when it is not already the application bar, so
            // recreating the fragment does not wire it up twice.
            if (currentActionBar.getCustomView() == null || currentActionBar.getCustomView().getId() != R.id.action_bar_application) {
                ((VehicleYearModelsActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, mActionBarBackgroundColorId, mActionBarTextColorId, R.string.year);

                // The back button comes from the custom view installed by the call above. It
                // closes the screen without setting a result.
                final ImageButton backImageButton = (ImageButton)getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);

                // load assets needed
                Drawable backIcon = getResources().getDrawable(R.drawable.ic_action_back_light);

                // set content and properties
                backImageButton.setImageDrawable(backIcon);

                // add events
                backImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                });
            }
        }

        /**
         * Depends on mFilterEditText, so it can only run after the view lookup in onCreateView.
         */
        private void initFonts() {
            // typefaces
            Typeface VWHeadlineSemibold = FontHelper.getVWHeadlineSemibold(getActivity());

            // init fonts
            // semibold
            mFilterEditText.setTypeface(VWHeadlineSemibold);
        }

        private void finishActivity() {
            getActivity().finish();
            // Called straight after finish so the exit slides to the right like the back key does.
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

    }

    /**
     * Overrides getCount, getItem and getView to read mFilteredYearModels, so the rows reflect the
     * filter's latest output rather than the array passed to the superclass.
     */
    private static class VehicleYearModelsAdapter extends ArrayAdapter<YearModel> {

        private YearModel[] mYearModels;
        /**
         * Starts out as the same array as mYearModels and is replaced by each publishResults call.
         */
        private YearModel[] mFilteredYearModels;
        private Filter mFilter;

        public VehicleYearModelsAdapter(Context context, YearModel[] yearModels) {
            super(context, 0, yearModels);
            mYearModels = yearModels;
            mFilteredYearModels = mYearModels;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vehicleYearModelView = convertView;

            if (convertView == null) {
                vehicleYearModelView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_register_option, null);

                // typeface
                Typeface VWHeadlineBook = FontHelper.getVWHeadlineBook(getContext());

                // The holder caches the TextView, and the typeface is set only when a row is
                // inflated; recycled rows only get their text replaced.
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.registerOptionTextView = (TextView)vehicleYearModelView.findViewById(R.id.register_option_text_view);
                viewHolder.registerOptionTextView.setTypeface(VWHeadlineBook);
                vehicleYearModelView.setTag(viewHolder);
            }

            YearModel vehicleYearModel = mFilteredYearModels[position];

            ViewHolder viewHolder = (ViewHolder)vehicleYearModelView.getTag();
            // The row shows the year's string form, which is the same text the filter matches
            // against.
            viewHolder.registerOptionTextView.setText(vehicleYearModel.getYear().toString());

            return vehicleYearModelView;
        }

        @Override
        public Filter getFilter() {
            // Created once and reused, so every getFilter call returns the same instance.
            if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Swapping the array and then notifying makes the list re-read its count and
                    // rows from the new matches.
                    mFilteredYearModels = (YearModel[])results.values;
                    notifyDataSetChanged();
                }

                @SuppressWarnings("unchecked")
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults filterResults = new FilterResults();
                    // Null or empty text restores the full array itself rather than a copy.
                    if (constraint == null || constraint.length() == 0) {

                        filterResults.count = mYearModels.length;
                        filterResults.values = mYearModels;

                    } else {

                        ArrayList<YearModel> filteredYearModels = new ArrayList<YearModel>();

                        for (int i = 0; i < mYearModels.length; i++) {
                            YearModel yearModel = mYearModels[i];
                            // Prefix match on the year text: with years 2009, 2014 and 2015,
                            // typing "201" keeps 2014 and 2015, while "09" keeps none because only
                            // the start counts. Lowercasing the typed text does not change digits.
                            if (yearModel.getYear().toString().startsWith(constraint.toString().toLowerCase())) {
                                filteredYearModels.add(yearModel);
                            }
                        }

                        filterResults.count = filteredYearModels.size();
                        filterResults.values = filteredYearModels.toArray(new YearModel[filteredYearModels.size()]);
                    }

                    return filterResults;
                }
            };
            }
            return mFilter;
        }

        @Override
        public int getCount() {
            // Reporting the filtered length keeps the ListView's row count in step with the array
            // that getView indexes.
            return mFilteredYearModels.length;
        }

        @Override
        public YearModel getItem(int position) {
            return mFilteredYearModels[position];
        }

        private class ViewHolder {
            private TextView registerOptionTextView;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The system back key finishes with the same slide-right animations as the back button and
        // row taps.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
