/*
 * Holds one contact row: its key, name, opening hours, phone number, links, colour and owning
 * directory's key. It also offers helpers that reach the database through DatabaseManager's
 * DaoSession. An instance gets a DAO only when __setDaoSession is called with a session, which
 * ContactDao does when it attaches an entity. That enables delete, update and refresh; an instance
 * made with new has none until then. The static helpers look up a contact by key, insert a new
 * contact linked to a Directory, or clear the whole table. Each first reassigns the shared static
 * sDatabaseManager from the given Context.
 */
package com.meldarel.volkswagen.model.dao;

import android.content.Context;

import com.meldarel.volkswagen.model.database.DatabaseManager;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "CONTACT".
 */
public class Contact {

    private String uniqueIdentifier;
    private String name;
    private String openingHours;
    private String phoneNumber;
    private String url;
    private String color;
    private String facebookUrl;
    private String twitterUrl;
    private String youTubeUrl;
    /**
     * Key of the owning Directory; ContactDao._queryDirectory_ContactList selects contacts by
     * matching this value.
     */
    private String directoryUniqueIdentifier;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ContactDao myDao;

    /**
     * Static, so it is shared by all Contact objects, and every helper overwrites it with the
     * instance obtained from its Context.
     */
    private static DatabaseManager sDatabaseManager;

    public Contact() {
    }

    /**
     * Key-only constructor used by create; all other fields start null.
     */
    public Contact(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    /**
     * The argument order matches the column order that ContactDao.readEntity passes in.
     */
    public Contact(String uniqueIdentifier, String name, String openingHours, String phoneNumber, String url, String color, String facebookUrl, String twitterUrl, String youTubeUrl, String directoryUniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
        this.name = name;
        this.openingHours = openingHours;
        this.phoneNumber = phoneNumber;
        this.url = url;
        this.color = color;
        this.facebookUrl = facebookUrl;
        this.twitterUrl = twitterUrl;
        this.youTubeUrl = youTubeUrl;
        this.directoryUniqueIdentifier = directoryUniqueIdentifier;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity so delete, update and
        // refresh throw.
        myDao = daoSession != null ? daoSession.getContactDao() : null;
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

    public String getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getYouTubeUrl() {
        return youTubeUrl;
    }

    public void setYouTubeUrl(String youTubeUrl) {
        this.youTubeUrl = youTubeUrl;
    }

    public String getDirectoryUniqueIdentifier() {
        return directoryUniqueIdentifier;
    }

    public void setDirectoryUniqueIdentifier(String directoryUniqueIdentifier) {
        this.directoryUniqueIdentifier = directoryUniqueIdentifier;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Without an attached DAO there is nothing to run the delete on, so it fails with
        // DaoException rather than a NullPointerException.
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
     * Returns null without querying when uniqueIdentifier is null, and also null when no row
     * matches.
     */
    public static Contact fetchWithUniqueIdentifier(Context context, String uniqueIdentifier) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        ContactDao contactDao = sDatabaseManager.getDaoSession().getContactDao();
        Contact contact = null;
        if (uniqueIdentifier != null) {
            // The match is on the primary key, so at most one row fits and unique() returns that
            // row or null.
            contact = contactDao.queryBuilder().where(ContactDao.Properties.UniqueIdentifier.eq(uniqueIdentifier)).unique();
        }
        return contact;
    }

    /**
     * Inserts a contact of the given directory with only its key set; the caller fills the other
     * fields and calls update().
     */
    public static Contact create(Context context, String uniqueIdentifier, Directory directory) {
        // Precondition: directory must not be null, since its identifier is read below.
        sDatabaseManager = DatabaseManager.getInstance(context);
        ContactDao contactDao = sDatabaseManager.getDaoSession().getContactDao();
        Contact contact = new Contact(uniqueIdentifier);
        contact.setDirectoryUniqueIdentifier(directory.getUniqueIdentifier());
        // Only the key and directory id are stored at this point. Because the key column is the
        // primary key, inserting an identifier that already exists fails.
        contactDao.insert(contact);
        // Runs after the insert, so anything the directory reloads from here on can include the
        // new row.
        directory.resetContactList();
        return contact;
    }

    /**
     * Deletes every contact row regardless of directory and always returns true.
     */
    public static Boolean delete_all(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        ContactDao contactDao = sDatabaseManager.getDaoSession().getContactDao();
        contactDao.deleteAll();

        return true;
    }

}
