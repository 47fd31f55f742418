/*
 * Shows one financial service, fetched by identifier in onCreate, as an expandable list whose
 * adapter decides which groups can expand. The group listener keeps one expandable group open at a
 * time and sends the adapter's already-client group to chassis registration. A social-links panel
 * is driven by handleSocialNetworksLayoutDrag: dragging moves its bottom margin between a negative
 * collapsed value and 0 while cross-fading its buttons and title. Release snaps the panel to the
 * nearer end with 300 ms animations that also switch the buttons' clickability.
 * mSocialNetworksLayoutLastY carries the finger position from one touch event to the next.
 */
package com.meldarel.volkswagen.controllers.bank;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.bank.chassis.RegisterVehicleChassisActivity;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog;
import com.meldarel.volkswagen.controllers.privacy_policy.PrivacyPolicyActivity;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.FinancialService;

@SuppressLint("ValidFragment")
public class FinancialServiceDetailFragment extends Fragment {

    /* Arguments */
    public final static String EXTRA_FINANCIAL_SERVICE_ID = "com.meldarel.volkswagen.controllers.bank." +
            "financial_service_detail_fragment.financial_service_extra";
    /**
     * Both keys double as saved-state keys: onSaveInstanceState writes them and onCreate reads
     * them from either bundle, so both paths must keep using these same constants.
     */
    public final static String EXTRA_IS_FINANCIAL_SERVICE_CLIENT = "com.meldarel.volkswagen.controllers.bank." +
            "financial_service_detail_fragment.is_financial_service_extra";

    /**
     * Collapsed bottom margin of the social panel in dp, converted to pixels on every touch event;
     * margin 0 is the fully shown end and this negative value the hidden end.
     */
    private final static int SOCIAL_NETWORKS_LAYOUT_BOTTOM_MARGIN = -40;

    /* Views */
    private ExpandableListView mFinancialPlanDetailsListView;
    private RelativeLayout mSocialNetworksLayout;
    private LinearLayout mSocialNetworksButtonsLayout;
    private TextView mSocialNetworksTitleTextView;
    private ImageButton mTwitterButton;
    private ImageButton mFacebookButton;
    private ImageButton mYouTubeButton;
    private ImageButton mInstagramButton;
    private ImageButton mGooglePlusButton;

    /**
     * Raw screen Y in pixels of the previous touch event of the current drag; ACTION_MOVE measures
     * each step from it and ACTION_UP resets it to 0.
     */
    private int mSocialNetworksLayoutLastY;

    /* Model */
    private FinancialService mFinancialService;
    private boolean mIsFinancialServiceClient;

    /* Constructors */
    public static FinancialServiceDetailFragment newInstance(String uniqueIdentifier, boolean isFinancialServiceClient) {
        // Keeping both values in the arguments bundle lets them survive the framework recreating
        // the fragment through its no-argument constructor.
        Bundle bundle = new Bundle();
        bundle.putString(FinancialServiceDetailFragment.EXTRA_FINANCIAL_SERVICE_ID, uniqueIdentifier);
        bundle.putBoolean(FinancialServiceDetailFragment.EXTRA_IS_FINANCIAL_SERVICE_CLIENT, isFinancialServiceClient);

        FinancialServiceDetailFragment fragment = new FinancialServiceDetailFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /* Lifecycle methods */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        String financialServiceId = "";

        // A saved-state bundle wins over the arguments and holds the same keys because
        // onSaveInstanceState writes them; a missing or null identifier in either falls back to an
        // empty string before the fetch.
        if (bundle != null) {
            financialServiceId = bundle.getString(FinancialServiceDetailFragment.EXTRA_FINANCIAL_SERVICE_ID, "");
            this.mFinancialService = FinancialService.fetchWithUniqueIdentifier(FinancialServiceDetailFragment.this.getActivity(), financialServiceId);
            this.mIsFinancialServiceClient = bundle.getBoolean(FinancialServiceDetailFragment.EXTRA_IS_FINANCIAL_SERVICE_CLIENT, false);
        } else {
            financialServiceId = this.getArguments().getString(FinancialServiceDetailFragment.EXTRA_FINANCIAL_SERVICE_ID, "");
            this.mFinancialService = FinancialService.fetchWithUniqueIdentifier(FinancialServiceDetailFragment.this.getActivity(), financialServiceId);
            this.mIsFinancialServiceClient = this.getArguments().getBoolean(FinancialServiceDetailFragment.EXTRA_IS_FINANCIAL_SERVICE_CLIENT, false);
        }

        // The action bar belongs to the host activity, which is attached by the time onCreate
        // runs, so getActivity() inside initActionBar is usable here.
        initActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_financial_service_detail_layout, container, false);

