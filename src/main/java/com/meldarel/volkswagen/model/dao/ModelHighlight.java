/*
 * Holds one highlight of a model, with a nullable text link to its Model through that Model's
 * identifier. getModel loads the linked Model lazily through the attached DaoSession and caches it
 * together with the key it was loaded for. setModel updates the object, the foreign key and that
 * cached key together. The instance methods delete, update and refresh need the DAO installed by
 * __setDaoSession, while the static helpers get the shared DatabaseManager from a Context and act
 * through its session.
 */
package com.meldarel.volkswagen.model.dao;

import android.content.Context;

import com.meldarel.volkswagen.model.database.DatabaseManager;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "MODEL_HIGHLIGHT".
 */
public class ModelHighlight {

    /**
     * Overwritten on every static helper call with the manager for the given context; nothing else
     * here reads it.
     */
    private static DatabaseManager sDatabaseManager;

    private String uniqueIdentifier;
    private String title;
    private String summary;
    private String imageUrl;
    /**
     * The DAO binds this as a long and reads it back with getInt.
     */
    private Integer vehicleZone;
    /**
     * Foreign key to Model's identifier; null means no linked model.
     */
    private String modelUniqueIdentifier;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ModelHighlightDao myDao;

    private Model model;
    /**
     * The foreign key value that model was loaded for; null means nothing has been resolved yet.
     */
    private String model__resolvedKey;

    public ModelHighlight() {
    }

    public ModelHighlight(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public ModelHighlight(String uniqueIdentifier, String title, String summary, String imageUrl, Integer vehicleZone, String modelUniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
        this.title = title;
        this.summary = summary;
        this.imageUrl = imageUrl;
        this.vehicleZone = vehicleZone;
        this.modelUniqueIdentifier = modelUniqueIdentifier;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getModelHighlightDao() : null;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Integer getVehicleZone() {
        return vehicleZone;
    }

    public void setVehicleZone(Integer vehicleZone) {
        this.vehicleZone = vehicleZone;
    }

    public String getModelUniqueIdentifier() {
        return modelUniqueIdentifier;
    }

    public void setModelUniqueIdentifier(String modelUniqueIdentifier) {
        this.modelUniqueIdentifier = modelUniqueIdentifier;
    }

    /** To-one relationship, resolved on first access. */
    public Model getModel() {
        String __key = this.modelUniqueIdentifier;
        // Reloads when nothing has been resolved, or when the stored key is not the same String
        // object as the current foreign key. So after setModelUniqueIdentifier with a new value,
        // the next call queries again.
        if (model__resolvedKey == null || model__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ModelDao targetDao = daoSession.getModelDao();
            // The query runs outside the lock; only the assignment of result and key is
            // synchronized, so the two always change together.
            Model modelNew = targetDao.load(__key);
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
            // Keeping the object, the foreign key and the resolved key in step means the next
            // getModel returns this object without a query. Passing null clears the link.
            modelUniqueIdentifier = model == null ? null : model.getUniqueIdentifier();
            model__resolvedKey = modelUniqueIdentifier;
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

    public static ModelHighlight fetch(Context context, String identifier) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        ModelHighlightDao modelHighlightDao = sDatabaseManager.getDaoSession().getModelHighlightDao();
        ModelHighlight modelHighlight = null;
        // A null identifier skips the query and returns null.
        if (identifier != null) {
            // The identifier is the primary key, so at most one row can match.
            modelHighlight = modelHighlightDao.queryBuilder().where(ModelHighlightDao.Properties.UniqueIdentifier.eq(identifier)).unique();
        }
        return modelHighlight;
    }

    public static ModelHighlight create(Context context, String identifier) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        ModelHighlightDao modelHighlightDao = sDatabaseManager.getDaoSession().getModelHighlightDao();
        // Only the identifier is set, so the other columns are inserted as NULL.
        ModelHighlight modelHighlight = new ModelHighlight(identifier);
        modelHighlightDao.insert(modelHighlight);
        return modelHighlight;
    }

    /**
     * Unlike the instance delete, this also works on a detached entity, because it takes the DAO
     * from the session itself.
     */
    public static void delete(Context context, ModelHighlight modelHighlight) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        ModelHighlightDao modelHighlightDao = sDatabaseManager.getDaoSession().getModelHighlightDao();
        modelHighlightDao.delete(modelHighlight);
    }

}
