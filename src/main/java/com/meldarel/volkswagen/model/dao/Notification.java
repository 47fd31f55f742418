/*
 * Holds one notification row, with its texts, link and image addresses, creation and opening
 * dates, and owning user key, plus a lazily resolved User relation. An instance becomes attached
 * when NotificationDao calls __setDaoSession. That session backs getUser and the delete, update
 * and refresh shortcuts, which all throw DaoException on a detached instance. The static create
 * and fetch helpers work through the shared DatabaseManager session instead, so they need no
 * existing instance.
 */
package com.meldarel.volkswagen.model.dao;

import android.content.Context;

import com.meldarel.volkswagen.model.database.DatabaseManager;

import de.greenrobot.dao.DaoException;

import java.util.Date;

/**
 * Entity mapped to table "NOTIFICATION".
 */
public class Notification {

    private Long id;
    /**
     * Supplied by the caller of create, and separate from the database-assigned id.
     */
    private String externalIdentifier;
    private String title;
    private String summary;
    private String imageUrl;
    private String externalLinkUrl;
    private Date creationDate;
    /**
     * wasAlreadyOpened treats any non-null value here as opened.
     */
    private Date openedOnDate;
    /**
     * Key of a USER row's _id. setUser keeps it in step with the cached user object.
     */
    private Long userId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NotificationDao myDao;

    private User user;
    /**
     * The userId the cached user was loaded for. getUser compares it with equals, unlike the
     * reference comparison of the string keys in ModelVersion.
     */
    private Long user__resolvedKey;

    /**
     * Shared by the static helpers and overwritten by each call.
     */
    private static DatabaseManager sDatabaseManager;

    public Notification() {
    }

    public Notification(Long id) {
        this.id = id;
    }

    public Notification(Long id, String externalIdentifier, String title, String summary, String imageUrl, String externalLinkUrl, Date creationDate, Date openedOnDate, Long userId) {
        this.id = id;
        this.externalIdentifier = externalIdentifier;
        this.title = title;
        this.summary = summary;
        this.imageUrl = imageUrl;
        this.externalLinkUrl = externalLinkUrl;
        this.creationDate = creationDate;
        this.openedOnDate = openedOnDate;
        this.userId = userId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity for delete, update and
        // refresh.
        myDao = daoSession != null ? daoSession.getNotificationDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getExternalIdentifier() {
        return externalIdentifier;
    }

    public void setExternalIdentifier(String externalIdentifier) {
        this.externalIdentifier = externalIdentifier;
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

    public String getExternalLinkUrl() {
        return externalLinkUrl;
    }

    public void setExternalLinkUrl(String externalLinkUrl) {
        this.externalLinkUrl = externalLinkUrl;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getOpenedOnDate() {
        return openedOnDate;
    }

    public void setOpenedOnDate(Date openedOnDate) {
        this.openedOnDate = openedOnDate;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        Long __key = this.userId;
        // Keys are compared by value, so an equal Long reuses the cached user. A null userId is
        // never treated as resolved, so it goes to the DAO on every call, throwing first if the
        // entity is detached.
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            User userNew = targetDao.load(__key);
            // Only the assignment is synchronized. Two threads may both run the load, and the
            // later assignment stays.
            synchronized (this) {
                user = userNew;
            	user__resolvedKey = __key;
            }
        }
        return user;
    }

    public void setUser(User user) {
        synchronized (this) {
            this.user = user;
            userId = user == null ? null : user.getId();
            // Recording the new key as resolved lets the next getUser return this object without a
            // read. Passing null clears userId as well.
            user__resolvedKey = userId;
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

    /** True once the notification has been opened (openedOnDate is set on opening). */
    public boolean wasAlreadyOpened() {
        // Any non-null openedOnDate counts, whatever its value.
        return openedOnDate != null;
    }

    public static Notification create(Context context, String externalIdentifier) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        NotificationDao notificationDao = sDatabaseManager.getDaoSession().getNotificationDao();
        // Only externalIdentifier is set. Title, summary, URLs, both dates and the user all stay
        // null, and creationDate is not filled in here.
        Notification notification = new Notification();
        notification.setExternalIdentifier(externalIdentifier);
        // The insert writes the SQLite rowid back into id through updateKeyAfterInsert, so the
        // returned object carries its new key.
        notificationDao.insert(notification);
        return notification;
    }

    public static Notification fetch(Context context, Long identifier) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        NotificationDao notificationDao = sDatabaseManager.getDaoSession().getNotificationDao();
        Notification notification = null;
        // A null id returns null without a query. The id column is the primary key, so at most one
        // row can match.
        if (identifier != null) {
            notification = notificationDao.queryBuilder().where(NotificationDao.Properties.Id.eq(identifier)).unique();
        }
        return notification;
    }

}
