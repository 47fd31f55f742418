/*
 * Maps Notification objects to and from the NOTIFICATION table through greenDAO's AbstractDao,
 * storing both dates as millisecond INTEGER values and the user as a numeric key. attachEntity
 * gives each managed Notification the session that getUser and its shortcut methods need. It also
 * lists one user's notifications newest first. Its "deep" loads LEFT JOIN the USER table so the
 * User relation is filled from the same cursor row. The deep SELECT's column order and the offset
 * used in loadCurrentDeep must match, since columns are read by position.
 */
package com.meldarel.volkswagen.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO for table "NOTIFICATION".
 */
public class NotificationDao extends AbstractDao<Notification, Long> {

    public static final String TABLENAME = "NOTIFICATION";

    /**
     * Properties of entity Notification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals are the cursor positions used by readEntity. bindValues binds each at ordinal
         * plus one, so CreationDate, at ordinal 6, goes to parameter 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ExternalIdentifier = new Property(1, String.class, "externalIdentifier", false, "EXTERNAL_IDENTIFIER");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Summary = new Property(3, String.class, "summary", false, "SUMMARY");
        public final static Property ImageUrl = new Property(4, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property ExternalLinkUrl = new Property(5, String.class, "externalLinkUrl", false, "EXTERNAL_LINK_URL");
        public final static Property CreationDate = new Property(6, Date.class, "creationDate", false, "CREATION_DATE");
        public final static Property OpenedOnDate = new Property(7, Date.class, "openedOnDate", false, "OPENED_ON_DATE");
        public final static Property UserId = new Property(8, Long.class, "userId", false, "USER_ID");
    }

    /**
     * Set only by the two-argument constructor. With the other constructor it stays null,
     * attachEntity hands entities a null session, and they count as detached.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by _queryUser_NotificationList and then shared by all threads through
     * per-thread copies.
     */
    private Query<Notification> user_NotificationListQuery;
    /**
     * Deep SELECT text cached by getSelectDeep after its first build.
     */
    private String selectDeep;

    public NotificationDao(DaoConfig config) {
        super(config);
    }

    public NotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The two dates are INTEGER columns holding Date.getTime() milliseconds. USER_ID has no
        // foreign key constraint, so the database does not check it against USER.
        db.execSQL("CREATE TABLE " + constraint + "'NOTIFICATION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'EXTERNAL_IDENTIFIER' TEXT," + // 1: externalIdentifier
                "'TITLE' TEXT," + // 2: title
                "'SUMMARY' TEXT," + // 3: summary
                "'IMAGE_URL' TEXT," + // 4: imageUrl
                "'EXTERNAL_LINK_URL' TEXT," + // 5: externalLinkUrl
                "'CREATION_DATE' INTEGER," + // 6: creationDate
                "'OPENED_ON_DATE' INTEGER," + // 7: openedOnDate
                "'USER_ID' INTEGER);"); // 8: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NOTIFICATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Notification entity) {
        // The statement is reused and null fields are left unbound below. Clearing first makes
        // those fields NULL rather than the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String externalIdentifier = entity.getExternalIdentifier();
        if (externalIdentifier != null) {
            stmt.bindString(2, externalIdentifier);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(4, summary);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(5, imageUrl);
        }
 
        String externalLinkUrl = entity.getExternalLinkUrl();
        if (externalLinkUrl != null) {
            stmt.bindString(6, externalLinkUrl);
        }
 
        Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            // Stored as milliseconds since the epoch. readEntity turns the same number back into a
            // Date, so a round trip keeps millisecond precision.
            stmt.bindLong(7, creationDate.getTime());
        }
 
        Date openedOnDate = entity.getOpenedOnDate();
        if (openedOnDate != null) {
            stmt.bindLong(8, openedOnDate.getTime());
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(9, userId);
        }
    }

    @Override
    protected void attachEntity(Notification entity) {
        super.attachEntity(entity);
        // Without this, notifications loaded or inserted here would throw DaoException from
        // getUser, delete, update and refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is 0 for queries on this table alone and larger when these columns follow others
        // in a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Notification readEntity(Cursor cursor, int offset) {
        // A NULL date column becomes null rather than new Date(0), so wasAlreadyOpened stays false
        // for a row whose OPENED_ON_DATE was never written.
        Notification entity = new Notification( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // externalIdentifier
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // summary
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imageUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // externalLinkUrl
            cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)), // creationDate
            cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)), // openedOnDate
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // userId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Notification entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExternalIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSummary(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImageUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setExternalLinkUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Same NULL-to-null rule as the constructor path, applied here to an existing instance.
        entity.setCreationDate(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
        entity.setOpenedOnDate(cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
        entity.setUserId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Notification entity, long rowId) {
        // The rowid SQLite assigned becomes the id, because '_id' INTEGER PRIMARY KEY makes the
        // two the same value.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Notification entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "notificationList" to-many relationship of User. */
    public List<Notification> _queryUser_NotificationList(Long userId) {
        // The lock guards only the one-time build. null is a placeholder for the user key set
        // later.
        synchronized (this) {
            if (user_NotificationListQuery == null) {
                QueryBuilder<Notification> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.UserId.eq(null));
                // Notifications come back newest first by CREATION_DATE. SQLite ranks NULL below
                // every value, so notifications without a creation date come last.
                queryBuilder.orderRaw("CREATION_DATE DESC");
                user_NotificationListQuery = queryBuilder.build();
            }
        }
        Query<Notification> query = user_NotificationListQuery.forCurrentThread();
        // The per-thread copy takes this user's key on parameter 0 without affecting other
        // threads' calls.
        query.setParameter(0, userId);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Notification columns (alias T) come first, then every User column (alias T0).
            // loadCurrentDeep reads them in this order.
            SqlUtils.appendColumns(builder, "T0", daoSession.getUserDao().getAllColumns());
            builder.append(" FROM NOTIFICATION T");
            // LEFT JOIN keeps notifications whose USER_ID is NULL or matches no user; their T0
            // columns come back NULL.
            builder.append(" LEFT JOIN USER T0 ON T.'USER_ID'=T0.'_id'");
            // The trailing space lets a "WHERE ..." clause be appended directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Notification loadCurrentDeep(Cursor cursor, boolean lock) {
        Notification entity = loadCurrent(cursor, 0, lock);
        // User columns start right after the nine Notification columns, at offset 9.
        int offset = getAllColumns().length;

        User user = loadCurrentOther(daoSession.getUserDao(), cursor, offset);
        // setUser also copies the loaded user's id into userId. If the related user comes back
        // null, the in-memory userId becomes null too.
        entity.setUser(user);

        return entity;    
    }

    public Notification loadDeep(Long key) {
        // Needs a single-column primary key, since the WHERE below is built from getPkColumns.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is bound as a string and compared with T._id; for example, 42 is passed as "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true since no batch lock on the identity scope is held here, unlike
            // loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Notification objects. */
    public List<Notification> loadAllDeepFromCursor(Cursor cursor) {
        // The count sizes the list up front. An empty cursor returns an empty list without locking
        // the identity scope.
        int count = cursor.getCount();
        List<Notification> list = new ArrayList<Notification>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope stays locked for the whole batch and is unlocked in finally even if a
                // row fails, so each row is loaded with lock false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<Notification> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // The cursor is closed whether loading succeeds or throws.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Notification> queryDeep(String where, String... selectionArg) {
        // where is raw SQL appended after the deep SELECT. It must supply its own WHERE keyword
        // and name columns through the T and T0 aliases, e.g. queryDeep("WHERE T.'USER_ID'=?",
        // "7").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
