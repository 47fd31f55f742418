/*
 * Shows the signed-in user's birthdate, name, surname and second surname in a list, lets each one
 * be edited in its own activity, and sends the changes to the server. The fragment copies the
 * session user's values into mPersonalDataCache, and the adapter renders that same map, so edits
 * that come back through onActivityResult only need notifyDataSetChanged. Nothing on the user
 * changes until the accept button's request succeeds and the server reports "updated" as true.
 * Back, from the action bar or the activity, compares the cache with the user and asks for
 * confirmation before discarding edits.
 */
package com.meldarel.volkswagen.controllers.profile.personal_data;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog;
import com.meldarel.volkswagen.controllers.register.BirthdateActivity;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.dao.User;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;
import com.meldarel.volkswagen.model.session.Session;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalDataActivity extends SingleFragmentActivity {

    /**
     * Keys of the cache map. The adapter shows these four fields in list positions 0 to 3.
     */
    private enum PersonalDataField {
        PersonalDataFieldBirthDate, PersonalDataFieldName, PersonalDataFieldSurname, PersonalDataFieldSecondSurname
    }

    /**
     * Ordinals 0 to 3 serve as activity request codes, so one result can be told apart from
     * another in onActivityResult.
     */
    private enum RequestCode {
        RequestCodeBirthDate, RequestCodeName, RequestCodeSurname, RequestCodeSecondSurname
    }

    /**
     * The value Date.compareTo returns for equal dates. The fragment reads it through the activity
     * to decide whether the birthdate changed.
     */
    private int kSameDate = 0;

    @Override
    protected Fragment createFragment() {
        return new PersonalDataFragment();
    }

    @SuppressLint("ValidFragment")
    public static class PersonalDataFragment extends Fragment {

        private ListView mFieldsListView;
        private User mUser;
        /**
         * Holds the values being edited, shared by reference with the adapter. It always has
         * exactly four keys, and a value may be null when the user has no value for that field.
         */
        private HashMap<PersonalDataField, Object> mPersonalDataCache;
        private PersonalDataSectionsAdapter mPersonalDataSectionsAdapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The user is read once here, and both the change check and the update request compare
            // the cache against this same object.
            mUser = Session.getInstance(getActivity()).getUser();
            ((PersonalDataActivity) getActivity()).setOnActivityBackPressListener(new OnActivityBackPressListener() {
                @Override
                public boolean onActivityBackPress() {
                    handleBack();
                    return true;
                }
            });
            // Must run before initActionBar and before onCreateView creates the adapter, because
            // both read mPersonalDataCache.
            initPersonalDataCache();
            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_personal_data, container, Boolean.FALSE);
            // The reminder header is added as non-selectable, so tapping it never reaches the
            // click listener below.
            LinearLayout reminderHeaderView = (LinearLayout) inflater.inflate(R.layout.list_item_data_reminder_header, null);
            TextView reminderTextView = (TextView) reminderHeaderView.findViewById(R.id.reminder_text_view);
            Typeface vwHeadlineRegularTypeface = FontHelper.getVWHeadlineBook(getActivity());
            reminderTextView.setTypeface(vwHeadlineRegularTypeface);
            reminderTextView.setText(R.string.by_updating_your_info);
            mFieldsListView = (ListView) rootView.findViewById(R.id.fields_list_view);
            mFieldsListView.addHeaderView(reminderHeaderView, null, false);
            mPersonalDataSectionsAdapter = new PersonalDataSectionsAdapter(getActivity(), mPersonalDataCache);
            mFieldsListView.setAdapter(mPersonalDataSectionsAdapter);
            mFieldsListView.setSelector(R.drawable.bg_empty); // Removing the selector
            mFieldsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                    // Tests the id rather than the position because the header view shifts
                    // positions by one, while the wrapped adapter's ids stay 0 to 3. For example,
                    // tapping the name row gives position 2 but id 1.
                    if (id == 0) {
                        Intent intent = new Intent(getActivity(), BirthdateActivity.class);
                        Date birthDate = (Date) mPersonalDataCache.get(PersonalDataField.PersonalDataFieldBirthDate);
                        if (birthDate != null) {
                            // The birthdate is passed as epoch milliseconds and only when one is
                            // known, so BirthdateActivity receives no preset date for a user
                            // without one.
                            intent.putExtra("com.meldarel.volkswagen.controllers.register.birthdate_activity.birthdate", birthDate.getTime());
                        }
                        intent.putExtra("com.meldarel.volkswagen.controllers.register.birthdate_activity.action_bar_background_color_id", R.color.blue_color_1587e7);
                        intent.putExtra("com.meldarel.volkswagen.controllers.register.birthdate_activity.action_bar_text_color_id", R.color.blue_color_002b50);
                        startActivityForResult(intent, RequestCode.RequestCodeBirthDate.ordinal());
                    } else if (id == 1) {
                        Intent intent = new Intent(getActivity(), NameChangeActivity.class);
                        intent.putExtra(NameChangeActivity.EXTRA_NAME, (String) mPersonalDataCache.get(PersonalDataField.PersonalDataFieldName));
                        startActivityForResult(intent, RequestCode.RequestCodeName.ordinal());
                    } else if (id == 2) {
                        Intent intent = new Intent(getActivity(), SurnameChangeActivity.class);
                        intent.putExtra("com.meldarel.volkswagen.controllers.profile.personal_data.surname_change_activity.surname", (String) mPersonalDataCache.get(PersonalDataField.PersonalDataFieldSurname));
                        startActivityForResult(intent, RequestCode.RequestCodeSurname.ordinal());
                    } else if (id == 3) {
                        Intent intent = new Intent(getActivity(), SecondSurnameChangeActivity.class);
                        intent.putExtra("com.meldarel.volkswagen.controllers.profile.personal_data.second_surname_change_activity.second_surname", (String) mPersonalDataCache.get(PersonalDataField.PersonalDataFieldSecondSurname));
                        startActivityForResult(intent, RequestCode.RequestCodeSecondSurname.ordinal());
                    }
                    // Runs for every row tap, right after the child activity starts, so opening an
                    // editor plays push-left animations.
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
            ((PersonalDataActivity) getActivity()).initErrorBanner((RelativeLayout) rootView);
            return rootView;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A cancelled child, such as the name screen closed with back, leaves the cache
            // unchanged.
            if (resultCode == RESULT_OK) {
                if (requestCode == RequestCode.RequestCodeBirthDate.ordinal()) {
                    // A missing extra falls back to 0, which becomes the epoch date rather than
                    // null.
                    Long birthDateMillis = data.getLongExtra("com.meldarel.volkswagen.controllers.register.birthdate_activity.birthdate", 0L);
                    Date birthDate = new Date(birthDateMillis);
                    mPersonalDataCache.put(PersonalDataField.PersonalDataFieldBirthDate, birthDate);
                } else if (requestCode == RequestCode.RequestCodeName.ordinal()) {
                    String name = data.getStringExtra(NameChangeActivity.EXTRA_NAME);
                    mPersonalDataCache.put(PersonalDataField.PersonalDataFieldName, name);
                } else if (requestCode == RequestCode.RequestCodeSurname.ordinal()) {
                    String surname = data.getStringExtra("com.meldarel.volkswagen.controllers.profile.personal_data.surname_change_activity.surname");
                    mPersonalDataCache.put(PersonalDataField.PersonalDataFieldSurname, surname);
                } else if (requestCode == RequestCode.RequestCodeSecondSurname.ordinal()) {
                    String secondSurname = data.getStringExtra("com.meldarel.volkswagen.controllers.profile.personal_data.second_surname_change_activity.second_surname");
                    mPersonalDataCache.put(PersonalDataField.PersonalDataFieldSecondSurname, secondSurname);
                }
                // The adapter holds the same map, so redrawing is enough to show the new value;
                // the user object is not touched until the server confirms.
                mPersonalDataSectionsAdapter.notifyDataSetChanged();
            }

            // Runs for cancelled results as well, so returning from any editor clears an old error
            // banner.
            if (getActivity() instanceof SingleFragmentActivity) {
                SingleFragmentActivity activity = (SingleFragmentActivity) getActivity();
                activity.hideErrorBanner();
            }
        }

        /**
         * HashMap accepts null values, so the map has four entries even when the user lacks some
         * fields, and the adapter's getCount therefore reports four rows.
         */
        private void initPersonalDataCache() {
            mPersonalDataCache = new HashMap<>();
            mPersonalDataCache.put(PersonalDataField.PersonalDataFieldBirthDate, mUser.getBirthDate());
            mPersonalDataCache.put(PersonalDataField.PersonalDataFieldName, mUser.getName());
            mPersonalDataCache.put(PersonalDataField.PersonalDataFieldSurname, mUser.getSurname());
            mPersonalDataCache.put(PersonalDataField.PersonalDataFieldSecondSurname, mUser.getSecondSurname());
        }

        /**
         * Compares each cached value with the session user to decide whether leaving needs
         * confirmation. The birthdate counts as changed only when a cached date exists and the
         * user has none, or the two dates compare unequal, so a null cached date is never a
         * change. The text fields use a null-aware inequality in both directions: a cached null
         * against a stored value counts as a change, and two nulls do not.
         */
        private boolean dataChanged() {
            Date currentBirthdate = (Date) mPersonalDataCache.get(PersonalDataField.PersonalDataFieldBirthDate);
            String currentName = (String) mPersonalDataCache.get(PersonalDataField.PersonalDataFieldName);
            String currentSurname = (String) mPersonalDataCache.get(PersonalDataField.PersonalDataFieldSurname);
            String currentSecondSurname = (String) mPersonalDataCache.get(PersonalDataField.PersonalDataFieldSecondSurname);
            // Short-circuit order matters: compareTo is only reached when the first clause is
            // false. With a non-null cached date, that means the user's birthdate is not null.
            boolean birthdateChanged = ((currentBirthdate != null) && (mUser.getBirthDate() == null) || ((currentBirthdate != null) && (currentBirthdate.compareTo(mUser.getBirthDate()) != ((PersonalDataActivity) getActivity()).kSameDate)));
            boolean nameChanged = ((currentName != null && !currentName.equals(mUser.getName())) || (mUser.getName() != null && !mUser.getName().equals(currentName)));
            boolean surnameChanged = ((currentSurname != null && !currentSurname.equals(mUser.getSurname())) || (mUser.getSurname() != null && !mUser.getSurname().equals(currentSurname)));
            boolean secondSurnameChanged = ((currentSecondSurname != null && !currentSecondSurname.equals(mUser.getSecondSurname())) || (mUser.getSecondSurname() != null && !mUser.getSecondSurname().equals(currentSecondSurname)));
            return birthdateChanged || nameChanged || surnameChanged || secondSurnameChanged;
        }

        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();
            // Builds the custom bar only when none or a different one is shown. The left button
            // behaves like the activity's back press, and the right button hides any banner before
            // sending the update.
            if ((actionBar.getCustomView() == null) || (actionBar.getCustomView().getId() != R.id.action_bar_application)) {
                ((PersonalDataActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, R.color.blue_color_1587e7, R.color.blue_color_002b50, R.string.personal_data);
                ImageButton leftActionBarImageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
                leftActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_light));
                leftActionBarImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleBack();
                    }
                });
                ImageButton rightActionBarImageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.right_action_bar_image_button);
                rightActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_accept_light));
                rightActionBarImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() instanceof SingleFragmentActivity) {
                            SingleFragmentActivity activity = (SingleFragmentActivity) getActivity();
                            activity.hideErrorBanner();
                        }
                        requestProfileUpdate();
                    }
                });
            }
        }

        private void finishActivity() {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        /**
         * With changes, a dialog offers cancel and accept, and only accept closes the screen;
         * cancel keeps the user on it with the edits intact. Without changes, the screen closes at
         * once.
         */
        private void handleBack() {
            boolean dataChanged = dataChanged();
            if (dataChanged) {
                AlertDialog alertDialog = AlertDialog.newInstance(getString(R.string.alert),
                                                                  getString(R.string.changes_will_be_lost_warning),
                                                                  getString(R.string.cancel),
                                                                  getString(R.string.accept));
                alertDialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener() {
                    @Override
                    public void onAlertDialogResult(AlertDialog.AlertDialogResult alertDialogResult) {
                        if (alertDialogResult == AlertDialog.AlertDialogResult.AlertDialogResultAccept) {
                            finishActivity();
                        }
                    }
                });
                alertDialog.show(getActivity().getSupportFragmentManager());
            } else {
                finishActivity();
            }
        }

        /**
         * Replaces the shared NetworkManager's listener with one bound to this screen, and then
         * posts the update. The session tokens are always sent, along with only the fields that
         * differ from the stored user. On success with "updated" true, the cache is copied into
         * the user, saved with update(), and the activity closes.
         */
        private void requestProfileUpdate() {
            final PersonalDataActivity activity = (PersonalDataActivity) getActivity();
            final NetworkManager networkManager = NetworkManager.getInstance(getActivity());
            networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {
                @Override
                public void onRequestSuccess(JSONObject result) {
                    // A missing or null "updated" key leaves this false, and then the exception
                    // below sends control to the same error path as a false value.
                    boolean updated = false;
                    try {
                        if (!result.isNull("updated")) {
                            updated = result.getBoolean("updated");
                        }
                        if (updated) {
                            // Update local user values.
                            mUser.setBirthDate((Date) mPersonalDataCache.get(PersonalDataField.PersonalDataFieldBirthDate));
                            mUser.setName((String) mPersonalDataCache.get(PersonalDataField.PersonalDataFieldName));
                            mUser.setSurname((String) mPersonalDataCache.get(PersonalDataField.PersonalDataFieldSurname));
                            mUser.setSecondSurname((String) mPersonalDataCache.get(PersonalDataField.PersonalDataFieldSecondSurname));
                            mUser.update();

                            // Return to parent activity.
                            activity.hideActivityIndicator();
                            activity.finish();
                            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        } else {
                            throw new Exception();
                        }
                    } catch (Exception e) {
                        // Both failure paths wait 1000 ms before hiding the indicator and showing
                        // the banner.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideActivityIndicator();
                                activity.showErrorBannerWithMessage(getString(R.string.processing_data_error));
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onRequestSuccess(JSONArray result) {

                }

                @Override
                public void onRequestFail(final Exception exception, JSONObject errorInfo) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideActivityIndicator();
                            // The banner text comes from the exception's localized message, so its
                            // wording depends on what NetworkManager reports.
                            activity.showErrorBannerWithMessage(exception.getLocalizedMessage());
                        }
                    }, 1000);
                }
            });
            SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());
            HashMap<String, Object> postParams = new HashMap<>();
            postParams.put("token", sharedPreferencesHelper.getGWToken());
            postParams.put("user_token", sharedPreferencesHelper.getGWUserToken());
            Date currentBirthdate = (Date) mPersonalDataCache.get(PersonalDataField.PersonalDataFieldBirthDate);
            // Same birthdate rule as dataChanged, so a date is sent only when one is cached and
            // differs. The date is formatted as day/month/year, for example 05/03/1990.
            boolean birthdateChanged = ((currentBirthdate != null) && (mUser.getBirthDate() == null) || ((currentBirthdate != null) && (currentBirthdate.compareTo(mUser.getBirthDate()) != activity.kSameDate)));
            if (birthdateChanged) {
                String birthdate = new SimpleDateFormat("dd/MM/yyyy").format(currentBirthdate.getTime());
                postParams.put("birthdate", birthdate);
            }
            String name = (String) mPersonalDataCache.get(PersonalDataField.PersonalDataFieldName);
            // Unlike dataChanged, only a non-null cached value that differs is sent, so a field
            // reset to null is never included in the request.
            boolean nameChanged = (name != null && !name.equals(mUser.getName()));
            if (nameChanged) {
                postParams.put("name", name);
            }
            String surname = (String) mPersonalDataCache.get(PersonalDataField.PersonalDataFieldSurname);
            boolean surnameChanged = (surname != null && !surname.equals(mUser.getSurname()));
            if (surnameChanged) {
                postParams.put("surname", surname);
            }
            String secondSurname = (String) mPersonalDataCache.get(PersonalDataField.PersonalDataFieldSecondSurname);
            boolean secondSurnameChanged = (secondSurname != null && !secondSurname.equals(mUser.getSecondSurname()));
            if (secondSurnameChanged) {
                postParams.put("second_surname", secondSurname);
            }

            // The indicator is shown before the request starts; each listener path above hides it
            // again.
            activity.showActivityIndicator();
            networkManager.request(postParams, getString(R.string.profile_update_url));
        }
    }

    /**
     * Renders the shared cache map as one row per field, choosing the field by list position
     * rather than by map order, which a HashMap does not define.
     */
    private static class PersonalDataSectionsAdapter extends BaseAdapter {

        private Context mContext;
        private HashMap<PersonalDataField, Object> mPersonalData;

        private class PersonalDataListItemViewHolder {
            TextView fieldNameTextView;
            TextView fieldValueTextView;
            View separatorView;
            ImageView accessoryImageView;
        }

        public PersonalDataSectionsAdapter(Context context, HashMap<PersonalDataField, Object> personalData) {
            mContext = context;
            mPersonalData = personalData;
        }

        @Override
        public int getCount() {
            return mPersonalData.size();
        }

        @Override
        public Object getItem(int position) {
            // Items carry no data; getView reads the map directly, and getItemId returns the
            // position, which the fragment's click listener relies on.
            return new Integer(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getRowHeight() {
            // Fixed row height of 50 dp, converted to pixels for the current screen density.
            return DensityHelper.dpToPx(mContext, 50);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PersonalDataListItemViewHolder viewHolder;
            // Inflates and styles a row only when no recycled view is available, and caches its
            // child views in a holder stored as the view's tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_profile_field_and_value, null);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getRowHeight());
                convertView.setLayoutParams(layoutParams);
                Typeface vwHeadlineRegularTypeface = FontHelper.getVWHeadlineBook(mContext);
                viewHolder = new PersonalDataListItemViewHolder();
                viewHolder.fieldNameTextView = (TextView) convertView.findViewById(R.id.field_name_text_view);
                viewHolder.fieldNameTextView.setTypeface(vwHeadlineRegularTypeface);
                viewHolder.fieldValueTextView = (TextView) convertView.findViewById(R.id.field_value_text_view);
                viewHolder.fieldValueTextView.setTypeface(vwHeadlineRegularTypeface);
                viewHolder.accessoryImageView = (ImageView) convertView.findViewById(R.id.accessory_image_view);
                viewHolder.accessoryImageView.setImageResource(R.drawable.ic_arrow);
                viewHolder.separatorView = (View) convertView.findViewById(R.id.separator_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PersonalDataListItemViewHolder) convertView.getTag();
            }

            if (position == 0) {
                viewHolder.fieldNameTextView.setText(R.string.birthdate);
                Date birthdate = (Date) mPersonalData.get(PersonalDataField.PersonalDataFieldBirthDate);
                // A null birthdate shows as an empty value, as do null text fields below, so no
                // row ever shows the word "null".
                String dateFormatted = "";
                if (birthdate != null) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    dateFormatted = simpleDateFormat.format(birthdate.getTime());
                }
                viewHolder.fieldValueTextView.setText(dateFormatted);
            } else if (position == 1) {
                viewHolder.fieldNameTextView.setText(R.string.name);
                String userName = (String) mPersonalData.get(PersonalDataField.PersonalDataFieldName);
                viewHolder.fieldValueTextView.setText(userName == null ? "" : userName);
            }

            if (position == 2) {
                viewHolder.fieldNameTextView.setText(R.string.surname);
                String userSurname = (String) mPersonalData.get(PersonalDataField.PersonalDataFieldSurname);
                viewHolder.fieldValueTextView.setText(userSurname == null ? "" : userSurname);
            } else if (position == 3) {
                viewHolder.fieldNameTextView.setText(R.string.second_surname);
                String userSecondSurname = (String) mPersonalData.get(PersonalDataField.PersonalDataFieldSecondSurname);
                viewHolder.fieldValueTextView.setText(userSecondSurname == null ? "" : userSecondSurname);
            }

            return convertView;
        }
    }
}
