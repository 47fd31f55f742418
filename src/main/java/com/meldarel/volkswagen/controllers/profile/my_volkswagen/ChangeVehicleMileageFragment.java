/*
 * Lets the user set the vehicle mileage with six single-digit pickers and returns it to the caller
 * as an activity result. The starting value comes from the fragment arguments, or from the saved
 * state after recreation. setMileage splits that value into decimal digits, and getPickedMileage
 * rebuilds a number from them for saving state and for the result. Once layout first gives the
 * pickers a non-zero height, two divider lines are placed around the middle third of the pickers.
 * Each time the screen resumes, it also records the current time as the last mileage reminder
 * date.
 */
package com.meldarel.volkswagen.controllers.profile.my_volkswagen;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.views.pickers.NumberPicker;

import java.util.Date;

public class ChangeVehicleMileageFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {
	
	/**
	 * This key is used for the fragment arguments, the saved state and the result intent. Its
	 * string value equals ChangeVehicleMileageActivity.EXTRA_MILEAGE, so callers can read the
	 * result with either constant.
	 */
	public static final String EXTRA_MILEAGE = "com.meldarel.volkswagen.controllers.services.mileage_activity.extra_mileage";
	
	private TextView mVerifyMileageTextView;
	private TextView mKilometersTitleTextView;
	
	private NumberPicker mSixthDigitNumberPicker;
	private NumberPicker mFifthDigitNumberPicker;
	private NumberPicker mFourthDigitNumberPicker;
	private NumberPicker mThirdDigitNumberPicker;
	private NumberPicker mSecondDigitNumberPicker;
	private NumberPicker mFirstDigitNumberPicker;
	
	private View mTopPickerDivider;
	private View mBottomPickerDivider;
	
	/**
	 * Stays null until onGlobalLayout measures the first picker; while it is null, onStart
	 * registers the layout listener.
	 */
	private Integer mNumberPickerViewHeight;
	/**
	 * Holds the value shown when the view is built: the saved value after recreation, otherwise
	 * the argument, with 0 when the key is absent.
	 */
	private Integer mPreviouslyMileage;
	
	public static ChangeVehicleMileageFragment newInstance(Integer mileage) {
		Bundle args = new Bundle();
		args.putInt(EXTRA_MILEAGE, mileage);
		
		ChangeVehicleMileageFragment fragment = new ChangeVehicleMileageFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			mPreviouslyMileage = savedInstanceState.getInt(EXTRA_MILEAGE, 0);
		} else {
			mPreviouslyMileage = getArguments().getInt(EXTRA_MILEAGE, 0);
		}
		
