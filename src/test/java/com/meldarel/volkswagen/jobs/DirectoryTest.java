/*
 * Opens the directory from the main screen and checks three things: the pager's two tabs of
 * contacts, a call started from a row, and a bank contact that expands to show its hours. That
 * contact's social button opens a link only after confirmation. Rows are located by the name they
 * show. find searches depth first for a TextView with that text, and row climbs from it to the
 * ListView's direct child.
 */
package com.meldarel.volkswagen.jobs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.dialogs.AlertDialog;
import com.meldarel.volkswagen.controllers.directory.DirectoryActivity;
import com.meldarel.volkswagen.controllers.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The directory tile, its two tabs of contacts, a call.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    private FragmentActivity mDirectory;

    @Before
    public void openDirectory() throws Exception {
        Host.backend();
        Activity main = Host.signIn("demo@example.com", "demo1234");
        assertEquals(MainActivity.class, main.getClass());
        main.findViewById(R.id.directory_layout).performClick();
        mDirectory = (FragmentActivity) Host.follow();
        assertEquals(DirectoryActivity.class, mDirectory.getClass());
    }

    @Test
    public void bothTabsListTheirContactsAndACallStartsTheDialer() throws Exception {
        ViewPager pager = (ViewPager) mDirectory.findViewById(R.id.directory_view_pager);
        // The text from both pages is read through the pager, so both tabs' lists must be in the
        // view tree together.
        assertEquals(2, pager.getAdapter().getCount());
        List<String> texts = Host.texts(pager);
        assertTrue(texts.containsAll(Arrays.asList("Atención a clientes", "Cobranza", "Seguros",
                "Emergencias", "Asistencia vial", "Cruz Roja")));

        // Selecting the second action-bar tab must move the pager to page 1.
        mDirectory.getActionBar().selectTab(mDirectory.getActionBar().getTabAt(1));
        Host.idle();
        assertEquals(1, pager.getCurrentItem());

        // The phone button starts the dialer intent straight away, with no confirmation dialog.
        row(pager, "Asistencia vial").findViewById(R.id.phone_button).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:8000000202"), call.getData());
    }

    @Test
    public void aBankRowShowsItsHoursAndSocialNetworksThatOpenOnlyAfterTheUserAgrees() throws Exception {
        ViewPager pager = (ViewPager) mDirectory.findViewById(R.id.directory_view_pager);
        View row = row(pager, "Atención a clientes");
        ListView list = (ListView) row.getParent();
        // performItemClick wants the adapter position, so the row's index among the list's
        // children is offset by the first visible position. The row itself is passed so it can
        // expand.
        list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.social_networks_buttons_layout).getVisibility());
        assertTrue(Host.texts(row).contains("Lunes a viernes de 9:00 a 18:00 h"));

        // A social button first shows the redirect dialog and starts no activity until it is
        // accepted.
        row.findViewById(R.id.twitter_button).performClick();
        Host.idle();
        DialogFragment dialog = (DialogFragment) mDirectory.getSupportFragmentManager().findFragmentByTag(AlertDialog.DEFAULT_FRAGMENT_TAG);
        assertTrue(Host.texts(dialog.getView()).contains(mDirectory.getString(R.string.you_will_be_redirected)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        dialog.getView().findViewById(R.id.dismiss_button).performClick();
        Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // Only the host of the opened link is checked.
        assertEquals("twitter.com", site.getData().getHost());
    }

    /** The list row that shows the contact's name. */
    private static View row(View root, String name) {
        View view = find(root, name);
        // Climbs from the matched text view until its parent is the ListView. The name must
        // therefore lie inside a list row.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        // contentEquals compares by characters, so styled text still matches a plain string. The
        // search is depth first and returns the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
