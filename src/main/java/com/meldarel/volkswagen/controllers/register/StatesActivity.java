/*
 * Shows every State in a searchable list and returns the id of the one the user taps. The fragment
 * loads all states, turns an optional incoming EXTRA_STATE_ID into a list index to check and
 * scroll to, and colours the action bar with resource ids from the intent. Typing in the filter
 * field runs the adapter's prefix filter, which swaps the array the adapter draws from. A tap
 * reads the item from that filtered array, sets RESULT_OK with its id only when it differs from
 * the preselected state, and finishes.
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
import com.meldarel.volkswagen.model.dao.State;
import com.meldarel.volkswagen.views.EditText;

import java.util.ArrayList;
import java.util.List;

public class StatesActivity extends SingleFragmentActivity {
	
	// Extras
	public static final String EXTRA_STATE_ID = "com.meldarel.volkswagen.controllers.register.states_activity.state_id";
	/**
	 * Colour resource ids, not colour values; when absent, onCreate falls back to the two blue
	 * colour resources.
	 */
	public static final String EXTRA_ACTION_BAR_BACKGROUND_COLOR_ID = "com.meldarel.volkswagen.controllers.register.states_activity.action_bar_background_color_id";
	public static final String EXTRA_ACTION_BAR_TEXT_COLOR_ID = "com.meldarel.volkswagen.controllers.register.states_activity.action_bar_text_color_id";
	
	@Override
	protected Fragment createFragment() {
		return new StatesFragment();
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
	
	//
	// StatesAdapter
	//
	private static class StatesAdapter extends ArrayAdapter<State> {
		
		// Data
		private State[] mStates;
		/**
		 * Whatever the last filter published, and the array that getCount, getItem and getView
		 * read; mStates stays the full list and is only read. Starting equal to the full array
		 * means everything shows before any filtering.
		 */
		private State[] mFilteredStates;
		/**
		 * Created on the first getFilter call and then reused.
		 */
		private Filter mFilter;
		
		public StatesAdapter(Context context, State[] states) {
			// Passes resource id 0 because getView inflates its own row layout; the base class's
			// copy of the array goes unused for counting and lookup because getCount and getItem
			// are overridden.
			super(context, 0, states);
			mStates = states;
			mFilteredStates = mStates;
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
				// The typeface is set once when a row is inflated; recycled rows keep it, so only
				// the text changes per position.
				viewHolder.registerOptionTextView.setTypeface(robotoLightFont);
				convertView.setTag(viewHolder);
			}
			else
				viewHolder = (ViewHolder) convertView.getTag();

			// Load data
			State state = mFilteredStates[position];
			// The position indexes the filtered array, matching the count from getCount.
			viewHolder.registerOptionTextView.setText(state.getName());
			
			return convertView;
		}
		
		@Override
	    public Filter getFilter() {
	        if (mFilter != null)
	        	return mFilter;
	        // Assigns and returns in one step, so only the first call builds the Filter.
	        return mFilter = new Filter() {

	            @Override
	            protected void publishResults(CharSequence constraint, FilterResults results) {
	            	// Filter delivers results here on the UI thread after performFiltering has run
	            	// on a worker thread; replacing the array and notifying redraws the list.
	            	mFilteredStates = (State[]) results.values;
	                notifyDataSetChanged();
	            }

	            @Override
	            protected FilterResults performFiltering(CharSequence constraint) {
	            	
	                FilterResults results = new FilterResults();

	                // if there's nothing to filter on, return the original data for your list
	                if (constraint == null || constraint.length() == 0) {
	                	
	                    // A null or empty constraint restores the full array, so clearing the
	                    // field shows all states again.
	                    results.values = mStates;
	                    results.count = mStates.length;
	                }
	                else {
	                	ArrayList<State> filteredStatesArray = new ArrayList<State>();

	                	for (int i = 0; i < mStates.length; i++) {
	                		State state = mStates[i];
	                        // Case-insensitive prefix match on the name: with constraint "ca", a
	                        // state named "Campeche" stays while "Oaxaca" is dropped, even though
	                        // it contains "ca".
	                        if (state.getName().toLowerCase().startsWith(constraint.toString().toLowerCase()))
	                        	filteredStatesArray.add(state);
	                    }
	                    
	                    // set the Filtered result to return
	                    results.count = filteredStatesArray.size();
	                    // Returned as an array because publishResults casts values to State[].
	                    results.values = filteredStatesArray.toArray(new State[filteredStatesArray.size()]);
	                }
	                return results;
	            }

	        };
	    }
		
		@Override
		public int getCount() {
			return mFilteredStates.length;
		}

		@Override
		public State getItem(int position) {
			return mFilteredStates[position];
		}
		
		//
		// ViewHolder
		//
		private class ViewHolder {
			private TextView registerOptionTextView;
		}
	}
	
	//
	// StatesFragment
	//
	@SuppressLint("ValidFragment")
	public static class StatesFragment extends Fragment {
		
		// Views
		private ListView mStatesListView;
		private EditText mFilterEditText;
		
		// Data
		private List<State> mStates;
		/**
		 * Boxed so null means nothing preselected; otherwise an index into mStates, the unfiltered
		 * list.
		 */
		private Integer mPreviouslySelectedStateIndex;
		private StatesAdapter mStatesAdapter;
		private int mActionBarBackgroundColorId;
		private int mActionBarTextColorId;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// Loaded before the intent is read because the preselected index is computed against
			// this list.
			mStates = State.all(getActivity());
			
			// -1 stands for no id passed; if the fetched state isn't found by indexOf in the
			// loaded list, the index stays null.
			Long stateId = getActivity().getIntent().getLongExtra(StatesActivity.EXTRA_STATE_ID, -1);
    		if (stateId != -1) {
    			State state = State.fetchWithId(getActivity(), stateId);
    			int index = mStates.indexOf(state);
    			if (index >= 0) {
    				mPreviouslySelectedStateIndex = index;
    			}
    		}
			
    		mActionBarBackgroundColorId = getActivity().getIntent().getIntExtra(StatesActivity.EXTRA_ACTION_BAR_BACKGROUND_COLOR_ID, R.color.blue_color_125dba);
    		mActionBarTextColorId = getActivity().getIntent().getIntExtra(StatesActivity.EXTRA_ACTION_BAR_TEXT_COLOR_ID, R.color.blue_color_0d1e2e);
    		
			initActionBar();
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View fragmentView = inflater.inflate(R.layout.fragment_states, container, false);		
			
			mStatesListView = (ListView) fragmentView.findViewById(R.id.states_list_view);
			// The adapter gets its own array built from mStates; the click handler still reads the
			// preselected state from mStates through the stored index.
			mStatesAdapter = new StatesAdapter(getActivity(), mStates.toArray(new State[mStates.size()]));
			mStatesListView.setAdapter(mStatesAdapter);
			mStatesListView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mStatesListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
					// getItem reads the filtered array, so the tapped position maps to the right
					// state even while a filter is active.
					State selectedState = mStatesAdapter.getItem(position);
					State currentState = mPreviouslySelectedStateIndex != null ? mStates.get(mPreviouslySelectedStateIndex) : null;
					// Tapping the already-selected state finishes without setResult, so the caller
					// gets the default cancelled result; any other tap returns the new id, and so
					// does every tap when nothing was preselected, since currentState is then
					// null.
					if (!selectedState.equals(currentState)) {
						Intent dataIntent = new Intent();
						dataIntent.putExtra(EXTRA_STATE_ID, selectedState.getId());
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
					// Filters on every keystroke; the filter runs asynchronously, so the list
					// redraws shortly after the text changes.
					mStatesAdapter.getFilter().filter(s);
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {}			
			});
			
			if (mPreviouslySelectedStateIndex != null) {
				// Uses the index in the full list; no filter has run yet here, so it matches the
				// adapter's positions.
				mStatesListView.setItemChecked(mPreviouslySelectedStateIndex, true);
				mStatesListView.setSelection(mPreviouslySelectedStateIndex);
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
			// Installs the custom bar only when it isn't already shown, with the state label as
			// title and the colours read from the intent just before this call.
			if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
				((StatesActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, mActionBarBackgroundColorId, mActionBarTextColorId, R.string.state);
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
			// Finishing before overriding the transition is the usual Android order for the exit
			// animation to take effect.
			getActivity().finish();
	        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
}
