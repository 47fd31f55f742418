/*
 * Shows the user's profile as a header with a completion percentage and a circular chart, above a
 * list of four sections that each open their own screen. Completion counts the non-null fields of
 * the session user's personal data (4) and address (6), out of 10 in total. The list is first
 * built with zero row height; once layout gives it a nonzero height, the adapter is rebuilt so
 * that the four rows share the space left below the header. Each resume refreshes the percentage
 * text and the rows, then passes the fraction to the chart after a delay. As an Observer it closes
 * its dialog and logs each notification.
 */
package com.meldarel.volkswagen.controllers.profile;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.volkswagen.Application;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog2;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.Address;
import com.meldarel.volkswagen.model.dao.OwnedVehicle;
import com.meldarel.volkswagen.model.dao.User;
import com.meldarel.volkswagen.model.session.Session;
import com.meldarel.volkswagen.views.charts.CircularChart;

import java.util.Observable;
import java.util.Observer;

public class ProfileFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener, Observer {
    private CircularChart mCircularChart;
    private Application myapp;
    private LinearLayout mProfileHeaderView;
    private ListView mProfileSectionsListView;
    private ProfileSectionsAdapter mProfileSectionsAdapter;
    private TextView mProfileTextView;
    private TextView mProfilePercentageCompletionTextView;
    private TextView mCompletedTextView;
    private TextView mKeepProfileUpdatedTextView;

    private AlertDialog2 alertDialog;
    /**
     * Null until the first global layout has stored a height; after that, onStart no longer
     * registers the layout listener.
     */
    private Integer mListViewHeight;

