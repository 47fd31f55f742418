/*
 * Represents one service record of an owned vehicle, stored in OWNED_VEHICLE_SERVICE through
 * OwnedVehicleServiceDao, and computes how much time is left before that service is due. The
 * static create, fetch and addServiceCheckpoint methods get their session from the DatabaseManager
 * singleton. The relationship getters and delete/update/refresh instead need the entity to be
 * attached through __setDaoSession, which the DAO calls when it attaches an entity; otherwise they
 * throw DaoException. getMonthsRemaining compares the vehicle's current mileage with the mileage
 * of this service and of the preceding one, and getDaysRemaining and timeRemaining build on that
 * result.
 */
package com.meldarel.volkswagen.model.dao;

import android.content.Context;

import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.model.database.DatabaseManager;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OwnedVehicleService {

    /**
     * Shared by all instances and overwritten on every static or Context-taking call, so it always
     * holds the manager from the most recent caller.
     */
    private static DatabaseManager sDatabaseManager;

    private Long id;
    private Date doneOn;
    private Double mileage;
    private Integer months;
    private Double registeredMileage;
    private String note;
    private Long ownedVehicleId;
    /**
     * Not a stored column; stays null until the DAO attaches this entity, and every lazy relation
     * depends on it.
     */
    private transient DaoSession daoSession;

    private transient OwnedVehicleServiceDao myDao;

    private OwnedVehicle ownedVehicle;
    /**
     * The foreign key value that the cached ownedVehicle was loaded for; comparing it with
     * ownedVehicleId is how a changed key is detected.
     */
    private Long ownedVehicle__resolvedKey;

    /**
     * Cached join rows; null means not loaded yet or reset.
     */
    private List<ServiceCheckpointVehicleService> checkpoints;

    public OwnedVehicleService(){
    }

    public OwnedVehicleService(Long id) {
        this.id = id;
    }

    public OwnedVehicleService(Long id, Date doneOn, Double mileage, Integer months,
                               Double registeredMileage, String note, Long ownedVehicleId) {
        this.id = id;
        this.doneOn = doneOn;
        this.mileage = mileage;
        this.months = months;
        this.registeredMileage = registeredMileage;
        this.note = note;
        this.ownedVehicleId = ownedVehicleId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Derived from the session so that delete/update/refresh can reach the DAO; passing null
        // detaches both fields together.
        myDao = daoSession != null ? daoSession.getOwnedVehicleServiceDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDoneOn() {
        return doneOn;
    }

    public void setDoneOn(Date doneOn) {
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

    public Double getRegisteredMileage() {
        return registeredMileage;
    }

    public void setRegisteredMileage(Double registeredMileage) {
        this.registeredMileage = registeredMileage;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Long getOwnedVehicleId() {
        return ownedVehicleId;
    }

    public void setOwnedVehicleId(Long ownedVehicleId) {
        this.ownedVehicleId = ownedVehicleId;
    }

    /** To-one relationship, resolved on first access. */
    public OwnedVehicle getOwnedVehicle() {
        Long __key = this.ownedVehicleId;
        // Reloads when nothing has been resolved yet or when the foreign key changed since the
        // last load: after resolving key 3, a call to setOwnedVehicleId(5) makes the next call
        // load vehicle 5.
        if (ownedVehicle__resolvedKey == null || !ownedVehicle__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OwnedVehicle ownedVehicleNew = daoSession.getOwnedVehicleDao().load(__key);
            // The load runs outside the lock; only the pair of assignments is locked, so readers
            // never see a vehicle cached under another key.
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
            // Keeps the foreign key and the resolved key equal, so the next getOwnedVehicle
            // returns this object without querying.
            ownedVehicleId = ownedVehicle == null ? null : ownedVehicle.getId();
            ownedVehicle__resolvedKey = ownedVehicleId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ServiceCheckpointVehicleService> getCheckpoints() {
        if (checkpoints == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Queries the join rows for this entity's id through the checkpoint DAO's relation
            // query.
            List<ServiceCheckpointVehicleService> checkpointsNew = daoSession.getServiceCheckpointVehicleServiceDao()._queryOwnedVehicleService_Checkpoints(id);
            synchronized (this) {
                // Checked again under the lock: if another thread stored a list first, that list
                // wins and this result is dropped.
                if(checkpoints == null) {
                    checkpoints = checkpointsNew;
                }
            }
        }
        return checkpoints;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCheckpoints() {
        // Forces the next getCheckpoints call to query again; addServiceCheckpoint relies on this
        // so that a newly inserted row shows up.
        checkpoints = null;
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

    public static OwnedVehicleService create(Context context) {

        // Inserts a record whose fields are all null straight away, so the returned object already
        // has a row id assigned on insert.
        sDatabaseManager = DatabaseManager.getInstance(context);
        OwnedVehicleServiceDao ownedVehicleServiceDao = sDatabaseManager.getDaoSession().getOwnedVehicleServiceDao();

        OwnedVehicleService ownedVehicleService = new OwnedVehicleService();
        ownedVehicleServiceDao.insert(ownedVehicleService);

        return ownedVehicleService;
    }

    public static OwnedVehicleService fetch(Context context, Long id) {

        sDatabaseManager = DatabaseManager.getInstance(context);
        OwnedVehicleServiceDao ownedVehicleServiceDao = sDatabaseManager.getDaoSession().getOwnedVehicleServiceDao();

        // A null id returns null without a query; because Id is the primary key, unique() can
        // match at most one row.
        return id != null ? ownedVehicleServiceDao.queryBuilder().where(OwnedVehicleServiceDao.Properties.Id.eq(id)).unique() : null;
    }

    public void addServiceCheckpoint(Context context, VehicleServiceCheckpoint vehicleServiceCheckpoint) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        ServiceCheckpointVehicleServiceDao serviceCheckpointVehicleServiceDao = sDatabaseManager.getDaoSession().getServiceCheckpointVehicleServiceDao();
        // Looks for an existing join row for this service's id and the checkpoint's unique
        // identifier, so adding the same checkpoint twice inserts only once.
        ServiceCheckpointVehicleService serviceCheckpointVehicleService = serviceCheckpointVehicleServiceDao.queryBuilder()
                .where(ServiceCheckpointVehicleServiceDao.Properties.OwnedVehicleServiceId.eq(getId()),
                        ServiceCheckpointVehicleServiceDao.Properties.VehicleServiceCheckpointUniqueIdentifier.eq(vehicleServiceCheckpoint.getUniqueIdentifier()))
                .unique();
        if (serviceCheckpointVehicleService == null) {
            serviceCheckpointVehicleService = new ServiceCheckpointVehicleService();
            serviceCheckpointVehicleService.setOwnedVehicleService(this);
            serviceCheckpointVehicleService.setVehicleServiceCheckpoint(vehicleServiceCheckpoint);
            serviceCheckpointVehicleServiceDao.insert(serviceCheckpointVehicleService);
            // Clears the cached list only when a row was actually inserted.
            resetCheckpoints();
        }
    }

    public boolean isDone() {
        // Done-ness depends only on doneOn being set; mileage and months play no part.
        return doneOn != null;
    }

    public List<VehicleServiceCheckpoint> getCheckpointsList() {
        // Needs an attached session; the result has one checkpoint per join row, in the order the
        // join rows were returned.
        List<ServiceCheckpointVehicleService> list = getCheckpoints();
        List<VehicleServiceCheckpoint> ret = new ArrayList<>();
        for (ServiceCheckpointVehicleService serviceCheckpointVehicleService : list) {
            ret.add(serviceCheckpointVehicleService.getVehicleServiceCheckpoint());
        }
        return ret;
    }

    public Double getMonthsRemaining(Context context) {
        OwnedVehicle ownedVehicle = getOwnedVehicle();
        // The previous service is looked up with this service's mileage truncated to an int.
        OwnedVehicleService previousService = ownedVehicle.getVehicleServiceBeforeMileage(context, getMileage().intValue());
        double ownedVehicleMileage = getOwnedVehicle().getMileage();
        double currentServiceMileage = getMileage();
        double previousServiceMileage = previousService != null? previousService.getMileage() : 0;
        double mileageBasis = currentServiceMileage - previousServiceMileage;
        int monthsBasis = getMonths() - (previousService != null? previousService.getMonths() : 0);
        // With a positive interval, this is the fraction of the interval still ahead. Example:
        // previous service at 15000, this one at 30000 and the vehicle at 21000 give 1 -
        // 6000/15000 = 0.6. If the interval is zero or negative, the ratio is vehicle mileage
        // divided by this service's mileage.
        double performedRatio = mileageBasis > 0 ? (1 - ((ownedVehicleMileage - previousServiceMileage) / mileageBasis)) : ownedVehicleMileage / getMileage();
        double ret = 0.0;
        // A ratio in (0, 1] scales the months interval: with 24 months here and 12 on the previous
        // service, 0.6 * 12 = 7.2 months. A ratio of 0 or less (vehicle past this mileage) leaves
        // 0.
        if (performedRatio > 0.0 && performedRatio <= 1.0) {
            ret = performedRatio * monthsBasis;
        } else if (performedRatio > 1) {
            try {
                ret = previousService.getMonthsRemaining(context) + monthsBasis;
            } catch (Exception e) {
                // no usable previous service: keep 0 months remaining
            }
        }
        return ret;
    }

    public Double getDaysRemaining(Context context) {
        // Counts every month as 30 days; for example, 0.5 months gives 15.0 days.
        return getMonthsRemaining(context) * 30;
    }

    public String[] timeRemaining(Context context) {
        // Both values are truncated, and each call recomputes getMonthsRemaining. For example, 0.5
        // months gives 0 months and 15 days, which takes the days branch. The result is a label
        // and a formatted count, using the singular label only when the count is exactly 1.
        int monthsRemaining = getMonthsRemaining(context).intValue();
        int daysRemaining = getDaysRemaining(context).intValue();
        if (monthsRemaining > 0) {
            if (monthsRemaining == 1) {
                return new String[]{context.getString(R.string.time_remaining_singular),
                        String.format(context.getString(R.string.month_remaining), monthsRemaining)};
            } else {
                return new String[]{context.getString(R.string.time_remaining),
                        String.format(context.getString(R.string.months_remaining), monthsRemaining)};
            }
        }
        else {
            if (daysRemaining == 1) {
                return new String[]{context.getString(R.string.time_remaining_singular),
                        String.format(context.getString(R.string.day_remaining), daysRemaining)};
            } else {
                return new String[]{context.getString(R.string.time_remaining),
                        String.format(context.getString(R.string.days_remaining), daysRemaining)};
            }
        }
    }

    public String getName(Context context) {
        // Integer division gives whole thousands, so a mileage of 15500 is shown as 15 followed by
        // the thousand string.
        return String.format("%d %s", getMileage().intValue() / 1000, context.getString(R.string.thousand));
    }
}
