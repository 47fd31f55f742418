package com.meldarel.volkswagen.model;

import android.database.DatabaseUtils;

import com.meldarel.volkswagen.Application;
import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.model.dao.City;
import com.meldarel.volkswagen.model.dao.Concessionaire;
import com.meldarel.volkswagen.model.dao.Directory;
import com.meldarel.volkswagen.model.dao.FinancialService;
import com.meldarel.volkswagen.model.dao.State;
import com.meldarel.volkswagen.model.dao.ZipCode;
import com.meldarel.volkswagen.model.database.DatabaseManager;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;
import com.meldarel.volkswagen.model.sync_manager.SyncManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/**
 * The bundled assets, loaded through the SyncManager and Application entries that the app calls: the rows land, and
 * a second load leaves the same rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportersTest {

    private Application app;
    private SyncManager sync;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        app = (Application) RuntimeEnvironment.getApplication();
        sync = SyncManager.getInstance(app);
        DatabaseManager.getInstance(app); // the database is open before any loader thread starts
    }

    /** Row counts of the tables, read from the database file. */
    static List<Long> rows(android.content.Context context, String... tables) {
        List<Long> counts = new ArrayList<>();
        for (String table : tables) {
            counts.add(DatabaseUtils.queryNumEntries(DatabaseManager.getInstance(context).getDaoSession().getDatabase(), table));
        }
        return counts;
    }

    /** Runs the call and waits for the threads that it starts. */
    private static Runnable joined(Runnable call) {
        return () -> {
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            call.run();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread)) {
                    try {
                        thread.join(10000);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        };
    }

    /** Loads twice; both times the tables hold the expected rows. */
    private void loadsTwice(Runnable load, List<Long> expected, String... tables) {
        load.run();
        assertEquals(expected, rows(app, tables));
        load.run();
        assertEquals(expected, rows(app, tables));
    }

    @Test
    public void statesCitiesZipCodesAndNeighborhoods() {
        loadsTwice(joined(app::doStaticDataStatesCities), Arrays.asList(3L, 6L, 12L, 24L),
                "STATE", "CITY", "ZIP_CODE", "NEIGHBORHOOD");

        // The pickers walk state -> cities -> zip codes -> neighborhoods.
        State state = State.all(app).get(0);
        City city = state.getCities().get(0);
        assertEquals(state, City.fetchWithId(app, city.getId()).getState());
        ZipCode zipCode = city.getZipCodes().get(0);
        assertEquals(2, zipCode.getNeighborhoods().size());
    }

    @Test
    public void vehicles() {
        loadsTwice(sync::performInitialStaticDataOnlyVehicles, Arrays.asList(4L, 8L, 3L, 17L, 8L, 17L),
                "MODEL", "VERSION", "YEAR_MODEL", "VEHICLE", "MODEL_VERSION", "VERSION_YEAR_MODEL");
    }

    @Test
    public void directoriesFinancialServicesTipsAndSitesAtFirstLaunch() throws Exception {
        NetworkManager.getInstance(app); // its queue threads run for good, so they are started before joined()
        loadsTwice(joined(app::doStaticData), Arrays.asList(2L, 6L, 3L, 3L, 3L, 4L, 3L), "DIRECTORY", "CONTACT",
                "FINANCIAL_SERVICE", "CREDIT", "FINANCIAL_SERVICE_CREDIT", "MAINTENANCE_TIP", "WEBSITE");
        assertEquals(2, FinancialService.getClientServices(app).size());
        assertEquals(2, FinancialService.fetchWithUniqueIdentifier(app, "1").getCredits().size());
        // The same call asks the backend for the dealers; both answers leave one row per dealer.
        Host.idleUntil(() -> rows(app, "CONCESSIONAIRE").get(0) == 4L);
        Host.idle();
        assertEquals(Arrays.asList(4L), rows(app, "CONCESSIONAIRE"));

        Host.backend(); // a new process: read back from the file, not from the objects in memory
        List<Directory> directories = Directory.all(app);
        assertEquals(Arrays.asList("Banco", "Emergencias"),
                Arrays.asList(directories.get(0).getName(), directories.get(1).getName()));
        assertEquals(3, directories.get(0).getContactList().size());
    }

    @Test
    public void dealersFromTheirAsset() {
        loadsTwice(sync::performInitialStaticDataOnlyConcessionaires, Arrays.asList(4L), "CONCESSIONAIRE");
        assertEquals(3, Concessionaire.allWithDasAutoService(app).size());
    }
}
