/*
 * Binds component services to rows showing each service's name and a circular percentage chart
 * colored by that percentage. The constructor first strips two named diesel particulate filter
 * entries from the given list, in place, when the session user's vehicle version name lacks "TDI".
 * It then keeps that same list, so callers indexing their own reference see the same rows. getView
 * reuses recycled rows through a tag-stored view holder and alternates two gray backgrounds by
 * position.
 */
package com.meldarel.volkswagen.controllers.status;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.helpers.ColorHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.OwnedVehicle;
import com.meldarel.volkswagen.model.dao.OwnedVehicleComponentService;
import com.meldarel.volkswagen.model.dao.User;
import com.meldarel.volkswagen.model.session.Session;
import com.meldarel.volkswagen.views.charts.CircularChart;

import java.util.List;

/**
 * This adapter lists vehicle components services with their percentage charts.
 */
public class StatusAdapter extends BaseAdapter {

    private Context mContext;
    private List<OwnedVehicleComponentService> mOwnedVehicleComponentsServices;
    List<OwnedVehicleComponentService> mOwnedVehicleComponentsServicesAux;

    public StatusAdapter(Context context, List<OwnedVehicleComponentService> ownedVehicleComponentsServices) {
        mContext = context;
        // Placeholders replaced below by the matching list entries; when no entry carries one of
        // the names, the placeholder itself is what gets passed to remove.
        OwnedVehicleComponentService particulate_filter_diesel_no_mqb = new OwnedVehicleComponentService();
        OwnedVehicleComponentService particulate_filter_diesel_mqb = new OwnedVehicleComponentService();

        User user = Session.getInstance(context).getUser();

        // Without a session user the list is kept as given, filter entries included.
        if (user != null) {
            OwnedVehicle ownedVehicle = user.getOwnedVehicle();
            String versionName = ownedVehicle.getVersionName();

            // contains is case-sensitive, so only an uppercase TDI substring in the version name
            // keeps the diesel entries.
            if (!versionName.contains("TDI")) {

                // If a name occurs more than once, the variable ends up holding the last match,
                // and only one remove call is made per name.
                for (OwnedVehicleComponentService ownedVehicleComponentService : ownedVehicleComponentsServices) {

                    if (ownedVehicleComponentService.getName().equals("Filtro de part\u00edculas di\u00e9sel excepto MQB con MDB")) {

                        particulate_filter_diesel_no_mqb = ownedVehicleComponentService;
                    }

                    if (ownedVehicleComponentService.getName().equals("Filtro de part\u00edculas di\u00e9sel s\u00f3lo MQB con MDB")) {
                        particulate_filter_diesel_mqb = ownedVehicleComponentService;
                    }
                }

                //Remove these both, because user don't have diesel car
                ownedVehicleComponentsServices.remove(particulate_filter_diesel_no_mqb);
                ownedVehicleComponentsServices.remove(particulate_filter_diesel_mqb);
            }
        }
        // Kept by reference, not copied, so the removals above are visible to whoever passed the
        // list in.
        mOwnedVehicleComponentsServices = ownedVehicleComponentsServices;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        StatusListItemViewHolder statusListItemViewHolder;
        // Rows are inflated and given a view holder only when no recycled view is supplied; the
        // typeface is set once here and kept on reuse.
        if(view == null){
            LayoutInflater layoutInflater =
                    LayoutInflater.from(mContext);
            view = layoutInflater
                    .inflate(R.layout.list_item_component_service, null);

            Typeface typeface = FontHelper.getVWHeadlineSemibold(mContext);

            statusListItemViewHolder =
                    new StatusListItemViewHolder();

            statusListItemViewHolder.circularChart =
                    (CircularChart)view.findViewById(R.id.circular_chart);

            statusListItemViewHolder.titleTextView =
                    (TextView)view.findViewById(R.id.component_name_text_view);
            statusListItemViewHolder.titleTextView.setTypeface(typeface);

            view.setTag(statusListItemViewHolder);
        }

        OwnedVehicleComponentService ownedVehicleComponentService =
                mOwnedVehicleComponentsServices.get(position);

        statusListItemViewHolder =
                (StatusListItemViewHolder)view.getTag();

        // Even rows such as 0, 2 and 4 get one gray and odd rows the other; it is set on every
        // bind because a recycled row may come from the other parity.
        if(position % 2 == 0){
            view.setBackground(mContext.getResources().getDrawable(R.color.gray_color_2c353c));
        } else{
            view.setBackground(mContext.getResources().getDrawable(R.color.gray_color_252d32));
        }

        statusListItemViewHolder.circularChart
                .setPercentage(ownedVehicleComponentService.getPercentage());

        // The same percentage drives both the chart's fill and, through ColorHelper, its
        // foreground color.
        int percentageColor = ColorHelper.colorForPercentage(mContext,
                ownedVehicleComponentService.getPercentage());
        statusListItemViewHolder.circularChart.setForegroundColor(percentageColor);

        statusListItemViewHolder.titleTextView
                .setText(ownedVehicleComponentService.getName());
        return view;
    }

    @Override
    public int getCount() {
        return mOwnedVehicleComponentsServices.size();
    }

    @Override
    public Object getItem(int position) {
        return mOwnedVehicleComponentsServices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids shift whenever rows are removed.
        return position;
    }

    private class StatusListItemViewHolder{
        public CircularChart circularChart;
        public TextView titleTextView;
    }
}
