/*
 * Maps Concessionaire objects to rows of the CONCESSIONAIRE table for greenDAO's AbstractDao,
 * keyed by a caller-supplied string identifier. createTable and dropTable manage the schema.
 * bindValues writes an entity into an insert or update statement, while readKey and the two
 * readEntity methods turn a cursor row back into values. Four things share one column order: the
 * Properties ordinals, the CREATE TABLE column list, the 1-based bind indexes and the offset-based
 * cursor reads. A column change must be made in all four. Booleans are stored as INTEGER 0 or 1,
 * and null fields become SQL NULL.
 */
package com.meldarel.volkswagen.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CONCESSIONAIRE".
 */
public class ConcessionaireDao extends AbstractDao<Concessionaire, String> {

    public static final String TABLENAME = "CONCESSIONAIRE";

    /**
     * Properties of entity Concessionaire.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the cursor offset that readEntity uses and is one less than the bind
         * index in bindValues. The true flag marks this string column as the primary key.
         */
        public final static Property UniqueIdentifier = new Property(0, String.class, "uniqueIdentifier", true, "UNIQUE_IDENTIFIER");
        public final static Property Address = new Property(1, String.class, "address", false, "ADDRESS");
        public final static Property ContactInfo = new Property(2, String.class, "contactInfo", false, "CONTACT_INFO");
        public final static Property Latitude = new Property(3, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(4, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        /**
         * The three Boolean properties map to INTEGER columns, so queries on them compare against
         * 0 or 1 rather than a text value.
         */
        public final static Property OffersCommercialVehiclesService = new Property(6, Boolean.class, "offersCommercialVehiclesService", false, "OFFERS_COMMERCIAL_VEHICLES_SERVICE");
        public final static Property OffersDasAutoService = new Property(7, Boolean.class, "offersDasAutoService", false, "OFFERS_DAS_AUTO_SERVICE");
        public final static Property OffersTouaregHybridService = new Property(8, Boolean.class, "offersTouaregHybridService", false, "OFFERS_TOUAREG_HYBRID_SERVICE");
        public final static Property Url = new Property(9, String.class, "url", false, "URL");
        public final static Property ZipCode = new Property(10, String.class, "zipCode", false, "ZIP_CODE");
    }

    public ConcessionaireDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes only to the base class; this DAO keeps no field for it and does not
     * override attachEntity.
     */
    public ConcessionaireDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true the statement becomes "CREATE TABLE IF NOT EXISTS 'CONCESSIONAIRE' (...)".
        // With false, execSQL fails when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only UNIQUE_IDENTIFIER is declared NOT NULL. Every other column accepts NULL, and that
        // is what the null checks in bindValues and readEntity rely on.
        db.execSQL("CREATE TABLE " + constraint + "'CONCESSIONAIRE' (" + //
                "'UNIQUE_IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: uniqueIdentifier
                "'ADDRESS' TEXT," + // 1: address
                "'CONTACT_INFO' TEXT," + // 2: contactInfo
                "'LATITUDE' REAL," + // 3: latitude
                "'LONGITUDE' REAL," + // 4: longitude
                "'NAME' TEXT," + // 5: name
                "'OFFERS_COMMERCIAL_VEHICLES_SERVICE' INTEGER," + // 6: offersCommercialVehiclesService
                "'OFFERS_DAS_AUTO_SERVICE' INTEGER," + // 7: offersDasAutoService
                "'OFFERS_TOUAREG_HYBRID_SERVICE' INTEGER," + // 8: offersTouaregHybridService
                "'URL' TEXT," + // 9: url
                "'ZIP_CODE' TEXT);"); // 10: zipCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL fail instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONCESSIONAIRE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Concessionaire entity) {
        // The statement is reused across entities, and null fields below are skipped rather than
        // bound. Without clearing, a skipped index would keep the previous entity's value instead
        // of becoming NULL.
        stmt.clearBindings();
 
        // The key is bound without a null check. The entity must carry its identifier before it is
        // inserted or updated, because Android's bindString rejects null.
        stmt.bindString(1, entity.getUniqueIdentifier());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }
 
        String contactInfo = entity.getContactInfo();
        if (contactInfo != null) {
            stmt.bindString(3, contactInfo);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // The null check comes before auto-unboxing, so a missing coordinate stays NULL
            // instead of throwing.
            stmt.bindDouble(4, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(5, longitude);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        Boolean offersCommercialVehiclesService = entity.getOffersCommercialVehiclesService();
        if (offersCommercialVehiclesService != null) {
            // true binds 1 and false binds 0, while null leaves the parameter NULL. This keeps all
            // three states of the Boolean.
            stmt.bindLong(7, offersCommercialVehiclesService ? 1l: 0l);
        }
 
        Boolean offersDasAutoService = entity.getOffersDasAutoService();
        if (offersDasAutoService != null) {
            stmt.bindLong(8, offersDasAutoService ? 1l: 0l);
        }
 
        Boolean offersTouaregHybridService = entity.getOffersTouaregHybridService();
        if (offersTouaregHybridService != null) {
            stmt.bindLong(9, offersTouaregHybridService ? 1l: 0l);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(10, url);
        }
 
        String zipCode = entity.getZipCode();
        if (zipCode != null) {
            stmt.bindString(11, zipCode);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets this DAO read its columns when they start partway through a wider
        // cursor. The key is read without isNull because the column is NOT NULL.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Concessionaire readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, because getDouble and getShort cannot
        // return null. A flag is read as getShort != 0, so a stored 1 or any other nonzero value
        // reads as true, and 0 reads as false.
        Concessionaire entity = new Concessionaire( //
            cursor.getString(offset + 0), // uniqueIdentifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // address
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contactInfo
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // latitude
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // longitude
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // offersCommercialVehiclesService
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // offersDasAutoService
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // offersTouaregHybridService
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // url
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // zipCode
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Concessionaire entity, int offset) {
        // Overwrites every field of an existing instance with the same mapping as the constructor
        // variant. Columns that are NULL set the field to null rather than leaving the old value.
        entity.setUniqueIdentifier(cursor.getString(offset + 0));
        entity.setAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContactInfo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLatitude(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setLongitude(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // A stored 0 sets the flag to false, nonzero sets it to true, and NULL sets it to null.
        entity.setOffersCommercialVehiclesService(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setOffersDasAutoService(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setOffersTouaregHybridService(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setZipCode(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Concessionaire entity, long rowId) {
        // The row id SQLite assigns is ignored; the key stays the string the caller set before
        // inserting.
        return entity.getUniqueIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Concessionaire entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getUniqueIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports to AbstractDao that this entity has setters, in line with the in-place
        // readEntity above.
        return true;
    }
    
}
