/*
 * Binds one directory's contacts to list rows. Each row is sized so that the rows together fill a
 * given list height, tinted with the contact's color, and wired with a call button and three
 * social buttons. getView inflates a row only once and caches its child views in a ViewHolder
 * stored as the view's tag. On every bind it refreshes the holder's contact and sets the listeners
 * again, so each click handler reads whichever contact the row shows now. Social buttons first
 * show a confirmation AlertDialog; its result listener starts a view intent and falls back to
 * openUrl if starting it throws.
 */
package com.meldarel.volkswagen.controllers.directory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarel.volkswagen.Constants;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog;
import com.meldarel.volkswagen.helpers.AnalyticsHelper;
import com.meldarel.volkswagen.helpers.FontHelper;
import com.meldarel.volkswagen.model.dao.Contact;
import com.meldarel.volkswagen.model.dao.Directory;

public class ContactsAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Source of the rows; its unique identifier also decides which extra text, if any, a row
     * carries.
     */
    private Directory mDirectory;
    /**
     * Pixel height that all rows are meant to fill together; getView divides it evenly among the
     * contacts.
     */
    private int mListViewHeight;

    public ContactsAdapter(Context context, Directory directory, int listViewHeight) {
        mContext = context;
        mDirectory = directory;
        mListViewHeight = listViewHeight;
    }

    @Override
    public int getCount() {
        return mDirectory.getContactList().size();
    }

    @Override
    public Object getItem(int i) {
        return mDirectory.getContactList().get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so they carry no identity across changes to the contact
        // list.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Inflation, sizing and holder setup happen only for a fresh row; a recycled view keeps
        // the height it was given when first created.
        if (view == null) {
            // Creamos un ViewHolder para el contacto.
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_contact, null);
            // Integer division can leave a remainder, and the last row absorbs it. Example: height
            // 1000 with 3 contacts gives 333 per row, and the last row gets 333 + 1000 - 999 =
            // 334, so the rows total exactly 1000.
            int height = mListViewHeight / mDirectory.getContactList().size();
            if (position == mDirectory.getContactList().size() - 1 && height * mDirectory.getContactList().size() < mListViewHeight) {
                height = height + mListViewHeight - (height * mDirectory.getContactList().size());
            }
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));

            // The name uses the black headline face and the additional info uses the book face.
            Typeface helvetivaLtCon = FontHelper.getVWHeadlineBlack(mContext);
            Typeface helvetivaLtBasic = FontHelper.getVWHeadlineBook(mContext);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.contactNameTextView = (TextView) view.findViewById(R.id.contact_name_text_view);
            viewHolder.contactNameTextView.setTypeface(helvetivaLtCon);
            viewHolder.contactAdditionalInfoTextView = (TextView) view.findViewById(R.id.contact_additional_info_text_view);
            viewHolder.contactAdditionalInfoTextView.setTypeface(helvetivaLtBasic);
            viewHolder.socialNetworksButtonsLayout = (LinearLayout) view.findViewById(R.id.social_networks_buttons_layout);
            viewHolder.phoneButton = (ImageButton) view.findViewById(R.id.phone_button);
            viewHolder.twitterButton = (ImageButton) view.findViewById(R.id.twitter_button);
            viewHolder.facebookButton = (ImageButton) view.findViewById(R.id.facebook_button);
            viewHolder.youTubeButton = (ImageButton) view.findViewById(R.id.you_tube_button);

            // Storing the holder as the tag lets later binds of this recycled view skip the
            // findViewById lookups.
            view.setTag(viewHolder);
        }

        Contact contact = (Contact) mDirectory.getContactList().get(position);

        String color = contact.getColor();
        // Only the last six characters are read, as hex pairs, so any prefix such as '#' is
        // ignored: '#1A2B3C' gives r=26, g=43, b=60. A color shorter than six characters throws
        // StringIndexOutOfBoundsException, and non-hex characters throw NumberFormatException.
        String r = contact.getColor().substring(color.length() - 6, color.length() - 4);
        String g = contact.getColor().substring(color.length() - 4, color.length() - 2);
        String b = contact.getColor().substring(color.length() - 2, color.length());
        int colorInt = Color.rgb(Integer.parseInt(r, 16), Integer.parseInt(g, 16), Integer.parseInt(b, 16));

        view.setBackgroundColor(colorInt);

        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Updated on every bind, because the listeners below read the contact through the holder
        // rather than through a captured local.
        viewHolder.contact = (Contact) mDirectory.getContactList().get(position);
        viewHolder.contactNameTextView.setText(contact.getName());

        // Each social button is hidden with GONE when its URL is null or empty, so the remaining
        // buttons close the gap.
        if (contact.getTwitterUrl() == null || contact.getTwitterUrl().isEmpty()) {
            viewHolder.twitterButton.setVisibility(View.GONE);
        } else {
            viewHolder.twitterButton.setVisibility(View.VISIBLE);
        }

        if (contact.getFacebookUrl() == null || contact.getFacebookUrl().isEmpty()) {
            viewHolder.facebookButton.setVisibility(View.GONE);
        } else {
            viewHolder.facebookButton.setVisibility(View.VISIBLE);
        }

        if (contact.getYouTubeUrl() == null || contact.getYouTubeUrl().isEmpty()) {
            viewHolder.youTubeButton.setVisibility(View.GONE);
        } else {
            viewHolder.youTubeButton.setVisibility(View.VISIBLE);
        }

        // Bank rows carry opening hours and emergency rows carry a phone number. Either starts
        // INVISIBLE and is revealed by the row click handler in DirectoryPagerAdapter. Other
        // directories leave the info view untouched.
        if (mDirectory.getUniqueIdentifier().equalsIgnoreCase(Constants.BANK_DIRECTORY_UNIQUE_IDENTIFIER)) {
            viewHolder.contactAdditionalInfoTextView.setText(contact.getOpeningHours());
            viewHolder.contactAdditionalInfoTextView.setVisibility(View.INVISIBLE);
        } else if (mDirectory.getUniqueIdentifier().equalsIgnoreCase(Constants.EMERGENCIES_DIRECTORY_UNIQUE_IDENTIFIER)) {
            viewHolder.contactAdditionalInfoTextView.setText(contact.getPhoneNumber());
            viewHolder.contactAdditionalInfoTextView.setVisibility(View.INVISIBLE);
        }

        /* Phone button */
        viewHolder.phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // Keeps only digits and parentheses, then drops any empty '()' left behind: '5555
                // ( ) 1234' becomes '5555()1234' and then '55551234'. ACTION_CALL places the call
                // directly instead of opening the dialer.
                callIntent.setData(Uri.parse("tel:" + viewHolder.contact.getPhoneNumber().replaceAll("[^\\d\\(\\)]", "").replace("()", "")));
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an activity.
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.getApplicationContext().startActivity(callIntent);
                AnalyticsHelper.getInstance(mContext).trackTap(viewHolder.contact.getName() + " tel", "directorio");

            }
        });

        /* Twitter button */
        viewHolder.twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing opens on the tap itself; the redirect happens in the dialog's result
                // listener once the user answers.
                AlertDialog alertDialog = AlertDialog.newInstance(mContext.getString(R.string.external_url),
                        mContext.getString(R.string.you_will_be_redirected), mContext.getString(R.string.ok).toUpperCase());
                // Establecemos los listener para recibir como resultado la selección del usuario.
                alertDialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener() {
                    @Override
                    public void onAlertDialogResult(AlertDialog.AlertDialogResult result) {
                        // The result value is not inspected. The redirect runs only when this
                        // contact has a non-null twitter URL, and it launches a fixed address.
                        if (viewHolder.contact.getTwitterUrl() != null) {
                            try {
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_account"));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mContext.getApplicationContext().startActivity(intent);
                            } catch (Exception e) {
                                // If starting the view intent throws, openUrl retries the same
                                // address after its own prefix and pattern check.
                                openUrl("https://twitter.com/example_account");
                            }
                        }
                    }
                });

                // Mostramos el diálogo.
                if (mContext instanceof FragmentActivity) {
                    // The dialog needs a support FragmentManager, so when the context is not a
                    // FragmentActivity the tap shows and opens nothing.
                    alertDialog.show(((FragmentActivity) mContext).getSupportFragmentManager());
                }
            }
        });

        /* Facebook button*/
        viewHolder.facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = AlertDialog.newInstance(mContext.getString(R.string.external_url),
                        mContext.getString(R.string.you_will_be_redirected), mContext.getString(R.string.ok).toUpperCase());
                // Establecemos los listener para recibir como resultado la selección del usuario.
                alertDialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener() {
                    @Override
                    public void onAlertDialogResult(AlertDialog.AlertDialogResult result) {
                        // No URL check here: any dialog result opens the fixed page, with openUrl
                        // as the fallback when starting the intent throws.
                        try {
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/?fref=ts"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.getApplicationContext().startActivity(intent);
                        } catch (Exception e) {
                            openUrl("https://www.facebook.com/examplepage/?fref=ts");
                        }
                    }
                });

                // Mostramos el diálogo.
                if (mContext instanceof FragmentActivity) {
                    alertDialog.show(((FragmentActivity) mContext).getSupportFragmentManager());
                }
            }
        });

        /* YouTube button */
        viewHolder.youTubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = AlertDialog.newInstance(mContext.getString(R.string.external_url),
                        mContext.getString(R.string.you_will_be_redirected), mContext.getString(R.string.ok).toUpperCase());
                // Establecemos los listener para recibir como resultado la selección del usuario.
                alertDialog.setOnAlertDialogResultListener(new AlertDialog.OnAlertDialogResultListener() {
                    @Override
                    public void onAlertDialogResult(AlertDialog.AlertDialogResult result) {
                        try {
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.getApplicationContext().startActivity(intent);
                        } catch (Exception e) {
                            // The fallback goes through openUrl with a separate channel address
                            // from the one the intent tried.
                            openUrl("https://www.youtube.com/user/ExampleUser");
                        }
                    }
                });

                // Mostramos el diálogo.
                if (mContext instanceof FragmentActivity) {
                    alertDialog.show(((FragmentActivity) mContext).getSupportFragmentManager());
                }
            }
        });

        return view;
    }

    /**
     * Caches a row's child views and its currently bound contact; there is one instance per
     * inflated row, stored as that row's tag.
     */
    private class ViewHolder {
        private Contact contact;
        private TextView contactNameTextView;
        private TextView contactAdditionalInfoTextView;
        private LinearLayout socialNetworksButtonsLayout;
        private ImageButton phoneButton;
        private ImageButton twitterButton;
        private ImageButton facebookButton;
        private ImageButton youTubeButton;
        private ImageButton googlePlusButton;
        private ImageButton instagramButton;
    }

    private void openUrl(String url) {
        if (url != null && !url.startsWith("http://")) {
            url = "http://" + url;
        }

        if (url != null && Patterns.WEB_URL.matcher(url).matches()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.getApplicationContext().startActivity(intent);
        }
    }
}
