/*
 * Shows the account screen, where a hosted fragment displays introductory text above a list of two
 * rows. Tapping a row opens the change-email or change-password screen. The adapter supplies the
 * row labels by position, and the fragment's click handler maps those same positions to the
 * activity it starts, so the two must stay in the same order. Opening a child screen slides left,
 * while leaving by the back key or the action bar's back button slides right.
 */
package com.meldarel.volkswagen.controllers.profile.my_account;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;

public class MyAccountActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new MyAccountFragment();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super so that the right-slide animation replaces the default exit transition
		// of the finishing activity, the same one finishActivity uses for the action bar's back
		// button.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Supplies the fixed rows of the account list, reusing recycled row views through a holder
	 * kept in each view's tag.
	 */
	private static class MyAccountSectionsAdapter extends BaseAdapter {
		
		private Context mContext;
		
		public MyAccountSectionsAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// The row count is fixed at two, and getView and the fragment's click handler only
			// handle positions 0 and 1, so adding a row means changing all three.
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return new Integer(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Converts 50 dp to pixels for the current screen density, so every row has the same
		 * physical height on any device.
		 */
		public int getRowHeight() {
			return DensityHelper.dpToPx(mContext, 50);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyAccountSectionListItemViewHolder holder;
			
			if (convertView == null) {
				// The row is inflated without a parent, so the root params from its layout are not
				// applied; the AbsListView params set next give each row full width and the fixed
				// row height.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_profile_field, null);
	            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getRowHeight()));
	            
	            // The row label uses the semibold headline typeface, loaded only when a new row
	            // view is created.
	            Typeface fontRegular = FontHelper.getVWHeadlineSemibold(mContext);
	            
	            holder = new MyAccountSectionListItemViewHolder();
	            holder.fieldNameTextView = (TextView) convertView.findViewById(R.id.field_name_text_view);
	            holder.fieldNameTextView.setTypeface(fontRegular);
	            holder.accessoryImageView = (ImageView) convertView.findViewById(R.id.accessory_image_view);
	            // The arrow is the same on every row, so it is set once here instead of on each
	            // bind.
	            holder.accessoryImageView.setImageResource(R.drawable.ic_arrow);
	            holder.separatorView = convertView.findViewById(R.id.separator_view);
	            // Caching the holder in the tag lets recycled rows skip the findViewById lookups.
	            convertView.setTag(holder);
			} else {
				holder = (MyAccountSectionListItemViewHolder) convertView.getTag();
			}
			
			// Labels are chosen by position: 0 is the email row and 1 is the password row,
			// matching the order in the fragment's click handler.
			if (position == 0) {
				holder.fieldNameTextView.setText(R.string.change_my_email);
			} else if (position == 1) {
				holder.fieldNameTextView.setText(R.string.change_my_password);
			}
			
			int separatorViewVisibility = View.VISIBLE;
			
			// Only the last row, position 1 with the current count, hides its separator. INVISIBLE
			// is used rather than GONE, so the row keeps the separator's space and every row stays
			// the same height.
			if (position == getCount() - 1) {
				separatorViewVisibility = View.INVISIBLE;
			}
			
			holder.separatorView.setVisibility(separatorViewVisibility);
			
			return convertView;
		}
		
		private class MyAccountSectionListItemViewHolder {
			TextView fieldNameTextView;
			ImageView accessoryImageView;
			View separatorView;
		}
		
	}
	
	/**
	 * The fragment is a public static nested class so the framework can recreate it; it reaches the
	 * activity's initActionBar(), finish() and transitions through getActivity(). The annotation
	 * silences lint's fragment-constructor check.
	 */
	@SuppressLint("ValidFragment")
	public static class MyAccountFragment extends Fragment {
		
		private TextView mIfYouWereRegisteredTextView;
		private TextView mVWExperienceTextView;
		private TextView mEnterTheSameDataTextView;
		
		private ListView mFieldsListView;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// This runs during onCreate, before the view exists, so the action bar is configured
			// once the fragment is attached to its host.
			initActionBar();
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_my_account, container, false);
			
			mIfYouWereRegisteredTextView = (TextView) view.findViewById(R.id.if_you_were_registered_text_view);
			mVWExperienceTextView = (TextView) view.findViewById(R.id.vw_experience_text_view);
			mEnterTheSameDataTextView = (TextView) view.findViewById(R.id.enter_the_same_data_text_view);
			mFieldsListView = (ListView) view.findViewById(R.id.fields_list_view);
			
			// The adapter takes the activity as its context, so it can inflate rows and convert dp
			// to pixels.
			MyAccountSectionsAdapter adapter = new MyAccountSectionsAdapter(getActivity());
			mFieldsListView.setAdapter(adapter);
			mFieldsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Stays null for any position other than 0 or 1, in which case the click does
					// nothing.
					Class openedActivityClass = null;
					
					if (position == 0) {
						openedActivityClass = ChangeMyEmailActivity.class;
					} else if (position == 1) {
						openedActivityClass = ChangeMyPasswordActivity.class;
					}
					
					if (openedActivityClass != null) {
						Intent intent = new Intent(getActivity(), openedActivityClass);
						startActivity(intent);
						// Called right after startActivity so that the new screen slides in from
						// the left.
						getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
				
			});
			
			initFonts();
			
			return view;
		}
		
		private void initActionBar() {
			ActionBar actionBar = getActivity().getActionBar();
			
			// The bar is set up only when it has no custom view or a different one; this cast
			// requires the host to be MyAccountActivity.
			if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
				((MyAccountActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, R.color.blue_color_1587e7, R.color.blue_color_002b50, R.string.my_account);
				
				// The custom view read here is the one installed by initActionBar just above, so
				// the back button can be looked up in it.
				ImageButton leftActionBarImageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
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
			// The book face is used for the two explanatory texts and the semibold face for the
			// middle heading.
			Typeface fontRegular = FontHelper.getVWHeadlineBook(getActivity());
			Typeface fontSemibold = FontHelper.getVWHeadlineSemibold(getActivity());
			
			mIfYouWereRegisteredTextView.setTypeface(fontRegular);
			mVWExperienceTextView.setTypeface(fontSemibold);
			mEnterTheSameDataTextView.setTypeface(fontRegular);
		}
		
		/**
		 * The activity finishes first and then the right-slide transition is applied, matching
		 * onBackPressed.
		 */
		private void finishActivity() {
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		
	}
}
