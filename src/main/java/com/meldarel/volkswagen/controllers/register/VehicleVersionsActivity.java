/*
 * Shows the versions of one vehicle model as a filterable list and hands the version the user taps
 * back to the calling activity. The activity only supplies the fragment. In onCreate the fragment
 * reads four things from the launching intent: the model identifier, an optional preselected
 * version identifier and two action bar colour resource ids. It then builds the list and the
 * filter field in onCreateView. Typing in the field runs the adapter's prefix filter, which swaps
 * the array the adapter draws from. A tap sets RESULT_OK with the chosen identifier only when it
 * differs from the preselected version, then finishes with a slide-right transition.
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
import com.meldarel.volkswagen.model.dao.Model;
import com.meldarel.volkswagen.model.dao.Version;
import com.meldarel.volkswagen.views.EditText;

import java.util.ArrayList;
import java.util.List;

public class VehicleVersionsActivity extends SingleFragmentActivity {

    /**
     * The version list is built from this model; without it, or if the model is not found, the
     * list stays empty.
     */
    public static final String EXTRA_VEHICLE_MODEL_UNIQUE_IDENTIFIER = "com.meldarel.volkswagen.controllers.register.vehicle_version_activity.model_id";
    /**
     * The same key is used in both directions: it is read from the launching intent to mark the
     * current version and written into the result intent with the newly chosen version's
     * identifier.
     */
    public static final String EXTRA_VEHICLE_VERSION_UNIQUE_IDENTIFIER = "com.meldarel.volkswagen.controllers.register.vehicle_models_activity.version_id";
    /**
     * These extras carry colour resource ids, not colour values; when they are absent, onCreate
     * falls back to two blue colour resources.
     */
    public static final String EXTRA_ACTION_BAR_BACKGROUND_COLOR_ID = "com.meldarel.volkswagen.controllers.register.vehicle_version_activity.action_bar_background_color_id";
    public static final String EXTRA_ACTION_BAR_TEXT_COLOR_ID = "com.meldarel.volkswagen.controllers.register.vehicle_version_activity.action_bar_text_color_id";

    @Override
    protected Fragment createFragment() {
        // All input reaches the fragment through the activity's intent, read via getActivity(),
        // rather than through fragment arguments.
        return new VehicleVersionsFragment();
    }

    /**
     * Static; it calls the enclosing activity's getIntent(), finish() and initActionBar
     * through getActivity().
     */
    @SuppressLint("ValidFragment")
    public static class VehicleVersionsFragment extends Fragment {

        private EditText mFilterEditText;
        private ListView mVehicleVersionsListView;

        /**
         * Full, unfiltered list in model order. The preselected index and the comparison made on a
         * tap both refer to positions in this list, not in the filtered view.
         */
        private List<Version> mVehicleVersions;
        /**
         * Null means nothing is preselected, either because no identifier came in or because that
         * version is not among this model's versions.
         */
        private Integer mPreviouslySelectedVehicleVersionIndex;

        private VehicleVersionsAdapter mVehicleVersionsAdapter;

        private int mActionBarBackgroundColorId;
        private int mActionBarTextColorId;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            String vehicleModelUniqueIdentifier = getActivity().getIntent().getStringExtra(EXTRA_VEHICLE_MODEL_UNIQUE_IDENTIFIER);

            // Starting with an empty list means a missing or blank identifier, or an unknown
            // model, still gives an empty but usable list instead of null.
            mVehicleVersions = new ArrayList<Version>();
            if (vehicleModelUniqueIdentifier != null && !vehicleModelUniqueIdentifier.isEmpty()) {
                Model model = Model.fetchWithUniqueIdentifier(getActivity(), vehicleModelUniqueIdentifier);
                if (model != null) {
                    mVehicleVersions = model.getVersions();
                }
            }

            String vehicleVersionUniqueIdentifier = getActivity().getIntent().getStringExtra(EXTRA_VEHICLE_VERSION_UNIQUE_IDENTIFIER);
            if (vehicleVersionUniqueIdentifier != null && !vehicleVersionUniqueIdentifier.isEmpty()) {
                Version version = Version.fetchWithUniqueIdentifier(getActivity(), vehicleVersionUniqueIdentifier);
                // indexOf relies on Version.equals, so a version that belongs to another model, or
                // a null fetch result, gives -1 and leaves the index null.
                int index = mVehicleVersions.indexOf(version);
                if (index >= 0) {
                    mPreviouslySelectedVehicleVersionIndex = index;
                }
            }

            mActionBarBackgroundColorId = getActivity().getIntent().getIntExtra(EXTRA_ACTION_BAR_BACKGROUND_COLOR_ID, R.color.blue_color_125dba);
            mActionBarTextColorId = getActivity().getIntent().getIntExtra(EXTRA_ACTION_BAR_TEXT_COLOR_ID, R.color.blue_color_0d1e2e);

            // This must run after the colour ids are read, because initActionBar passes them to
            // the activity.
            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_vehicle_versions, parent, false);

            mVehicleVersionsListView = (ListView)view.findViewById(R.id.vehicle_versions_list_view);

            // The adapter gets an array built from the list. Filtering only changes which of these
            // elements are shown; it never changes the list itself.
            mVehicleVersionsAdapter = new VehicleVersionsAdapter(getActivity(), mVehicleVersions.toArray(new Version[mVehicleVersions.size()]));
            mVehicleVersionsListView.setAdapter(mVehicleVersionsAdapter);
            mVehicleVersionsListView.setSelector(R.drawable.bg_empty);
            mVehicleVersionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mVehicleVersionsListView.setChoiceMode(ListView.CHOICE_MODE_NONE);

                    // The position counts within the currently filtered array, so after typing a
                    // prefix the first row is the first matching version, not necessarily
                    // mVehicleVersions.get(0).
                    Version selectedVehicleVersion = (Version)mVehicleVersionsAdapter.getItem(position);

                    Version previouslySelectedVehicleVersion = null;
                    if (mPreviouslySelectedVehicleVersionIndex != null) {
                        previouslySelectedVehicleVersion = mVehicleVersions.get(mPreviouslySelectedVehicleVersionIndex);
                    }

                    // Tapping the version that is already selected leaves the result unset, so the
                    // caller gets the activity's default RESULT_CANCELED instead of a change.
                    if (!selectedVehicleVersion.equals(previouslySelectedVehicleVersion)) {
                        Intent data = new Intent();
                        data.putExtra(VehicleVersionsActivity.EXTRA_VEHICLE_VERSION_UNIQUE_IDENTIFIER, selectedVehicleVersion.getUniqueIdentifier());
                        getActivity().setResult(Activity.RESULT_OK, data);
                    }

                    // The screen closes in both cases, so a single tap always ends the selection.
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
                    // Each edit refilters the full array. Filter runs performFiltering off the UI
                    // thread and calls publishResults back on it, cancelling earlier requests that
                    // have not started yet.
                    mVehicleVersionsAdapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The index is in unfiltered order, which still matches the adapter's positions here
            // because no filter has run yet.
            if (mPreviouslySelectedVehicleVersionIndex != null) {
                mVehicleVersionsListView.setItemChecked(mPreviouslySelectedVehicleVersionIndex, true);
                mVehicleVersionsListView.setSelection(mPreviouslySelectedVehicleVersionIndex);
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
            // The custom bar is configured only when it is not already the application bar, so a
            // recreated fragment does not install and wire it up a second time.
            if (currentActionBar.getCustomView() == null || currentActionBar.getCustomView().getId() != R.id.action_bar_application) {
                ((VehicleVersionsActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, mActionBarBackgroundColorId, mActionBarTextColorId, R.string.version);

                // The back button lives in the custom view that the call above installs. It closes
                // the screen with the same transition as a row tap but sets no result.
                final ImageButton backImageButton = (ImageButton)getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);

                Drawable backIcon = getResources().getDrawable(R.drawable.ic_action_back_light);

                backImageButton.setImageDrawable(backIcon);

                backImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                });
            }
        }

        /**
         * Must run after mFilterEditText has been looked up in onCreateView; called earlier, it
         * would hit a null field.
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
            // Called straight after finish so that the exit uses the push-right animations instead
            // of the default one.
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

    }

    /**
     * Keeps its own arrays and overrides getCount, getItem and getView to read the filtered one.
     * Rows therefore come from the filter's output and not from the array handed to the
     * superclass.
     */
    private static class VehicleVersionsAdapter extends ArrayAdapter<Version> {

        private Version[] mVehicleVersions;
        /**
         * Starts out as the same array as mVehicleVersions and is replaced each time
         * publishResults runs.
         */
        private Version[] mFilteredVehicleVersions;
        private Filter mFilter;

        public VehicleVersionsAdapter(Context context, Version[] versions) {
            super(context, 0, versions);
            mVehicleVersions = versions;
            mFilteredVehicleVersions = mVehicleVersions;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vehicleVersionView = convertView;

            if (convertView == null) {
                vehicleVersionView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_register_option, null);

                // typeface
                Typeface VWHeadlineBook = FontHelper.getVWHeadlineBook(getContext());

                // The holder caches the TextView, and the typeface is applied only when a row is
                // inflated. Recycled rows just get new text.
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.registerOptionTextView = (TextView)vehicleVersionView.findViewById(R.id.register_option_text_view);
                viewHolder.registerOptionTextView.setTypeface(VWHeadlineBook);
                vehicleVersionView.setTag(viewHolder);
            }

            Version vehicleVersion = mFilteredVehicleVersions[position];

            ViewHolder viewHolder = (ViewHolder)vehicleVersionView.getTag();
            viewHolder.registerOptionTextView.setText(vehicleVersion.getName());

            return vehicleVersionView;
        }

        @Override
        public Filter getFilter() {
            // Created on the first call and reused afterwards, so every caller works with the same
            // Filter instance.
            if (mFilter == null) mFilter = new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // After the array is replaced, the notification makes the list call getCount,
                    // getItem and getView again against the new matches.
                    mFilteredVehicleVersions = (Version[])results.values;
                    notifyDataSetChanged();
                }

                @SuppressWarnings("unchecked")
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults filterResults = new FilterResults();
                    // Null or empty text restores the full array itself rather than a copy.
                    if (constraint == null || constraint.length() == 0) {

                        filterResults.count = mVehicleVersions.length;
                        filterResults.values = mVehicleVersions;

                    } else {

                        ArrayList<Version> filteredVersions = new ArrayList<Version>();

                        for (int i = 0; i < mVehicleVersions.length; i++) {
                            Version vehicleVersion = mVehicleVersions[i];
                            // Case-insensitive prefix match on the name: typing "GO" keeps a
                            // version named "Golf Comfort", because "golf comfort" starts with
                            // "go", but drops "Jetta Golf", because only the start of the name
                            // counts.
                            if (vehicleVersion.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                                filteredVersions.add(vehicleVersion);
                            }
                        }

                        filterResults.count = filteredVersions.size();
                        filterResults.values = filteredVersions.toArray(new Version[filteredVersions.size()]);
                    }

                    return filterResults;
                }
            };
            return mFilter;
        }

        @Override
        public int getCount() {
            // Reporting the filtered length keeps the ListView's row count in step with the array
            // that getView indexes.
            return mFilteredVehicleVersions.length;
        }

        @Override
        public Version getItem(int position) {
            return mFilteredVehicleVersions[position];
        }

        private class ViewHolder {
            private TextView registerOptionTextView;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The system back key exits with the same slide-right transition as the back button and
        // row taps, and also sets no result.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
