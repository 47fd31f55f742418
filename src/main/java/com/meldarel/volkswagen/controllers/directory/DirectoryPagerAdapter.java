/*
 * Supplies one ViewPager page per directory, each page a ListView of that directory's contacts
 * sized to the height passed in. The inflated page view itself serves as the key object, so
 * isViewFromObject compares the view with the object and destroyItem removes it directly. Only
 * bank directory pages get a row click handler. That handler cross-fades a row between its
 * name-and-call state and its social-buttons-and-info state.
 */
package com.meldarel.volkswagen.controllers.directory;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.volkswagen.Constants;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.model.dao.Directory;

import java.util.List;

public class DirectoryPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<Directory> mDirectories;
    /**
     * Height that each page's ContactsAdapter divides among its rows.
     */
    private int mPageHeight;

    public DirectoryPagerAdapter(Context context, List<Directory> directories, int pageHeight) {
        mContext = context;
        mDirectories = directories;
        mPageHeight = pageHeight;
    }

    @Override
    public int getCount() {
        return mDirectories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup pager, int position, Object view) {
        ((ViewPager) pager).removeView((View) view);
    }

    @Override
    public Object instantiateItem(ViewGroup pager, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) pager.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(
                R.layout.page_fragment_directory, null);

        Directory directory = mDirectories.get(position);

        // Every page gets its own ContactsAdapter, built with the same page height.
        ContactsAdapter contactsAdapter = new ContactsAdapter(mContext, directory, mPageHeight);
        ListView contactsListView = (ListView) view.findViewById(R.id.contacts_list_view);
        // With no dividers, the rows alone add up to the page height that ContactsAdapter splits.
        contactsListView.setDividerHeight(0);
        if (directory.getUniqueIdentifier().equalsIgnoreCase(Constants.BANK_DIRECTORY_UNIQUE_IDENTIFIER)) {
            contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    TextView contactNameTextView = (TextView) view.findViewById(R.id.contact_name_text_view);
                    TextView contactAdditionalInfoTextView = (TextView) view.findViewById(R.id.contact_additional_info_text_view);
                    // When the info text equals the empty string, the click does nothing, so the
                    // row keeps its name and call button.
                    if (!contactAdditionalInfoTextView.getText().equals("")) {
                        ImageButton phoneButton = (ImageButton) view.findViewById(R.id.phone_button);
                        ImageButton twitterButton = (ImageButton) view.findViewById(R.id.twitter_button);
                        ImageButton facebookButton = (ImageButton) view.findViewById(R.id.facebook_button);
                        ImageButton youTubeButton = (ImageButton) view.findViewById(R.id.you_tube_button);
                        LinearLayout socialNetworksButtonsLayout = (LinearLayout) view.findViewById(R.id.social_networks_buttons_layout);

                        AlphaAnimation alphaAnimation;

                        // If either view is visible, the row is in the social state and the click
                        // returns it to name and call button; otherwise the row switches to the
                        // social state. The two halves use opposite 400 ms fades.
                        if (socialNetworksButtonsLayout.getVisibility() == View.VISIBLE || contactAdditionalInfoTextView.getVisibility() == View.VISIBLE) {
                            //Mostramos el nombre y el botón de teléfono.
                            alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                            alphaAnimation.setDuration(400);
                            // Fill-after holds the final alpha once the fade ends, so a view faded
                            // out stays transparent.
                            alphaAnimation.setFillAfter(true);
                            contactNameTextView.setVisibility(View.VISIBLE);
                            phoneButton.setVisibility(View.VISIBLE);
                            phoneButton.setClickable(true);

                            contactNameTextView.startAnimation(alphaAnimation);
                            phoneButton.startAnimation(alphaAnimation);
                            alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                            alphaAnimation.setDuration(400);
                            alphaAnimation.setFillAfter(true);
                            socialNetworksButtonsLayout.setVisibility(View.INVISIBLE);
                            contactAdditionalInfoTextView.setVisibility(View.INVISIBLE);
                            // Social buttons take clicks only while they are shown, and the call
                            // button is made clickable the opposite way.
                            twitterButton.setClickable(false);
                            facebookButton.setClickable(false);
                            youTubeButton.setClickable(false);

                            socialNetworksButtonsLayout.startAnimation(alphaAnimation);
                            contactAdditionalInfoTextView.startAnimation(alphaAnimation);
                        } else {
                            //Cambiamos a botones de redes sociales.
                            alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                            alphaAnimation.setDuration(400);
                            alphaAnimation.setFillAfter(true);
                            contactNameTextView.setVisibility(View.INVISIBLE);
                            phoneButton.setVisibility(View.INVISIBLE);
                            phoneButton.setClickable(false);

                            contactNameTextView.startAnimation(alphaAnimation);
                            phoneButton.startAnimation(alphaAnimation);
                            alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                            alphaAnimation.setDuration(400);
                            alphaAnimation.setFillAfter(true);
                            socialNetworksButtonsLayout.setVisibility(View.VISIBLE);
                            contactAdditionalInfoTextView.setVisibility(View.VISIBLE);
                            twitterButton.setClickable(true);
                            facebookButton.setClickable(true);
                            youTubeButton.setClickable(true);

                            socialNetworksButtonsLayout.startAnimation(alphaAnimation);
                            contactAdditionalInfoTextView.startAnimation(alphaAnimation);
                        }
                    }
                }
            });
        }

        // The adapter is set after the click listener; the page is then attached to the pager
        // here, because instantiateItem is responsible for adding its own view.
        contactsListView.setAdapter(contactsAdapter);
        pager.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page count as changed, so notifyDataSetChanged destroys and
        // rebuilds all pages.
        return POSITION_NONE;
    }
}
