package com.meldarel.volkswagen.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins several adapters into one list. Each section is one header row, built by getHeaderView,
 * followed by the rows of its adapter. A section added without an adapter is its header row
 * alone. Header rows are never enabled, so a header that needs taps sets its own listeners.
 */
public abstract class SectionedAdapter extends BaseAdapter {

    private static final int kHeaderViewType = 0;

    private List<Section> mSections = new ArrayList<Section>();
    private boolean mIsEnabled = true;

    /**
     * Builds the header row of a section. position is the section index, in the order the
     * sections were added, and caption is null for a section added without one. convertView is
     * always a view earlier returned here, or null.
     */
    protected abstract View getHeaderView(int position, String caption, View convertView, ViewGroup parent);

    public void addSection(String caption, Adapter adapter) {
        mSections.add(new Section(caption, adapter));
    }

    public void addSection() {
        mSections.add(new Section(null, null));
    }

    /**
     * While false, every row is disabled.
     */
    public void setIsEnabled(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    @Override
    public int getCount() {
        int count = 0;

        for (Section section : mSections)
            count += 1 + section.getRowCount();

        return count;
    }

    /**
     * Gives the adapter's item for a row, and the section caption for a header row.
     */
    @Override
    public Object getItem(int position) {
        for (Section section : mSections) {
            if (position == 0)
                return section.caption;

            if (position <= section.getRowCount())
                return section.adapter.getItem(position - 1);

            position -= 1 + section.getRowCount();
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One type for the headers plus every type of every adapter, so a recycled view is only
     * handed back to the adapter it came from.
     */
    @Override
    public int getViewTypeCount() {
        int viewTypeCount = 1;

        for (Section section : mSections) {
            if (section.adapter != null)
                viewTypeCount += section.adapter.getViewTypeCount();
        }

        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 1;

        for (Section section : mSections) {
            if (position == 0)
                return kHeaderViewType;

            if (position <= section.getRowCount()) {
                int viewType = section.adapter.getItemViewType(position - 1);
                return (viewType < 0) ? viewType : typeOffset + viewType;
            }

            position -= 1 + section.getRowCount();
            if (section.adapter != null)
                typeOffset += section.adapter.getViewTypeCount();
        }

        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return mIsEnabled && getItemViewType(position) != kHeaderViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionIndex = 0;

        for (Section section : mSections) {
            if (position == 0)
                return getHeaderView(sectionIndex, section.caption, convertView, parent);

            if (position <= section.getRowCount())
                return section.adapter.getView(position - 1, convertView, parent);

            position -= 1 + section.getRowCount();
            sectionIndex++;
        }

        return null;
    }

    private static class Section {

        String caption;
        Adapter adapter;

        Section(String caption, Adapter adapter) {
            this.caption = caption;
            this.adapter = adapter;
        }

        int getRowCount() {
            return (adapter != null) ? adapter.getCount() : 0;
        }
    }

}
