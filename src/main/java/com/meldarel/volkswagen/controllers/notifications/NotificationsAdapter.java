/*
 * Feeds a list view with notification rows built from a list the caller owns. The adapter keeps
 * that same list object, so reload and remove also change the caller's list, and each change ends
 * in notifyDataSetChanged. getView reuses rows through a view holder stored as the row's tag.
 * Fonts and the touch listener are set only when a row is first inflated, while title, date and
 * unread marker are filled for every position.
 */
package com.meldarel.volkswagen.controllers.notifications;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.Notification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotificationsAdapter extends BaseAdapter {

    private Context mContext;
    private List<Notification> mNotifications;
    /**
     * Attached to each row when it is inflated; reused rows keep the listener they were given.
     */
    private View.OnTouchListener mOnTouchListener;


    public NotificationsAdapter(Context c, List<Notification> data, View.OnTouchListener onTouchListener) {
        mContext = c;
        mNotifications = data;
        mOnTouchListener = onTouchListener;
    }


    @Override
    public int getCount() {
        return mNotifications.size();
    }


    @Override
    public Object getItem(int position) {
        return mNotifications.get(position);
    }


    public Notification getNotification(int position) {
        return (Notification) getItem(position);
    }


    @Override
    public long getItemId(int position) {
        // Row ids are the notification ids; since hasStableIds returns true, each notification in
        // the list needs a distinct id.
        return ((Notification) getItem(position)).getId();
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationListItemViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the list does not supply layout parameters for the
            // layout's root.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_notification, null);

            Typeface vwHeadlineSemibold = FontHelper.getVWHeadlineSemibold(mContext);
            Typeface vwHeadlineBook = FontHelper.getVWHeadlineBook(mContext);

            viewHolder = new NotificationListItemViewHolder();
            viewHolder.statusView = convertView.findViewById(R.id.notification_status_view);

            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.notification_title_text_view);
            viewHolder.titleTextView.setTypeface(vwHeadlineSemibold);

            viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.notification_date_text_view);
            viewHolder.dateTextView.setTypeface(vwHeadlineBook);

            convertView.setOnTouchListener(mOnTouchListener);
            // Keeping the holder as the tag lets a recycled row skip the findViewById lookups; it
            // is read back just below for new and reused rows alike.
            convertView.setTag(viewHolder);
        }

        viewHolder = (NotificationListItemViewHolder) convertView.getTag();
        Notification notification = mNotifications.get(position);

        viewHolder.titleTextView.setText(notification.getTitle());
        // A formatter is built per row with the same resource and es-MX locale as the detail
        // screen.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                mContext.getString(R.string.notification_date_format_mx), new Locale("es", "MX"));
        viewHolder.dateTextView.setText(dateFormat.format(notification.getCreationDate()));

        // The unread marker is hidden once the notification has been opened
        int visibility = notification.wasAlreadyOpened() ? View.INVISIBLE : View.VISIBLE;
        // INVISIBLE rather than GONE keeps the marker's space, so titles stay aligned whether the
        // notification has been read or not.
        viewHolder.statusView.setVisibility(visibility);

        return convertView;
    }


    public void reload(List<Notification> data) {
        // Copied first: data may be the very list that clear() empties.
        List<Notification> notifications = new ArrayList<>(data);
        mNotifications.clear();
        mNotifications.addAll(notifications);

        notifyDataSetChanged();
    }


    public void remove(Notification notification) {
        // Removes the first element equal to the given notification and then calls delete on it,
        // so the row and the stored item go together.
        mNotifications.remove(notification);
        notification.delete();

        notifyDataSetChanged();
    }


    private class NotificationListItemViewHolder {
        View statusView;
        TextView titleTextView;
        TextView dateTextView;
    }
}
