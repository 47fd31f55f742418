/*
 * Holds one owned-vehicle row: a chassis identifier, a mileage, and keys to a user, a vehicle and
 * an owner. It resolves those links lazily through the DaoSession attached by __setDaoSession. The
 * to-one getters cache the loaded entity against the key it was loaded for and reload when that
 * key changes. The to-many getters keep the first query result until it is reset. Static create
 * and fetch, and the service lookups by mileage, go through a DatabaseManager obtained from a
 * Context instead of the attached session. Delete, update, refresh and the relation getters need
 * an attached session and otherwise throw DaoException.
 */
package com.meldarel.volkswagen.model.dao;

import android.content.Context;

import com.meldarel.volkswagen.model.database.DatabaseManager;

import de.greenrobot.dao.DaoException;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OwnedVehicle {

    public OwnedVehicle() {
    }

    /**
     * Primary key. create inserts with it unset, and the DAO insert fills it in before the row is
     * linked from the user.
     */
    private Long id;
    private String chassisIdentifier;
    private Double mileage;
    /**
     * The userId, vehicleId and ownerId keys can be changed through their plain setters without
     * touching the cached entity. The next relation getter sees that the key differs from the
     * resolved key and reloads.
     */
    private Long userId;
    private Long vehicleId;
    private Long ownerId;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient OwnedVehicleDao myDao;

    private User user;
    /**
     * The key value the cached user was loaded for. Null means nothing has been resolved yet.
     */
    private Long user__resolvedKey;

    private Vehicle vehicle;
    private Long vehicle__resolvedKey;

    private Owner owner;
    private Long owner__resolvedKey;

    /**
     * Cached result of the to-many query. Null means not loaded yet or reset.
     */
    private List<OwnedVehicleService> services;

    private List<OwnedVehicleComponentService> componentsServices;

    /**
     * Shared by every instance and reassigned from the Context on each call that takes one.
     */
    private static DatabaseManager sDatabaseManager;

    public OwnedVehicle(Long id) {
        this.id = id;
    }

    public OwnedVehicle(Long id, String chassisIdentifier, Double mileage, Long userId, Long vehicleId, Long ownerId) {
        this.id = id;
        this.chassisIdentifier = chassisIdentifier;
        this.mileage = mileage;
        this.userId = userId;
        this.vehicleId = vehicleId;
        this.ownerId = ownerId;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    @SuppressWarnings("unused")
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh then throw DaoException.
        myDao = daoSession != null ? daoSession.getOwnedVehicleDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getChassisIdentifier() {
        return chassisIdentifier;
    }

    public void setChassisIdentifier(String chassisIdentifier) {
        this.chassisIdentifier = chassisIdentifier;
    }

    public Double getMileage() {
        return mileage;
    }

    public void setMileage(Double mileage) {
        this.mileage = mileage;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public User getUser() {
        // The key is read once so that the comparison, the load and the stored resolved key all
        // use the same value.
        Long __key = this.userId;
        // Reloads when the relation was never resolved or userId changed since. While userId is
        // null this test is true on every call, so each call goes back to the DAO.
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            User userNew = targetDao.load(__key);
            // The load runs outside the lock. The entity and its key are then published together
            // so readers never pair one with a stale other.
            synchronized (this) {
                user = userNew;
                user__resolvedKey = __key;
            }
        }
        return user;
    }

    public void setUser(User user) {
        synchronized (this) {
            this.user = user;
            // Keeps the foreign key and the cache in step so the next getUser returns this object
            // without a query. A user with a null id leaves the resolved key null, so the next
            // getUser reloads.
            userId = user == null ? null : user.getId();
            user__resolvedKey = userId;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Vehicle getVehicle() {
        Long __key = this.vehicleId;
        // Same rule as getUser: reload only when vehicleId differs from the key the cached vehicle
        // came from.
        if (vehicle__resolvedKey == null || !vehicle__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VehicleDao targetDao = daoSession.getVehicleDao();
            Vehicle vehicleNew = targetDao.load(__key);
            synchronized (this) {
                vehicle = vehicleNew;
                vehicle__resolvedKey = __key;
            }
        }
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        synchronized (this) {
            this.vehicle = vehicle;
            vehicleId = vehicle == null ? null : vehicle.getId();
            vehicle__resolvedKey = vehicleId;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Owner getOwner() {
        Long __key = this.ownerId;
        // Same rule as getUser, keyed by ownerId.
        if (owner__resolvedKey == null || !owner__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OwnerDao targetDao = daoSession.getOwnerDao();
            Owner ownerNew = targetDao.load(__key);
            synchronized (this) {
                owner = ownerNew;
                owner__resolvedKey = __key;
            }
        }
        return owner;
    }

    public void setOwner(Owner owner) {
        synchronized (this) {
            this.owner = owner;
            ownerId = owner == null ? null : owner.getId();
            owner__resolvedKey = ownerId;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<OwnedVehicleService> getServices() {
        if (services == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OwnedVehicleServiceDao targetDao = daoSession.getOwnedVehicleServiceDao();
            // Queries by this row's id. The result is a detached snapshot, so later inserts of
            // services are not seen until resetServices.
            List<OwnedVehicleService> servicesNew = targetDao._queryOwnedVehicle_Services(id);
            synchronized (this) {
                // Second check under the lock. If another thread stored a list meanwhile, that
                // list is kept and this one dropped, so all callers share one list instance.
                if (services == null) {
                    services = servicesNew;
                }
            }
        }
        return services;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetServices() {
        services = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<OwnedVehicleComponentService> getComponentsServices() {
        if (componentsServices == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OwnedVehicleComponentServiceDao targetDao = daoSession.getOwnedVehicleComponentServiceDao();
            // Same lazy load as getServices, keyed by id.
            List<OwnedVehicleComponentService> componentsServicesNew = targetDao._queryOwnedVehicle_ComponentsServices(id);
            synchronized (this) {
                if (componentsServices == null) {
                    componentsServices = componentsServicesNew;
                }
            }
        }
        return componentsServices;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetComponentsServices() {
        componentsServices = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public static OwnedVehicle create(Context context, Vehicle vehicle, User user) {
        // Replaces the shared static manager with the one for this Context.
        sDatabaseManager = DatabaseManager.getInstance(context);
        OwnedVehicleDao ownedVehicleDao = sDatabaseManager.getDaoSession().getOwnedVehicleDao();
        OwnedVehicle ownedVehicle = new OwnedVehicle();
        // The relations are set before insert so their keys are written into the new row. Mileage
        // starts at 0.0 so the mileage lookups and getMileageString have a value.
        ownedVehicle.setUser(user);
        ownedVehicle.setVehicle(vehicle);
        ownedVehicle.setMileage(0.0d);
        ownedVehicleDao.insert(ownedVehicle);
        // After insert the id exists, so the user's link can store a real key. update then writes
        // it to the database.
        if (user != null) {
            user.setOwnedVehicle(ownedVehicle);
            user.update();
        }
        if (vehicle != null) {
            vehicle.getOwnedVehicleList().add(ownedVehicle);
            vehicle.resetOwnedVehicleList();
        }
        return ownedVehicle;
    }

    public static OwnedVehicle fetch(Context context, Long identifier) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        OwnedVehicleDao ownedVehicleDao = sDatabaseManager.getDaoSession().getOwnedVehicleDao();
        OwnedVehicle ownedVehicle;
        // A null identifier returns null without querying. unique() returns null when no row has
        // that id.
        if (identifier != null) {
            ownedVehicle = ownedVehicleDao.queryBuilder().where(OwnedVehicleDao.Properties.Id.eq(identifier)).unique();
        } else {
            ownedVehicle = null;
        }
        return ownedVehicle;
    }

    public String getModelName() {
        // getVehicle throws DaoException on a detached entity, so these name helpers need an
        // attached session.
        Vehicle vehicle = this.getVehicle();
        // Returns null when either the vehicle or its model is missing.
        if (vehicle != null) {
            Model model = vehicle.getModel();
            if (model != null) {
                return model.getName();
            }
        }
        return null;
    }

    public String getVersionName() {
        Vehicle vehicle = this.getVehicle();
        if (vehicle != null) {
            Version version = vehicle.getVersion();
            if (version != null) {
                return version.getName();
            }
        }
        return null;
    }

    public Integer getYearModel() {
        Vehicle vehicle = this.getVehicle();
        if (vehicle != null) {
            YearModel yearModel = vehicle.getYearModel();
            if (yearModel != null) {
                return yearModel.getYear();
            }
        }
        return null;
    }

    public OwnedVehicleService getVehicleServiceBeforeMileage(Context context, int mileage) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        // Asks the database directly rather than the cached services list: strictly below the
        // mileage, highest first, one row. Example: with services at 10000, 20000 and 30000 and
        // mileage 25000, it returns the 20000 one; with mileage 20000 it returns the 10000 one.
        List<OwnedVehicleService> ownedVehicleServiceList = sDatabaseManager.getDaoSession().getOwnedVehicleServiceDao().queryBuilder()
                .where(
                        OwnedVehicleServiceDao.Properties.OwnedVehicleId.eq(this.getId()),
                        OwnedVehicleServiceDao.Properties.Mileage.lt(mileage)
                )
                .orderDesc(OwnedVehicleServiceDao.Properties.Mileage)
                .limit(1)
                .list();
        OwnedVehicleService ownedVehicleService = null;
        if (ownedVehicleServiceList != null && !ownedVehicleServiceList.isEmpty()) {
            ownedVehicleService = ownedVehicleServiceList.get(0);
        }
        return ownedVehicleService;
    }

    public OwnedVehicleService getLastVehicleService(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        // Like getVehicleServiceBeforeMileage but inclusive and against the stored mileage.
        // Example: at mileage 20000 with services at 10000, 20000 and 30000, it returns the 20000
        // one.
        List<OwnedVehicleService> ownedVehicleServiceList = sDatabaseManager.getDaoSession().getOwnedVehicleServiceDao().queryBuilder()
                .where(
                        OwnedVehicleServiceDao.Properties.OwnedVehicleId.eq(this.getId()),
                        OwnedVehicleServiceDao.Properties.Mileage.le(this.getMileage())
                )
                .orderDesc(OwnedVehicleServiceDao.Properties.Mileage)
                .limit(1)
                .list();
        OwnedVehicleService ownedVehicleService = null;
        if (ownedVehicleServiceList != null && !ownedVehicleServiceList.isEmpty()) {
            ownedVehicleService = ownedVehicleServiceList.get(0);
        }
        return ownedVehicleService;
    }

    public OwnedVehicleService getNextVehicleService(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        OwnedVehicleServiceDao ownedVehicleServiceDao = sDatabaseManager.getDaoSession().getOwnedVehicleServiceDao();
        this.getMileage().doubleValue();
        // The first service strictly above the current mileage, lowest first. Example: at mileage
        // 20000 with services at 10000, 20000 and 30000, it returns the 30000 one. It returns null
        // when none is higher.
        List<OwnedVehicleService> ownedVehicleServiceList = ownedVehicleServiceDao.queryBuilder()
                .where(
                        OwnedVehicleServiceDao.Properties.OwnedVehicleId.eq(this.getId()),
                        OwnedVehicleServiceDao.Properties.Mileage.gt(this.getMileage())
                )
                .orderAsc(OwnedVehicleServiceDao.Properties.Mileage)
                .limit(1)
                .list();
        OwnedVehicleService ownedVehicleService = null;
        if (ownedVehicleServiceList != null && !ownedVehicleServiceList.isEmpty()) {
            ownedVehicleService = ownedVehicleServiceList.get(0);
        }
        return ownedVehicleService;
    }

    public String getMileageString() {
        // Drops the fraction and groups thousands per the default locale. Example: 12345.7 becomes
        // 12345, shown as "12,345". A null mileage throws NullPointerException on unboxing.
        return String.format("%,d", this.getMileage().intValue());
    }

    public List<OwnedVehicleComponentService> getStatusServicesSortedByPercentage(final boolean ascendant) {
        List<OwnedVehicleComponentService> ownedVehicleComponentServices = this.getComponentsServices();
        // Sorts the cached componentsServices list in place, so getComponentsServices keeps
        // returning that order until reset. getPercentage is recomputed on every comparison.
        Collections.sort(ownedVehicleComponentServices, new Comparator<OwnedVehicleComponentService>() {
            @Override
            public int compare(OwnedVehicleComponentService ovcs1, OwnedVehicleComponentService ovcs2) {
                int comparison = ovcs1.getPercentage().compareTo(ovcs2.getPercentage());
                if (!ascendant) {
                    // Negating the comparison reverses the order to highest percentage first.
                    return -comparison;
                }
                return comparison;
            }
        });
        return ownedVehicleComponentServices;
    }

    public void cascadeDelete() {
        // Checkpoint links are deleted before their service so no link row refers to a removed
        // service. Every entity here must be attached or DaoException is thrown.
        for (OwnedVehicleService ovservice : this.getServices()) {
            for (ServiceCheckpointVehicleService link : ovservice.getCheckpoints()) link.delete();
            ovservice.delete();
        }
        // Clears the caches so they no longer hand out the deleted services.
        this.resetServices();
        for (OwnedVehicleComponentService ovcservice : this.getComponentsServices()) {
            ovcservice.delete();
        }
        this.resetComponentsServices();
        // The owner row is removed together with the vehicle. The vehicle row itself is deleted
        // last, after everything that refers to it.
        Owner owner = this.getOwner();
        if (owner != null) {
            owner.delete();
        }
        this.delete();
    }
}
