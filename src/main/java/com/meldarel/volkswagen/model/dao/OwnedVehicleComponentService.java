/*
 * Holds one component-service record for an owned vehicle: completion date, mileage, month
 * interval, name, summary and task identifier. It resolves its owning vehicle lazily through the
 * attached DaoSession. Static create and fetch go through a DatabaseManager obtained from a
 * Context. getPercentage builds on getMonthsRemaining to express time since doneOn as a fraction
 * of the month interval, the value OwnedVehicle sorts component services by.
 */
package com.meldarel.volkswagen.model.dao;

import android.content.Context;

import com.meldarel.volkswagen.model.database.DatabaseManager;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class OwnedVehicleComponentService {

    public OwnedVehicleComponentService() {
    }

    private Long id;
    private java.util.Date doneOn;
    private Double mileage;
    /**
     * Interval in months. It is the divisor in getPercentage, so it must be set and non-zero for a
     * finite result.
     */
    private Integer months;
    private String name;
    private String summary;
    private String taskIdentifier;
    /**
     * Foreign key to the owning vehicle. It is the value the vehicle's componentsServices query
     * matches on.
     */
    private Long ownedVehicleId;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient OwnedVehicleComponentServiceDao myDao;

    private OwnedVehicle ownedVehicle;
    /**
     * The key the cached ownedVehicle was loaded for. Null means not yet resolved.
     */
    private Long ownedVehicle__resolvedKey;

    /**
     * Shared by every instance and reassigned on each static call.
     */
    private static DatabaseManager sDatabaseManager;

    public OwnedVehicleComponentService(Long id) {
        this.id = id;
    }

    public OwnedVehicleComponentService(Long id, java.util.Date doneOn, Double mileage, Integer months, String name, String summary, String taskIdentifier, Long ownedVehicleId) {
        this.id = id;
        this.doneOn = doneOn;
        this.mileage = mileage;
        this.months = months;
        this.name = name;
        this.summary = summary;
        this.taskIdentifier = taskIdentifier;
        this.ownedVehicleId = ownedVehicleId;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    @SuppressWarnings("unused")
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh then throw DaoException.
        myDao = daoSession != null ? daoSession.getOwnedVehicleComponentServiceDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public java.util.Date getDoneOn() {
        return doneOn;
    }

    public void setDoneOn(java.util.Date doneOn) {
        this.doneOn = doneOn;
    }

    public Double getMileage() {
        return mileage;
    }

    public void setMileage(Double mileage) {
        this.mileage = mileage;
    }

    public Integer getMonths() {
        return months;
    }

    public void setMonths(Integer months) {
        this.months = months;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTaskIdentifier() {
        return taskIdentifier;
    }

    public void setTaskIdentifier(String taskIdentifier) {
        this.taskIdentifier = taskIdentifier;
    }

    public Long getOwnedVehicleId() {
        return ownedVehicleId;
    }

    public void setOwnedVehicleId(Long ownedVehicleId) {
        this.ownedVehicleId = ownedVehicleId;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public OwnedVehicle getOwnedVehicle() {
        Long __key = this.ownedVehicleId;
        // Reloads only when the relation was never resolved or ownedVehicleId changed. With a null
        // key this holds on every call.
        if (ownedVehicle__resolvedKey == null || !ownedVehicle__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OwnedVehicleDao targetDao = daoSession.getOwnedVehicleDao();
            OwnedVehicle ownedVehicleNew = targetDao.load(__key);
            synchronized (this) {
                ownedVehicle = ownedVehicleNew;
                ownedVehicle__resolvedKey = __key;
            }
        }
        return ownedVehicle;
    }

    public void setOwnedVehicle(OwnedVehicle ownedVehicle) {
        synchronized (this) {
            this.ownedVehicle = ownedVehicle;
            // Keeps key and cache in step so the next getOwnedVehicle needs no query.
            ownedVehicleId = ownedVehicle == null ? null : ownedVehicle.getId();
            ownedVehicle__resolvedKey = ownedVehicleId;
        }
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

    public static OwnedVehicleComponentService create(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        OwnedVehicleComponentServiceDao ownedVehicleComponentServiceDao = sDatabaseManager.getDaoSession().getOwnedVehicleComponentServiceDao();
        // The row is inserted with every field null, and the DAO assigns the id. The caller must
        // fill in the fields and call update. Until months is set, getPercentage throws
        // NullPointerException.
        OwnedVehicleComponentService ownedVehicleComponentService = new OwnedVehicleComponentService();
        ownedVehicleComponentServiceDao.insert(ownedVehicleComponentService);
        return ownedVehicleComponentService;
    }

    public static OwnedVehicleComponentService fetch(Context context, Long identifier) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        OwnedVehicleComponentServiceDao ownedVehicleComponentServiceDao = sDatabaseManager.getDaoSession().getOwnedVehicleComponentServiceDao();
        OwnedVehicleComponentService ownedVehicleComponentService = null;
        // A null identifier returns null without querying. No matching row also yields null.
        if (identifier != null) {
            ownedVehicleComponentService = ownedVehicleComponentServiceDao.queryBuilder().where(OwnedVehicleComponentServiceDao.Properties.Id.eq(identifier)).unique();
        }
        return ownedVehicleComponentService;
    }

    /**
     * Counts whole 30-day periods since doneOn by integer division. Example: 45 days is
     * 3,888,000,000 ms; divided by 2,592,000,000 that gives 1. It returns 0 when doneOn is null. A
     * doneOn up to 30 days in the future also gives 0, because division truncates toward zero.
     */
    public Integer getMonthsRemaining() {
        long monthsElapsed = 0;
        if (this.getDoneOn() != null) {
            java.util.Date dateDone = this.getDoneOn();
            Date nowDate = new Date();
            long elapsed = nowDate.getTime() - dateDone.getTime();
            // 30-day months, in milliseconds
            monthsElapsed = (long) (elapsed / 2592000000L);
        }
        // Narrows to int. Month counts stay far inside int range for any realistic date.
        return new Long(monthsElapsed).intValue();
    }

    public Float getPercentage() {
        // Float division. Example: 3 elapsed periods over months 12 gives 0.25. If months is 0,
        // the result is Infinity, or NaN when the count is also 0. A null months throws
        // NullPointerException on unboxing.
        return (float) this.getMonthsRemaining() / this.getMonths();
    }
}
