/*
 * Pager adapter that shows one chart page per owned vehicle service in the given list. Each page
 * is a freshly inflated chart layout with its ring stroke widths converted from dp to pixels, and
 * the page view itself is the key object the pager tracks. The page title shows the service
 * mileage in whole thousands, and POSITION_NONE makes the pager rebuild every page when the data
 * set changes.
 */
package com.meldarel.volkswagen.controllers.services;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.model.dao.OwnedVehicleService;
import com.meldarel.volkswagen.views.charts.CircularChart;

import java.util.List;

/**
 * Defines the {@link android.support.v4.view.PagerAdapter} that shows a chart page for each
 * vehicle service.
 */
public class ServicesChartsPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<OwnedVehicleService> mVehicleServices;

    /**
     * Creates the {@link PagerAdapter} using the {@code context} and {@code vehicleServices} data
     * passed.
     * @param context       The {@link Context}.
     * @param vehicleServices  Defines the list of vehicle services to show.
     */
    public ServicesChartsPagerAdapter(Context context, List<OwnedVehicleService> vehicleServices){
        mContext = context;
        // The list is kept as passed, so getCount and getPageTitle follow any later changes to it
        // once the pager is notified.
        mVehicleServices = vehicleServices;
    }

    @Override
    public int getCount() {
        return mVehicleServices.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity between view and key is
        // enough.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added to the container below, since the adapter must add
        // the page itself.
        View view = inflater.inflate(R.layout.page_fragment_service_chart, null);

        CircularChart chart = (CircularChart) view.findViewById(R.id.circular_chart);
        // Only stroke widths are set here: a 35dp background ring under a thicker 44dp foreground
        // ring.
        chart.setBackgroundStrokeWidth(DensityHelper.dpToPx(mContext,35));
        chart.setForegroundStrokeWidth(DensityHelper.dpToPx(mContext, 44));

        view.setTag(position);
        container.addView(view);
        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        OwnedVehicleService vehicleService = mVehicleServices.get(position);
        // Integer division truncates: a mileage of 15500 gives 15 followed by the thousand string.
        String title = String.format("%d %s", vehicleService.getMileage().intValue() / 1000,
                mContext.getResources().getString(R.string.thousand));
        return title;
    }

    @Override
    public int getItemPosition(Object object) {
        // Treating every page as changed makes notifyDataSetChanged destroy and recreate all pages
        // instead of keeping stale charts.
        return POSITION_NONE;
    }

}
