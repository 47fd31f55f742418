/*
 * Holds one row of SERVICE_CHECKPOINT_VEHICLE_SERVICE, linking an owned vehicle service, by
 * numeric id, to a vehicle service checkpoint, by its unique identifier string. Its DAO calls
 * __setDaoSession when it attaches the entity; until then the relation getters and delete, update
 * and refresh throw DaoException. Each to-one relation keeps the loaded object along with the key
 * it was loaded for. The getter reloads through the target DAO when that key is unset or no longer
 * matches the foreign-key field. The setters change object, foreign key and cached key together
 * under the object's lock.
 */
package com.meldarel.volkswagen.model.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "SERVICE_CHECKPOINT_VEHICLE_SERVICE".
 */
public class ServiceCheckpointVehicleService {

    private Long id;
    /**
     * Matched against OWNED_VEHICLE_SERVICE._id in the DAO's deep join.
     */
    private Long ownedVehicleServiceId;
    /**
     * Matched against VEHICLE_SERVICE_CHECKPOINT.UNIQUE_IDENTIFIER in the DAO's deep join, not
     * against that table's _id.
     */
    private String vehicleServiceCheckpointUniqueIdentifier;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ServiceCheckpointVehicleServiceDao myDao;

    private OwnedVehicleService ownedVehicleService;
    /**
     * The ownedVehicleServiceId value that ownedVehicleService was loaded or set for; null means
     * nothing is cached yet.
     */
    private Long ownedVehicleService__resolvedKey;

    private VehicleServiceCheckpoint vehicleServiceCheckpoint;
    /**
     * The identifier value that vehicleServiceCheckpoint was loaded or set for; null means nothing
     * is cached yet.
     */
    private String vehicleServiceCheckpoint__resolvedKey;

    public ServiceCheckpointVehicleService() {
    }

    public ServiceCheckpointVehicleService(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the table's column order, which the DAO's readEntity relies on.
     */
    public ServiceCheckpointVehicleService(Long id, Long ownedVehicleServiceId, String vehicleServiceCheckpointUniqueIdentifier) {
        this.id = id;
        this.ownedVehicleServiceId = ownedVehicleServiceId;
        this.vehicleServiceCheckpointUniqueIdentifier = vehicleServiceCheckpointUniqueIdentifier;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getServiceCheckpointVehicleServiceDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOwnedVehicleServiceId() {
        return ownedVehicleServiceId;
    }

    public void setOwnedVehicleServiceId(Long ownedVehicleServiceId) {
        this.ownedVehicleServiceId = ownedVehicleServiceId;
    }

    public String getVehicleServiceCheckpointUniqueIdentifier() {
        return vehicleServiceCheckpointUniqueIdentifier;
    }

    public void setVehicleServiceCheckpointUniqueIdentifier(String vehicleServiceCheckpointUniqueIdentifier) {
        this.vehicleServiceCheckpointUniqueIdentifier = vehicleServiceCheckpointUniqueIdentifier;
    }

    /** To-one relationship, resolved on first access. */
    public OwnedVehicleService getOwnedVehicleService() {
        Long __key = this.ownedVehicleServiceId;
        // Example: with ownedVehicleServiceId 5 already resolved, calls return the cached object;
        // after setOwnedVehicleServiceId(6), the next call loads row 6. A null foreign key never
        // counts as resolved, so with a null id every call goes to the DAO again.
        if (ownedVehicleService__resolvedKey == null || !ownedVehicleService__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OwnedVehicleServiceDao targetDao = daoSession.getOwnedVehicleServiceDao();
            // The load runs outside the lock; only the paired assignment of object and key is
            // synchronized, so the two are never seen out of step.
            OwnedVehicleService ownedVehicleServiceNew = targetDao.load(__key);
            synchronized (this) {
                ownedVehicleService = ownedVehicleServiceNew;
            	ownedVehicleService__resolvedKey = __key;
            }
        }
        return ownedVehicleService;
    }

    public void setOwnedVehicleService(OwnedVehicleService ownedVehicleService) {
        synchronized (this) {
            this.ownedVehicleService = ownedVehicleService;
            // The foreign key is taken from the object, so setting null clears both, and the
            // cached key is set to match, so the next get returns this object without a reload.
            ownedVehicleServiceId = ownedVehicleService == null ? null : ownedVehicleService.getId();
            ownedVehicleService__resolvedKey = ownedVehicleServiceId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public VehicleServiceCheckpoint getVehicleServiceCheckpoint() {
        String __key = this.vehicleServiceCheckpointUniqueIdentifier;
        if (vehicleServiceCheckpoint__resolvedKey == null || vehicleServiceCheckpoint__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VehicleServiceCheckpointDao targetDao = daoSession.getVehicleServiceCheckpointDao();
            // The target DAO is keyed by the checkpoint's unique identifier string, so that string
            // is what gets loaded here.
            VehicleServiceCheckpoint vehicleServiceCheckpointNew = targetDao.load(__key);
            synchronized (this) {
                vehicleServiceCheckpoint = vehicleServiceCheckpointNew;
            	vehicleServiceCheckpoint__resolvedKey = __key;
            }
        }
        return vehicleServiceCheckpoint;
    }

    public void setVehicleServiceCheckpoint(VehicleServiceCheckpoint vehicleServiceCheckpoint) {
        synchronized (this) {
            this.vehicleServiceCheckpoint = vehicleServiceCheckpoint;
            // Mirrors setOwnedVehicleService: a null checkpoint clears the identifier, and
            // otherwise the identifier comes from the checkpoint's getUniqueIdentifier().
            vehicleServiceCheckpointUniqueIdentifier = vehicleServiceCheckpoint == null ? null : vehicleServiceCheckpoint.getUniqueIdentifier();
            vehicleServiceCheckpoint__resolvedKey = vehicleServiceCheckpointUniqueIdentifier;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so an entity created with new and never inserted
        // or loaded has none.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Same attachment rule as delete.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // Same attachment rule as delete.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
