/*
 * Checks the database lookups and relations that the screens use, with the vehicle catalogue
 * loaded by SyncManager in setUp. One test reads model, version and year lists the way the
 * register pickers do, then repeats this after a second load. The other tests store a user with
 * notifications, a car and its services. They then check unread counting, and that cascadeDelete
 * removes the user's rows but keeps the catalogue. notification() stores each notification on both
 * sides of its link to the user.
 */
package com.meldarel.volkswagen.model;

import android.content.Context;

import com.meldarel.volkswagen.Host;
import com.meldarel.volkswagen.model.dao.Address;
import com.meldarel.volkswagen.model.dao.Model;
import com.meldarel.volkswagen.model.dao.Notification;
import com.meldarel.volkswagen.model.dao.OwnedVehicle;
import com.meldarel.volkswagen.model.dao.OwnedVehicleComponentService;
import com.meldarel.volkswagen.model.dao.OwnedVehicleService;
import com.meldarel.volkswagen.model.dao.Owner;
import com.meldarel.volkswagen.model.dao.User;
import com.meldarel.volkswagen.model.dao.Vehicle;
import com.meldarel.volkswagen.model.dao.VehicleServiceCheckpoint;
import com.meldarel.volkswagen.model.dao.Version;
import com.meldarel.volkswagen.model.dao.YearModel;
import com.meldarel.volkswagen.model.sync_manager.SyncManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The lookups and links that the screens rest on, with the data as the app stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /**
     * The e-mail of every user created here; unreadNotifications fetches the user back by it.
     */
    private static final String EMAIL = "demo@example.com";

    private Context context;

    @Before
    public void setUp() throws Exception {
        Host.backend();
        context = RuntimeEnvironment.getApplication();
        // Every test needs the catalogue of models, versions, years and vehicles.
        SyncManager.getInstance(context).performInitialStaticDataOnlyVehicles();
    }

    @Test
    public void modelVersionsAndYearsAsTheRegisterPickersReadThem() {
        assertPickers();
        // A reload deletes versions and years and numbers the years again; the models stay.
        SyncManager.getInstance(context).performInitialStaticDataOnlyVehicles();
        assertPickers();
    }

    private void assertPickers() {
        Model jetta = Model.fetchWithUniqueIdentifier(context, "1");
        List<Version> versions = jetta.getVersions();
        List<String> names = new ArrayList<>();
        for (Version version : versions) {
            names.add(version.getName());
        }
        // The versions of model 1 come back in this order.
        assertEquals(Arrays.asList("Trendline", "Comfortline", "Highline"), names);
        // The pickers find the stored choice in the list by identity.
        assertEquals(1, versions.indexOf(Version.fetchWithUniqueIdentifier(context, "102")));

        List<YearModel> years = versions.get(0).getYearModels();
        // The first version has two years, 2016 then 2017, in that order.
        assertEquals(Arrays.asList(2016, 2017), Arrays.asList(years.get(0).getYear(), years.get(1).getYear()));
        // indexOf uses equals, so a year fetched again by its id must match the listed one at
        // index 1.
        assertEquals(1, years.indexOf(YearModel.fetchWithId(context, years.get(1).getId())));
        // Vehicle.fetch finds the vehicle for model, year and version, and that vehicle links back
        // to model 1.
        assertEquals(jetta, Vehicle.fetch(context, jetta, years.get(1), versions.get(0)).getModel());
    }

    /** A notification of the user, stored as the notifications request stores it. */
    private Notification notification(User user, String identifier) {
        // The notification is added to the user's list and both sides are updated, so the list in
        // memory and the stored rows agree.
        Notification notification = Notification.create(context, identifier);
        notification.setUser(user);
        user.getNotificationList().add(notification);
        user.update();
        notification.update();
        return notification;
    }

    @Test
    public void unreadNotifications() throws Exception {
        User user = User.create(context, EMAIL);
        Notification opened = notification(user, "1");
        notification(user, "2");
        notification(user, "3");
        // Only notification 1 gets an opened date, so 2 of the 3 count as unread.
        opened.setOpenedOnDate(new Date());
        opened.update();
        assertEquals(2, user.getUnreadNotificationsList().size());

        Host.backend(); // a new process reads them back from the file
        // The user fetched again by e-mail still has 2 unread.
        assertEquals(2, User.fetchWithEmail(context, EMAIL).getUnreadNotificationsList().size());
    }

    @Test
    public void cascadeDeleteRemovesTheUserAndAllThatHangsFromIt() {
        User user = User.create(context, EMAIL);
        Address.create(context, user);
        user.update();
        notification(user, "1");
        // Version 101 of model 1 in year 2017, taken from the catalogue loaded in setUp.
        Vehicle vehicle = Vehicle.fetch(context, Model.fetchWithUniqueIdentifier(context, "1"),
                YearModel.fetchWithYear(context, 2017), Version.fetchWithUniqueIdentifier(context, "101"));
        OwnedVehicle ownedVehicle = OwnedVehicle.create(context, vehicle, user);
        Owner.create(context, ownedVehicle);
        ownedVehicle.update();

        OwnedVehicleService service = OwnedVehicleService.create(context);
        service.setMileage(15000d);
        service.setOwnedVehicle(ownedVehicle);
        service.update();
        // The checkpoint is linked to the service through the SERVICE_CHECKPOINT_VEHICLE_SERVICE
        // join table.
        service.addServiceCheckpoint(context, VehicleServiceCheckpoint.create(context, "7"));
        OwnedVehicleComponentService component = OwnedVehicleComponentService.create(context);
        component.setTaskIdentifier("1");
        component.setOwnedVehicle(ownedVehicle);
        component.update();
        ownedVehicle.resetServices();
        ownedVehicle.resetComponentsServices();

        // The tables the user's data touches, followed by VEHICLE_SERVICE_CHECKPOINT and VEHICLE
        // as catalogue tables that must keep their rows.
        String[] tables = {"USER", "ADDRESS", "NOTIFICATION", "OWNED_VEHICLE", "OWNER", "OWNED_VEHICLE_SERVICE",
                "SERVICE_CHECKPOINT_VEHICLE_SERVICE", "OWNED_VEHICLE_COMPONENT_SERVICE", "VEHICLE_SERVICE_CHECKPOINT",
                "VEHICLE"};
        // One row in each table built here, plus the 17 vehicles of the catalogue.
        assertEquals(Arrays.asList(1L, 1L, 1L, 1L, 1L, 1L, 1L, 1L, 1L, 17L), ImportersTest.rows(context, tables));
        user.cascadeDelete();
        // The catalogue (checkpoints, vehicles) stays.
        assertEquals(Arrays.asList(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 1L, 17L), ImportersTest.rows(context, tables));
    }
}
