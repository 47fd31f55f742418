/*
 * Maps Contact objects to CONTACT table rows for greenDAO, keyed by a caller-supplied string
 * identifier, and runs the query behind a Directory's contact list. The column order is shared by
 * the Properties ordinals, the CREATE TABLE list, the 1-based bind indexes and the offset-based
 * cursor reads. Unlike ConcessionaireDao, it keeps its DaoSession and passes it to every entity it
 * attaches. That is what lets Contact's delete, update and refresh work. The directory query is
 * built lazily once under a lock, then copied per thread and given a new parameter on each call.
 */
package com.meldarel.volkswagen.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "CONTACT".
 */
public class ContactDao extends AbstractDao<Contact, String> {

    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property UniqueIdentifier = new Property(0, String.class, "uniqueIdentifier", true, "UNIQUE_IDENTIFIER");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property OpeningHours = new Property(2, String.class, "openingHours", false, "OPENING_HOURS");
        public final static Property PhoneNumber = new Property(3, String.class, "phoneNumber", false, "PHONE_NUMBER");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property Color = new Property(5, String.class, "color", false, "COLOR");
        public final static Property FacebookUrl = new Property(6, String.class, "facebookUrl", false, "FACEBOOK_URL");
        public final static Property TwitterUrl = new Property(7, String.class, "twitterUrl", false, "TWITTER_URL");
        public final static Property YouTubeUrl = new Property(8, String.class, "youTubeUrl", false, "YOU_TUBE_URL");
        /**
         * Links a contact to its Directory by key. The schema declares no foreign key or index for
         * this column.
         */
        public final static Property DirectoryUniqueIdentifier = new Property(9, String.class, "directoryUniqueIdentifier", false, "DIRECTORY_UNIQUE_IDENTIFIER");
    }

    /**
     * Stays null when the single-argument constructor is used; entities attached then receive a
     * null session and remain detached.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call of _queryDirectory_ContactList and reused afterwards; guarded by
     * synchronizing on this DAO.
     */
    private Query<Contact> directory_ContactListQuery;

    public ContactDao(DaoConfig config) {
        super(config);
    }

    /**
     * Unlike the single-argument constructor, this one keeps the session so attachEntity can hand
     * it to entities.
     */
    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All columns except UNIQUE_IDENTIFIER accept NULL, including the directory link, so a
        // contact may belong to no directory.
        db.execSQL("CREATE TABLE " + constraint + "'CONTACT' (" + //
                "'UNIQUE_IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: uniqueIdentifier
                "'NAME' TEXT," + // 1: name
                "'OPENING_HOURS' TEXT," + // 2: openingHours
                "'PHONE_NUMBER' TEXT," + // 3: phoneNumber
                "'URL' TEXT," + // 4: url
                "'COLOR' TEXT," + // 5: color
                "'FACEBOOK_URL' TEXT," + // 6: facebookUrl
                "'TWITTER_URL' TEXT," + // 7: twitterUrl
                "'YOU_TUBE_URL' TEXT," + // 8: youTubeUrl
                "'DIRECTORY_UNIQUE_IDENTIFIER' TEXT);"); // 9: directoryUniqueIdentifier
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTACT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // The statement is reused and null fields are skipped below, so clearing first makes a
        // skipped index NULL rather than a leftover value.
        stmt.clearBindings();
 
        // Bound without a null check, so the contact must have its identifier set before insert or
        // update.
        stmt.bindString(1, entity.getUniqueIdentifier());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String openingHours = entity.getOpeningHours();
        if (openingHours != null) {
            stmt.bindString(3, openingHours);
        }
 
        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(4, phoneNumber);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(6, color);
        }
 
        String facebookUrl = entity.getFacebookUrl();
        if (facebookUrl != null) {
            stmt.bindString(7, facebookUrl);
        }
 
        String twitterUrl = entity.getTwitterUrl();
        if (twitterUrl != null) {
            stmt.bindString(8, twitterUrl);
        }
 
        String youTubeUrl = entity.getYouTubeUrl();
        if (youTubeUrl != null) {
            stmt.bindString(9, youTubeUrl);
        }
 
        String directoryUniqueIdentifier = entity.getDirectoryUniqueIdentifier();
        if (directoryUniqueIdentifier != null) {
            // A null directory key leaves the column NULL, and such a contact is never returned by
            // _queryDirectory_ContactList.
            stmt.bindString(10, directoryUniqueIdentifier);
        }
    }

    @Override
    protected void attachEntity(Contact entity) {
        // The base attach step runs first, then the entity receives the session that enables its
        // own delete, update and refresh.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key column is NOT NULL, so it is read without an isNull check; the offset allows
        // reading from a wider cursor.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // Every column is text, and each nullable one is checked with isNull so that SQL NULL
        // becomes a Java null field.
        Contact entity = new Contact( //
            cursor.getString(offset + 0), // uniqueIdentifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // openingHours
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phoneNumber
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // color
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // facebookUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // twitterUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // youTubeUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // directoryUniqueIdentifier
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Overwrites all fields of an existing Contact in place, setting any field whose column is
        // NULL to null.
        entity.setUniqueIdentifier(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOpeningHours(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhoneNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setColor(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFacebookUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTwitterUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setYouTubeUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDirectoryUniqueIdentifier(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Contact entity, long rowId) {
        // The SQLite row id is ignored; the key remains the identifier the caller assigned before
        // inserting.
        return entity.getUniqueIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Contact entity) {
        // A null entity yields a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getUniqueIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao the entity is mutable, in line with the setters the in-place
        // readEntity uses.
        return true;
    }
    
    /** Internal query to resolve the "contactList" to-many relationship of Directory. */
    public List<Contact> _queryDirectory_ContactList(String directoryUniqueIdentifier) {
        // Locking the DAO keeps two threads from each building and assigning the cached query at
        // the same time.
        synchronized (this) {
            if (directory_ContactListQuery == null) {
                QueryBuilder<Contact> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the SQL; the actual directory key is
                // supplied later by setParameter.
                queryBuilder.where(Properties.DirectoryUniqueIdentifier.eq(null));
                directory_ContactListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter here cannot
        // change a query another thread is running.
        Query<Contact> query = directory_ContactListQuery.forCurrentThread();
        // For "D1" the query selects rows where DIRECTORY_UNIQUE_IDENTIFIER = 'D1'. For null, the
        // SQL comparison with NULL matches nothing, so the list is empty.
        query.setParameter(0, directoryUniqueIdentifier);
        return query.list();
    }

}
