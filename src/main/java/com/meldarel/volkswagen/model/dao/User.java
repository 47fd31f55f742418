/*
 * Holds one USER row as plain fields, plus a DaoSession that its DAO sets through __setDaoSession
 * so relations can be resolved. The vehicle and address are loaded lazily from their foreign-key
 * fields and cached together with the key they were loaded for. The notification list is queried
 * once and cached until resetNotificationList clears it. delete, update and refresh forward to the
 * UserDao and throw when the entity is detached. The static fetchWithEmail and create methods
 * reach the UserDao through the DatabaseManager singleton, and cascadeDelete removes the dependent
 * rows before the user's own row.
 */
package com.meldarel.volkswagen.model.dao;

import android.content.Context;

import com.meldarel.volkswagen.model.database.DatabaseManager;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table "USER".
 */
public class User {

    /**
     * Shared by all User instances and reassigned from DatabaseManager.getInstance on every call
     * to the static helpers.
     */
    private static DatabaseManager sDatabaseManager;

    private Long id;
    private String uniqueIdentifier;
    private String email;
    private String name;
    private String surname;
    private String secondSurname;
    private Date birthDate;
    /**
     * Foreign keys read and written as plain columns. getOwnedVehicle and getAddress load their
     * targets from these.
     */
    private Long ownedVehicleId;
    private Long addressId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UserDao myDao;

    private OwnedVehicle ownedVehicle;
    /**
     * The ownedVehicleId value that ownedVehicle was loaded for. A mismatch with the current id
     * means the cache is stale.
     */
    private Long ownedVehicle__resolvedKey;

    private Address address;
    private Long address__resolvedKey;

    /**
     * A null value means the list is not loaded yet or was reset, and the next getNotificationList
     * will query it.
     */
    private List<Notification> notificationList;

    public User() {
    }

    public User(Long id) {
        this.id = id;
    }

    public User(Long id, String uniqueIdentifier, String email, String name, String surname, String secondSurname, Date birthDate, Long ownedVehicleId, Long addressId) {
        this.id = id;
        this.uniqueIdentifier = uniqueIdentifier;
        this.email = email;
        this.name = name;
        this.surname = surname;
        this.secondSurname = secondSurname;
        this.birthDate = birthDate;
        this.ownedVehicleId = ownedVehicleId;
        this.addressId = addressId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao comes from the session. Passing null detaches the entity, so delete, update and
        // refresh throw afterwards.
        myDao = daoSession != null ? daoSession.getUserDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getSecondSurname() {
        return secondSurname;
    }

    public void setSecondSurname(String secondSurname) {
        this.secondSurname = secondSurname;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public Long getOwnedVehicleId() {
        return ownedVehicleId;
    }

    public void setOwnedVehicleId(Long ownedVehicleId) {
        this.ownedVehicleId = ownedVehicleId;
    }

    public Long getAddressId() {
        return addressId;
    }

    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }

    /** To-one relationship, resolved on first access. */
    public OwnedVehicle getOwnedVehicle() {
        Long __key = this.ownedVehicleId;
        // Reloads when nothing has been resolved yet or the foreign key changed. For example, with
        // a resolved key of 5 and ownedVehicleId set to 6, the vehicle is fetched again. A null
        // ownedVehicleId is stored as a null resolved key, so each call with it goes back to the
        // DAO.
        if (ownedVehicle__resolvedKey == null || !ownedVehicle__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OwnedVehicleDao targetDao = daoSession.getOwnedVehicleDao();
            OwnedVehicle ownedVehicleNew = targetDao.load(__key);
            // The DAO lookup runs outside the lock, and only the two writes are guarded so the
            // cached object and its key always change as a pair.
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
            // Keeps the foreign key and resolved key in step, so the next getOwnedVehicle returns
            // this object without a query. Passing null clears ownedVehicleId.
            ownedVehicleId = ownedVehicle == null ? null : ownedVehicle.getId();
            ownedVehicle__resolvedKey = ownedVehicleId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Address getAddress() {
        Long __key = this.addressId;
        // Follows the same stale-key rule as getOwnedVehicle, using addressId and
        // address__resolvedKey.
        if (address__resolvedKey == null || !address__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AddressDao targetDao = daoSession.getAddressDao();
            Address addressNew = targetDao.load(__key);
            synchronized (this) {
                address = addressNew;
            	address__resolvedKey = __key;
            }
        }
        return address;
    }

    public void setAddress(Address address) {
        synchronized (this) {
            this.address = address;
            // Sets addressId from the given address (null for none) and marks it resolved, so no
            // lookup follows.
            addressId = address == null ? null : address.getId();
            address__resolvedKey = addressId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Notification> getNotificationList() {
        if (notificationList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NotificationDao targetDao = daoSession.getNotificationDao();
            // Selects notifications by this user's id, which must be set (the user must have been
            // inserted or loaded) for the query to match its rows.
            List<Notification> notificationListNew = targetDao._queryUser_NotificationList(id);
            synchronized (this) {
                // Checked again under the lock because another thread may have stored a list while
                // this query ran. The first stored list wins.
                if(notificationList == null) {
                    notificationList = notificationListNew;
                }
            }
        }
        return notificationList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNotificationList() {
        notificationList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is only set through __setDaoSession, so a User built with new and never inserted
        // or loaded fails here.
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

    /** The notifications of this user that have not been opened yet. */
    public List<Notification> getUnreadNotificationsList() {
        List<Notification> ret = new ArrayList<>();
        // Goes through getNotificationList, so it triggers the lazy load and throws when detached.
        // It returns a new list, which is empty when every notification was opened.
        for (Notification notification : getNotificationList()) {
            if (!notification.wasAlreadyOpened()) {
                ret.add(notification);
            }
        }
        return ret;
    }

    /** A user is a financial services client once the owned vehicle has an owner on record. */
    public boolean isFinancialServicesClient() {
        // Loads the vehicle through getOwnedVehicle and is true only if both the vehicle and its
        // owner are non-null.
        OwnedVehicle ownedVehicle = getOwnedVehicle();
        return ownedVehicle != null && ownedVehicle.getOwner() != null;
    }

    /**
     * Deletes the owned vehicle with everything below it, the address and the notifications, and
     * this user last.
     */
    public void cascadeDelete() {
        // Dependents are removed first and the user's own row last, as each step below reads
        // relations through this user.
        OwnedVehicle ownedVehicle = this.getOwnedVehicle();
        if (ownedVehicle != null) {
            ownedVehicle.cascadeDelete();
        }
        Address address = this.getAddress();
        if (address != null) {
            address.delete();
        }
        for (Notification notification : this.getNotificationList()) {
            notification.delete();
        }
        // Drops the cached list of the notifications just deleted, so a later getNotificationList
        // on this object queries again.
        this.resetNotificationList();
        this.delete();
    }

    public static User fetchWithEmail(Context context, String email) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        UserDao userDao = sDatabaseManager.getDaoSession().getUserDao();
        User user = null;
        // A null email returns null without querying. Otherwise unique() yields null for no match
        // and fails when more than one user shares the email.
        if (email != null) {
            user = userDao.queryBuilder().where(UserDao.Properties.Email.eq(email)).unique();
        }
        return user;
    }

    public static User create(Context context, String email) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        UserDao userDao = sDatabaseManager.getDaoSession().getUserDao();
        User user = new User();
        user.setEmail(email);
        // Insert stores the new row id back into user through UserDao.updateKeyAfterInsert, so the
        // returned object carries its key.
        userDao.insert(user);
        return user;
    }

}
