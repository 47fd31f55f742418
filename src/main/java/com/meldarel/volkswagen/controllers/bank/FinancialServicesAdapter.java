/*
 * Fills a plain list with one row per financial service, showing its title and slogan. Rows are
 * cached through a view holder stored in each view's tag, so fonts and view lookups run only when
 * a row is first inflated. When all rows at their minimum height fit in the list height passed in,
 * each new row is stretched so that the rows share the list height evenly. Ids come from each
 * service's own id, and the adapter reports them as stable.
 */
package com.meldarel.volkswagen.controllers.bank;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.helpers.DensityHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.FinancialService;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;

import java.util.List;

/**
 * Adapter for the available financial services, each item has information of the financial service
 * such as the name and the slogan. so this class is in charge of setting the layout and the content
 * for each row.
 * @see android.widget.ListView
 * @see BaseAdapter
 */
public class FinancialServicesAdapter extends BaseAdapter {

    private Context mContext;
    private List<FinancialService> mFinancialServices;
    /**
     * Height of the list in pixels, supplied by the caller and used only for row sizing.
     */
    private int mListViewHeight;

    public FinancialServicesAdapter(Context context, List<FinancialService> financialServices, int listViewHeight) {
        mContext = context;
        mFinancialServices = financialServices;
        mListViewHeight = listViewHeight;
    }

    @Override
    public int getCount() {
        return mFinancialServices.size();
    }

    @Override
    public Object getItem(int position) {
        return getFinancialService(position);
    }

    /**
     * Uses the service's id, which is what makes returning true from hasStableIds consistent.
     */
    @Override
    public long getItemId(int position) {
        return getFinancialService(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public FinancialService getFinancialService(int position) {
        return mFinancialServices.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FinancialServiceViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.list_item_financial_service, null);

            // Setting the height for the items
            int rowMinimumHeightInDp = 194;
            int rowMinimumHeight = DensityHelper.dpToPx(mContext, rowMinimumHeightInDp);
            int numberOfItems = mFinancialServices.size();
            // Example: a 1200px list with 3 services and a 388px minimum (194dp at density 2)
            // gives 1164 < 1200, so each row is 400px. Otherwise rows keep their layout height and
            // the list scrolls. This runs only when a row is first inflated.
            if (rowMinimumHeight * numberOfItems < mListViewHeight) {
                int rowHeight = mListViewHeight / numberOfItems;
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
            }

            // Set fonts
            Typeface div_headline_semibold = FontHelper.getVWHeadlineSemibold(mContext);
            Typeface div_headline_book = FontHelper.getVWHeadlineBook(mContext);

            viewHolder = new FinancialServiceViewHolder();
            viewHolder.titleTextView = (TextView)convertView.findViewById(R.id.title_text_view);
            viewHolder.titleTextView.setTypeface(div_headline_semibold);
            viewHolder.descriptionTextView = (TextView)convertView.findViewById(R.id.description_text_view);
            viewHolder.descriptionTextView.setTypeface(div_headline_book);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FinancialServiceViewHolder)convertView.getTag();
        }

        FinancialService financialService = mFinancialServices.get(position);

        String title = financialService.getName();
        // The same three names hide the title here as on the details header, leaving the slogan
        // alone in the row.
        if (title.equals("Bank") || title.equals("Leasing") || title.equals("Think Blue Finance")) {
            viewHolder.titleTextView.setVisibility(View.INVISIBLE);
        } else{
            viewHolder.titleTextView.setVisibility(View.VISIBLE);
            viewHolder.titleTextView.setText(financialService.getName());
        }

        viewHolder.descriptionTextView.setText(financialService.getSlogan());

        NetworkManager.getInstance(mContext);
        NetworkManager.getImageLoader();

        return convertView;
    }

    private static class FinancialServiceViewHolder {
        private NetworkImageView iconImageView;
        private TextView titleTextView;
        private TextView descriptionTextView;
    }
}
