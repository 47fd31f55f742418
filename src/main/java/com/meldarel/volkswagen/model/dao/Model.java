package com.meldarel.volkswagen.model.dao;

import android.content.Context;

import com.meldarel.volkswagen.model.database.DatabaseManager;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity mapped to table "MODEL".
 */
public class Model {

    private static DatabaseManager sDatabaseManager;

    private String uniqueIdentifier;
    private String name;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ModelDao myDao;

    private List<Vehicle> vehicleList;
    private List<ModelHighlight> modelHighlightList;
    private List<ModelVersion> modelVersionList;

    public Model() {
    }

    public Model(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public Model(String uniqueIdentifier, String name) {
        this.uniqueIdentifier = uniqueIdentifier;
        this.name = name;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getModelDao() : null;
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
            List<Vehicle> vehicleListNew = targetDao._queryModel_VehicleList(uniqueIdentifier);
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
    public List<ModelHighlight> getModelHighlightList() {
        if (modelHighlightList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ModelHighlightDao targetDao = daoSession.getModelHighlightDao();
            List<ModelHighlight> modelHighlightListNew = targetDao._queryModel_ModelHighlightList(uniqueIdentifier);
            synchronized (this) {
                if(modelHighlightList == null) {
                    modelHighlightList = modelHighlightListNew;
                }
            }
        }
        return modelHighlightList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetModelHighlightList() {
        modelHighlightList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ModelVersion> getModelVersionList() {
        if (modelVersionList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ModelVersionDao targetDao = daoSession.getModelVersionDao();
            List<ModelVersion> modelVersionListNew = targetDao._queryModel_ModelVersionList(uniqueIdentifier);
            synchronized (this) {
                if(modelVersionList == null) {
                    modelVersionList = modelVersionListNew;
                }
            }
        }
        return modelVersionList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetModelVersionList() {
        modelVersionList = null;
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

    /** The versions linked to this model through ModelVersion, in link order. */
    public List<Version> getVersions() {
        List<ModelVersion> list = getModelVersionList();
        List<Version> ret = new ArrayList<>();
        for (ModelVersion modelVersion : list) {
            ret.add(modelVersion.getVersion());
        }
        return ret;
    }

    public static Model fetchWithUniqueIdentifier(Context context, String uniqueIdentifier) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        ModelDao modelDao = sDatabaseManager.getDaoSession().getModelDao();
        Model model = null;
        if (uniqueIdentifier != null) {
            model = modelDao.queryBuilder().where(ModelDao.Properties.UniqueIdentifier.eq(uniqueIdentifier)).unique();
        }
        return model;
    }

    public static Model create(Context context, String uniqueIdentifier, String name) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        ModelDao modelDao = sDatabaseManager.getDaoSession().getModelDao();
        Model model = new Model(uniqueIdentifier, name);
        modelDao.insert(model);
        return model;
    }

    public static List<Model> all(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        ModelDao modelDao = sDatabaseManager.getDaoSession().getModelDao();
        return modelDao.loadAll();
    }

}
