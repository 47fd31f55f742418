/*
 * Maps FinancialService entities to the eleven-column FINANCIAL_SERVICE table for greenDAO. It
 * creates and drops the table, binds entity fields into insert and update statements, and reads
 * cursor rows back into new or existing entities. Properties fixes each column's position:
 * createTable lays out the columns in that order, bindValues uses position plus one as the bind
 * index, and the readEntity methods read position plus offset, so all four must stay in step.
 * Entities it loads or inserts receive the session through attachEntity, which is what enables
 * their delete, update, refresh and getCredits calls.
 */
package com.meldarel.volkswagen.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FINANCIAL_SERVICE".
 */
public class FinancialServiceDao extends AbstractDao<FinancialService, Long> {

    public static final String TABLENAME = "FINANCIAL_SERVICE";

    /**
     * Properties of entity FinancialService.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * No unique constraint backs this column; uniqueness comes only from the import looking up
         * a row before inserting one.
         */
        public final static Property UniqueIdentifier = new Property(1, String.class, "uniqueIdentifier", false, "UNIQUE_IDENTIFIER");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Slogan = new Property(3, String.class, "slogan", false, "SLOGAN");
        public final static Property Summary = new Property(4, String.class, "summary", false, "SUMMARY");
        public final static Property ImageUrl = new Property(5, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property PhoneNumber = new Property(6, String.class, "phoneNumber", false, "PHONE_NUMBER");
        public final static Property Email = new Property(7, String.class, "email", false, "EMAIL");
        public final static Property Url = new Property(8, String.class, "url", false, "URL");
        public final static Property OpeningHours = new Property(9, String.class, "openingHours", false, "OPENING_HOURS");
        /**
         * Declared as Boolean but stored in an INTEGER column as 1 or 0.
         */
        public final static Property ForClients = new Property(10, Boolean.class, "forClients", false, "FOR_CLIENTS");
    }

    /**
     * Passed to each attached entity; it is null when the one-argument constructor is used, which
     * leaves loaded entities detached.
     */
    private DaoSession daoSession;

    public FinancialServiceDao(DaoConfig config) {
        super(config);
    }

    public FinancialServiceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY aliases the rowid, so inserting with a null id lets SQLite
        // assign the key.
        db.execSQL("CREATE TABLE " + constraint + "'FINANCIAL_SERVICE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UNIQUE_IDENTIFIER' TEXT," + // 1: uniqueIdentifier
                "'NAME' TEXT," + // 2: name
                "'SLOGAN' TEXT," + // 3: slogan
                "'SUMMARY' TEXT," + // 4: summary
                "'IMAGE_URL' TEXT," + // 5: imageUrl
                "'PHONE_NUMBER' TEXT," + // 6: phoneNumber
                "'EMAIL' TEXT," + // 7: email
                "'URL' TEXT," + // 8: url
                "'OPENING_HOURS' TEXT," + // 9: openingHours
                "'FOR_CLIENTS' INTEGER);"); // 10: forClients
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FINANCIAL_SERVICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FinancialService entity) {
        // Clearing first matters because the statement is reused: a field left null here must not
        // inherit the previous entity's bound value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uniqueIdentifier = entity.getUniqueIdentifier();
        // Null strings stay unbound and are stored as NULL, which readEntity turns back into null.
        if (uniqueIdentifier != null) {
            stmt.bindString(2, uniqueIdentifier);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String slogan = entity.getSlogan();
        if (slogan != null) {
            stmt.bindString(4, slogan);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(5, summary);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(6, imageUrl);
        }
 
        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(7, phoneNumber);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(8, email);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }
 
        String openingHours = entity.getOpeningHours();
        if (openingHours != null) {
            stmt.bindString(10, openingHours);
        }
 
        Boolean forClients = entity.getForClients();
        if (forClients != null) {
            // Example: TRUE binds 1 and FALSE binds 0; a null flag stays unbound and is stored as
            // NULL.
            stmt.bindLong(11, forClients ? 1l: 0l);
        }
    }

    @Override
    protected void attachEntity(FinancialService entity) {
        super.attachEntity(entity);
        // Runs when an entity is inserted or loaded; giving it the session lets its active-entity
        // methods and getCredits work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position where this table's columns begin in the cursor; in the
        // credit-link deep SELECT it is 3, because the link columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FinancialService readEntity(Cursor cursor, int offset) {
        // Any nonzero FOR_CLIENTS value reads as true and NULL stays null, so a row written as 1
        // comes back as TRUE.
        FinancialService entity = new FinancialService( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uniqueIdentifier
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // slogan
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // summary
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imageUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // phoneNumber
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // email
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // url
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // openingHours
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0 // forClients
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FinancialService entity, int offset) {
        // Overwrites every field of an existing entity in place, setting fields to null where a
        // column is NULL; refresh() uses this form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUniqueIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSlogan(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSummary(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImageUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhoneNumber(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEmail(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOpeningHours(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setForClients(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FinancialService entity, long rowId) {
        // An entity inserted with a null id carries its new key afterwards, so later links can
        // point at it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FinancialService entity) {
        // A null entity yields a null key instead of throwing.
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
    
}
