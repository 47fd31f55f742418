/*
 * Supplies the four fixed profile rows (account, personal data, contact data, settings), each with
 * an icon, a name and a completed/total badge. The counts for each row come from a
 * ProfileSectionPercentageDataSource. A row whose completed fraction is below 1 shows the badge, a
 * gray name and an arrow; any other row shows the selected icon and a black name. Row height is
 * the height passed in divided by four, applied when a row view is first inflated.
 */
package com.meldarel.volkswagen.controllers.profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.helpers.FontHelper;

public class ProfileSectionsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Total height to split among the rows; 0 gives rows of zero height.
     */
    private int mRowsHeight;

    private ProfileSectionPercentageDataSource mProfileSectionPercentageDataSource;

    // region Getters and Setters
    public void setProfileSectionPercentageDataSource(ProfileSectionPercentageDataSource pProfileSectionPercentageDataSource) {
        mProfileSectionPercentageDataSource = pProfileSectionPercentageDataSource;
    }

    public ProfileSectionPercentageDataSource getProfileSectionPercentageDataSource() {
        return mProfileSectionPercentageDataSource;
    }
    // endregion

    public ProfileSectionsAdapter(Context pContext, int pRowsHeight, ProfileSectionPercentageDataSource pProfileSectionPercentageDataSource) {
        mContext = pContext;
        mRowsHeight = pRowsHeight;
        mProfileSectionPercentageDataSource = pProfileSectionPercentageDataSource;
    }

    @Override
    public int getCount() {
        // Fixed at four, one row per ProfileSection value, mapped by position in getView.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return new Integer(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getRowHeight() {
        // Integer division drops the remainder, for example 642 / 4 = 160.
        return mRowsHeight / getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        ProfileSectionListItemViewHolder holder;

        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(mContext);
            v = vi.inflate(R.layout.list_item_profile_section, null);
            // The height is set only when a view is inflated, so recycled views keep the height
            // they were created with.
            v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getRowHeight()));

            Typeface mCustomFontManager = FontHelper.getVWHeadlineSemibold(mContext);

            holder = new ProfileSectionListItemViewHolder();

            holder.sectionImageView = (ImageView) v.findViewById(R.id.section_image_view);
            holder.sectionNameTextView = (TextView) v.findViewById(R.id.section_name_text_view);
            holder.sectionNameTextView.setTypeface(mCustomFontManager);
            holder.fieldsRemainingTextView = (TextView) v.findViewById(R.id.fields_remaining_text_view);
            holder.fieldsRemainingTextView.setTypeface(mCustomFontManager);

            // mutate gives this row its own drawable state, so setting the color does not change
            // the shared shape_rounded_rect elsewhere.
            GradientDrawable shape =  (GradientDrawable)mContext.getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            shape.setColor(mContext.getResources().getColor(R.color.gray_color_bac2c5));
            holder.fieldsRemainingTextView.setBackground(shape);

            holder.accessoryImageView = (ImageView) v.findViewById(R.id.accessory_image_view);
            holder.separatorView = v.findViewById(R.id.separator_view);

            v.setTag(holder);
        } else {
            holder = (ProfileSectionListItemViewHolder) v.getTag();
        }

        // Stays null for positions outside 0 to 3, and the data source is then asked about null.
        ProfileSection mProfileSection = null;

        if (position == 0) {
            holder.sectionNameTextView.setText(R.string.my_account);
            holder.sectionImageView.setImageResource(R.drawable.ic_profile_my_account);
            mProfileSection = ProfileSection.ProfileSectionMyAccount;
        } else if (position == 1) {
            holder.sectionNameTextView.setText(R.string.personal_info);
            holder.sectionImageView.setImageResource(R.drawable.ic_profile_personal_data);
            mProfileSection = ProfileSection.ProfileSectionPersonalData;
        } else if (position == 2) {
            holder.sectionNameTextView.setText(R.string.contact_info);
            holder.sectionImageView.setImageResource(R.drawable.ic_profile_contact_data);
            mProfileSection = ProfileSection.ProfileSectionContactData;
        } else if (position == 3) {
            holder.sectionNameTextView.setText(R.string.settings);
            holder.sectionImageView.setImageResource(R.drawable.ic_profile_settings);
            mProfileSection = ProfileSection.ProfileSectionSettings;
        }

        int mSeparatorVisibility;

        // The last row hides its separator; INVISIBLE keeps the space, so all rows lay out alike.
        if (position == getCount() - 1) {
            mSeparatorVisibility = View.INVISIBLE;
        } else {
            mSeparatorVisibility = View.VISIBLE;
        }

        holder.separatorView.setVisibility(mSeparatorVisibility);

        // Fields Remaining
        int mTotalFields = 0;
        int mCompletedFields = 0;
        // Starts at 1 so that every row draws as complete when there is no data source.
        float mPercentageCompletion = 1;

        if (mProfileSectionPercentageDataSource != null) {
            mTotalFields = mProfileSectionPercentageDataSource.getTotalFieldsCountForProfileSection(mProfileSection);
            mCompletedFields = mProfileSectionPercentageDataSource.getCompletedFieldsCountForProfileSection(mProfileSection);
            // For sections whose total is 0, 0f / 0 is NaN, the comparison below is false, and the
            // row draws as complete. Example: contact data with 4 of 6 fields gives about 0.67.
            mPercentageCompletion = (float)mCompletedFields / mTotalFields;
        }

        // Both branches set the accessory, badge visibility and name color, so a recycled row
        // never keeps the state of the row it showed last.
        if (mPercentageCompletion < 1) {
            holder.accessoryImageView.setImageResource(R.drawable.ic_arrow);
            holder.fieldsRemainingTextView.setVisibility(View.VISIBLE);
            holder.sectionNameTextView.setTextColor(mContext.getResources().getColor(R.color.gray_color_8994a0));

            // Example: 4 of 6 contact fields gives "4/6".
            holder.fieldsRemainingTextView.setText(String.format("%d/%d", mCompletedFields, mTotalFields));
        } else {
            holder.accessoryImageView.setImageResource(R.drawable.ic_item_selected_dark);
            holder.fieldsRemainingTextView.setVisibility(View.INVISIBLE);
            holder.sectionNameTextView.setTextColor(Color.BLACK);
        }

        return v;
    }

    /**
     * Caches the row's child views in the row's tag so that recycled rows skip findViewById.
     */
    private class ProfileSectionListItemViewHolder {
        ImageView sectionImageView;
        TextView sectionNameTextView;
        TextView fieldsRemainingTextView;
        ImageView accessoryImageView;
        View separatorView;
    }

    // region Interfaces
    public interface ProfileSectionPercentageDataSource {
        /**
         * getView calls both methods once each time a row is drawn and divides the completed count
         * by the total.
         */
        public int getTotalFieldsCountForProfileSection(ProfileSection pProfileSection);
        public int getCompletedFieldsCountForProfileSection(ProfileSection pProfileSection);
    }
    // endregion

    // region Enumerators
    public enum ProfileSection {
        /**
         * The declaration order matches the row positions 0 to 3 used in getView.
         */
        ProfileSectionMyAccount,
        ProfileSectionPersonalData,
        ProfileSectionContactData,
        ProfileSectionSettings
    }
    // endregion
}
