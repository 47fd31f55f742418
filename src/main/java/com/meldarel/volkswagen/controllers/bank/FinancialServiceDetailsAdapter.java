/*
 * Builds the rows of an expandable list that shows one financial service. The first row is a
 * header, then, when the service has credits, a spacer row and one collapsible row per credit,
 * then a customer-service row, and for non-clients a closing "already have a finance plan" row.
 * Row meaning is worked out from the position alone by getGroupCount, getBottomGroupsCount and
 * financialServiceHasCredits, so those three must stay consistent with the branch order in
 * getGroupView. Each credit row has a single child that shows that credit's HTML summary.
 */
package com.meldarel.volkswagen.controllers.bank;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.Credit;
import com.meldarel.volkswagen.model.dao.FinancialService;
import com.meldarel.volkswagen.model.dao.FinancialServiceCredit;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;

import java.util.List;

/**
 * The adapter class for the Expandable list view, this adapter has the logic to show / collapse
 * the items and fill those with the correct data.
 * @see android.widget.ExpandableListView
 * @see BaseExpandableListAdapter
 */
public class FinancialServiceDetailsAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate layouts, load fonts and resources, and start activities; dialogs open only
     * when it is a FragmentActivity.
     */
    private Context mContext;
    private FinancialService mFinancialService;
    /**
     * Decides both how many trailing rows there are (see getBottomGroupsCount) and whether the
     * solutions guide button shows.
     */
    private boolean mIsFinancialServiceClient;


    /**
     * Credits read once in the constructor; every row index from 2 upward maps to the entry at
     * position minus 2.
     */
    private List<FinancialServiceCredit> the_credits;

    public FinancialServiceDetailsAdapter(Context context, FinancialService financialService,
                                          boolean isFinancialServiceClient) {
        mContext = context;

        // Called for its effect with the context before the credits are read; its return value is
        // not kept.
        FinancialServiceCredit.all(mContext);
        
        // getting the credits for the financial service selected
       the_credits = (financialService).getCredits();

       // A service with this exact name gets resetCredits after its credits are read; its credit
       // rows are later drawn with an empty row layout instead of a title.
       if(financialService.getName().equals("Programa de seguros")){
    	   financialService.resetCredits();
       }
       financialService.getCredits();
       
        mFinancialService = financialService;
        mIsFinancialServiceClient = isFinancialServiceClient;
    }

    /**
     * Example: 3 credits and a non-client gives 2 + 1 + (3 + 1) = 7 rows: 0 header, 1 spacer, 2 to
     * 4 credits, 5 customer service, 6 already-have row. With no credits and a non-client there
     * are 3 rows: header, customer service, already-have row.
     */
    @Override
    public int getGroupCount() {
        int rowsCount = getBottomGroupsCount() + 1;
        if (financialServiceHasCredits()) {
            rowsCount += the_credits.size() + 1;
        }
        return rowsCount;
    }

    /**
     * Only credit rows have a child, and always exactly one: the summary drawn by getChildView.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return isExpandableGroup(groupPosition) ? 1 : 0;
    }

    /**
     * Rows carry no data object; each view reads its data straight from the fields, keyed by
     * position.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * The child id reuses the group position, since each group has at most one child.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Each branch builds a fresh view and does not reuse convertView, since the same position can
     * need a different layout. The branches are tested in order, so the customer-service test
     * comes before the last-row test; for clients both point at the same position and the
     * customer-service row wins.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        Typeface headlineBlackTypeface = FontHelper.getVWHeadlineBlack(mContext);
        Typeface headlineSemiboldTypeface = FontHelper.getVWHeadlineSemibold(mContext);
        Typeface headlineBookTypeface = FontHelper.getVWHeadlineBook(mContext);

        if (groupPosition == 0) {
            convertView = inflater.inflate(R.layout.list_item_financial_service_detail, null);

            NetworkImageView iconImageView = (NetworkImageView)convertView.findViewById(R.id.icon_image_view);
            NetworkManager.getInstance(mContext);
            ImageLoader imageLoader = NetworkManager.getImageLoader();
            iconImageView.setDefaultImageResId(R.drawable.ic_placeholder);
            iconImageView.setImageUrl(mFinancialService.getImageUrl(), imageLoader);

            TextView titleTextView = (TextView)convertView.findViewById(R.id.title_text_view);
            titleTextView.setTypeface(headlineBlackTypeface);

            String title = mFinancialService.getName();
            // These three names keep their title invisible rather than gone, so the header layout
            // keeps its space.
            if (title.equals("Bank") || title.equals("Leasing") || title.equals("Think Blue Finance")) {
                titleTextView.setVisibility(View.INVISIBLE);
            } else{
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(mFinancialService.getName());
            }

            titleTextView.setText(mFinancialService.getName());

            TextView subtitleTextView = (TextView)convertView.findViewById(R.id.subtitle_text_view);
            subtitleTextView.setTypeface(headlineSemiboldTypeface);
            subtitleTextView.setText(mFinancialService.getSlogan());

            TextView descriptionTextView = (TextView)convertView.findViewById(R.id.description_text_view);
            descriptionTextView.setTypeface(headlineBookTypeface);
            descriptionTextView.setText(mFinancialService.getSummary());

            Button solutionsGuideButton = (Button)convertView.findViewById(R.id.solutions_guide_button);
            solutionsGuideButton.setTypeface(headlineSemiboldTypeface);
            // The solutions guide button is shown only to existing clients. It opens the URL from
            // the string resource in a viewer; FLAG_ACTIVITY_NEW_TASK is needed because it starts
            // from the application context, not an Activity.
            solutionsGuideButton.setVisibility(mIsFinancialServiceClient ? View.VISIBLE : View.GONE);
            solutionsGuideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.solutions_guide_url)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.getApplicationContext().startActivity(intent);
                }
            });
        } else if (financialServiceHasCredits() && groupPosition == 1) {
            // Position 1 is an empty spacer between the header and the first credit. For the named
            // insurance program it uses the empty row layout instead.
            convertView = new LinearLayout(mContext);
            
            if(mFinancialService.getName().equals("Programa de seguros")){
            	convertView = inflater.inflate(R.layout.row_null_list_item, null);
            }
            
        } else if (financialServiceHasCredits() && groupPosition < (getGroupCount() - getBottomGroupsCount())) {
            convertView = inflater.inflate(R.layout.group_item_financial_plan, null);

            TextView financialPlanTitleTextView = (TextView)convertView.findViewById(R.id.financial_plan_title_text_view);
            financialPlanTitleTextView.setTypeface(headlineBlackTypeface);

            ImageView accessoryImageView = (ImageView)convertView.findViewById(R.id.accessory_image_view);

            int backgroundColor = Color.WHITE;
            // Expanded rows get the same gray as their child summary, so the pair reads as one
            // block; the accessory icon switches between expand and collapse.
            if (isExpanded) {
                backgroundColor = mContext.getResources().getColor(R.color.gray_color_f4f4f4);
            }
            convertView.setBackgroundColor(backgroundColor);

            int accessoryImageResource = (isExpanded ? R.drawable.ic_collapse : R.drawable.ic_expand);
            Drawable accessoryDrawable = mContext.getResources().getDrawable(accessoryImageResource);
            accessoryImageView.setImageDrawable(accessoryDrawable);

            // setting the credit name based on the position
           
            financialPlanTitleTextView.setText(the_credits.get(groupPosition-2).getCredit().getName());
           
        	if(mFinancialService.getName().equals("Programa de seguros")){
        		convertView = inflater.inflate(R.layout.row_null_list_item, null);
        	}
        } else if (groupPosition == getGroupCount() - getBottomGroupsCount()) {
            convertView = inflater.inflate(R.layout.list_item_customer_service, null);

            TextView customerServiceTitleTextView = (TextView)convertView.findViewById(R.id.customer_service_title_text_view);
            customerServiceTitleTextView.setTypeface(headlineSemiboldTypeface);

            TextView operationHoursTextView = (TextView)convertView.findViewById(R.id.operation_hours_text_view);
            operationHoursTextView.setTypeface(headlineBookTypeface);

            ImageButton phoneImageButton = (ImageButton)convertView.findViewById(R.id.phone_button);
            phoneImageButton.setVisibility(View.VISIBLE);
            String phoneNumber = mFinancialService.getPhoneNumber();
            if (phoneNumber != null) {
                if (phoneNumber.equals("")) {
                    phoneImageButton.setVisibility(View.INVISIBLE);
                } else {
                    phoneImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mFinancialService.getPhoneNumber() != null) {
                                AlertDialog dialog = AlertDialog.newInstance(mContext.getString(R.string.external_url),
                                        mContext.getString(R.string.you_will_be_redirected),
                                        mContext.getString(R.string.ok).toUpperCase());
                                dialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener() {
                                    @Override
                                    public void onAlertDialogResult(AlertDialog.AlertDialogResult result) {
                                        Intent intent = new Intent("android.intent.action.CALL");
                                        // Keeps only digits and parentheses, then drops empty "()"
                                        // pairs. Example: "(55) 1234-5678" becomes "(55)12345678",
                                        // and "+52 () 55" becomes "55".
                                        intent.setData(Uri.parse("tel:" + mFinancialService.getPhoneNumber()
                                                .replaceAll("[^\\d\\(\\)]", "").replace("()", "")));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.getApplicationContext().startActivity(intent);
                                    }
                                });
                                // The dialog needs a support fragment manager; with any other
                                // context the tap does nothing.
                                if (mContext instanceof FragmentActivity) {
                                    dialog.show(((FragmentActivity)mContext).getSupportFragmentManager());
                                }
                            }
                        }
                    });
                }
            } else {
                phoneImageButton.setVisibility(View.INVISIBLE);
            }

            ImageButton emailImageButton = (ImageButton)convertView.findViewById(R.id.email_button);
            emailImageButton.setVisibility(View.VISIBLE);
            String email = mFinancialService.getEmail();
            if (email != null) {
                if (email.equals("")) {
                    emailImageButton.setVisibility(View.INVISIBLE);
                } else {
                    emailImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog dialog = AlertDialog.newInstance(mContext.getString(R.string.external_url),
                                    mContext.getString(R.string.you_will_be_redirected),
                                    mContext.getString(R.string.ok).toUpperCase());
                            dialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener() {
                                @Override
                                public void onAlertDialogResult(AlertDialog.AlertDialogResult result) {
                                    if (mFinancialService.getEmail() != null) {
                                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                        emailIntent.setType("text/plain");
                                        // EXTRA_EMAIL takes an array of recipients, so the single
                                        // address is wrapped in one.
                                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ mFinancialService.getEmail() });
                                        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mContext.getApplicationContext().startActivity(emailIntent);
                                    }
                                }
                            });
                            if (mContext instanceof FragmentActivity) {
                                dialog.show(((FragmentActivity)mContext).getSupportFragmentManager());
                            }
                        }
                    });
                }
            } else {
                emailImageButton.setVisibility(View.INVISIBLE);
            }

            ImageButton siteImageButton = (ImageButton)convertView.findViewById(R.id.site_button);
            siteImageButton.setVisibility(View.VISIBLE);
            String url = mFinancialService.getUrl();
            if (url != null) {
                if (url.equals("")) {
                    siteImageButton.setVisibility(View.INVISIBLE);
                } else {
                    siteImageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog dialog = AlertDialog.newInstance(mContext.getString(R.string.external_url),
                                    mContext.getString(R.string.you_will_be_redirected),
                                    mContext.getString(R.string.ok).toUpperCase());
                            dialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener() {
                                @Override
                                public void onAlertDialogResult(AlertDialog.AlertDialogResult result) {
                                    String url = mFinancialService.getUrl();
                                    if (url == null || !Patterns.WEB_URL.matcher(url).matches()) {
                                        return;
                                    }
                                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                        url = "http://" + url;
                                    }
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.getApplicationContext().startActivity(intent);
                                }
                            });
                            if (mContext instanceof FragmentActivity) {
                                dialog.show(((FragmentActivity)mContext).getSupportFragmentManager());
                            }
                        }
                    });
                }
            } else {
                siteImageButton.setVisibility(View.INVISIBLE);
            }

            operationHoursTextView.setText(mFinancialService.getOpeningHours());
        } else if (groupPosition == getGroupCount() - 1) {
            LinearLayout already_have_finance_plan = new LinearLayout(mContext);
            convertView = already_have_finance_plan;
            already_have_finance_plan.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DensityHelper.dpToPx(mContext, 47)));
            already_have_finance_plan.setBackgroundColor(mContext.getResources().getColor(R.color.gray_color_f4f4f4));
            already_have_finance_plan.setOrientation(LinearLayout.HORIZONTAL);
            already_have_finance_plan.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            TextView alreadyExistsTextView = new TextView(mContext);
            alreadyExistsTextView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            alreadyExistsTextView.setTextColor(Color.BLACK);
            alreadyExistsTextView.setTextSize(14);
            alreadyExistsTextView.setTypeface(headlineBookTypeface);
            alreadyExistsTextView.setText(R.string.already_have_a_finance_plan);
            already_have_finance_plan.addView(alreadyExistsTextView);

            ImageView arrowImageView = new ImageView(mContext);
            arrowImageView.setLayoutParams(new AbsListView.LayoutParams(DensityHelper.dpToPx(mContext, 7),
                    DensityHelper.dpToPx(mContext, 9)));
            arrowImageView.setImageResource(R.drawable.ic_next);
            arrowImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The padding nudges the 7x9dp arrow right and down to line up with the text.
            arrowImageView.setPadding(DensityHelper.dpToPx(mContext, 3),
                    DensityHelper.dpToPx(mContext, 2), 0, 0);
            already_have_finance_plan.addView(arrowImageView);
        }

        return convertView;
    }

    /**
     * Called only for credit rows, so groupPosition is at least 2 and groupPosition minus 2 is a
     * valid credit index. A recycled view keeps its background and font; the summary text is set
     * on every call.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.list_item_financial_plan_summary, null);
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_color_f4f4f4));

            Typeface headlineBookTypeface = FontHelper.getVWHeadlineBook(mContext);
            ((TextView)convertView.findViewById(R.id.financial_plan_summary_text_view)).setTypeface(headlineBookTypeface);
        }

        Credit credit = the_credits.get(groupPosition-2).getCredit();
        

        TextView financialPlanSummaryTextView = (TextView)convertView.findViewById(R.id.financial_plan_summary_text_view);
        financialPlanSummaryTextView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/VWHeadlineOT-Book.ttf"));
        // The credit summary is treated as HTML markup and rendered with Html.fromHtml.
        financialPlanSummaryTextView.setText(Html.fromHtml(credit.getSummary()));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * There is one trailing row (customer service) for clients and two (adding the already-have
     * row) for non-clients.
     */
    public int getBottomGroupsCount() {
        return (mIsFinancialServiceClient ? 1 : 2);
    }

    /**
     * A row is expandable only if it lies in the credit range: after the spacer at 1 and before
     * the bottom rows. Example: with 7 rows and 2 bottom rows, that is positions 2 to 4.
     */
    public boolean isExpandableGroup(int groupPosition) {
        return (financialServiceHasCredits() && groupPosition > 1 && groupPosition < getGroupCount() - getBottomGroupsCount());
    }

    /**
     * True only for the last row when the user is not a client. It matches the row that
     * getGroupView builds in its final branch.
     */
    public boolean isAlreadyFinancialClientGroup(int groupPosition) {
        return (!mIsFinancialServiceClient && groupPosition == (getGroupCount() - 1));
    }

    private boolean financialServiceHasCredits() {
        return (the_credits.size() > 0);
    }
}
