/*
 * Maps Address objects to rows of the ADDRESS table through greenDAO's AbstractDao. Each column
 * has one fixed position that Properties, createTable, bindValues and both readEntity methods must
 * agree on. Property index and cursor offset count from 0 and bind indexes from 1, so a column
 * that is added or moved has to change in all of them. attachEntity hands every entity the DAO
 * attaches the session, which is what lets Address.delete, update and refresh run.
 */
package com.meldarel.volkswagen.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ADDRESS".
 */
public class AddressDao extends AbstractDao<Address, Long> {

    public static final String TABLENAME = "ADDRESS";

    /**
     * Properties of entity Address.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only the key column is named _id; the others use the upper-case field names. The boolean
         * marks Id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Street = new Property(1, String.class, "street", false, "STREET");
        public final static Property OutsideNumber = new Property(2, String.class, "outsideNumber", false, "OUTSIDE_NUMBER");
        public final static Property InsideNumber = new Property(3, String.class, "insideNumber", false, "INSIDE_NUMBER");
        public final static Property Neighborhood = new Property(4, String.class, "neighborhood", false, "NEIGHBORHOOD");
        public final static Property City = new Property(5, String.class, "city", false, "CITY");
        public final static Property State = new Property(6, String.class, "state", false, "STATE");
        public final static Property ZipCode = new Property(7, String.class, "zipCode", false, "ZIP_CODE");
    }

    private DaoSession daoSession;

    public AddressDao(DaoConfig config) {
        super(config);
    }

    /**
     * Only this constructor keeps the session. With the one above, attachEntity passes null, the
     * entity's myDao stays null, and its delete, update and refresh throw DaoException.
     */
    public AddressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table does nothing instead of raising
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An _id declared INTEGER PRIMARY KEY is SQLite's row id, so an insert with no id makes
        // SQLite pick one. Address.create relies on this when it inserts an empty address.
        db.execSQL("CREATE TABLE " + constraint + "'ADDRESS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'STREET' TEXT," + // 1: street
                "'OUTSIDE_NUMBER' TEXT," + // 2: outsideNumber
                "'INSIDE_NUMBER' TEXT," + // 3: insideNumber
                "'NEIGHBORHOOD' TEXT," + // 4: neighborhood
                "'CITY' TEXT," + // 5: city
                "'STATE' TEXT," + // 6: state
                "'ZIP_CODE' TEXT);"); // 7: zipCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ADDRESS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Address entity) {
        // After clearBindings every parameter is NULL, so a null field below is stored as NULL
        // rather than as a value bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, which asks SQLite for a new row id.
            stmt.bindLong(1, id);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(2, street);
        }
 
        String outsideNumber = entity.getOutsideNumber();
        if (outsideNumber != null) {
            stmt.bindString(3, outsideNumber);
        }
 
        String insideNumber = entity.getInsideNumber();
        if (insideNumber != null) {
            stmt.bindString(4, insideNumber);
        }
 
        String neighborhood = entity.getNeighborhood();
        if (neighborhood != null) {
            stmt.bindString(5, neighborhood);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(6, city);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(7, state);
        }
 
        String zipCode = entity.getZipCode();
        if (zipCode != null) {
            stmt.bindString(8, zipCode);
        }
    }

    @Override
    protected void attachEntity(Address entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets these columns be read from a wider cursor where they do not start at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Address readEntity(Cursor cursor, int offset) {
        Address entity = new Address( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // street
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // outsideNumber
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // insideNumber
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // neighborhood
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // city
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // state
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // zipCode
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Address entity, int offset) {
        // Overwrites every field of an existing instance, nulls included, in the same column order
        // as the constructor above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStreet(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOutsideNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setInsideNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNeighborhood(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCity(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setState(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setZipCode(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Address entity, long rowId) {
        // The new row id becomes the entity's id, so an address inserted with no id, such as the
        // one Address.create makes, has its key before it is handed to a user.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Address entity) {
        // A null entity gives a null key instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets update() write changed rows back, which Address.update goes through.
        return true;
    }
    
}