        // The service and client flag were set in onCreate, which always runs before onCreateView,
        // so the adapter gets the fetched values.
        FinancialServiceDetailsAdapter financialPlanDetailsAdapter =
                new FinancialServiceDetailsAdapter(this.getActivity(), this.mFinancialService, this.mIsFinancialServiceClient);

        this.mFinancialPlanDetailsListView = (ExpandableListView)view.findViewById(R.id.financial_plan_details_list_view);
        this.mFinancialPlanDetailsListView.setAdapter(financialPlanDetailsAdapter);
        this.mFinancialPlanDetailsListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // -1 means no expandable group has been recorded yet; this state lives in the
            // listener, so it starts over each time the view is recreated.
            int previousGroupPosition = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                FinancialServiceDetailsAdapter listAdapter = (FinancialServiceDetailsAdapter)FinancialServiceDetailFragment.this.
                        mFinancialPlanDetailsListView.getExpandableListAdapter();

                // Check if it's an expandable group, and in case it is, collapse previous group
                // and update previousGroupPosition
                if (listAdapter.isExpandableGroup(groupPosition) && groupPosition != this.previousGroupPosition) {
                    FinancialServiceDetailFragment.this.mFinancialPlanDetailsListView.collapseGroup(this.previousGroupPosition);
                    this.previousGroupPosition = groupPosition;
                }
                else if (listAdapter.isAlreadyFinancialClientGroup(groupPosition)) {
                    // Reached when the group is not expandable or equals the recorded one, e.g.
                    // re-expanding the same group after collapsing it by hand; only the adapter's
                    // already-client group then opens chassis registration.
                    FinancialServiceDetailFragment.this.startRegisterChassisActivity();
                }
            }
        });

        // Layout initialization
        this.mSocialNetworksLayout = (RelativeLayout)view.findViewById(R.id.social_networks_layout);
        this.mSocialNetworksLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FinancialServiceDetailFragment.this.handleSocialNetworksLayoutDrag(v, event);
                // Returning true consumes every event from ACTION_DOWN on, which keeps the
                // following MOVE and UP events of the drag coming to this panel.
                return true;
            }
        });

        // Social networks buttons layout
        this.mSocialNetworksButtonsLayout = (LinearLayout)view.findViewById(R.id.social_networks_buttons_layout);
        // The buttons start fully transparent; the drag and release code in
        // handleSocialNetworksLayoutDrag is what raises their alpha.
        this.mSocialNetworksButtonsLayout.setAlpha(0.0f);

        // Social network label text view
        this.mSocialNetworksTitleTextView = (TextView)view.findViewById(R.id.social_networks_title_text_view);

        // Social networks buttons
        this.mTwitterButton = (ImageButton) view.findViewById(R.id.twitter_button);
        this.mTwitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each social button first shows a confirmation dialog; its result listener opens
                // the link for whatever result the dialog reports, and openUrl drops it unless it
                // matches Patterns.WEB_URL.
                final AlertDialog alertDialog = AlertDialog.newInstance(
                        FinancialServiceDetailFragment.this.getString(R.string.external_url),
                        FinancialServiceDetailFragment.this.getString(R.string.you_will_be_redirected),
                        FinancialServiceDetailFragment.this.getString(R.string.ok).toUpperCase());

                alertDialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener() {

                    @Override
                    public void onAlertDialogResult(AlertDialog.AlertDialogResult result) {
                        FinancialServiceDetailFragment.this.openUrl("https://twitter.com/example_finance");
                    }

                });

                alertDialog.show(FinancialServiceDetailFragment.this.getFragmentManager());
            }
        });
        // Same dialog-then-open flow as the first button, with its own link.
        this.mFacebookButton = (ImageButton)view.findViewById(R.id.facebook_button);
        this.mFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog = AlertDialog.newInstance(
                        FinancialServiceDetailFragment.this.getString(R.string.external_url),
                        FinancialServiceDetailFragment.this.getString(R.string.you_will_be_redirected),
                        FinancialServiceDetailFragment.this.getString(R.string.ok).toUpperCase());

                alertDialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener() {

                    @Override
                    public void onAlertDialogResult(AlertDialog.AlertDialogResult result) {
                        FinancialServiceDetailFragment.this.openUrl("https://www.facebook.com/examplefinance/?fref=ts");
                    }

                });

                alertDialog.show(FinancialServiceDetailFragment.this.getFragmentManager());
            }
        });
        // Same dialog-then-open flow again, with its own link.
        this.mYouTubeButton = (ImageButton)view.findViewById(R.id.you_tube_button);
        this.mYouTubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog = AlertDialog.newInstance(
                        FinancialServiceDetailFragment.this.getString(R.string.external_url),
                        FinancialServiceDetailFragment.this.getString(R.string.you_will_be_redirected),
                        FinancialServiceDetailFragment.this.getString(R.string.ok).toUpperCase());

                alertDialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener() {

                    @Override
                    public void onAlertDialogResult(AlertDialog.AlertDialogResult result) {
                        FinancialServiceDetailFragment.this.openUrl("https://www.youtube.com");
                    }

                });

                alertDialog.show(FinancialServiceDetailFragment.this.getFragmentManager());
            }
        });

        // Hidden buttons take no clicks until the panel is fully shown.
        this.mTwitterButton.setClickable(false);
        this.mFacebookButton.setClickable(false);
        this.mYouTubeButton.setClickable(false);

        // Runs after the title view is found, since initFonts dereferences it.
        this.initFonts(); // Font initialization

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the identifier rather than the service object, so onCreate can fetch the service
        // again through the same key.
        bundle.putString(EXTRA_FINANCIAL_SERVICE_ID, this.mFinancialService.getUniqueIdentifier());
        bundle.putBoolean(EXTRA_IS_FINANCIAL_SERVICE_CLIENT, this.mIsFinancialServiceClient);
    }

    /* Helper methods */
    private void initActionBar() {
        ActionBar actionBar = this.getActivity().getActionBar();

        // Display the application's action bar unless already initialized
        if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            actionBar.setCustomView(R.layout.action_bar_application);
            // This id is what the check above looks for, so a repeat call on the same host
            // activity leaves the bar, its title and its listeners as they are.
            actionBar.getCustomView().setId(R.id.action_bar_application);
            // Resources.getDrawable on a color resource yields a ColorDrawable, giving the bar a
            // solid background.
            actionBar.getCustomView().setBackground(FinancialServiceDetailFragment.this.getResources().getDrawable(R.color.blue_color_1587e7));

            TextView titleTextView = (TextView)actionBar.getCustomView().findViewById(R.id.action_bar_title_text_view);
            titleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
            titleTextView.setText(R.string.volkswagen_financial_services);
            titleTextView.setTextColor(this.getResources().getColor(R.color.blue_color_002b50));

            ImageButton backActionBarButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
            backActionBarButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_action_back_light));
            backActionBarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FinancialServiceDetailFragment.this.finishActivity();
                }
            });

            // The right button opens the privacy statement, configured in
            // startPrivacyPolicyStatementActivity.
            ImageButton rightImageButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.right_action_bar_image_button);
            rightImageButton.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_privacy_statement_light));
            rightImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FinancialServiceDetailFragment.this.startPrivacyPolicyStatementActivity();
                }
            });
        }
    }

    private void initFonts() {
        // Initialize font objects
        Typeface vwSemiboldTypeface = FontHelper.getVWHeadlineSemibold(this.getActivity());

        this.mSocialNetworksTitleTextView.setTypeface(vwSemiboldTypeface);
    }

    private void finishActivity() {
        this.getActivity().finish();
        // Must follow finish() to replace the default closing animation; the push-right pair
        // matches the host's onBackPressed, so the bar's back button and system back look alike.
        this.getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void startPrivacyPolicyStatementActivity() {
        Intent privacyPolicyActivityIntent = new Intent(this.getActivity(), PrivacyPolicyActivity.class);
        // Passes the string resource id, an int, rather than its text, so the receiving activity
        // has to resolve it.
        privacyPolicyActivityIntent.putExtra("com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.legals_url_resource_id_extra",
                R.string.bank_legals_url);

        this.startActivity(privacyPolicyActivityIntent);
        this.getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
    }

    private void startRegisterChassisActivity() {
        Intent registerIntent = new Intent(this.getActivity(), RegisterVehicleChassisActivity.class);

        this.startActivity(registerIntent);
        // Forward navigation slides left here, while the privacy statement slides up and back
        // navigation slides right.
        this.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void openUrl(String url) {
        if (url != null && Patterns.WEB_URL.matcher(url).matches()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context, such as the application context used below.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getActivity().getApplicationContext().startActivity(intent);
        }
    }

    /**
     * ACTION_DOWN records the finger's Y, and ACTION_MOVE shifts the bottom margin by the finger's
     * travel within the allowed range while cross-fading buttons and title. ACTION_UP animates to
     * the nearer end. Other actions such as ACTION_CANCEL match no case and change nothing.
     */
    public void handleSocialNetworksLayoutDrag(View view, MotionEvent event) {
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
        // Captured before the switch so both release animations start from the margin as it stood
        // when the finger lifted.
        final int onActionUpBottomMargin = relativeLayoutParams.bottomMargin;
        // Recomputed on every event; e.g. if dpToPx returns -80, the working range below is -80 px
        // (hidden) to 0 (shown).
        int dpBottomMargin = DensityHelper.dpToPx(this.getActivity(), SOCIAL_NETWORKS_LAYOUT_BOTTOM_MARGIN);

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                this.mSocialNetworksLayoutLastY = (int)event.getRawY();
                break;

            // The panel snaps to the nearer end: with the -80 example the midpoint is -40, so a
            // release at -60 collapses while one at -30 or exactly -40 expands.
            case MotionEvent.ACTION_UP:
                // Interpret on action up event

                if (onActionUpBottomMargin < dpBottomMargin / 2) {
                    final int bottomMaringOffset;
                    // Distance still to go to the hidden end: from -60 it is -80 - (-60) = -20, so
                    // each frame sets -60 + (int)(-20 * t), reaching -80 at t = 1.
                    bottomMaringOffset = dpBottomMargin - relativeLayoutParams.bottomMargin;

                    Animation collapseAnimation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)FinancialServiceDetailFragment.this.
                                    mSocialNetworksLayout.getLayoutParams();
                            layoutParams.bottomMargin = onActionUpBottomMargin + (int)(bottomMaringOffset * interpolatedTime);
                            FinancialServiceDetailFragment.this.mSocialNetworksLayout.setLayoutParams(layoutParams);
                        }
                    };
                    // The margin animation and both alpha animators all last 300 ms, so the fades
                    // finish with the slide.
                    collapseAnimation.setDuration(300);
                    collapseAnimation.setInterpolator(new LinearInterpolator());
                    collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) { }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The buttons stop taking clicks only once the collapse finishes.
                            FinancialServiceDetailFragment.this.mTwitterButton.setClickable(false);
                            FinancialServiceDetailFragment.this.mFacebookButton.setClickable(false);
                            FinancialServiceDetailFragment.this.mYouTubeButton.setClickable(false);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) { }
                    });

                    // Collapsing fades the buttons out and the title back in, the reverse of the
                    // expand branch.
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.mSocialNetworksButtonsLayout, "alpha", 0);
                    alphaAnimator.setDuration(300);
                    ObjectAnimator titleAlphaAnimator = ObjectAnimator.ofFloat(this.mSocialNetworksTitleTextView, "alpha", 1);
                    titleAlphaAnimator.setDuration(300);

                    this.mSocialNetworksLayout.startAnimation(collapseAnimation);
                    alphaAnimator.start();
                    titleAlphaAnimator.start();
                }
                else {
                    final int bottomMaringOffset;
                    // Offset to margin 0: from -30 it is +30, so the linear interpolator moves the
                    // margin from -30 to 0.
                    bottomMaringOffset = -relativeLayoutParams.bottomMargin;

                    Animation expandAnimation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)FinancialServiceDetailFragment.this.
                                    mSocialNetworksLayout.getLayoutParams();
                            layoutParams.bottomMargin = onActionUpBottomMargin + (int)(bottomMaringOffset * interpolatedTime);
                            FinancialServiceDetailFragment.this.mSocialNetworksLayout.setLayoutParams(layoutParams);
                        }
                    };
                    expandAnimation.setDuration(300);
                    expandAnimation.setInterpolator(new LinearInterpolator());
                    expandAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) { }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Clicks come back only after the panel has reached margin 0 and the
                            // buttons are fully faded in.
                            FinancialServiceDetailFragment.this.mTwitterButton.setClickable(true);
                            FinancialServiceDetailFragment.this.mFacebookButton.setClickable(true);
                            FinancialServiceDetailFragment.this.mYouTubeButton.setClickable(true);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) { }
                    });

                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this.mSocialNetworksButtonsLayout, "alpha", 1);
                    alphaAnimator.setDuration(300);
                    ObjectAnimator titleAlphaAnimator = ObjectAnimator.ofFloat(this.mSocialNetworksTitleTextView, "alpha", 0);
                    titleAlphaAnimator.setDuration(300);

                    this.mSocialNetworksLayout.startAnimation(expandAnimation);
                    alphaAnimator.start();
                    titleAlphaAnimator.start();
                }

                // Reset so the next gesture measures from its own ACTION_DOWN position.
                this.mSocialNetworksLayoutLastY = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                // Keep the bottom margin between the collapsed margin and zero
                int eventY = (int)event.getRawY();
                // Moving the finger up lowers raw Y, so deltaY is positive and the margin grows
                // toward 0, raising the panel; e.g. last 500, now 490, margin -60 becomes -50.
                int deltaY = this.mSocialNetworksLayoutLastY - eventY;
                int newBottomMargin = relativeLayoutParams.bottomMargin + deltaY;
                // Fraction of the way to the hidden end: -80 gives 1 and 0 gives 0; at -50 of -80
                // it is 0.625, so the buttons get alpha 0.375 and the title 0.625.
                float alpha = ((float)newBottomMargin / dpBottomMargin);

                // The lower bound is strict, so a drag never lands exactly on the collapsed
                // margin; a move that would leave the range is dropped whole, not clamped.
                if (newBottomMargin <= 0 && newBottomMargin > dpBottomMargin) {
                    relativeLayoutParams.bottomMargin = newBottomMargin;
                    view.setLayoutParams(relativeLayoutParams);

                    this.mSocialNetworksButtonsLayout.setAlpha(1 - alpha);
                    this.mSocialNetworksTitleTextView.setAlpha(alpha);
                }

                // Updated even when the move was rejected, so travel past either end is discarded
                // instead of building up.
                this.mSocialNetworksLayoutLastY = eventY;
                break;
        }
    }

}
