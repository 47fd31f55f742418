/*
 * Shows the owned vehicle's services as swipeable pages, one per service, opening on the index
 * passed in EXTRA_SERVICE_INITIAL_ITEM. The fragment keeps mCurrentOwnedVehicleService in step
 * with the selected page. Both onPageSelected and onResume restyle the tab titles and refresh the
 * notes button for that service. The notes button opens ServiceNoteActivity for the page on screen
 * and logs a tap event. Closing by the back key or by the dismiss button plays the same
 * fade-in/push-down transition.
 */
package com.meldarel.volkswagen.controllers.service_checkpoints;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.OwnedVehicleService;
import com.meldarel.volkswagen.model.session.Session;

import java.util.List;

public class ServiceCheckpointsActivity extends SingleFragmentActivity {

    /**
     * Intent extra holding the index, into the user's service list, of the page to show first;
     * onCreate reads it with 0 as the default.
     */
    public static final String EXTRA_SERVICE_INITIAL_ITEM = "com.meldarel.volkswagen.controllers.service_checkpoints.service_checkpoints_activity.extra_service_initial_item";

    @Override
    protected Fragment createFragment() {
        return new ServiceCheckpointsFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This must follow super.onBackPressed(), which finishes the activity, so that this exit
        // animation replaces the default one; finishActivity uses the same pair.
        this.overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
    }

    @SuppressLint("ValidFragment")
    public static class ServiceCheckpointsFragment extends Fragment {
        /**
         * The pager adapter, the page listener and the note button all share this list, so a pager
         * position is always an index into it.
         */
        private List<OwnedVehicleService> mOwnedVehicleServices = Session.getInstance(this.getActivity()).getUser().getOwnedVehicle().getServices();
        /**
         * Service of the page on screen; onCreate sets it from the intent and every page selection
         * updates it.
         */
        private OwnedVehicleService mCurrentOwnedVehicleService;

        private ViewPager mServiceCheckpointsViewPager;
        private PagerTabStrip mServiceCheckpointsPagerTabStrip;
        private Button mNotesButton;
        private LinearLayout mMoreInfoLayout;
        private TextView mMoreInfoTitleTextView;
        private TextView mMoreInfoTextView;

        private ServiceCheckpointsPagerAdapter mServiceCheckpointsPagerAdapter;

        public ServiceCheckpointsFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // For example, an extra of 2 picks the third service; an index outside the list makes
            // List.get throw.
            int position = this.getActivity().getIntent().getIntExtra(EXTRA_SERVICE_INITIAL_ITEM, 0);
            this.mCurrentOwnedVehicleService = this.mOwnedVehicleServices.get(position);

            // The action bar belongs to the activity, so it can be set up here, before this
            // fragment has any views.
            this.initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_service_checkpoints, container, false);

            // The adapter gets the same list instance, so page i shows
            // mOwnedVehicleServices.get(i).
            this.mServiceCheckpointsPagerAdapter = new ServiceCheckpointsPagerAdapter(this.getActivity(), this.mOwnedVehicleServices);

