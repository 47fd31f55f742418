/*
 * Shows every vehicle Model in a searchable list and returns the unique identifier of the one the
 * user taps. The fragment loads all models, turns an optional incoming identifier into a list
 * index to check and scroll to, and colours the action bar from resource ids in the intent. Text
 * typed in the filter field drives the adapter's prefix filter, which replaces the array the list
 * draws from. A tap reads the model from that filtered array and sets RESULT_OK with its
 * identifier only when it differs from the preselected model. Either way the screen finishes with
 * the push-right animation.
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
import com.meldarel.volkswagen.views.EditText;

import java.util.ArrayList;
import java.util.List;

public class VehicleModelsActivity extends SingleFragmentActivity {
	
	// Extras
	public static final String EXTRA_VEHICLE_MODEL_UNIQUE_IDENTIFIER = "com.meldarel.volkswagen.controllers.register.vehicle_models_activity.model_id";
	/**
	 * Colour resource ids, not colour values; when absent, onCreate falls back to the two blue
	 * colour resources.
	 */
	public static final String EXTRA_ACTION_BAR_BACKGROUND_COLOR_ID = "com.meldarel.volkswagen.controllers.register.vehicle_models_activity.action_bar_background_color_id";
	public static final String EXTRA_ACTION_BAR_TEXT_COLOR_ID = "com.meldarel.volkswagen.controllers.register.vehicle_models_activity.action_bar_text_color_id";
	
	@Override
	protected Fragment createFragment() {
		return new VehicleModelsFragment();
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
	
	//
	// VehicleModelsAdapter
	//
	private static class VehicleModelsAdapter extends ArrayAdapter<Model> {
		
		// Data
		private Model[] mModels;
		/**
		 * The array that getCount, getItem and getView read, replaced by each published filter
		 * result; mModels keeps the full list and is never reassigned.
		 */
		private Model[] mFilteredModels;
		private Filter mFilter;
		
		public VehicleModelsAdapter(Context context, Model[] vehicleModels) {
			// Resource id 0 is passed because getView inflates rows itself; counting and lookup go
			// through the overridden getCount and getItem, not the base class's array.
			super(context, 0, vehicleModels);
			mModels = vehicleModels;
			mFilteredModels = mModels;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Check if an existing view is being reused, otherwise inflate the view
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_register_option, null);
				
				Typeface robotoLightFont = FontHelper.getVWHeadlineBook(getContext());
				
				// Cache views for faster loading
				viewHolder = new ViewHolder();
				viewHolder.registerOptionTextView = (TextView) convertView.findViewById(R.id.register_option_text_view);
				// The typeface is applied only when a row is first inflated; recycled rows keep it
				// and just get new text.
				viewHolder.registerOptionTextView.setTypeface(robotoLightFont);
				convertView.setTag(viewHolder);
			}
			else
				viewHolder = (ViewHolder) convertView.getTag();

			// Load data
			Model model = mFilteredModels[position];
			// The position indexes the filtered array, so it stays consistent with getCount while
			// a filter is active.
			viewHolder.registerOptionTextView.setText(model.getName());
			
			return convertView;
		}
		
		@Override
	    public Filter getFilter() {
	        // Built on the first call and kept, so every caller shares one Filter and its pending
	        // work.
	        if (mFilter == null) mFilter = new Filter() {

	            @Override
	            protected void publishResults(CharSequence constraint, FilterResults results) {
	            	// Called on the UI thread after performFiltering finishes on a worker thread;
	            	// swapping the array and notifying makes the list redraw with the new rows.
	            	mFilteredModels = (Model[]) results.values;
	                notifyDataSetChanged();
	            }

	            @Override
	            protected FilterResults performFiltering(CharSequence constraint) {
	            	
	                FilterResults results = new FilterResults();

	                // if there's nothing to filter on, return the original data for your list
	                if (constraint == null || constraint.length() == 0) {
	                	
	                    // A null or empty constraint brings back the full array, so clearing the
	                    // field lists every model again.
	                    results.values = mModels;
	                    results.count = mModels.length;
	                }
	                else {
	                	ArrayList<Model> filteredModelsArray = new ArrayList<Model>();

	                	for (int i = 0; i < mModels.length; i++) {
	                		Model model = mModels[i];
	                        // Case-insensitive prefix match on the name: constraint "ab" keeps a
	                        // model named "Abc" but drops "Cab", although "Cab" contains "ab".
	                        if (model.getName().toLowerCase().startsWith(constraint.toString().toLowerCase()))
	                        	filteredModelsArray.add(model);
	                    }
	                    
	                    // set the Filtered result to return
	                    results.count = filteredModelsArray.size();
	                    // An array rather than the list, because publishResults casts values to
	                    // Model[].
	                    results.values = filteredModelsArray.toArray(new Model[filteredModelsArray.size()]);
	                }
	                return results;
	            }

	        };
	        return mFilter;
	    }
		
		@Override
		public int getCount() {
			return mFilteredModels.length;
		}

		@Override
		public Model getItem(int position) {
			return mFilteredModels[position];
		}
		
		//
		// ViewHolder
		//
		private class ViewHolder {
			private TextView registerOptionTextView;
		}
	}
	
	//
	// VehicleModelsFragment
	//
	@SuppressLint("ValidFragment")
	public static class VehicleModelsFragment extends Fragment {
		
		// Views
		private ListView mVehicleModelsListView;
		private EditText mFilterEditText;
		
		// Data
		private List<Model> mVehicleModels;
		/**
		 * Null when nothing is preselected; otherwise an index into the unfiltered mVehicleModels.
		 */
		private Integer mPreviouslySelectedVehicleModelIndex;
		private VehicleModelsAdapter mVehicleModelsAdapter;
		private int mActionBarBackgroundColorId;
		private int mActionBarTextColorId;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			String modelUniqueIdentifier = getActivity().getIntent().getStringExtra(EXTRA_VEHICLE_MODEL_UNIQUE_IDENTIFIER);
			
			// Loaded before the identifier is resolved because the preselected index is computed
			// against this list.
			mVehicleModels = Model.all(getActivity());
			
			// A null or empty identifier means no preselection; a fetched model that indexOf can't
			// find in the list also leaves the index null.
			if (modelUniqueIdentifier != null && !modelUniqueIdentifier.isEmpty()) {
				Model model = Model.fetchWithUniqueIdentifier(getActivity(), modelUniqueIdentifier);
				int index = mVehicleModels.indexOf(model);
				if (index >= 0) {
					mPreviouslySelectedVehicleModelIndex = index;
				}
			}
			
			mActionBarBackgroundColorId = getActivity().getIntent().getIntExtra(EXTRA_ACTION_BAR_BACKGROUND_COLOR_ID, R.color.blue_color_125dba);
    		mActionBarTextColorId = getActivity().getIntent().getIntExtra(EXTRA_ACTION_BAR_TEXT_COLOR_ID, R.color.blue_color_0d1e2e);
    		
			initActionBar();
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View fragmentView = inflater.inflate(R.layout.fragment_vehicle_models, container, false);
			
			mVehicleModelsListView = (ListView) fragmentView.findViewById(R.id.vehicle_models_list_view);
			// The adapter works on an array built from the list, while the click handler reads the
			// preselected model from the list through the stored index.
			mVehicleModelsAdapter = new VehicleModelsAdapter(getActivity(), mVehicleModels.toArray(new Model[mVehicleModels.size()]));
			mVehicleModelsListView.setAdapter(mVehicleModelsAdapter);
			mVehicleModelsListView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mVehicleModelsListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
					// Read from the filtered array, so the tapped position gives the right model
					// even when the list is filtered.
					Model selectedModel = mVehicleModelsAdapter.getItem(position);
					Model currentModel = mPreviouslySelectedVehicleModelIndex != null ? mVehicleModels.get(mPreviouslySelectedVehicleModelIndex) : null;
					// Re-tapping the preselected model finishes without setResult, so the caller
					// sees the default cancelled result; any other tap, or every tap when nothing
					// was preselected, returns the identifier.
					if (!selectedModel.equals(currentModel)) {
						Intent dataIntent = new Intent();
						dataIntent.putExtra(EXTRA_VEHICLE_MODEL_UNIQUE_IDENTIFIER, selectedModel.getUniqueIdentifier());
						getActivity().setResult(Activity.RESULT_OK, dataIntent);
					}
					finishActivity();
				}
			});
			
			mFilterEditText = (EditText) fragmentView.findViewById(R.id.filter_edit_text);
			GradientDrawable filterEditTextDrawable = (GradientDrawable) getActivity().getResources().getDrawable(R.drawable.edit_text_rounded_corners);
			filterEditTextDrawable.setColor(Color.WHITE);
			mFilterEditText.setBackground(filterEditTextDrawable);
			mFilterEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Runs the filter on each keystroke; it completes asynchronously, so the list
					// updates shortly after typing.
					mVehicleModelsAdapter.getFilter().filter(s);
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}			
			});
			
			if (mPreviouslySelectedVehicleModelIndex != null) {
				// Uses the index in the full list, which matches adapter positions because no
				// filter has run yet here.
				mVehicleModelsListView.setItemChecked(mPreviouslySelectedVehicleModelIndex, true);
				// Scrolls to five rows before the checked one so it appears below the top rather
				// than at it; for index 12, row 7 becomes the first visible row.
				mVehicleModelsListView.setSelection(mPreviouslySelectedVehicleModelIndex - 5);
			}
			
			initFonts();
			
			return fragmentView;	
		}

		@Override
		public void onStart() {
			super.onStart();
		
		}
		
		private void initActionBar() {
			ActionBar actionBar = getActivity().getActionBar();
			// Installs the custom bar only when it isn't already shown, titled with the model
			// label and coloured with the ids read from the intent just before this call.
			if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
				((VehicleModelsActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, mActionBarBackgroundColorId, mActionBarTextColorId, R.string.model);
				ImageButton backButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
				backButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_light));
				backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	finishActivity();
                    }    
                });
			}
		}
		
		private void initFonts() {
			Typeface robotoMediumFont = FontHelper.getVWHeadlineSemibold(getActivity());
			mFilterEditText.setTypeface(robotoMediumFont);
		}
		
		private void finishActivity() {
			// finish comes first and the transition override follows, the order Android needs for
			// the push-right exit animation.
			getActivity().finish();
	        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
}
