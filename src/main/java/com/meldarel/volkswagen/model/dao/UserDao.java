/*
 * Maps User objects to the USER table through greenDAO's AbstractDao, keyed by a Long row id.
 * Column order 0 to 8 is shared by Properties, the DDL, bindValues and both readEntity methods.
 * The "deep" methods add a single-query path: getSelectDeep builds and caches a SELECT that LEFT
 * JOINs the owned vehicle and address rows, and loadCurrentDeep splits each joined row by column
 * counts into a User plus its two related objects. loadDeep, loadAllDeepFromCursor and queryDeep
 * run that SQL and differ only in how many rows they expect and who closes the cursor.
 */
package com.meldarel.volkswagen.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO for table "USER".
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals equal the cursor offsets in readEntity and the bind index minus one in
         * bindValues, for example Email is ordinal 2 and bind index 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UniqueIdentifier = new Property(1, String.class, "uniqueIdentifier", false, "UNIQUE_IDENTIFIER");
        public final static Property Email = new Property(2, String.class, "email", false, "EMAIL");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Surname = new Property(4, String.class, "surname", false, "SURNAME");
        public final static Property SecondSurname = new Property(5, String.class, "secondSurname", false, "SECOND_SURNAME");
        public final static Property BirthDate = new Property(6, Date.class, "birthDate", false, "BIRTH_DATE");
        public final static Property OwnedVehicleId = new Property(7, Long.class, "ownedVehicleId", false, "OWNED_VEHICLE_ID");
        public final static Property AddressId = new Property(8, Long.class, "addressId", false, "ADDRESS_ID");
    }

    /**
     * Needed by the deep-load methods to reach the vehicle and address DAOs, so those methods only
     * work when the two-argument constructor was used.
     */
    private DaoSession daoSession;

    /**
     * The deep SELECT prefix, built once on first use and reused by every deep query.
     */
    private String selectDeep;

    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // BIRTH_DATE is an INTEGER because bindValues stores a Date as epoch milliseconds.
        // OWNED_VEHICLE_ID and ADDRESS_ID hold the related row ids without a declared foreign-key
        // constraint.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'UNIQUE_IDENTIFIER' TEXT," + // 1: uniqueIdentifier
                "'EMAIL' TEXT," + // 2: email
                "'NAME' TEXT," + // 3: name
                "'SURNAME' TEXT," + // 4: surname
                "'SECOND_SURNAME' TEXT," + // 5: secondSurname
                "'BIRTH_DATE' INTEGER," + // 6: birthDate
                "'OWNED_VEHICLE_ID' INTEGER," + // 7: ownedVehicleId
                "'ADDRESS_ID' INTEGER);"); // 8: addressId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement is reused and null fields are left unbound. Clearing makes those columns
        // NULL rather than leftovers from the previous user.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uniqueIdentifier = entity.getUniqueIdentifier();
        if (uniqueIdentifier != null) {
            stmt.bindString(2, uniqueIdentifier);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String surname = entity.getSurname();
        if (surname != null) {
            stmt.bindString(5, surname);
        }
 
        String secondSurname = entity.getSecondSurname();
        if (secondSurname != null) {
            stmt.bindString(6, secondSurname);
        }
 
        Date birthDate = entity.getBirthDate();
        if (birthDate != null) {
            // Stored as getTime() milliseconds, and readEntity rebuilds it with new Date(long).
            // For example, a stored 86400000 reads back as one day after the epoch.
            stmt.bindLong(7, birthDate.getTime());
        }
 
        Long ownedVehicleId = entity.getOwnedVehicleId();
        if (ownedVehicleId != null) {
            stmt.bindLong(8, ownedVehicleId);
        }
 
        Long addressId = entity.getAddressId();
        if (addressId != null) {
            stmt.bindLong(9, addressId);
        }
    }

    @Override
    protected void attachEntity(User entity) {
        super.attachEntity(entity);
        // Attaches the session so the User can resolve its relations and use delete, update and
        // refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL in the key column yields null. The offset lets a joined row be read from any
        // starting column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Every nullable column is checked with isNull first, because getLong would turn a NULL
        // into 0 and create a false foreign key or date.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uniqueIdentifier
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // email
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // surname
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // secondSurname
            cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)), // birthDate
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // ownedVehicleId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // addressId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUniqueIdentifier(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSurname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSecondSurname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBirthDate(cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
        entity.setOwnedVehicleId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setAddressId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Copies SQLite's assigned row id into the entity so a user inserted with a null id ends
        // up with its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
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
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Produces "SELECT T.cols,T0.cols,T1.cols FROM USER T LEFT JOIN ... " with a trailing
            // space so a WHERE clause can follow directly. The order user, vehicle, address fixes
            // the offsets loadCurrentDeep reads. LEFT JOIN keeps users with no vehicle or address
            // and fills those columns with NULL.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getOwnedVehicleDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getAddressDao().getAllColumns());
            builder.append(" FROM USER T");
            builder.append(" LEFT JOIN OWNED_VEHICLE T0 ON T.'OWNED_VEHICLE_ID'=T0.'_id'");
            builder.append(" LEFT JOIN ADDRESS T1 ON T.'ADDRESS_ID'=T1.'_id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected User loadCurrentDeep(Cursor cursor, boolean lock) {
        // User columns start at 0, so the vehicle columns begin at the user column count, 9 here.
        // The address columns begin at 9 plus the vehicle DAO's column count.
        User entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        OwnedVehicle ownedVehicle = loadCurrentOther(daoSession.getOwnedVehicleDao(), cursor, offset);
        // setOwnedVehicle also records the resolved key, so a later getOwnedVehicle returns this
        // object without its own query.
        entity.setOwnedVehicle(ownedVehicle);
        offset += daoSession.getOwnedVehicleDao().getAllColumns().length;

        Address address = loadCurrentOther(daoSession.getAddressDao(), cursor, offset);
        entity.setAddress(address);

        return entity;    
    }

    public User loadDeep(Long key) {
        // The single WHERE placeholder below assumes a one-column primary key, which this check
        // enforces.
        assertSinglePk();
        // A null key returns null before any SQL runs.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the T-qualified primary-key comparison with a placeholder. The key travels as a
        // string argument rather than in the SQL text.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // No row returns null, and more than one row throws with the count. Only a result of
            // exactly one row reaches loadCurrentDeep.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because no surrounding identity-scope lock is held here, unlike in
            // loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new User objects. */
    public List<User> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // The list is pre-sized to the row count. An empty cursor skips the loop and the locking
        // and returns an empty list.
        List<User> list = new ArrayList<User>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // One lock is held across the whole loop, with room reserved for count entries,
                // which is why loadCurrentDeep is called with lock false inside.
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
    
    protected List<User> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Wraps loadAllDeepFromCursor so the cursor is closed even if reading a row throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<User> queryDeep(String where, String... selectionArg) {
        // where is appended right after the prefix's trailing space, so it must start with its own
        // keyword, such as "WHERE T.EMAIL=?". Its ? placeholders are filled from selectionArg in
        // order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
