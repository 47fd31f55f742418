/*
 * Shows a settings list and routes each row tap to an action. The private adapter holds a fixed
 * list of SettingsSection values, with null entries serving as spacer rows. The click listener
 * maps the tapped position back to a section through getSection. From there it opens the about,
 * legal-text or delete-account screens, signs out, or toggles the push notification preference.
 * Toggling stores the choice in SharedPreferencesHelper and adds or removes a push tag through
 * UAirship. The action bar is set up in onCreate on the host activity, before the list exists.
 */
package com.meldarel.volkswagen.controllers.profile.settings;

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
import android.widget.Switch;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.privacy_policy.PrivacyPolicyActivity;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.session.Session;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows the settings list.
 */
public class SettingsFragment extends Fragment {

    // Sections that can be shown in the settings ListView.
    private enum SettingsSection {
        /**
         * The number given to each constant is stored separately from Java's built-in ordinal().
         * The on-screen order is set by the adapter's list, not by this declaration order.
         */
        SettingsSectionAboutMyVolkswagen(0, R.string.about_my_volkswagen),
        SettingsSectionLegals(1, R.string.legals),
        SettingsSectionSoundsEnabled(2, R.string.sounds_enabled),
        SettingsSectionCloseSession(3, R.string.close_session),
        SettingsSectionDeleteAccount(4, R.string.delete_account),
        SettingsSectionNotifications(5, R.string.notifications_enabled);

        /**
         * Holds the number passed to the constructor, returned by getOrdinal.
         */
        private int mOrdinal;
        /**
         * A string resource id, used as the row's label in getView.
         */
        private int mStringResourceId;

        private SettingsSection(int ordinal, int stringResourceId) {
            this.mOrdinal = ordinal;
            this.mStringResourceId = stringResourceId;
        }

        public int getOrdinal() {
            return mOrdinal;
        }

        public int getStringResourceId() {
            return mStringResourceId;
        }
    }

    // ListViews
    private ListView mFieldsListView;

