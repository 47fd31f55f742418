/*
 * Holds one OWNER row as a greenDAO entity, with plain fields for its columns and a lazily
 * resolved link to the OwnedVehicle whose id sits in ownedVehicleId. Its delete, update and
 * refresh methods forward to OwnerDao. These methods and the relation getter work only after
 * __setDaoSession has given the entity a session; otherwise they throw DaoException. The static
 * create and fetchWithIdentifier obtain a session from DatabaseManager for a Context, storing the
 * manager in a shared static field on each call.
 */
package com.meldarel.volkswagen.model.dao;

import android.content.Context;

import com.meldarel.volkswagen.model.database.DatabaseManager;

import de.greenrobot.dao.DaoException;

import java.util.Date;

/**
 * Entity mapped to table "OWNER".
 */
public class Owner {

    /**
     * Shared by all instances and overwritten on each create or fetchWithIdentifier call.
     */
    private static DatabaseManager sDatabaseManager;

    private Long id;
    private String name;
    private String surname;
    private String secondSurname;
    private String email;
    private Date birthDate;
    private Long ownedVehicleId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient OwnerDao myDao;

    /**
     * Cached related vehicle, valid only while ownedVehicle__resolvedKey equals ownedVehicleId.
     */
    private OwnedVehicle ownedVehicle;
    /**
     * The ownedVehicleId that the cached vehicle was loaded or set for; null means nothing has
     * been resolved.
     */
    private Long ownedVehicle__resolvedKey;

    public Owner() {
    }

    public Owner(Long id) {
        this.id = id;
    }

    public Owner(Long id, String name, String surname, String secondSurname, String email, Date birthDate, Long ownedVehicleId) {
        this.id = id;
        this.name = name;
        this.surname = surname;
        this.secondSurname = secondSurname;
        this.email = email;
        this.birthDate = birthDate;
        this.ownedVehicleId = ownedVehicleId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity: myDao becomes null and delete, update and refresh
        // then throw.
        myDao = daoSession != null ? daoSession.getOwnerDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    /** To-one relationship, resolved on first access. */
    public OwnedVehicle getOwnedVehicle() {
        Long __key = this.ownedVehicleId;
        // Reloads whenever the id changed since the last resolve: with a resolved key of 3 and
        // ownedVehicleId set to 5, the next call loads vehicle 5. While ownedVehicleId is null
        // this test passes on every call.
        if (ownedVehicle__resolvedKey == null || !ownedVehicle__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OwnedVehicleDao targetDao = daoSession.getOwnedVehicleDao();
            OwnedVehicle ownedVehicleNew = targetDao.load(__key);
            // The load runs outside the lock, and only the paired assignment is synchronized so
            // the object and its key are updated together.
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
            // Copies the vehicle's id and marks it resolved, so getOwnedVehicle returns this
            // object without a query; a vehicle whose id is null leaves ownedVehicleId null.
            ownedVehicleId = ownedVehicle == null ? null : ownedVehicle.getId();
            ownedVehicle__resolvedKey = ownedVehicleId;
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

    /**
     * Inserts the owner linked to the owned vehicle and then hands it to the vehicle, which the
     * caller saves with update().
     */
    public static Owner create(Context context, OwnedVehicle ownedVehicle) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        OwnerDao ownerDao = sDatabaseManager.getDaoSession().getOwnerDao();
        Owner owner = new Owner();
        // Linking before insert puts the vehicle's id on the owner in time to be stored with it.
        owner.setOwnedVehicle(ownedVehicle);
        ownerDao.insert(owner);
        // A null vehicle is accepted: the owner is still inserted, just unlinked, and nothing is
        // handed back.
        if (ownedVehicle != null) {
            ownedVehicle.setOwner(owner);
        }
        return owner;
    }

    public static Owner fetchWithIdentifier(Context context, Long identifier) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        OwnerDao ownerDao = sDatabaseManager.getDaoSession().getOwnerDao();
        Owner owner = null;
        // A null identifier returns null without querying; otherwise unique() yields the matching
        // owner, or null when no row has that id.
        if (identifier != null) {
            owner = ownerDao.queryBuilder().where(OwnerDao.Properties.Id.eq(identifier)).unique();
        }
        return owner;
    }

}
