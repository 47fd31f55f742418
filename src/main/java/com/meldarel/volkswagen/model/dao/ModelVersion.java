/*
 * Holds one row of the MODEL_VERSION link table: a model identifier and a version identifier, each
 * of which can also be resolved to its Model or Version entity. The DAO calls __setDaoSession when
 * it attaches an instance. getModel and getVersion load through that session, and delete, update
 * and refresh forward to it, so all five throw DaoException on an instance that was never
 * attached. setModel and setVersion keep the identifier string and the cached object in step.
 * Setting only the identifier makes the next getter load again.
 */
package com.meldarel.volkswagen.model.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "MODEL_VERSION".
 */
public class ModelVersion {

    /**
     * Primary key. It is null until the row is inserted, when the DAO's updateKeyAfterInsert
     * writes the SQLite rowid back here.
     */
    private Long id;
    private String modelUniqueIdentifier;
    private String versionUniqueIdentifier;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ModelVersionDao myDao;

    private Model model;
    /**
     * The identifier the cached model was loaded for. getModel reloads whenever this is not the
     * same String object as modelUniqueIdentifier.
     */
    private String model__resolvedKey;

    private Version version;
    private String version__resolvedKey;

    public ModelVersion() {
    }

    public ModelVersion(Long id) {
        this.id = id;
    }

    public ModelVersion(Long id, String modelUniqueIdentifier, String versionUniqueIdentifier) {
        this.id = id;
        this.modelUniqueIdentifier = modelUniqueIdentifier;
        this.versionUniqueIdentifier = versionUniqueIdentifier;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity for delete, update and
        // refresh.
        myDao = daoSession != null ? daoSession.getModelVersionDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModelUniqueIdentifier() {
        return modelUniqueIdentifier;
    }

    public void setModelUniqueIdentifier(String modelUniqueIdentifier) {
        this.modelUniqueIdentifier = modelUniqueIdentifier;
    }

    public String getVersionUniqueIdentifier() {
        return versionUniqueIdentifier;
    }

    public void setVersionUniqueIdentifier(String versionUniqueIdentifier) {
        this.versionUniqueIdentifier = versionUniqueIdentifier;
    }

    /** To-one relationship, resolved on first access. */
    public Model getModel() {
        String __key = this.modelUniqueIdentifier;
        // This is a reference comparison. An equal identifier held in a different String instance
        // still counts as unresolved and triggers a load. A null identifier is never treated as
        // resolved, so it reaches the DAO on every call.
        if (model__resolvedKey == null || model__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ModelDao targetDao = daoSession.getModelDao();
            Model modelNew = targetDao.load(__key);
            // Only the assignment is locked; the load above runs unlocked. Two threads may both
            // load, and the later assignment stays.
            synchronized (this) {
                model = modelNew;
            	model__resolvedKey = __key;
            }
        }
        return model;
    }

    public void setModel(Model model) {
        synchronized (this) {
            this.model = model;
            modelUniqueIdentifier = model == null ? null : model.getUniqueIdentifier();
            // Storing the very same reference as modelUniqueIdentifier lets the next getModel
            // return this object without a database read.
            model__resolvedKey = modelUniqueIdentifier;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Version getVersion() {
        String __key = this.versionUniqueIdentifier;
        // Same resolution rule as getModel, keyed on versionUniqueIdentifier by reference.
        if (version__resolvedKey == null || version__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VersionDao targetDao = daoSession.getVersionDao();
            Version versionNew = targetDao.load(__key);
            synchronized (this) {
                version = versionNew;
            	version__resolvedKey = __key;
            }
        }
        return version;
    }

    public void setVersion(Version version) {
        synchronized (this) {
            this.version = version;
            // Passing null clears versionUniqueIdentifier too, so the next update writes the link
            // row without a version reference.
            versionUniqueIdentifier = version == null ? null : version.getUniqueIdentifier();
            version__resolvedKey = versionUniqueIdentifier;
        }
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

}
