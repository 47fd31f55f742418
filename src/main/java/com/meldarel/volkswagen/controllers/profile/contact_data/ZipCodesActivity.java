/*
 * Lists the zip codes of one city, lets the user narrow them with a prefix filter, and returns the
 * one picked. onCreate reads the city id, the current zip code id and two action bar color ids
 * from the intent. It loads the city's zip codes and remembers where the current one sits in that
 * list. onCreateView wraps the list in ZipCodesAdapter, whose Filter replaces the visible array as
 * the filter text changes. It also checks and scrolls to the remembered row. Tapping a row always
 * finishes the activity. A RESULT_OK with the chosen id is set only when that zip code differs
 * from the previous one.
 */
package com.meldarel.volkswagen.controllers.profile.contact_data;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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
import com.meldarel.volkswagen.model.dao.City;
import com.meldarel.volkswagen.model.dao.ZipCode;
import com.meldarel.volkswagen.views.EditText;

import java.util.ArrayList;
import java.util.List;

public class ZipCodesActivity extends SingleFragmentActivity {

	/**
	 * Intent extra keys
	 */
	public static final String EXTRA_CITY_ID =
			"com.meldarel.volkswagen.controllers.profile.contact_data.zip_codes_activity.city_id";

	/**
	 * Used both ways: on input it names the current selection, and on output it carries the chosen
	 * zip code id.
	 */
	public static final String EXTRA_ZIP_CODE_ID =
			"com.meldarel.volkswagen.controllers.profile.contact_data.zip_codes_activity.zip_code_id";

	/**
	 * This and the next extra carry color resource ids, not color values; they are passed straight
	 * to initActionBar.
	 */
	public static final String EXTRA_ACTION_BAR_BACKGROUND_COLOR_ID =
			"com.meldarel.volkswagen.controllers.profile.contact_data.zip_codes_activity.action_bar_background_color_id";

	public static final String EXTRA_ACTION_BAR_TEXT_COLOR_ID =
			"com.meldarel.volkswagen.controllers.profile.contact_data.zip_codes_activity.action_bar_text_color_id";

	@Override
	protected Fragment createFragment() {
		return new ZipCodesFragment();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Zip codes fragment
	 */
	@SuppressLint("ValidFragment")
	public static class ZipCodesFragment extends Fragment {

		private ListView mZipCodesListView;
		private EditText mFilterEditText;

		private List<ZipCode> mZipCodes;
		/**
		 * Null means there was no previous zip code, or it is not in this city's list; otherwise
		 * it indexes the full, unfiltered mZipCodes.
		 */
		private Integer mPreviouslySelectedZipCodeIndex;
		private ZipCodesAdapter mZipCodesAdapter;
		private int mActionBarBackgroundColorId;
		private int mActionBarTextColorId;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// -1L marks an absent extra.
			Long cityId = getActivity().getIntent().
					getLongExtra(EXTRA_CITY_ID, -1L);
			// Starts as an empty list, so a missing or unknown city gives an empty list instead of
			// null.
			mZipCodes = new ArrayList<>();
			if (cityId != -1L) {
				City city = City.fetchWithId(getActivity(), cityId);
				if (city != null) {
					mZipCodes = city.getZipCodes();
				}
			}

			Long zipCodeId = getActivity().getIntent().
					getLongExtra(EXTRA_ZIP_CODE_ID, -1L);
			if (zipCodeId != -1L) {
				ZipCode zipCode = ZipCode.fetch(getActivity(), zipCodeId);
				// Only remember the index when the zip code belongs to the current list
				int zipCodeIndex = mZipCodes.indexOf(zipCode);
				if (zipCodeIndex != -1) {
					mPreviouslySelectedZipCodeIndex = zipCodeIndex;
				}
			}

			// If the caller passes no colors, these two blue defaults are used.
			mActionBarBackgroundColorId = getActivity().getIntent().
					getIntExtra(EXTRA_ACTION_BAR_BACKGROUND_COLOR_ID, R.color.blue_color_125dba);

			mActionBarTextColorId = getActivity().getIntent().
					getIntExtra(EXTRA_ACTION_BAR_TEXT_COLOR_ID, R.color.blue_color_0d1e2e);

			// Must run after the color fields are read; called earlier it would pass 0 for both
			// color ids.
			initActionBar();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {

			View fragmentRootView = inflater.inflate(R.layout.fragment_zip_codes, container, false);

			mZipCodesListView = (ListView) fragmentRootView.findViewById(R.id.zip_codes_list_view);

			// The adapter gets an array copy of the list, so later changes to mZipCodes would not
			// reach it.
			mZipCodesAdapter = new ZipCodesAdapter(
					getActivity(), mZipCodes.toArray(new ZipCode[mZipCodes.size()]));

			mZipCodesListView.setAdapter(mZipCodesAdapter);

			mZipCodesListView.setSelector(R.drawable.bg_empty);

			// On user zip code selection, set result for activity and finish activity
			mZipCodesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Remove item choice
					mZipCodesListView.setChoiceMode(ListView.CHOICE_MODE_NONE);

					// Get selected zip code
					ZipCode selectedZipCode = mZipCodesAdapter.getItem(position);
					ZipCode previouslySelectedZipCode = null;
					if (mPreviouslySelectedZipCodeIndex != null) {
						// The remembered index points into the full list, so it is looked up in
						// mZipCodes, not through the adapter.
						previouslySelectedZipCode = mZipCodes.get(mPreviouslySelectedZipCodeIndex);
					}

					// Check whether selected zip code is different from the one previously selected
					// If it is then set activity result
					if (!selectedZipCode.equals(previouslySelectedZipCode)) {
						Intent intent = new Intent();
						intent.putExtra(EXTRA_ZIP_CODE_ID, selectedZipCode.getId());
						getActivity().setResult(RESULT_OK, intent);
					}

					// Finish activity
					finishActivity();
				}

			});