            this.mServiceCheckpointsViewPager = (ViewPager) view.findViewById(R.id.service_checkpoints_view_pager);
            this.mServiceCheckpointsViewPager.setAdapter(this.mServiceCheckpointsPagerAdapter);
            this.mServiceCheckpointsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int i) {
                    // The current service is updated first because the tab styling and the notes
                    // button title below are both read from it.
                    ServiceCheckpointsFragment.this.mCurrentOwnedVehicleService = mOwnedVehicleServices.get(i);
                    ServiceCheckpointsFragment.this.updateTabsWithPosition();
                    ServiceCheckpointsFragment.this.updateNotesButtonTitle();
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

            this.mServiceCheckpointsPagerTabStrip = (PagerTabStrip) view.findViewById(R.id.service_checkpoints_pager_tab_strip);
            this.mServiceCheckpointsPagerTabStrip.setDrawFullUnderline(false);
            // These calls give every tab title its base style; updateTabsWithPosition later
            // overrides the colour and size per title.
            this.mServiceCheckpointsPagerTabStrip.setTabIndicatorColor(this.getResources().getColor(R.color.gray_color_191e22));
            this.mServiceCheckpointsPagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            this.mServiceCheckpointsPagerTabStrip.setTextColor(this.getResources().getColor(R.color.gray_color_bac2c5));

            this.mNotesButton = (Button) view.findViewById(R.id.notes_button);
            this.mNotesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ServiceCheckpointsFragment.this.showServiceNoteActivity();
                    // A service whose getName returns "Oil" gives the event "agregar_nota_Oil",
                    // logged under the "servicios" category.
                    String eventName = String.format("agregar_nota_%s", ServiceCheckpointsFragment.this.mCurrentOwnedVehicleService.getName(ServiceCheckpointsFragment.this.getActivity()));
                    AnalyticsHelper.getInstance(ServiceCheckpointsFragment.this.getActivity()).trackTap(eventName, "servicios");
                }
            });

            this.mMoreInfoLayout = (LinearLayout) view.findViewById(R.id.more_info_layout);
            this.mMoreInfoTitleTextView = (TextView) view.findViewById(R.id.more_info_title_text_view);
            this.mMoreInfoTextView = (TextView) view.findViewById(R.id.more_info_text_view);

            // This runs only after all the views above have been found, because it sets typefaces
            // on them.
            this.initFonts();
            this.updateNotesButtonTitle();

            // The start page is recovered by indexOf, which relies on equals; if the list holds
            // equal duplicates, the pager opens on the first match.
            int initialPosition = this.mOwnedVehicleServices.indexOf(this.mCurrentOwnedVehicleService);
            this.mServiceCheckpointsViewPager.setCurrentItem(initialPosition);

            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();

            // This runs on every return to the fragment, including back from ServiceNoteActivity,
            // so a note added there changes the button title.
            this.updateTabsWithPosition();
            this.updateNotesButtonTitle();
        }

        private void initActionBar() {
            ActionBar actionBar = this.getActivity().getActionBar();

            // The custom bar is built only once: on later calls the id check finds the activity's
            // bar already showing this layout and skips the setup.
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_application);
                // Giving the inflated view the layout id is what the check above detects on later
                // calls.
                actionBar.getCustomView().setId(R.id.action_bar_application);
                actionBar.getCustomView().setBackground(this.getResources().getDrawable(R.color.blue_color_16bbff));

                TextView actionBarTitleTextView = (TextView) this.getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title_text_view);
                actionBarTitleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
                actionBarTitleTextView.setText(R.string.service_checkpoints);
                actionBarTitleTextView.setTextColor(this.getResources().getColor(R.color.blue_color_003b56));

                ImageButton leftImageButton = (ImageButton) this.getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
                leftImageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_action_dismiss_light));
                leftImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dismiss button closes the screen with the same animation as the back
                        // key.
                        ServiceCheckpointsFragment.this.finishActivity();
                    }
                });
            }
        }

        private void initFonts() {
            Typeface boldFont = FontHelper.getVWHeadlineBlack(this.getActivity());
            Typeface semiBoldFont = FontHelper.getVWHeadlineSemibold(this.getActivity());

            this.mNotesButton.setTypeface(semiBoldFont);
            this.mMoreInfoTitleTextView.setTypeface(boldFont);
            this.mMoreInfoTextView.setTypeface(semiBoldFont);

            // Only the strip's children that are TextViews, its title views, get the bold face.
            for (int i = 0; i < this.mServiceCheckpointsPagerTabStrip.getChildCount(); i++) {
                View view = this.mServiceCheckpointsPagerTabStrip.getChildAt(i);

                if (view instanceof TextView) {
                    ((TextView) view).setTypeface(boldFont);
                }
            }
        }

        private void updateNotesButtonTitle() {
            // The more-info panel is shown only for a service with no checkpoints and is hidden as
            // soon as the service has one.
            this.mMoreInfoLayout.setVisibility(this.mCurrentOwnedVehicleService.getCheckpoints().size() > 0 ? View.GONE : View.VISIBLE);

            // The service is refreshed before its note is read, so the button title follows its
            // latest note.
            this.mCurrentOwnedVehicleService.refresh();
            String note = this.mCurrentOwnedVehicleService.getNote();
            // A null or empty note gives the "add notes" title; any other text gives "view service
            // notes".
            int notesButtonTitleId = note != null && !note.isEmpty() ? R.string.view_service_notes : R.string.add_notes;
            this.mNotesButton.setText(notesButtonTitleId);
        }

        private void finishActivity() {
            this.getActivity().finish();
            this.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
        }

        private void updateTabsWithPosition() {
            // Restyling happens only when the strip holds exactly three children, read as
            // previous, current and next titles; with any other count nothing changes.
            int childCount = this.mServiceCheckpointsPagerTabStrip.getChildCount();

            if (childCount == 3) {
                View view1 = this.mServiceCheckpointsPagerTabStrip.getChildAt(0);

                if (view1 instanceof TextView) {
                    TextView textView1 = (TextView) view1;
                    textView1.setTextColor(this.getResources().getColor(R.color.gray_color_8994a0));
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                }
            }

            if (childCount == 3) {
                View view2 = this.mServiceCheckpointsPagerTabStrip.getChildAt(2);

                if (view2 instanceof TextView) {
                    TextView textView2 = (TextView) view2;
                    textView2.setTextColor(this.getResources().getColor(R.color.gray_color_8994a0));
                    textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                }
            }

            if (childCount == 3) {
                // The middle child is taken as the title of the page on screen: it is drawn blue
                // at 24sp, while indices 0 and 2 are drawn gray at 17sp, the base size set in
                // onCreateView.
                View view3 = this.mServiceCheckpointsPagerTabStrip.getChildAt(1);

                if (view3 instanceof TextView) {
                    TextView textView3 = (TextView) view3;
                    textView3.setTextColor(this.getResources().getColor(R.color.blue_color_16bbff));
                    textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                }
            }
        }

        private void showServiceNoteActivity() {
            // The service comes from the pager's current item, which matches
            // mCurrentOwnedVehicleService once onPageSelected has run.
            OwnedVehicleService service = this.mOwnedVehicleServices.get(this.mServiceCheckpointsViewPager.getCurrentItem());
            Intent intent = new Intent(this.getActivity(), ServiceNoteActivity.class);
            intent.putExtra("com.meldarel.volkswagen.controllers.service_checkpoints.service_note_activity.extra_service_id", service.getId());
            this.startActivity(intent);
            // The push-up entrance pairs with the push-down exit used when this screen closes.
            this.getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
        }
    }
}
