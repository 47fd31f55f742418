/*
 * Backs one page's expandable list: each checkpoint of a service is a group that shows its title,
 * with exactly one child that shows the same checkpoint's summary. Row views are reused through
 * view holders stored as tags. Inflation, font setup and view lookups happen only when a row is
 * first created, while text, background and separator visibility are set on every bind.
 */
package com.meldarel.volkswagen.controllers.service_checkpoints;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.VehicleServiceCheckpoint;

import java.util.List;

public class ServiceCheckpointsAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Group positions index straight into this list, which is held as passed in.
     */
    private List<VehicleServiceCheckpoint> mServiceCheckpoints;

    public ServiceCheckpointsAdapter(Context context, List<VehicleServiceCheckpoint> serviceCheckpoints) {
        this.mContext = context;
        this.mServiceCheckpoints = serviceCheckpoints;
    }

    @Override
    public int getGroupCount() {
        return this.mServiceCheckpoints.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Every checkpoint has exactly one detail row, its summary.
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return this.mServiceCheckpoints.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        // A child resolves to the same checkpoint as its group; the child index is ignored.
        return this.mServiceCheckpoints.get(i);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        // Ids are just positions; because hasStableIds returns false, the list does not rely on
        // them across data changes.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean expanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(this.mContext);
            convertView = layoutInflater.inflate(R.layout.list_item_vehicle_service_checkpoint_title, null);

            Typeface semiBoldFont = FontHelper.getVWHeadlineSemibold(this.mContext);

            GroupViewHolder groupViewHolder = new GroupViewHolder();
            groupViewHolder.checkpointTitleTextView = (TextView) convertView.findViewById(R.id.checkpoint_title_text_view);
            groupViewHolder.checkpointTitleTextView.setTypeface(semiBoldFont);

            convertView.setTag(groupViewHolder);
        }

        VehicleServiceCheckpoint checkpoint = this.mServiceCheckpoints.get(i);
        GroupViewHolder groupViewHolder = (GroupViewHolder) convertView.getTag();
        groupViewHolder.checkpointTitleTextView.setText(checkpoint.getTitle());
        // The background is set on every bind because a recycled row may have last been shown in
        // the other state: expanded rows are gray, matching the child row below, and collapsed
        // rows are white.
        convertView.setBackgroundColor(expanded ? this.mContext.getResources().getColor(R.color.gray_color_f4f4f4) : Color.WHITE);

        return convertView;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(this.mContext);
            convertView = layoutInflater.inflate(R.layout.list_item_vehicle_service_checkpoint_summary, null);
            convertView.setBackgroundColor(this.mContext.getResources().getColor(R.color.gray_color_f4f4f4));

            Typeface bookFont = FontHelper.getVWHeadlineBook(this.mContext);

            ChildViewHolder childViewHolder = new ChildViewHolder();
            childViewHolder.checkpointSummaryTextView = (TextView) convertView.findViewById(R.id.checkpoint_summary_text_view);
            childViewHolder.checkpointSummaryTextView.setTypeface(bookFont);
            childViewHolder.separatorView = convertView.findViewById(R.id.separator_view);

            convertView.setTag(childViewHolder);
        }

        VehicleServiceCheckpoint checkpoint = this.mServiceCheckpoints.get(i);
        ChildViewHolder childViewHolder = (ChildViewHolder) convertView.getTag();
        childViewHolder.checkpointSummaryTextView.setText(checkpoint.getSummary());
        // The separator is hidden only under the last group's summary; with 4 checkpoints, only
        // group 3 hides it.
        childViewHolder.separatorView.setVisibility(i == this.getGroupCount() - 1 ? View.GONE : View.VISIBLE);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Summary rows are display only and never take selection.
        return false;
    }

    private class GroupViewHolder {
        private TextView checkpointTitleTextView;
    }

    private class ChildViewHolder {
        private TextView checkpointSummaryTextView;
        private View separatorView;
    }
}
