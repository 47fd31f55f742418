/*
 * Drives the sites screen from the signed-in main menu. Tapping the sites tile opens
 * SitesActivity, whose view pager holds the site pages. Tapping a page's link button shows a
 * confirmation dialog before any browser intent starts. The sign-in in signIn leaves mMain on the
 * main menu, which openSites needs. tapLink picks the page shown on screen and returns the dialog,
 * so each test can confirm it and then read the next started activity from the application's
 * shadow.
 */
package com.meldarel.volkswagen.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog;
import com.meldarel.volkswagen.controllers.main.MainActivity;
import com.meldarel.volkswagen.controllers.sites.SitesActivity;
import com.meldarel.volkswagen.model.dao.Website;
import com.meldarel.volkswagen.model.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web sites tile, the sites pager, a site opened in the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class SitesTest {

    /**
     * The main menu reached by sign-in; openSites clicks its tile, and the second test also uses
     * it as the Context for reading and writing Website rows.
     */
    private Activity mMain;

    @Before
    public void signIn() throws Exception {
        Host.backend();
        mMain = Host.signIn("demo@example.com", "demo1234");
        assertEquals(MainActivity.class, mMain.getClass());
    }

    @Test
    public void theSitesPagerShowsEachSiteAndOneOpensInTheBrowserAfterTheUserAgrees() throws Exception {
        FragmentActivity sites = openSites();
        ViewPager pager = (ViewPager) sites.findViewById(R.id.sites_view_pager);
        // The adapter holds three pages, and the first site's title and description are among the
        // texts found in the pager's views.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(Host.texts(pager).containsAll(Arrays.asList("Servicio", "Agenda una cita de servicio en tu concesionario.")));

        DialogFragment dialog = tapLink(sites, 0);
        assertTrue(Host.texts(dialog.getView()).contains(sites.getString(R.string.you_will_be_redirected)));
        // Nothing starts while the dialog is only asking.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // In this dialog the dismiss button is the one that confirms; clicking it starts the
        // ACTION_VIEW intent for the site's address.
        dialog.getView().findViewById(R.id.dismiss_button).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://sitios.localhost:8089/web/servicio", browser.getDataString());
    }

    @Test
    public void aSiteAddressGetsItsSchemeAndAnAddressThatIsNoWebAddressOpensNothing() throws Exception {
        // Page 0 gets an address without a scheme and page 1 a text that is no address at all;
        // updateInTx writes both rows in one transaction before the sites screen opens, so the
        // screen shows the edited rows.
        Website first = Website.all(mMain).get(0);
        first.setUrl("sitios.localhost:8089/web/servicio");
        Website second = Website.all(mMain).get(1);
        second.setUrl("no es una dirección");
        DatabaseManager.getInstance(mMain).getDaoSession().getWebsiteDao().updateInTx(first, second);
        FragmentActivity sites = openSites();

        tapLink(sites, 0).getView().findViewById(R.id.dismiss_button).performClick();
        assertEquals("http://sitios.localhost:8089/web/servicio",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        tapLink(sites, 1).getView().findViewById(R.id.dismiss_button).performClick();
        // Confirming on page 1 starts no activity for the text that is no web address.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Clicks the web sites tile, follows to the activity it started, checks that it is
     * SitesActivity and returns it; it needs mMain from signIn.
     */
    private FragmentActivity openSites() throws Exception {
        mMain.findViewById(R.id.web_sites_layout).performClick();
        Activity sites = Host.follow();
        assertEquals(SitesActivity.class, sites.getClass());
        return (FragmentActivity) sites;
    }

    /** Taps the link button of the site page at the position and returns the question asked. */
    private static DialogFragment tapLink(FragmentActivity sites, int position) {
        ViewPager pager = (ViewPager) sites.findViewById(R.id.sites_view_pager);
        // Jumps to the page without smooth scrolling, then idles so the pager lays that page out.
        pager.setCurrentItem(position, false);
        Host.idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager also keeps neighbouring pages as children, so only the child whose left
            // edge equals the scroll offset is the one on screen; with page width w, position 1
            // scrolls to w and the child at left w gets the click.
            if (page.getLeft() == pager.getScrollX()) {
                page.findViewById(R.id.site_link_image_button).performClick();
            }
        }
        Host.idle();
        // Looks up the confirmation dialog by the tag that AlertDialog uses; the result is null if
        // the tap showed no dialog.
        return (DialogFragment) sites.getSupportFragmentManager().findFragmentByTag(AlertDialog.DEFAULT_FRAGMENT_TAG);
    }
}