    //---------------------------------------------------------------------------------------------
    // region: Activity life cycle methods.
    //---------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
    }

    // endregion.
    //---------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    // region: Initialization methods.
    //---------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_settings, container, false);

        // Initialize ListView's adapters.
        mFieldsListView = (ListView) v.findViewById(R.id.fields_list_view);
        // The adapter that feeds the list is also captured by the click listener, so the positions
        // it reports line up with getSection.
        final SettingsSectionsAdapter myAccountSectionsAdapter = new SettingsSectionsAdapter(getActivity());
        mFieldsListView.setAdapter(myAccountSectionsAdapter);
        mFieldsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Separator positions give null and are skipped. The sounds row matches no branch,
                // so tapping it does nothing. With the adapter's list, position 2 toggles
                // notifications and position 7 opens account deletion.
                SettingsSection section = myAccountSectionsAdapter.getSection(position);
                if (section != null) {
                    if (section == SettingsSection.SettingsSectionAboutMyVolkswagen) {
                        startAboutMyVolkswagenActivity();
                    } else if (section == SettingsSection.SettingsSectionLegals) {
                        startPrivacyPolicyActivity();
                    } else if (section == SettingsSection.SettingsSectionCloseSession) {
                        handleCloseSession();
                    } else if (section == SettingsSection.SettingsSectionDeleteAccount) {
                        startDeleteAccountActivity();
                    } else if (section == SettingsSection.SettingsSectionNotifications) {
                        enableDisableNotifications();
                    }
                }
            }
        });

        return v;
    }

    private void initActionBar() {
        // Initialize action bar.
        ActionBar actionBar = getActivity().getActionBar();

        // As in the delete screen, the bar is built only when the application bar is not already
        // the custom view. The back button is a local here, because this fragment has no indicator
        // handling.
        if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
            if (getActivity() instanceof SingleFragmentActivity) {
                ((SingleFragmentActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, R.color.blue_color_1587e7, R.color.blue_color_002b50, R.string.settings);
            }

            ImageButton actionBarBackButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
            actionBarBackButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_light));
            actionBarBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
        }
    }

    // endregion.
    //---------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    // region: Private utility methods.
    //---------------------------------------------------------------------------------------------

    /**
     * Finishes current activity and plays activity transition.
     */
    private void finishActivity() {
        // Finishes first, then overrides the transition so the screen slides out to the right.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void startAboutMyVolkswagenActivity() {
        Intent intent = new Intent(getActivity(), AboutMyVolkswagenActivity.class);
        startActivity(intent);
        // The left-push animation is applied right after the new activity starts.
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void startPrivacyPolicyActivity() {
        Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
        // Passes the resource id of the legal-text URL, not the URL text itself, so the receiving
        // activity must resolve the string.
        intent.putExtra("com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.legals_url_resource_id_extra", R.string.menu_legals_url);
        // False tells the privacy policy screen it was pushed rather than shown modally; it still
        // opens with an up-push and fade.
        intent.putExtra("com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.activity_was_shown_modally_extra", false);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
    }

    /**
     * The stored chassis profile is removed before the Session signs out, so it is already gone
     * when sign-out handling runs.
     */
    private void handleCloseSession() {
        // Remove chassis profile from shared preferences.
        SharedPreferencesHelper.getInstance(getActivity()).removeChasisProfile();

        // Handle the session destroy.
        Session.getInstance(getActivity()).signOut();
    }

    /**
     * Flips the stored preference and the push tag together. For example, a stored "NO" becomes
     * "YES" and the "no_notifications" tag is removed; any other value becomes "NO" and the tag is
     * added. The list is not redrawn here.
     */
    private void enableDisableNotifications(){
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());

        String notificationsEnabled = sharedPreferencesHelper.getkNotificationsEnabled();
        // Only "NO" counts as disabled. An empty stored value counts as enabled, as pushes are
        // enabled at takeOff.
        boolean isEnabled = !notificationsEnabled.equals("NO");

        if(isEnabled){
            // Disable notifications
            sharedPreferencesHelper.setkNotificationsEnabled("NO");
            // Tag edits take effect only when apply() is called on the editor.
            UAirship.shared().getPushManager().editTags().addTag("no_notifications").apply();
        }else{
            //Enable notifications
            sharedPreferencesHelper.setkNotificationsEnabled("YES");
            UAirship.shared().getPushManager().editTags().removeTag("no_notifications").apply();
        }
    }

    private void startDeleteAccountActivity() {
        Intent intent = new Intent(getActivity(), DeleteAccountActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    // endregion.
    //---------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    // region: SettingsSectionsAdapter definition.
    //---------------------------------------------------------------------------------------------
    private class SettingsSectionsAdapter extends BaseAdapter {

        /**
         * Used for inflating rows, loading fonts and resources, and converting dp to pixels.
         */
        private Context mContext;
        /**
         * Eight entries: six sections and two null spacers. Spacers sit at positions 4 and 6,
         * before close-session and before delete-account.
         */
        private List<SettingsSection> mSettingsSections;

        public SettingsSectionsAdapter(Context context) {
            mContext = context;

            // Initialized the list of sections in the ListView.
            mSettingsSections = new ArrayList<SettingsSection>();
            mSettingsSections.add(SettingsSection.SettingsSectionAboutMyVolkswagen);
            mSettingsSections.add(SettingsSection.SettingsSectionLegals);
            mSettingsSections.add(SettingsSection.SettingsSectionNotifications);
            mSettingsSections.add(SettingsSection.SettingsSectionSoundsEnabled);
            mSettingsSections.add(null);
            mSettingsSections.add(SettingsSection.SettingsSectionCloseSession);
            mSettingsSections.add(null);
            mSettingsSections.add(SettingsSection.SettingsSectionDeleteAccount);
        }

        /**
         * Every entry is a row, separators included; the delete account entry is the last one.
         */
        @Override
        public int getCount() {
            // Counts spacer rows too, so positions run from 0 to 7.
            return mSettingsSections.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a spacer position; isSeparatorListItem relies on this.
            return mSettingsSections.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, since entries have no id of their own.
            return position;
        }

        /**
         * Narrows the raw entry to a section and maps null spacers to null, so callers can check
         * for null instead of catching a cast failure.
         */
        public SettingsSection getSection(int position) {
            Object obj = mSettingsSections.get(position);
            if (obj instanceof SettingsSection) {
                return (SettingsSection) obj;
            } else {
                return null;
            }
        }

        /**
         * Spacers are 24 dp tall and section rows are 50 dp, each converted to pixels.
         */
        public int getRowHeight(int position) {
            return isSeparatorListItem(position) ? DensityHelper.dpToPx(mContext, 24) : DensityHelper.dpToPx(mContext, 50);
        }

        @Override
        public boolean isEnabled(int position) {
            // Marks spacer rows as not clickable.
            return !isSeparatorListItem(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the ListView consult isEnabled for each position instead of
            // treating every row as clickable.
            return false;
        }

        public boolean isSeparatorListItem(int position) {
            return (getItem(position) == null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row may have been a spacer or a section before, so every visibility is
            // set again below on both paths.
            View v = convertView;

            // Recycle view if possible.
            MyAccountSectionListItemViewHolder holder = null;

            if (v == null) {
                // Inflated without a parent; the row's layout params are set explicitly just
                // after.
                v = LayoutInflater.from(mContext).inflate(R.layout.list_item_settings, null);

                // Font, arrow image and view lookups happen only once per new row; the holder
                // stored in the tag reuses them.
                Typeface typeface = FontHelper.getVWHeadlineSemibold(mContext);

                holder = new MyAccountSectionListItemViewHolder();
                holder.fieldNameTextView = (TextView) v.findViewById(R.id.field_name_text_view);
                holder.fieldNameTextView.setTypeface(typeface);
                holder.accessoryImageView = (ImageView) v.findViewById(R.id.accessory_image_view);
                holder.accessoryImageView.setImageResource(R.drawable.ic_arrow);
                holder.switchControl = (Switch) v.findViewById(R.id.switch_control);
                holder.separatorView = v.findViewById(R.id.separator_view);
                v.setTag(holder);
            } else {
                holder = (MyAccountSectionListItemViewHolder) v.getTag();
            }

            // Initialize item layout params.
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getRowHeight(position)));

            // Set item data.
            boolean isSeparator = isSeparatorListItem(position);

            // A spacer row is made transparent and hides its label, arrow and switch, leaving only
            // the gap and the separator line.
            if (isSeparator) {
                v.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
                holder.fieldNameTextView.setVisibility(View.GONE);
                holder.accessoryImageView.setVisibility(View.GONE);
                holder.switchControl.setVisibility(View.GONE);
            } else {
                SettingsSection settingsSection = (SettingsSection) getItem(position);

                v.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
                holder.fieldNameTextView.setVisibility(View.VISIBLE);
                holder.accessoryImageView.setVisibility(View.VISIBLE);
                // The switch is shown only on the sounds row; all other sections show just the
                // label and arrow.
                holder.switchControl.setVisibility(settingsSection == SettingsSection.SettingsSectionSoundsEnabled ? View.VISIBLE : View.GONE);
                holder.fieldNameTextView.setText(settingsSection.getStringResourceId());
            }

            // Adjust separator view.
            holder.separatorView.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);

            return v;
        }

        //-----------------------------------------------------------------------------------------
        // region: MyAccountSectionListItemViewHolder definition
        //-----------------------------------------------------------------------------------------
        private class MyAccountSectionListItemViewHolder {
            /**
             * The holder keeps the row's four child views so a recycled row skips findViewById.
             */
            TextView fieldNameTextView;
            ImageView accessoryImageView;
            Switch switchControl;
            View separatorView;
        }

        // endregion
        //-----------------------------------------------------------------------------------------
    }

    // endregion.
    //---------------------------------------------------------------------------------------------
}
