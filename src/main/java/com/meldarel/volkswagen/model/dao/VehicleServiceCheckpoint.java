/*
 * Holds one VEHICLE_SERVICE_CHECKPOINT row whose primary key is the uniqueIdentifier string, with
 * a title and a summary. A DaoSession set through __setDaoSession provides the DAO that delete,
 * update and refresh forward to, and each of those throws when it is missing. The static fetch and
 * create methods reach that DAO through the DatabaseManager singleton to look a checkpoint up by
 * identifier or insert a new one.
 */
package com.meldarel.volkswagen.model.dao;

import android.content.Context;

import com.meldarel.volkswagen.model.database.DatabaseManager;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "VEHICLE_SERVICE_CHECKPOINT".
 */
public class VehicleServiceCheckpoint {

    /**
     * Shared by all checkpoints and reassigned on each call to the static helpers.
     */
    private static DatabaseManager sDatabaseManager;

    /**
     * Serves as the table's primary key and must be non-null before the entity is inserted or
     * updated.
     */
    private String uniqueIdentifier;
    private String title;
    private String summary;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient VehicleServiceCheckpointDao myDao;

    public VehicleServiceCheckpoint() {
    }

    public VehicleServiceCheckpoint(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public VehicleServiceCheckpoint(String uniqueIdentifier, String title, String summary) {
        this.uniqueIdentifier = uniqueIdentifier;
        this.title = title;
        this.summary = summary;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao is derived from the session, and a null session detaches the entity.
        myDao = daoSession != null ? daoSession.getVehicleServiceCheckpointDao() : null;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is only set when the DAO attaches the entity, so an instance built with new and
        // never inserted or loaded throws here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public static VehicleServiceCheckpoint fetch(Context context, String identifier) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        VehicleServiceCheckpointDao vehicleServiceCheckpointDao = sDatabaseManager.getDaoSession().getVehicleServiceCheckpointDao();
        VehicleServiceCheckpoint vehicleServiceCheckpoint = null;
        // A null identifier returns null without querying. Otherwise unique() gives null for no
        // match, and because the identifier is the primary key at most one row can match.
        if (identifier != null) {
            vehicleServiceCheckpoint = vehicleServiceCheckpointDao.queryBuilder().where(VehicleServiceCheckpointDao.Properties.UniqueIdentifier.eq(identifier)).unique();
        }
        return vehicleServiceCheckpoint;
    }

    public static VehicleServiceCheckpoint create(Context context, String identifier) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        VehicleServiceCheckpointDao vehicleServiceCheckpointDao = sDatabaseManager.getDaoSession().getVehicleServiceCheckpointDao();
        // The identifier becomes the primary key, and VehicleServiceCheckpointDao.bindValues binds
        // it without a null check, so it must be set before insert.
        VehicleServiceCheckpoint vehicleServiceCheckpoint = new VehicleServiceCheckpoint(identifier);
        vehicleServiceCheckpointDao.insert(vehicleServiceCheckpoint);
        return vehicleServiceCheckpoint;
    }

}
