/*
 * Checks the catalog tile after sign-in. The first open downloads the highlights and records the
 * sync in shared preferences. The gallery leads to a zone's highlights, and a download against a
 * stopped server offers retry and cancel. Screens are taken with Host.open and the class each step
 * expects, and the stored highlights and sync flag are read with the main activity as context.
 */
package com.meldarel.volkswagen.jobs;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.controllers.catalog.CatalogActivity;
import com.meldarel.volkswagen.controllers.catalog.CatalogSyncingActivity;
import com.meldarel.volkswagen.controllers.catalog.ModelHighlightsActivity;
import com.meldarel.volkswagen.controllers.catalog.VehicleGalleryActivity;
import com.meldarel.volkswagen.controllers.main.MainActivity;
import com.meldarel.volkswagen.helpers.SharedPreferencesHelper;
import com.meldarel.volkswagen.model.dao.ModelHighlight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The catalog tile, the highlights downloaded, the gallery by zone and a zone's highlights.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /**
     * The main screen from sign-in, used both to tap the tile and as the context for preferences
     * and the highlight store.
     */
    private Activity mMain;

    @Before
    public void signIn() throws Exception {
        Host.backend();
        mMain = Host.signIn("demo@example.com", "demo1234");
        assertEquals(MainActivity.class, mMain.getClass());
    }

    @Test
    public void theHighlightsAreDownloadedAndShownByZone() throws Exception {
        View tile = mMain.findViewById(R.id.catalog_layout);
        assertTrue(tile.isShown());
        tile.performClick();
        // The tap reaches the catalog only after the download, and the sync flag checked next is
        // set by that first download.
        Activity catalog = Host.open(CatalogActivity.class);
        assertTrue(SharedPreferencesHelper.getInstance(mMain).getCatalogInitialSyncPerformed());

        catalog.findViewById(R.id.know_more_button).performClick();
        Activity gallery = Host.open(VehicleGalleryActivity.class);
        // The rear zone must hold exactly one group of highlights, including the reverse-camera
        // text.
        gallery.findViewById(R.id.vehicle_rear_layout).performClick();
        Activity highlights = Host.open(ModelHighlightsActivity.class);
        ExpandableListView list = (ExpandableListView) highlights.findViewById(R.id.model_highlights_list_view);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // The group view is built through the adapter, so the text is checked whether or not the
        // row is laid out.
        List<String> texts = Host.texts(list.getExpandableListAdapter().getGroupView(0, false, null, list));
        assertTrue(texts.contains("Cámara de reversa"));
    }

    /** On a medium-density screen the downloaded highlights keep the medium-size image, not the largest. */
    @Test
    public void aMediumScreenGetsTheMediumHighlightImages() throws Exception {
        mMain.findViewById(R.id.catalog_layout).performClick();
        Host.open(CatalogActivity.class);
        // After the sync, the stored highlight "3" must point at the medium-size image named here
        // rather than the largest variant.
        assertEquals("http://localhost:8089/web/img/destacado_3_s2x.png",
                ModelHighlight.fetch(mMain, "3").getImageUrl());
    }

    @Test
    public void aFailedDownloadOffersRetryAndCancelAndCancelLeavesTheCatalogUnsynced() throws Exception {
        // Stopping the server before the tap sends the user to the syncing screen instead of the
        // catalog.
        BackendServer.stop();
        mMain.findViewById(R.id.catalog_layout).performClick();
        Activity syncing = Host.open(CatalogSyncingActivity.class);
        // The error text appears once the failed request returns, and the extra idle lets the
        // buttons change after it.
        Host.idleUntil(() -> syncing.findViewById(R.id.syncing_process_error_text_view).isShown());
        Host.idle();
        assertTrue(syncing.findViewById(R.id.try_again_button).isShown());
        assertTrue(syncing.findViewById(R.id.cancel_button).isShown());
        // While retry and cancel are offered, the back-to-menu button stays hidden.
        assertFalse(syncing.findViewById(R.id.back_to_menu_button).isShown());

        syncing.findViewById(R.id.cancel_button).performClick();
        assertTrue(syncing.isFinishing());
        // Cancelling must leave the sync flag false, so the catalog still counts as never synced.
        assertFalse(SharedPreferencesHelper.getInstance(mMain).getCatalogInitialSyncPerformed());
    }
}