		initActionBar();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_change_vehicle_mileage, container, false);
		
		mVerifyMileageTextView = (TextView) view.findViewById(R.id.verify_mileage_text_view);
		mKilometersTitleTextView = (TextView) view.findViewById(R.id.kilometers_title_text_view);
		
		mSixthDigitNumberPicker = (NumberPicker) view.findViewById(R.id.sixth_digit_number_picker);
		// Each picker holds a single decimal digit from 0 to 9, so together the six pickers show
		// 000000 to 999999.
		mSixthDigitNumberPicker.setMinValue(0);
		mSixthDigitNumberPicker.setMaxValue(9);
		mFifthDigitNumberPicker = (NumberPicker) view.findViewById(R.id.fifth_digit_number_picker);
		mFifthDigitNumberPicker.setMinValue(0);
		mFifthDigitNumberPicker.setMaxValue(9);
		mFourthDigitNumberPicker = (NumberPicker) view.findViewById(R.id.fourth_digit_number_picker);
		mFourthDigitNumberPicker.setMinValue(0);
		mFourthDigitNumberPicker.setMaxValue(9);
		mThirdDigitNumberPicker = (NumberPicker) view.findViewById(R.id.third_digit_number_picker);
		mThirdDigitNumberPicker.setMinValue(0);
		mThirdDigitNumberPicker.setMaxValue(9);
		mSecondDigitNumberPicker = (NumberPicker) view.findViewById(R.id.second_digit_number_picker);
		mSecondDigitNumberPicker.setMinValue(0);
		mSecondDigitNumberPicker.setMaxValue(9);
		mFirstDigitNumberPicker = (NumberPicker) view.findViewById(R.id.first_digit_number_picker);
		mFirstDigitNumberPicker.setMinValue(0);
		mFirstDigitNumberPicker.setMaxValue(9);
		
		mTopPickerDivider = view.findViewById(R.id.top_picker_divider);
		mBottomPickerDivider = view.findViewById(R.id.bottom_picker_divider);
		
		initFonts();
		// This must come after the pickers are found and their ranges set, because setMileage
		// writes into all six of them.
		setMileage(mPreviouslyMileage);
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if (mNumberPickerViewHeight == null) {
			// The listener is only needed until the height is known, so after a successful
			// measurement later restarts do not register it again.
			getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so returning to this screen also refreshes the
		// stored date.
		SharedPreferencesHelper.getInstance(getActivity()).setLastMileageUpdateRemainderDate(new Date());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The picked digits are saved, not the original value, so a recreated fragment shows what
		// the user had dialed in.
		outState.putInt(EXTRA_MILEAGE, getPickedMileage());
	}
	
	@Override
	public void onGlobalLayout() {
		mNumberPickerViewHeight = mFirstDigitNumberPicker.getHeight();
		
		// Early layout passes can report a height of 0; the listener stays registered until a real
		// height arrives, and only then is it removed and the dividers positioned.
		if (mNumberPickerViewHeight != null && mNumberPickerViewHeight != 0) {
			getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
			initPickerViewDividersMargins();
		}
	}
	
	private void initActionBar() {
		ActionBar actionBar = getActivity().getActionBar();
		
		if (actionBar.getCustomView() == null || actionBar.getCustomView().getId() != R.id.action_bar_application) {
			// The action bar is only initialised when the host is a SingleFragmentActivity, but
			// the buttons below are looked up in the custom view either way.
			if (getActivity() instanceof SingleFragmentActivity) {
				SingleFragmentActivity fragmentActivity = (SingleFragmentActivity) getActivity();
				fragmentActivity.initActionBar(R.layout.action_bar_application, R.id.action_bar_application, R.color.blue_color_1587e7, R.color.blue_color_002b50, R.string.mileage);
			}
			
			ImageButton leftActionBarImageButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.left_action_bar_image_button);
			leftActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_back_light));
			leftActionBarImageButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finishActivity();
				}
				
			});
			
			ImageButton rightActionBarImageButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(R.id.right_action_bar_image_button);
			rightActionBarImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_accept_light));
			// The accept button returns the picked mileage as the result, while the back button
			// leaves without setting a result.
			rightActionBarImageButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					updateVehicleMileage();
				}
				
			});
		}
	}
	
	private void initFonts() {
		Typeface fontRegular = FontHelper.getVWHeadlineBook(getActivity());

		mVerifyMileageTextView.setTypeface(fontRegular);
		mKilometersTitleTextView.setTypeface(fontRegular);
	}
	
	private void initPickerViewDividersMargins() {
		int[] contentOffset = new int[2];
		contentOffset[0] = 0;
		contentOffset[1] = 0;
		// Both positions are in window coordinates, so subtracting the root's top gives the first
		// picker's top relative to this fragment's root view.
		getView().getLocationInWindow(contentOffset);
		int contentOffsetTop = contentOffset[1];
		
		int[] firstPickerViewOffset = new int[2];
		firstPickerViewOffset[0] = 0;
		firstPickerViewOffset[1] = 0;
		mFirstDigitNumberPicker.getLocationInWindow(firstPickerViewOffset);
		int firstPickerViewOffsetTop = firstPickerViewOffset[1] - contentOffsetTop;
		
		// The dividers mark the pickers' middle third. For example, with the picker 40 px below
		// the root and 300 px tall, the top margin is 140 and the bottom margin is 240.
		int topDividerTopMargin = firstPickerViewOffsetTop + mNumberPickerViewHeight / 3;
		int bottomDividerTopMargin = firstPickerViewOffsetTop + mNumberPickerViewHeight * 2 / 3;
		
		// The casts require both dividers to be direct children of a RelativeLayout.
		RelativeLayout.LayoutParams topDividerLayoutParams = (RelativeLayout.LayoutParams) mTopPickerDivider.getLayoutParams();
		RelativeLayout.LayoutParams bottomDividerLayoutParams = (RelativeLayout.LayoutParams) mBottomPickerDivider.getLayoutParams();
		
		topDividerLayoutParams.setMargins(0, topDividerTopMargin, 0, 0);
		bottomDividerLayoutParams.setMargins(0, bottomDividerTopMargin, 0, 0);
		mTopPickerDivider.setLayoutParams(topDividerLayoutParams);
		mBottomPickerDivider.setLayoutParams(bottomDividerLayoutParams);
	}
	
	private int getPickedMileage() {
		int mileage = 0;
		
		// Each digit is weighted by its place value, so digits 1,2,3,4,5,6 from the sixth picker
		// to the first give 123456.
		mileage += mSixthDigitNumberPicker.getValue() * 100000;
		mileage += mFifthDigitNumberPicker.getValue() * 10000;
		mileage += mFourthDigitNumberPicker.getValue() * 1000;
		mileage += mThirdDigitNumberPicker.getValue() * 100;
		mileage += mSecondDigitNumberPicker.getValue() * 10;
		mileage += mFirstDigitNumberPicker.getValue();
		
		return mileage;
	}
	
	/**
	 * This peels off one digit per picker, from the highest place down: 123456 gives 1, then 23456
	 * % 10000 leaves 3456 for the next steps, and the result is 1,2,3,4,5,6. Values above 999999
	 * would give a sixth digit past the picker's 0 to 9 range.
	 */
	private void setMileage(double mileage) {
		int sixthDigitValue = (int) (mileage / 100000);
		mSixthDigitNumberPicker.setValue(sixthDigitValue);
		
		mileage = mileage % 100000;
		int fifthDigitValue = (int) (mileage / 10000);
		mFifthDigitNumberPicker.setValue(fifthDigitValue);
		
		mileage = mileage % 10000;
		int fourthDigitValue = (int) (mileage / 1000);
		mFourthDigitNumberPicker.setValue(fourthDigitValue);
		
		mileage = mileage % 1000;
		int thirdDigitValue = (int) (mileage / 100);
		mThirdDigitNumberPicker.setValue(thirdDigitValue);
		
		mileage = mileage % 100;
		int secondDigitValue = (int) (mileage / 10);
		mSecondDigitNumberPicker.setValue(secondDigitValue);
		
		mileage = mileage % 10;
		mFirstDigitNumberPicker.setValue((int) mileage);
	}
	
	private void finishActivity() {
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	private void updateVehicleMileage() {
		Intent data = new Intent();
		data.putExtra(EXTRA_MILEAGE, getPickedMileage());
		
		// RESULT_OK and the picked value are set before finishing, so the caller receives them
		// when this activity closes.
		getActivity().setResult(Activity.RESULT_OK, data);
		finishActivity();
	}
}
