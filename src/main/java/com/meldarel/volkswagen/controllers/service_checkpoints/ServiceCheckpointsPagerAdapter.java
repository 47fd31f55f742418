/*
 * Supplies one ViewPager page per owned vehicle service, each an expandable list of that service's
 * checkpoints built with ServiceCheckpointsAdapter. Each page is titled with the service's mileage
 * in thousands. The page view itself is returned as the page's key object, which isViewFromObject
 * and destroyItem rely on.
 */
package com.meldarel.volkswagen.controllers.service_checkpoints;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.model.dao.OwnedVehicleService;

import java.util.List;

public class ServiceCheckpointsPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<OwnedVehicleService> mServices;

    public ServiceCheckpointsPagerAdapter(Context context, List<OwnedVehicleService> services) {
        this.mContext = context;
        this.mServices = services;
    }

    @Override
    public Object instantiateItem(ViewGroup viewPager, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) viewPager.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.page_fragment_service_checkpoint, null);

        OwnedVehicleService service = this.mServices.get(position);

        ServiceCheckpointsAdapter checkpointsAdapter = new ServiceCheckpointsAdapter(this.mContext, service.getCheckpointsList());
        final ExpandableListView serviceCheckpointsListView = (ExpandableListView) view.findViewById(R.id.service_checkpoints_expandable_list_view);
        serviceCheckpointsListView.setAdapter(checkpointsAdapter);
        // Keeps only one group expanded at a time
        serviceCheckpointsListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // A value of -1 means no group has been expanded yet; each page's list gets its own
            // listener and its own counter.
            int previousGroupPosition = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Re-expanding the group that was already last expanded skips the collapse.
                if (groupPosition != previousGroupPosition)
                    serviceCheckpointsListView.collapseGroup(previousGroupPosition);
                previousGroupPosition = groupPosition;
            }
        });

        // The page has to be in the pager before it is returned as the key.
        viewPager.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup viewPager, int position, Object view) {
        ((ViewPager) viewPager).removeView((View) view);
    }

    @Override
    public int getCount() {
        return this.mServices.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view.equals(o);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        OwnedVehicleService service = this.mServices.get(position);
        // Integer division drops the remainder, so a mileage of 15,500 gives "15 ", then the
        // thousand string, then " km".
        return String.format("%d %s km", service.getMileage().intValue() / 1000, this.mContext.getResources().getString(R.string.thousand));
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page whenever notifyDataSetChanged
        // is called.
        return PagerAdapter.POSITION_NONE;
    }
}
