/*
 * Shows an about screen with the app name and version at the top and a two-row list below. Rows
 * are fixed by position: row 0 opens the web server URL from resources in an outside viewer, and
 * row 1 starts PrivacyPolicyActivity with an upward slide. getCount, getView and the item click
 * listener all rely on the same hard-coded indices, so adding or reordering a row means changing
 * all three together. The action bar gets a back button that finishes the host activity with a
 * right-slide transition.
 */
package com.meldarel.volkswagen.controllers.profile.settings;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.privacy_policy.PrivacyPolicyActivity;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;

public class AboutMyVolkswagenFragment extends Fragment {
	
	// fields
	
	private TextView mAppVersionTextView;
	/**
	 * The list always holds exactly the two rows that the inner adapter defines.
	 */
	private ListView mFieldsListView;
	
	// inherited methods
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about_my_volkswagen, container, false);
		mAppVersionTextView = (TextView)view.findViewById(R.id.app_version_text_view);
		mFieldsListView = (ListView)view.findViewById(R.id.fields_list_view);
		AboutAppSectionsAdapter fieldsListViewAdapter = new AboutAppSectionsAdapter(getActivity());
        mFieldsListView.setAdapter(fieldsListViewAdapter);
        mFieldsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Position 0 must match the web site row that getView draws at index 0.
				if (position == 0) { // Web site
					String webServerURL = getString(R.string.web_server_url);
	        		// A URL that does not match Patterns.WEB_URL is ignored silently, so tapping
	        		// the row does nothing.
	        		if (webServerURL != null && Patterns.WEB_URL.matcher(webServerURL).matches()) {
		        		Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(webServerURL));
		        		// The application context is not an activity, and starting an activity
		        		// from it needs FLAG_ACTIVITY_NEW_TASK.
		        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        		getActivity().getApplicationContext().startActivity(intent);
	        		}
				} else if (position == 1) { // Privacy policy
					Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
					startActivity(intent);
					// The privacy screen slides up over this one while this one fades out.
					getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
				} 
			}
        });
		initFonts();
		// Runs after initFonts; both need mAppVersionTextView, which is only assigned in
		// onCreateView.
		bindAppVersionTextView();
		return view;
	}
	
	// internal methods
	
	private void initActionBar() {
		ActionBar actionBar = getActivity().getActionBar();
		// Setup is skipped when the application custom view is already installed.
		if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
			// The title and colors are set only when the host is a SingleFragmentActivity, since
			// initActionBar belongs to that class.
			if (getActivity() instanceof SingleFragmentActivity) {
				SingleFragmentActivity fragmentActivity = (SingleFragmentActivity)getActivity();
				fragmentActivity.initActionBar(
					R.layout.action_bar_application,
					R.id.action_bar_application,
					R.color.blue_color_1587e7,
					R.color.blue_color_002b50,
					R.string.about_app);
			}
			// The lookup uses the actionBar reference fetched above, so the button is found in
			// whatever custom view is current after the optional setup.
			ImageButton leftActionBarImageButton =
				(ImageButton)actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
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
		Typeface semiboldTypeface = FontHelper.getVWHeadlineSemibold(getActivity());
		mAppVersionTextView.setTypeface(semiboldTypeface);
	}
	
	private void bindAppVersionTextView() {
		// app_name is the fallback. If the package lookup throws, the exception is swallowed and
		// only the name is shown. On success, a name "X" with versionName "2.0" is shown as "X
		// 2.0".
		String versionName = this.getString(R.string.app_name);
		try
        {
			versionName = String.format("%s %s", versionName, getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0).versionName);
        }
        catch (Exception ex) {}
		mAppVersionTextView.setText(versionName);
	}
	
	private void finishActivity() {
		this.getActivity().finish();
		this.getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	// inner classes
	
	private class AboutAppSectionsAdapter extends BaseAdapter {
		
		// private instance variables
		
    	private Context mContext;
    	
    	// constructors
    	
    	public AboutAppSectionsAdapter(Context context) {
    		mContext = context;
    	}

		@Override
		public int getCount() {
			// A fixed count of two matches the two positions that getView and the click listener
			// handle.
			return 2;
		}

		@Override
		public Object getItem(int position) {
			// The boxed index is the item itself; no separate data backs the rows.
			return new Integer(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AboutMyVolkswagenSectionListItemViewHolder listItemViewHolder;
			// New rows are set up once and their holder stored as the tag. Recycled rows reuse the
			// holder, and only icon, label and separator are updated for each position.
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(mContext);
				convertView = layoutInflater.inflate(R.layout.list_item_profile_section, null);
				// Every row is given the height from getRowHeight in place of the layout's own
				// height.
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.getRowHeight()));
				Typeface typeFaceSemibold = FontHelper.getVWHeadlineSemibold(mContext);
				listItemViewHolder = new AboutMyVolkswagenSectionListItemViewHolder();
				listItemViewHolder.sectionImageView = (ImageView)convertView.findViewById(R.id.section_image_view);
				listItemViewHolder.sectionNameTextView = (TextView)convertView.findViewById(R.id.section_name_text_view);
				listItemViewHolder.sectionNameTextView.setTypeface(typeFaceSemibold);
				listItemViewHolder.fieldsRemainingTextView = (TextView)convertView.findViewById(R.id.fields_remaining_text_view);
				listItemViewHolder.fieldsRemainingTextView.setTypeface(typeFaceSemibold);
				// mutate gives this row its own drawable state, so setting the gray color does not
				// change other users of shape_rounded_rect.
				GradientDrawable gradientDrawable = (GradientDrawable)mContext.getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
				gradientDrawable.setColor(mContext.getResources().getColor(R.color.gray_color_bac2c5));
				listItemViewHolder.fieldsRemainingTextView.setBackground(gradientDrawable);
				// The shared profile-section layout has a counter and an accessory arrow that
				// these rows do not use, so both are hidden while keeping their space.
				listItemViewHolder.fieldsRemainingTextView.setVisibility(View.INVISIBLE);
				listItemViewHolder.accessoryImageView = (ImageView)convertView.findViewById(R.id.accessory_image_view);
				listItemViewHolder.accessoryImageView.setVisibility(View.INVISIBLE);
				listItemViewHolder.separatorView = convertView.findViewById(R.id.separator_view);
				convertView.setTag(listItemViewHolder);
			} else {
				listItemViewHolder = (AboutMyVolkswagenSectionListItemViewHolder)convertView.getTag();
			}
			if (position == 0) { // Web site
				listItemViewHolder.sectionImageView.setImageResource(R.drawable.ic_profile_web_site);
				listItemViewHolder.sectionNameTextView.setText(R.string.web_site);
			} else if (position == 1) { // Privacy Policy
				listItemViewHolder.sectionImageView.setImageResource(R.drawable.ic_profile_privacy_policy);
				listItemViewHolder.sectionNameTextView.setText(R.string.privacy_policy);
			}
			int listSize = this.getCount();
			int separatorVisibility = View.VISIBLE;
			// With two rows only position 1 counts as last, so only the first row shows a
			// separator.
			if (position == listSize - 1) {
				separatorVisibility = View.INVISIBLE;
			}
			listItemViewHolder.separatorView.setVisibility(separatorVisibility);
			return convertView;
		}
		
		public int getRowHeight() {
			// Row height is 55 dp, converted to pixels for this context by DensityHelper.
			int rowHeight = DensityHelper.dpToPx(mContext, 55);
			return rowHeight;
		}
		
		// inner classes
		
		private class AboutMyVolkswagenSectionListItemViewHolder {
	        ImageView sectionImageView;
	        TextView sectionNameTextView;
	        View separatorView;
	        ImageView accessoryImageView;
	        TextView fieldsRemainingTextView;
	    }
		
	}
	
}
