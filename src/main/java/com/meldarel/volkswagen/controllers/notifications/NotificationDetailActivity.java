/*
 * Shows one stored notification in full, through an activity that hosts a single
 * NotificationDetailFragment. The fragment's onCreate looks the notification up by an id extra,
 * stamps it as opened, saves that, and sets up a white action bar. onCreateView fills the image,
 * date, title and summary views, or closes the screen when nothing was loaded. Tapping the summary
 * opens the notification's external link in another app. The action bar button and the back key
 * both leave with the same right-push animation.
 */
package com.meldarel.volkswagen.controllers.notifications;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.SingleFragmentActivity;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.Notification;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationDetailActivity extends SingleFragmentActivity {

    /**
     * Key for a long notification id; when the extra is absent it reads as -1, which skips loading
     * so the fragment closes the screen.
     */
    public static final String EXTRA_NOTIFICATION_ID =
            "com.meldarel.volkswagen.controllers.notifications.notification_detail_activity.notification_id";


    @Override
    protected Fragment createFragment() {
        return new NotificationDetailFragment();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    /**
     * Static nested class that reads the activity's intent through getActivity(); the lint check
     * for restorable fragments is suppressed.
     */
    @SuppressLint("ValidFragment")
    public static class NotificationDetailFragment extends Fragment {
        /**
         * Set only in onCreate and left null when no id was passed; onCreateView checks it before
         * touching any other field.
         */
        private Notification mNotification;

        private NetworkImageView mNotificationImageView;
        private TextView mNotificationTitleTextView;
        private TextView mNotificationDateTextView;
        private TextView mNotificationTextView;
        private RelativeLayout mLegalAspectsLayout;
        private TextView mLegalAspectsTextView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The -1 default matches the check below, so an id of -1 is treated the same as no
            // notification.
            Long notificationId = getActivity().getIntent().getLongExtra(EXTRA_NOTIFICATION_ID, -1);
            if (notificationId != -1) {
                mNotification = Notification.fetch(getActivity(), notificationId);

                // Mark the notification as opened
                mNotification.setOpenedOnDate(new Date());
                // update() writes the new opened date back to storage, so the change outlasts this
                // screen.
                mNotification.update();
            }

            initActionBar();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
            View v = inflater.inflate(R.layout.fragment_notification_detail, parent, false);

            // Without a stored notification there is nothing to show, so the screen closes.
            if (mNotification == null) {
                // finish() only schedules the closing, so the inflated but unfilled view is still
                // returned to satisfy onCreateView.
                finishActivity();
                return v;
            }

            mNotificationImageView = (NetworkImageView) v.findViewById(R.id.notification_image_view);
            // getInstance is called only for its effect; its return value is dropped, and the
            // loader is then taken from the static getImageLoader.
            NetworkManager.getInstance(getActivity());
            ImageLoader imageLoader = NetworkManager.getImageLoader();
            // NetworkImageView fetches the image asynchronously through the shared loader, so the
            // view stays empty until the image arrives.
            mNotificationImageView.setImageUrl(mNotification.getImageUrl(), imageLoader);

            mNotificationDateTextView = (TextView) v.findViewById(R.id.notification_date_text_view);

            // Dates use the format from a string resource with the Spanish (Mexico) locale, so any
            // month or day names come out in Spanish; the list adapter formats its dates the same
            // way.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    getString(R.string.notification_date_format_mx), new Locale("es", "MX"));
            mNotificationDateTextView.setText(dateFormat.format(mNotification.getCreationDate()));

            mNotificationTitleTextView = (TextView) v.findViewById(R.id.notification_title_text_view);
            mNotificationTitleTextView.setText(mNotification.getTitle());

            mNotificationTextView = (TextView) v.findViewById(R.id.notification_text_view);
            mNotificationTextView.setText(mNotification.getSummary());

            mLegalAspectsTextView = (TextView) v.findViewById(R.id.legal_aspects_text_view);
            mLegalAspectsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getContext(), "URI", Toast.LENGTH_LONG).show();
                }
            });


            mNotificationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When the notification has no link, tapping the summary does nothing.
                    if(mNotification.getExternalLinkUrl() != null) {
                        String link = mNotification.getExternalLinkUrl();
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        // The activity is started from the application context, which requires
                        // FLAG_ACTIVITY_NEW_TASK outside an activity, so the link opens in its own
                        // task.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            getActivity().getApplicationContext().startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            // No installed app handles this link; stay on the notification.
                        }
                    }
                }
            });

            // Fonts are applied last because initFonts uses all four text views assigned above;
            // this line runs only when a notification was loaded.
            initFonts();

            return v;
        }


        @Override
        public void onStart() {
            super.onStart();
        }


        private void initActionBar() {
            ActionBar bar = getActivity().getActionBar();
            if (bar == null)
                return;

            // The inflated bar is tagged with R.id.action_bar_application, so a later call sees it
            // is already set up and skips inflating it again.
            if (bar.getCustomView() == null || bar.getCustomView().getId() != R.id.action_bar_application) {
                bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                bar.setCustomView(R.layout.action_bar_application);
                bar.getCustomView().setId(R.id.action_bar_application);
                bar.getCustomView().setBackground(getResources().getDrawable(android.R.color.white));
                TextView titleTextView = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title_text_view);
                titleTextView.setTypeface(FontHelper.getVWHeadlineSemibold(getActivity()));
                titleTextView.setText(R.string.notifications);
                titleTextView.setTextColor(Color.BLACK);


                ImageButton leftActionBarImageButton = (ImageButton) getActivity().getActionBar().getCustomView().findViewById(
                        R.id.left_action_bar_image_button);
                leftActionBarImageButton.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_action_back_dark));
                leftActionBarImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishActivity();
                    }
                });
            }
        }


        private void initFonts() {
            Typeface vwHeadlineBlack = FontHelper.getVWHeadlineBlack(getActivity());
            Typeface vwHeadlineBook = FontHelper.getVWHeadlineBook(getActivity());

            mNotificationDateTextView.setTypeface(vwHeadlineBook);
            mNotificationTitleTextView.setTypeface(vwHeadlineBlack);
            mNotificationTextView.setTypeface(vwHeadlineBook);
            mLegalAspectsTextView.setTypeface(vwHeadlineBlack);
        }


        private void finishActivity() {
            getActivity().finish();
            // This is the same right-push transition as onBackPressed, applied right after
            // finish().
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