    private static int kMyVolkswagenSectionFields = 4;
    private static int kPersonalDataSectionFields = 4;
    private static int kContactDataSectionFields = 6;
    /**
     * 4 + 6 = 10 fields make up the header percentage; kMyVolkswagenSectionFields is not part of
     * this sum.
     */
    private static int kProfileFields = kPersonalDataSectionFields + kContactDataSectionFields;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Runs in onCreate, before any view exists, so it works only on the activity's action bar.
        initActionBar();
        myapp = (Application)getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);

        // Inflated without a parent so that it can be added below as a list header.
        mProfileHeaderView = (LinearLayout)inflater.inflate(R.layout.list_item_profile_header, null);

        mCircularChart = (CircularChart) mProfileHeaderView.findViewById(R.id.circular_chart);

        mProfileTextView = (TextView) mProfileHeaderView.findViewById(R.id.profile_text_view);
        mProfilePercentageCompletionTextView = (TextView) mProfileHeaderView.findViewById(R.id.profile_percentage_completion_text_view);
        mCompletedTextView = (TextView) mProfileHeaderView.findViewById(R.id.completed_text_view);
        mKeepProfileUpdatedTextView = (TextView) mProfileHeaderView.findViewById(R.id.keep_profile_updated_text_view);

        mProfileSectionsListView = (ListView) v.findViewById(R.id.profile_sections_list_view);

        // The header is not selectable and shifts every item position by one, which the click
        // handler subtracts.
        mProfileSectionsListView.addHeaderView(mProfileHeaderView, null, false);
        mProfileSectionsListView.setSelector(R.drawable.bg_empty);

        // A height of zero makes each row 0 / 4 = 0 pixels tall until onGlobalLayout rebuilds the
        // adapter with the measured height.
        initProfileSectionsAdapter(0);

        mProfileSectionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Class mNextActivityClass = null;
                // Example: with one header, tapping the second section row gives position 2, real
                // position 1, and opens personal data. The order matches ProfileSectionsAdapter's
                // positions 0 to 3, and any other position starts nothing.
                int mRealPosition = position - mProfileSectionsListView.getHeaderViewsCount();

                if (mRealPosition == 0) {
                    mNextActivityClass = com.meldarel.volkswagen.controllers.profile.my_account.MyAccountActivity.class;
                }
                else if (mRealPosition == 1) {
                    mNextActivityClass = com.meldarel.volkswagen.controllers.profile.personal_data.PersonalDataActivity.class;
                } else if (mRealPosition == 2) {
                    mNextActivityClass = com.meldarel.volkswagen.controllers.profile.contact_data.ContactDataActivity.class;
                } else if (mRealPosition == 3) {
                    mNextActivityClass = com.meldarel.volkswagen.controllers.profile.settings.SettingsActivity.class;
                }

                if (mNextActivityClass != null) {
                    Intent mNextActivityIntent = new Intent(getActivity(), mNextActivityClass);
                    startActivity(mNextActivityIntent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        initFonts();

        AnalyticsHelper.getInstance(getActivity()).trackScreen("perfil");
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registers only while no height has been stored; onGlobalLayout removes the listener once
        // it reads a nonzero height.
        if (mListViewHeight == null) {
            getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: 7 of 10 fields filled gives 0.7, which is shown as "70%".
        mProfilePercentageCompletionTextView.setText(String.format("%.0f%%", getProfilePercentageCompletion() * 100));

        if (mProfileSectionsAdapter != null) {
            // Redraws the rows so their counts reflect edits made in the screens opened from this
            // list.
            mProfileSectionsAdapter.notifyDataSetChanged();
        }

        final Handler handler = new Handler();
        // The Handler is created on the main thread in onResume, so the chart update also runs
        // there, 500 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCircularChart.setPercentage(getProfilePercentageCompletion());
            }
        }, 500);

    }

    // region ViewTreeObserver.OnGlobalLayoutListener Callback
    @Override
    public void onGlobalLayout() {
        // A height of 0 means the list has not been laid out yet; the listener then stays
        // registered and this runs again on the next layout.
        mListViewHeight = mProfileSectionsListView.getHeight();

        if (mListViewHeight != null && mListViewHeight != 0) {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

            // Example: a list 1000 px tall with a 360 px header passes 640, so each of the four
            // rows is 160 px.
            initProfileSectionsAdapter(mListViewHeight - mProfileHeaderView.getHeight());
        }
    }
    // endregion

    // region Helpers
    private void initActionBar() {
        ActionBar mActionBar = getActivity().getActionBar();

        // Sets up the bar only when its custom view is missing or carries a different id; a bar
        // already tagged with the application id keeps its buttons and listeners.
        if (null == mActionBar.getCustomView() || mActionBar.getCustomView().getId() != R.id.action_bar_application) {
            if (getActivity() instanceof SingleFragmentActivity) {
                ((SingleFragmentActivity) getActivity()).initActionBar(R.layout.action_bar_application, R.id.action_bar_application, R.color.blue_color_1587e7, R.color.blue_color_002b50, R.string.profile);
            }

            ImageButton mBackButton = (ImageButton) mActionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
            mBackButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_previous_item_light));

            mBackButton.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finishActivity();
                        }
                    }
            );
        }
    }


    private void initFonts() {
        Typeface mCustomFontManager = FontHelper.getVWHeadlineSemibold(getActivity());

        mProfileTextView.setTypeface(mCustomFontManager);
        mProfilePercentageCompletionTextView.setTypeface(mCustomFontManager);
        mCompletedTextView.setTypeface(mCustomFontManager);
        mKeepProfileUpdatedTextView.setTypeface(mCustomFontManager);
    }

    private void initProfileSectionsAdapter(int pListViewHeight) {
        // The data source answers only for personal and contact data; every other section gets 0
        // total fields and 0 completed fields.
        mProfileSectionsAdapter = new ProfileSectionsAdapter(getActivity(), pListViewHeight, new ProfileSectionsAdapter.ProfileSectionPercentageDataSource() {

            @Override
            public int getTotalFieldsCountForProfileSection(ProfileSectionsAdapter.ProfileSection pProfileSection) {
                if (pProfileSection == ProfileSectionsAdapter.ProfileSection.ProfileSectionPersonalData) {
                    return kPersonalDataSectionFields;
                } else if (pProfileSection == ProfileSectionsAdapter.ProfileSection.ProfileSectionContactData) {
                    return kContactDataSectionFields;
                }

                return 0;
            }

            @Override
            public int getCompletedFieldsCountForProfileSection(ProfileSectionsAdapter.ProfileSection pProfileSection) {
                if (pProfileSection == ProfileSectionsAdapter.ProfileSection.ProfileSectionPersonalData) {
                    return getPersonalDataSectionCompletedFieldsCount();
                } else if (pProfileSection == ProfileSectionsAdapter.ProfileSection.ProfileSectionContactData) {
                    return getContactDataSectionCompletedFieldsCount();
                }

                return 0;
            }
        });

        mProfileSectionsListView.setAdapter(mProfileSectionsAdapter);
    }

    private void finishActivity() {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Counts the non-null fields of the session user's owned vehicle, from 0 to 4.
     */
    private int getMyVolkswagenSectionCompletedFieldsCount() {
        Session mSession = Session.getInstance(getContext().getApplicationContext());

        OwnedVehicle ownedVehicle= mSession.getUser().getOwnedVehicle();

        int mCount = 0;
        mCount = ownedVehicle.getVersionName() != null ? ++mCount : mCount;
        mCount = ownedVehicle.getModelName() != null ? ++mCount : mCount;
        mCount = ownedVehicle.getYearModel() != null ? ++mCount : mCount;
        mCount = ownedVehicle.getMileage() != null ? ++mCount : mCount;

        return mCount;
    }

    /**
     * Each non-null getter adds one, so an empty string still counts as filled; the result ranges
     * from 0 to 4.
     */
    private int getPersonalDataSectionCompletedFieldsCount() {
        User user = Session.getInstance(getActivity()).getUser();

        int mCount = 0;
        mCount = user.getName() != null ? ++mCount : mCount;
        mCount = user.getSurname() != null ? ++mCount : mCount;
        mCount = user.getSecondSurname() != null ? ++mCount : mCount;
        mCount = user.getBirthDate() != null ? ++mCount : mCount;

        return mCount;
    }

    /**
     * Applies the same null rule to six address fields, giving 0 to 6.
     */
    private int getContactDataSectionCompletedFieldsCount() {
        Address user_address = Session.getInstance(getActivity()).getUser().getAddress();

        int mCount = 0;
        mCount = user_address.getStreet() != null ? ++mCount : mCount;
        mCount = user_address.getOutsideNumber() != null ? ++mCount : mCount;
        mCount = user_address.getState() != null ? ++mCount : mCount;
        mCount = user_address.getCity() != null ? ++mCount : mCount;
        mCount = user_address.getZipCode() != null ? ++mCount : mCount;
        mCount = user_address.getNeighborhood() != null ? ++mCount : mCount;

        return mCount;
    }

    private int getProfileCompletedFieldsCount() {
        return getPersonalDataSectionCompletedFieldsCount() + getContactDataSectionCompletedFieldsCount();
    }

    private float getProfilePercentageCompletion() {
        // The float cast keeps the fraction: 3 personal fields plus 4 contact fields gives 7 / 10
        // = 0.7.
        return getProfileCompletedFieldsCount() / (float)kProfileFields;
    }

    // endregion

    @Override
    public void update(Observable observable, Object data) {
        // Closes the dialog held in alertDialog, if there is one, when the observed object
        // notifies.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // data must be a String or null; anything else makes the cast throw ClassCastException.
        Log.i("observer-observable","observer profile fragment " + (String)data);
    }
}