			mFilterEditText = (EditText) fragmentRootView.findViewById(R.id.filter_edit_text);
			// The cast requires edit_text_rounded_corners to be a shape drawable.
			GradientDrawable roundedCornersDrawable = (GradientDrawable)getActivity()
					.getResources().getDrawable(R.drawable.edit_text_rounded_corners);
			roundedCornersDrawable.setColor(Color.WHITE);
			mFilterEditText.setBackground(roundedCornersDrawable);
			mFilterEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Filter runs the matching off the UI thread and delivers it to
					// publishResults, so the list updates a moment after typing.
					mZipCodesAdapter.getFilter().filter(s);
				}

				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override public void afterTextChanged(Editable s) {}

			});

			// Highlight previously selected zip code if there is one
			if (mPreviouslySelectedZipCodeIndex != null) {
				// Uses the full-list index, which matches the adapter's rows only because no
				// filter text exists yet at this point.
				mZipCodesListView.setItemChecked(mPreviouslySelectedZipCodeIndex, true);
				mZipCodesListView.setSelection(mPreviouslySelectedZipCodeIndex);
			}

			initFonts();

			return fragmentRootView;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		private void initActionBar() {
			ActionBar actionBar = getActivity().getActionBar();
			if ((actionBar.getCustomView() == null) ||
					(actionBar.getCustomView().getId() != R.id.action_bar_application)) {
				((ZipCodesActivity) getActivity()).initActionBar(
						R.layout.action_bar_application,
						R.id.action_bar_application,
						mActionBarBackgroundColorId,
						mActionBarTextColorId,
						R.string.zip_code
				);

				ImageButton leftActionBarImageButton = (ImageButton) getActivity().getActionBar().getCustomView()
						.findViewById(R.id.left_action_bar_image_button);
				leftActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_light));
				leftActionBarImageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finishActivity();
					}
				});
			}
		}

		private void initFonts() {
			Typeface fontVWHeadlineSemibold = FontHelper.getVWHeadlineSemibold(getActivity());
			mFilterEditText.setTypeface(fontVWHeadlineSemibold);
		}

		private void finishActivity() {
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

	}

	/**
	 * Zip codes adapter
	 */
	private static class ZipCodesAdapter extends ArrayAdapter<ZipCode> {

		/**
		 * Caches the row's text view in the row tag, so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			private TextView registerOptionTextView;
		}

		private ZipCode[] mZipCodes;
		/**
		 * The array currently shown; it starts as the same array as mZipCodes. getCount, getItem
		 * and getView read this array instead of the list passed to super.
		 */
		private ZipCode[] mFilteredZipCodes;
		private Filter mFilter;

		public ZipCodesAdapter(Context context, ZipCode[] zipCodes) {
			super(context, 0, zipCodes);
			mZipCodes = zipCodes;
			mFilteredZipCodes = mZipCodes;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {

			// Reuse rowView if possible
			if (rowView == null) {

				// Get layoutInflater
				LayoutInflater inflater = LayoutInflater.from(getContext());
				// Inflated with a null parent, so the row layout's own layout params are not
				// applied against the list.
				rowView = inflater.inflate(R.layout.list_item_register_option, null);

				// Get views
				Typeface fontVWHeadlineBook = FontHelper.getVWHeadlineBook(getContext());
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.registerOptionTextView = (TextView) rowView.
						findViewById(R.id.register_option_text_view);

				// Initialize views
				viewHolder.registerOptionTextView.setTypeface(fontVWHeadlineBook);

				// Save viewHolder in rowView tag
				rowView.setTag(viewHolder);
			}

			// Get current zip code
			ZipCode currentZipCode = mFilteredZipCodes[position];

			// Update row views
			ViewHolder viewHolder = (ViewHolder) rowView.getTag();
			viewHolder.registerOptionTextView.setText(currentZipCode.getCode());

			return rowView;
		}

		@Override
		public Filter getFilter() {
			// Created once and cached, so every call returns the same Filter instance.
			if (mFilter != null) {
				return mFilter;
			}
			Filter filter = new Filter() {

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Swaps in the new array and then notifies the list, so the row count and row
					// contents change together.
					mFilteredZipCodes = (ZipCode[]) results.values;
					notifyDataSetChanged();
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();

					// Null or empty text restores the full array. For example, clearing the filter
					// shows all codes again.
					if (constraint != null && constraint.length() != 0) {
						ArrayList<ZipCode> filteredItems = new ArrayList<>();

						for (int i=0; i<mZipCodes.length; i++) {
							ZipCode currentZipCode = mZipCodes[i];
							// Case-insensitive prefix match: "12" matches "1234" but not "3120".
							boolean startsWithString =
									currentZipCode.getCode().
											toLowerCase().
											startsWith(constraint.toString().toLowerCase());
							if (startsWithString) {
								filteredItems.add(currentZipCode);
							}
						}

						results.count = filteredItems.size();
						results.values = filteredItems.toArray(new ZipCode[filteredItems.size()]);
					}
					else {
						results.count = mZipCodes.length;
						results.values = mZipCodes;
					}

					return results;
				}
			};
			mFilter = filter;
			return filter;
		}

		@Override
		public int getCount() {
			return mFilteredZipCodes.length;
		}

		@Override
		public ZipCode getItem(int position) {
			return mFilteredZipCodes[position];
		}
	}

}
