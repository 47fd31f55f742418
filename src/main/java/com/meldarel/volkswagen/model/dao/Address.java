package com.meldarel.volkswagen.model.dao;

import android.content.Context;

import com.meldarel.volkswagen.model.database.DatabaseManager;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "ADDRESS".
 */
public class Address {

    private Long id;
    private String street;
    private String outsideNumber;
    private String insideNumber;
    private String neighborhood;
    private String city;
    private String state;
    private String zipCode;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient AddressDao myDao;

    private static DatabaseManager sDatabaseManager;

    public Address() {
    }

    public Address(Long id) {
        this.id = id;
    }

    public Address(Long id, String street, String outsideNumber, String insideNumber, String neighborhood, String city, String state, String zipCode) {
        this.id = id;
        this.street = street;
        this.outsideNumber = outsideNumber;
        this.insideNumber = insideNumber;
        this.neighborhood = neighborhood;
        this.city = city;
        this.state = state;
        this.zipCode = zipCode;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getAddressDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getOutsideNumber() {
        return outsideNumber;
    }

    public void setOutsideNumber(String outsideNumber) {
        this.outsideNumber = outsideNumber;
    }

    public String getInsideNumber() {
        return insideNumber;
    }

    public void setInsideNumber(String insideNumber) {
        this.insideNumber = insideNumber;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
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
     * Inserts an empty address and hands it to the user. The user's to-one reads the new id, so
     * it is set after the insert; the caller persists the user with update().
     */
    public static Address create(Context context, User user) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        AddressDao addressDao = sDatabaseManager.getDaoSession().getAddressDao();
        Address address = new Address();
        addressDao.insert(address);
        if (user != null) {
            user.setAddress(address);
        }
        return address;
    }

}
