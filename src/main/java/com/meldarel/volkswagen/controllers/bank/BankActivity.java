/*
 * Shows a one-screen introduction inside the single-fragment host. The embedded fragment styles
 * three texts and a rounded button. It also sets up the host activity's action bar as a white
 * custom bar whose back button closes the screen. Tapping the button stores false through
 * setShouldDisplayBankView, opens FinancialServicesActivity, records an analytics tap and finishes
 * this activity. Every exit (system back, the bar's back button or the button) pairs with a fade
 * transition.
 */
package com.meldarel.volkswagen.controllers.bank;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;

public class BankActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new BankFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() finishes the activity first, so this fade replaces the default
        // exit animation; overridePendingTransition only takes effect right after finish() or
        // startActivity().
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /* Embedded Fragment class */
    @SuppressLint("ValidFragment")
    public static class BankFragment extends Fragment {

        /* Views */
        private TextView mBankTextView;
        private TextView mFinancialServicesTextView;
        private TextView mFinancialServicesSummaryTextView;
        private Button mKnowMoreButton;

        /* Lifecycle methods */
        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);

            // Action bar setup happens in onCreate because the fragment is already attached there,
            // so getActivity() returns the host whose bar is changed.
            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
            View view = inflater.inflate(R.layout.fragment_bank, container, false);

            /* Outlets initialization */
            mBankTextView = (TextView)view.findViewById(R.id.bank_text_view);
            mFinancialServicesTextView = (TextView)view.findViewById(R.id.financial_services_text_view);
            mFinancialServicesSummaryTextView = (TextView)view.findViewById(R.id.financial_services_summary_text_view);
            mKnowMoreButton = (Button)view.findViewById(R.id.know_more_button);

            // mutate() gives this drawable its own state, so setting its color does not recolor
            // other views built from shape_rounded_rect.
            GradientDrawable drawable = (GradientDrawable)getResources().getDrawable(R.drawable.shape_rounded_rect).mutate();
            drawable.setColor(getResources().getColor(R.color.blue_color_16bbff));

            this.mKnowMoreButton.setBackground(drawable);
            this.mKnowMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFinancialServicesActivity();
                }
            });

            /* Fonts initialization */
            initFonts();

            return view;
        }

        /* Helper methods */
        private void initActionBar() {
            // Support Fragment has no getActionBar(), so this call reads the host
            // BankActivity's action bar.
            ActionBar actionBar = getActivity().getActionBar();

            // The id set on the inflated view marks the bar as set up, so a repeat call on the
            // same host activity does not inflate and configure the custom view again.
            if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(R.layout.action_bar_application);
                actionBar.getCustomView().setId(R.id.action_bar_application);
                actionBar.getCustomView().setBackground(getResources().getDrawable(android.R.color.white));

                ImageButton backActionBarButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
                backActionBarButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_previous_item_dark));
                backActionBarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                });
            }
        }

        /**
         * Runs from onCreateView only after all four views are found, since each is dereferenced
         * here; the black weight is shared by the title and the button.
         */
        private void initFonts() {
            // Initialize font objects
            Typeface vwHeadlineBlackTypeface = FontHelper.getVWHeadlineBlack(getActivity());
            Typeface vwHeadlineSemiboldTypeface = FontHelper.getVWHeadlineSemibold(getActivity());
            Typeface vwHeadlineBookTypeface = FontHelper.getVWHeadlineBook(getActivity());

            mBankTextView.setTypeface(vwHeadlineBlackTypeface);
            mFinancialServicesTextView.setTypeface(vwHeadlineSemiboldTypeface);
            mFinancialServicesSummaryTextView.setTypeface(vwHeadlineBookTypeface);
            mKnowMoreButton.setTypeface(vwHeadlineBlackTypeface);
        }

        private void finishActivity() {
            getActivity().finish();
            // Must follow finish() so the fade pair replaces the default closing animation,
            // matching the one used for system back.
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        private void startFinancialServicesActivity() {
            // The flag is written before the activity finishes, so it is stored even though this
            // screen goes away right after.
            SharedPreferencesHelper.getInstance(getActivity()).setShouldDisplayBankView(false);

            Intent financialServicesActivityIntent = new Intent(getActivity(), FinancialServicesActivity.class);
            startActivity(financialServicesActivityIntent);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            AnalyticsHelper.getInstance(getActivity()).trackTap("conocelos", "vw_financial_services");
            // Finishing last removes this screen from the back stack, so pressing back on the
            // financial services screen does not return here.
            getActivity().finish();
        }
    }

}
