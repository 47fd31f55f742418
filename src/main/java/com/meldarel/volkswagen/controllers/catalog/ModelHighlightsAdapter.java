/*
 * Binds a list of model highlights to an expandable list in which every highlight is one group,
 * showing its title and an expand or collapse icon. Each group has exactly one child, showing the
 * highlight's summary text and an image fetched over the network. Group and child share an id
 * parsed from the highlight's unique identifier, and the adapter reports its ids as stable. Both
 * row kinds reuse recycled views through holder objects stored in the view tag, and every bind
 * resets the text and images so no stale content carries over.
 */
package com.meldarel.volkswagen.controllers.catalog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.ModelHighlight;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;

import java.util.List;

public class ModelHighlightsAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<ModelHighlight> mHighlights;

    public ModelHighlightsAdapter(Context context, List<ModelHighlight> highlights) {
        mContext = context;
        // The list is stored as passed, not copied.
        mHighlights = highlights;
    }

    // Methods inherited from Expandable List Adapter

    @Override
    public int getGroupCount() {
        // Number of groups is the number of highlights
        return mHighlights.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has only one child
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Example: a highlight whose identifier is "42" gets id 42; a non-numeric identifier
        // throws NumberFormatException here.
        return getHighlightId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The single child reuses its group's id, since each group has exactly one child.
        return getHighlightId(groupPosition);
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids hold only as long as each highlight's identifier is unique and numeric.
        return true;
    }

    public long getHighlightId(int position) {
        return Long.parseLong(((ModelHighlight) getGroup(position)).getUniqueIdentifier());
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows ignore taps.
        return false;
    }

    @Override
    public Object getGroup(int pos) {
        return mHighlights.get(pos);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child object is the same highlight as its group; childPosition is ignored because
        // getChildrenCount is always 1.
        return mHighlights.get(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ModelHighlightGroupItemViewHolder groupItemHolder;

        // Retrieve or create the view
        if (convertView == null) {

            // Inflate view
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_item_model_highlight, null);

            // Typefaces
            Typeface typefaceVWHeadlineSemibold = FontHelper.getVWHeadlineSemibold(mContext);

            // Create view holder and reference the views
            groupItemHolder = new ModelHighlightGroupItemViewHolder();
            // Font setup and view lookups happen only for a freshly inflated row; recycled rows
            // get them from the holder in the tag.
            groupItemHolder.titleTextView = (TextView) convertView.findViewById(R.id.model_highlight_title_text_view);
            groupItemHolder.titleTextView.setTypeface(typefaceVWHeadlineSemibold);
            groupItemHolder.accessoryImageView = (ImageView) convertView.findViewById(R.id.accessory_image_view);

            convertView.setTag(groupItemHolder);
        } else {
            // Recycle existing view
            groupItemHolder = (ModelHighlightGroupItemViewHolder) convertView.getTag();
        }

        // Extract current highlight
        ModelHighlight highlight = mHighlights.get(groupPosition);

        // Set title of the highlight
        groupItemHolder.titleTextView.setText(highlight.getTitle());

        // Set the background color of the cell
        int cellColor = mContext.getResources().getColor(R.color.gray_color_efefef);
        // Set on every bind, not only at inflation.
        convertView.setBackgroundColor(cellColor);

        // The icon follows isExpanded at each bind, so a recycled row never keeps the previous
        // group's state.
        int drawableId = isExpanded ? R.drawable.ic_collapse : R.drawable.ic_expand;
        groupItemHolder.accessoryImageView.setImageDrawable(mContext.getResources().getDrawable(drawableId));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ModelHighlightListItemViewHolder itemCellHolder;

        // Retrieve or create the view
        if (convertView == null) {

            // Inflate view
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_model_highlight_summary, null);

            // Set a white background on the cell
            convertView.setBackgroundColor(Color.WHITE);

            // Typefaces
            Typeface typefaceVWHeadlineBook = FontHelper.getVWHeadlineBook(mContext);

            // Create view holder and reference the views
            itemCellHolder = new ModelHighlightListItemViewHolder();
            itemCellHolder.summaryTextView = (TextView) convertView.findViewById(R.id.model_highlight_summary_text_view);
            itemCellHolder.summaryTextView.setTypeface(typefaceVWHeadlineBook);
            // The child's white background and font are set once at inflation and stay on the
            // recycled view.
            itemCellHolder.imageView = (NetworkImageView) convertView.findViewById(R.id.model_highlight_image_view);

            convertView.setTag(itemCellHolder);
        } else {
            // Recycle existing view
            itemCellHolder = (ModelHighlightListItemViewHolder) convertView.getTag();
        }

        // Extract current highlight
        ModelHighlight highlight = mHighlights.get(groupPosition);

        // Set summary of the highlight
        itemCellHolder.summaryTextView.setText(highlight.getSummary());

        // Set image to image view
        NetworkManager.getInstance(mContext);
        // getImageLoader is static and is called right after NetworkManager.getInstance(mContext),
        // whose return value is dropped.
        ImageLoader imageLoader = NetworkManager.getImageLoader();
        // Set before setImageUrl so the placeholder is in place when the load starts;
        // NetworkImageView also shows it when the URL is null or empty.
        itemCellHolder.imageView.setDefaultImageResId(R.drawable.bg_model_highlight);
        itemCellHolder.imageView.setImageUrl(highlight.getImageUrl(), imageLoader);

        return convertView;
    }

    /**
     * Caches the child row's views in the view tag.
     */
    private class ModelHighlightListItemViewHolder {
        TextView summaryTextView;
        NetworkImageView imageView;
    }

    /**
     * Caches the group row's views in the view tag.
     */
    private class ModelHighlightGroupItemViewHolder {
        TextView titleTextView;
        ImageView accessoryImageView;
    }
}
