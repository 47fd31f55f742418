/*
 * Link row tying one Version, by its text identifier, to one YearModel, by its numeric id, stored
 * in VERSION_YEAR_MODEL. The foreign key fields hold what is stored; the to-one getters load the
 * target through the session on first use and cache it together with the key it was loaded for,
 * loading again when the key field no longer matches. The target setters change the object, the
 * foreign key and the cached key together under the entity's lock. The entity has to be attached
 * through its DAO before the getters or delete, update and refresh are used, or they throw
 * DaoException.
 */
package com.meldarel.volkswagen.model.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "VERSION_YEAR_MODEL".
 */
public class VersionYearModel {

    /**
     * Null until the row is inserted; the DAO's updateKeyAfterInsert then copies in the SQLite row
     * id.
     */
    private Long id;
    private String versionUniqueIdentifier;
    private Long yearModelId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient VersionYearModelDao myDao;

    private Version version;
    /**
     * Key the cached version was loaded for; null means nothing has been resolved yet.
     */
    private String version__resolvedKey;

    private YearModel yearModel;
    private Long yearModel__resolvedKey;

    public VersionYearModel() {
    }

    public VersionYearModel(Long id) {
        this.id = id;
    }

    public VersionYearModel(Long id, String versionUniqueIdentifier, Long yearModelId) {
        this.id = id;
        this.versionUniqueIdentifier = versionUniqueIdentifier;
        this.yearModelId = yearModelId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getVersionYearModelDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVersionUniqueIdentifier() {
        return versionUniqueIdentifier;
    }

    public void setVersionUniqueIdentifier(String versionUniqueIdentifier) {
        this.versionUniqueIdentifier = versionUniqueIdentifier;
    }

    public Long getYearModelId() {
        return yearModelId;
    }

    public void setYearModelId(Long yearModelId) {
        this.yearModelId = yearModelId;
    }

    /** To-one relationship, resolved on first access. */
    public Version getVersion() {
        String __key = this.versionUniqueIdentifier;
        // The cache is reused only while the resolved key is the same String object as the current
        // foreign key; a null foreign key leaves the resolved key null, so each call queries
        // again.
        if (version__resolvedKey == null || version__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VersionDao targetDao = daoSession.getVersionDao();
            // The load runs outside the lock; only the assignment is synchronized, so the cached
            // object and its key always change as a pair.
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
            // Passing null clears the foreign key as well as the cached object.
            versionUniqueIdentifier = version == null ? null : version.getUniqueIdentifier();
            // Marks the cache as matching the new key so the next getVersion does not query.
            version__resolvedKey = versionUniqueIdentifier;
        }
    }

    /** To-one relationship, resolved on first access. */
    public YearModel getYearModel() {
        Long __key = this.yearModelId;
        // Long keys are compared with equals, so after setYearModelId with a fresh Long of value
        // 5, a target already resolved for 5 is still reused.
        if (yearModel__resolvedKey == null || !yearModel__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            YearModelDao targetDao = daoSession.getYearModelDao();
            YearModel yearModelNew = targetDao.load(__key);
            synchronized (this) {
                yearModel = yearModelNew;
            	yearModel__resolvedKey = __key;
            }
        }
        return yearModel;
    }

    public void setYearModel(YearModel yearModel) {
        synchronized (this) {
            this.yearModel = yearModel;
            // Takes the id the YearModel has at this moment; a later change to that object's id
            // does not reach yearModelId.
            yearModelId = yearModel == null ? null : yearModel.getId();
            yearModel__resolvedKey = yearModelId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is only set through __setDaoSession, so an entity that was never attached fails
        // here.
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
