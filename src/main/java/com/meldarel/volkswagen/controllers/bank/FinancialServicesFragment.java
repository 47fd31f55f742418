/*
 * Shows the financial services list: it sets up a custom action bar with back and privacy buttons,
 * waits for the first layout pass to learn the list's pixel height, and only then builds a
 * sectioned adapter whose rows open a service detail screen. The measured height, less the header
 * and, for non-clients, the footer, is passed to FinancialServicesAdapter, so the adapter cannot
 * be built before onGlobalLayout has run. Whether the session user is a financial services client
 * decides which services are listed and whether a footer leading to chassis registration is added.
 * Analytics records the screen view and each tapped service.
 */
package com.meldarel.volkswagen.controllers.bank;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.bank.chassis.RegisterVehicleChassisActivity;
import com.meldarel.volkswagen.controllers.privacy_policy.PrivacyPolicyActivity;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.FinancialService;
import com.meldarel.volkswagen.model.dao.User;
import com.meldarel.volkswagen.model.session.Session;
import com.meldarel.volkswagen.views.SectionedAdapter;

import java.util.List;

@SuppressLint("ValidFragment")
public class FinancialServicesFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {

	private ListView mFinancialServicesListView;
	private SectionedAdapter mSectionedAdapter;
	/**
	 * Pixel height left for service rows. It stays null until onGlobalLayout measures a nonzero
	 * list height, and onStart uses that null to decide whether to listen for layout.
	 */
	private Integer mFinancialServicesListViewHeight;
    
