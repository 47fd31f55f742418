package com.meldarel.volkswagen.model.dao;

import android.content.Context;

import com.meldarel.volkswagen.model.database.DatabaseManager;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity mapped to table "YEAR_MODEL".
 */
public class YearModel {

    private static DatabaseManager sDatabaseManager;

    private Long id;
    private Integer year;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient YearModelDao myDao;

    private List<Vehicle> vehicleList;

    public YearModel() {
    }

    public YearModel(Long id) {
        this.id = id;
    }

    public YearModel(Long id, Integer year) {
        this.id = id;
        this.year = year;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getYearModelDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Vehicle> getVehicleList() {
        if (vehicleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VehicleDao targetDao = daoSession.getVehicleDao();
            List<Vehicle> vehicleListNew = targetDao._queryYearModel_VehicleList(id);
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

    /**
     * Links the version to this year model once; a link that already exists is left as it is, so
     * repeated imports add no duplicates.
     */
    public void addVersion(Context context, Version version) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        VersionYearModelDao versionYearModelDao = sDatabaseManager.getDaoSession().getVersionYearModelDao();
        VersionYearModel versionYearModel = versionYearModelDao.queryBuilder()
                .where(VersionYearModelDao.Properties.VersionUniqueIdentifier.eq(version.getUniqueIdentifier()),
                        VersionYearModelDao.Properties.YearModelId.eq(getId()))
                .unique();
        if (versionYearModel == null) {
            versionYearModel = new VersionYearModel();
            versionYearModel.setVersion(version);
            versionYearModel.setYearModel(this);
            versionYearModelDao.insert(versionYearModel);
            version.resetVersionYearModelList();
        }
    }

    public static YearModel fetchWithId(Context context, Long id) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        YearModelDao yearModelDao = sDatabaseManager.getDaoSession().getYearModelDao();
        YearModel yearModel = null;
        if (id != null) {
            yearModel = yearModelDao.queryBuilder().where(YearModelDao.Properties.Id.eq(id)).unique();
        }
        return yearModel;
    }

    public static YearModel fetchWithYear(Context context, Integer year) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        YearModelDao yearModelDao = sDatabaseManager.getDaoSession().getYearModelDao();
        YearModel yearModel = null;
        if (year != null) {
            yearModel = yearModelDao.queryBuilder().where(YearModelDao.Properties.Year.eq(year)).unique();
        }
        return yearModel;
    }

    public static YearModel create(Context context, Integer year) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        YearModelDao yearModelDao = sDatabaseManager.getDaoSession().getYearModelDao();
        YearModel yearModel = new YearModel();
        yearModel.setYear(year);
        yearModelDao.insert(yearModel);
        return yearModel;
    }

    /**
     * Removes every YEAR_MODEL row together with the version links. Ids start again at 1 after
     * this, so links kept from before would point at other years.
     */
    public static Boolean delete_all(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        YearModelDao yearModelDao = sDatabaseManager.getDaoSession().getYearModelDao();
        yearModelDao.deleteAll();
        sDatabaseManager.getDaoSession().getVersionYearModelDao().deleteAll();

        return true;
    }

}
