package com.meldarel.volkswagen.model.dao;

import android.content.Context;

import com.meldarel.volkswagen.model.database.DatabaseManager;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity mapped to table "VERSION".
 */
public class Version {

    private static DatabaseManager sDatabaseManager;

    private String uniqueIdentifier;
    private String name;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient VersionDao myDao;

    private List<Vehicle> vehicleList;
    private List<VersionYearModel> versionYearModelList;

    public Version() {
    }

    public Version(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public Version(String uniqueIdentifier, String name) {
        this.uniqueIdentifier = uniqueIdentifier;
        this.name = name;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getVersionDao() : null;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Vehicle> getVehicleList() {
        if (vehicleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VehicleDao targetDao = daoSession.getVehicleDao();
            List<Vehicle> vehicleListNew = targetDao._queryVersion_VehicleList(uniqueIdentifier);
            synchronized (this) {
                if(vehicleList == null) {
                    vehicleList = vehicleListNew;
                }
            }
        }
        return vehicleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetVehicleList() {
        vehicleList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<VersionYearModel> getVersionYearModelList() {
        if (versionYearModelList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VersionYearModelDao targetDao = daoSession.getVersionYearModelDao();
            List<VersionYearModel> versionYearModelListNew = targetDao._queryVersion_VersionYearModelList(uniqueIdentifier);
            synchronized (this) {
                if(versionYearModelList == null) {
                    versionYearModelList = versionYearModelListNew;
                }
            }
        }
        return versionYearModelList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetVersionYearModelList() {
        versionYearModelList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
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

    /** The year models linked to this version through VersionYearModel, in link order. */
    public List<YearModel> getYearModels() {
        List<VersionYearModel> list = getVersionYearModelList();
        List<YearModel> ret = new ArrayList<>();
        for (VersionYearModel versionYearModel : list) {
            ret.add(versionYearModel.getYearModel());
        }
        return ret;
    }

    /**
     * Links this version to the model once; a link that already exists is left as it is, so
     * repeated imports add no duplicates.
     */
    public void addModel(Context context, Model model) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        ModelVersionDao modelVersionDao = sDatabaseManager.getDaoSession().getModelVersionDao();
        ModelVersion modelVersion = modelVersionDao.queryBuilder()
                .where(ModelVersionDao.Properties.ModelUniqueIdentifier.eq(model.getUniqueIdentifier()),
                        ModelVersionDao.Properties.VersionUniqueIdentifier.eq(getUniqueIdentifier()))
                .unique();
        if (modelVersion == null) {
            modelVersion = new ModelVersion();
            modelVersion.setModel(model);
            modelVersion.setVersion(this);
            modelVersionDao.insert(modelVersion);
            model.resetModelVersionList();
        }
    }

    public static Version fetchWithUniqueIdentifier(Context context, String uniqueIdentifier) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        VersionDao versionDao = sDatabaseManager.getDaoSession().getVersionDao();
        Version version = null;
        if (uniqueIdentifier != null) {
            version = versionDao.queryBuilder().where(VersionDao.Properties.UniqueIdentifier.eq(uniqueIdentifier)).unique();
        }
        return version;
    }

    public static Version create(Context context, String uniqueIdentifier, String name) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        VersionDao versionDao = sDatabaseManager.getDaoSession().getVersionDao();
        Version version = new Version(uniqueIdentifier, name);
        versionDao.insert(version);
        return version;
    }

    /**
     * Removes every VERSION row together with the model links, which the next import writes again.
     */
    public static Boolean delete_all(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        VersionDao versionDao = sDatabaseManager.getDaoSession().getVersionDao();
        versionDao.deleteAll();
        sDatabaseManager.getDaoSession().getModelVersionDao().deleteAll();

        return true;
    }

}