    /**
     * Header and footer heights in dp. The same constants size those rows in getHeaderView and are
     * subtracted from the measured list height, so changing one keeps both in step.
     */
    private final int kHeaderHeightInDp = 27;
    private final int kFooterHeightInDp = 47;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActionBar();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_financial_services, container, false);
		
		// Initial set up
		fragmentView.setBackgroundColor(Color.WHITE);
		
		// Get references
		mFinancialServicesListView = (ListView) fragmentView.findViewById(R.id.financial_services_list_view);
		
		// Set values
		mFinancialServicesListView.setSelector(R.drawable.bg_empty);
		mFinancialServicesListView.setBackgroundColor(Color.WHITE);
		mFinancialServicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        // The item comes from the sectioned adapter set in initSectionedAdapter, and the
		        // cast treats the tapped row as a service.
		        FinancialService financialService = ((FinancialService) mFinancialServicesListView.getAdapter().getItem(position));
		        
		        Intent intent = new Intent(getActivity(), FinancialServiceDetailActivity.class);
		        // The detail screen receives only the service's unique identifier and the client
		        // flag, under these fully qualified keys, which the receiving activity has to read
		        // with the same strings.
		        intent.putExtra("com.meldarel.volkswagen.controllers.bank.financial_service_detail_activity.financial_service_extra", financialService.getUniqueIdentifier());
		        intent.putExtra("com.meldarel.volkswagen.controllers.bank.financial_service_detail_activity.is_financial_service_extra", isFinancialServicesUser());
		        
		        // Track selection
		        AnalyticsHelper.getInstance(getActivity()).trackSelection(financialService.getName(), "vw_financial_services");
		        
		        startActivity(intent);
		        // Called right after startActivity so the push-left animation replaces the default
		        // transition.
		        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		    }
		});
		
		// Track screen
		AnalyticsHelper.getInstance(getActivity()).trackScreen("vw_financial_services");
		
		return fragmentView;
	}
	
	@Override
    public void onStart() {
        super.onStart();
        
        // The listener is registered only while no height has been measured. Once onGlobalLayout
        // has built the adapter, later onStart calls leave the list as it is.
        if (mFinancialServicesListViewHeight == null) {
            getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        } 
    }
	
    @SuppressLint("NewApi")
	@Override
	public void onGlobalLayout() {
	    // A layout pass can run before the list has a size. A zero height leaves the listener
	    // registered, so the next pass tries again.
	    mFinancialServicesListViewHeight = mFinancialServicesListView.getHeight();
	    
	    if (mFinancialServicesListViewHeight != null && mFinancialServicesListViewHeight != 0) {
            // Reserves the header row's height. For example, if the list measures 1000 px and
            // dpToPx returns 54 for 27 dp, 946 px are left for the rows.
            mFinancialServicesListViewHeight = mFinancialServicesListViewHeight - DensityHelper.dpToPx(getActivity(), kHeaderHeightInDp);
            
            // The listener is removed before the adapter is set, so later layout passes, including
            // those the new adapter causes, do not build the adapter again.
            // removeOnGlobalLayoutListener is the call the NewApi lint suppression covers.
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            
            initSectionedAdapter();
        }
	}
	
	/**
	 * Falls back to false when there is no session or no user, so such users get the full service
	 * list and the footer.
	 */
	private boolean isFinancialServicesUser() {
        Boolean isFinancialServicesUser = false;
        
        Session currentSession = Session.getInstance(getActivity());
		
		if (currentSession != null) {
			User currentUser = currentSession.getUser();
			
			if (currentUser != null) {
				isFinancialServicesUser = currentUser.isFinancialServicesClient();
			}
		}
        
        return isFinancialServicesUser;
    }
	
	private void initActionBar() {
		ActionBar actionBar = getActivity().getActionBar();
		
		// The inflated custom view is tagged with the action_bar_application id. A bar that
		// already carries that id is left as it is instead of being inflated and wired again.
		if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
			// Inflate custom ActionBarView
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	        actionBar.setCustomView(R.layout.action_bar_application);
	        actionBar.getCustomView().setId(R.id.action_bar_application);
	        actionBar.getCustomView().setBackground(getResources().getDrawable(R.color.blue_color_1587e7));
	        
	        // Set title
	        TextView titleTextView = (TextView)actionBar.getCustomView().findViewById(R.id.action_bar_title_text_view);
	        titleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
	        titleTextView.setText(R.string.volkswagen_financial_services);
	        titleTextView.setTextColor(getResources().getColor(R.color.blue_color_002b50));
	    
	        // Set  back button 
	        ImageButton backButton = (ImageButton)actionBar.getCustomView().findViewById(R.id.left_action_bar_image_button);
	        backButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_previous_item_light));
	        backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finishActivity();
				}
			});  
	        
	        // Set privacy button
	        ImageButton privacyButton = (ImageButton)actionBar.getCustomView().findViewById(R.id.right_action_bar_image_button);
	        privacyButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_privacy_statement_light));
	        privacyButton.setOnClickListener(new View.OnClickListener() {
	            
                @Override
                public void onClick(View v) {
                    startPrivacyPolicyStatementActivity();
                }
            });
		}
	}
	
	private void initSectionedAdapter() {
		// Only the section header views are built here; the rows inside a section come from
		// FinancialServicesAdapter.
		mSectionedAdapter = new SectionedAdapter() {
            
	        @Override
	        protected View getHeaderView(int position, String caption, View convertView, ViewGroup parent) {
                LinearLayout listItemView;
                
                // Position 0 builds the 27 dp white header and position 1 builds the 47 dp grey
                // footer. Any other position gets back convertView unchanged.
                if (position == 0) {
                    // Header
                    AbsListView.LayoutParams viewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,  
                            DensityHelper.dpToPx(getActivity(), kHeaderHeightInDp));
                    
                    listItemView = new LinearLayout(getActivity());
                    listItemView.setLayoutParams(viewParams);
                    listItemView.setBackgroundColor(Color.WHITE);
                    listItemView.setOrientation(LinearLayout.HORIZONTAL);
                    listItemView.setGravity(Gravity.CENTER);
                    
                    // Header title
                    Typeface bookFont = FontHelper.getVWHeadlineBook(getActivity());
                    
                    TextView titleTextView = new TextView(getActivity());
                    
                    viewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    titleTextView.setLayoutParams(viewParams);
                    titleTextView.setTextColor(Color.WHITE);
                    titleTextView.setTextSize(14);
                    titleTextView.setTypeface(bookFont);
                    titleTextView.setText(caption);
                    // The caption is set but kept invisible, so the header keeps its height while
                    // showing no text.
                    titleTextView.setVisibility(View.INVISIBLE);
                    
                    listItemView.addView(titleTextView);
                    
                } else if (position == 1) {
                    
                    // Footer
                    AbsListView.LayoutParams viewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
                            DensityHelper.dpToPx(getActivity(), kFooterHeightInDp));
                    
                    listItemView = new LinearLayout(getActivity());
                    listItemView.setLayoutParams(viewParams);
                    listItemView.setBackgroundColor(getResources().getColor(R.color.gray_color_f4f4f4));
                    listItemView.setOrientation(LinearLayout.HORIZONTAL);
                    listItemView.setGravity(Gravity.CENTER);
                    
                    // Footer title
                    Typeface bookFont = FontHelper.getVWHeadlineBook(getActivity());
                    
                    TextView titleTextView = new TextView(getActivity());
                    
                    viewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    titleTextView.setLayoutParams(viewParams);
                    titleTextView.setTextColor(Color.BLACK);
                    titleTextView.setTextSize(14);
                    titleTextView.setTypeface(bookFont);
                    titleTextView.setText(R.string.already_have_a_finance_plan);
                    
                    listItemView.addView(titleTextView);
                    
                    //Footer arrow
                    ImageView arrowImageView = new ImageView(getActivity());
                    
                    viewParams = new AbsListView.LayoutParams(DensityHelper.dpToPx(getActivity(), 7), 
                        DensityHelper.dpToPx(getActivity(), 9));
                    arrowImageView.setLayoutParams(viewParams);
                    arrowImageView.setImageResource(R.drawable.ic_next);
                    arrowImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Left and top padding shift the arrow's drawn area right and down inside its
                    // 7 by 9 dp box, placing it beside the footer text.
                    arrowImageView.setPadding(DensityHelper.dpToPx(getActivity(), 3), DensityHelper.dpToPx(getActivity(), 2), 0, 0);
                    
                    listItemView.addView(arrowImageView);
                    
                    // The footer handles its own tap and opens chassis registration, instead of
                    // going through the list's item listener, which casts the row to a service.
                    listItemView.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            startRegisterChassisActivity();
                        }
                    });
                    
                } else {
                    return convertView;
                }
                
                return listItemView;
	        }
		};
		
		FinancialServicesAdapter sectionAdapter;
		
		// Clients see only their client services and get no footer, so the height left after the
		// header goes to the adapter.
		if (isFinancialServicesUser()) {
		    // Get client services
		    List<FinancialService> services = FinancialService.getClientServices(getActivity());
		    sectionAdapter = new FinancialServicesAdapter(getActivity(), services, mFinancialServicesListViewHeight);
		} else {
		    // Non-clients also lose the footer's height. Continuing the example, 946 px minus the
		    // 94 that dpToPx returns for 47 dp leaves 852 px.
		    mFinancialServicesListViewHeight = mFinancialServicesListViewHeight - DensityHelper.dpToPx(getActivity(), kFooterHeightInDp);
		    
		    // Get all services
	        List<FinancialService> services = FinancialService.all(getActivity());
	        sectionAdapter = new FinancialServicesAdapter(getActivity(), services, mFinancialServicesListViewHeight);
		}
		
		mSectionedAdapter.addSection(getResources().getString(R.string.financial_services), sectionAdapter);
		
		// The empty section is added only for non-clients, which matches the footer height
		// subtracted above; clients get a single section.
		if (!isFinancialServicesUser()) {
		    // Add empty list for footer
		    mSectionedAdapter.addSection();
		}
		
		mFinancialServicesListView.setAdapter(mSectionedAdapter);
	}
	
	private void finishActivity() {
        getActivity().finish();
        // The fade animation is set right after finish, so leaving this screen fades instead of
        // using the default transition.
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void startPrivacyPolicyStatementActivity() {
        Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
        // The privacy screen receives the string resource id of the bank legal URL, not the URL
        // text itself.
        intent.putExtra("com.meldarel.volkswagen.controllers.privacy_policy.privacy_policy_activity.legals_url_resource_id_extra", R.string.bank_legals_url);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fade_out);
    }
	
	private void startRegisterChassisActivity() {
	    Intent intent = new Intent(getActivity(), RegisterVehicleChassisActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
