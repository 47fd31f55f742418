/*
 * Maps Owner entities to the OWNER table on greenDAO's AbstractDao. createTable and dropTable
 * manage the schema. bindValues writes an entity's seven fields into a statement in column order,
 * and readKey and readEntity rebuild keys and entities from cursor columns starting at a given
 * offset. Entities it attaches get the shared DaoSession, so their own relation and update calls
 * can reach other DAOs. The deep-load methods build one SELECT that left-joins OWNED_VEHICLE and
 * split each joined row by column offset into an Owner and its OwnedVehicle. That SQL is built
 * once and cached, and it needs the two-argument constructor, since it reads the vehicle DAO from
 * daoSession.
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
 * DAO for table "OWNER".
 */
public class OwnerDao extends AbstractDao<Owner, Long> {

    public static final String TABLENAME = "OWNER";

    /**
     * Properties of entity Owner.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first constructor argument is the column ordinal. bindValues binds each property at
         * ordinal + 1 and readEntity reads it at offset + ordinal, so the order here, in
         * createTable and in both methods must stay the same. Id is the sole primary key and lives
         * in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Surname = new Property(2, String.class, "surname", false, "SURNAME");
        public final static Property SecondSurname = new Property(3, String.class, "secondSurname", false, "SECOND_SURNAME");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        /**
         * The Date is kept in an INTEGER column as epoch milliseconds; bindValues writes getTime()
         * and readEntity rebuilds it with new Date(long).
         */
        public final static Property BirthDate = new Property(5, Date.class, "birthDate", false, "BIRTH_DATE");
        public final static Property OwnedVehicleId = new Property(6, Long.class, "ownedVehicleId", false, "OWNED_VEHICLE_ID");
    }

    /**
     * Stays null when the one-argument constructor is used. In that case attachEntity hands
     * entities a null session, leaving them detached, and the deep-load methods fail when they
     * dereference it.
     */
    private DaoSession daoSession;

    /**
     * Built lazily by getSelectDeep and reused for every later deep query.
     */
    private String selectDeep;

    public OwnerDao(DaoConfig config) {
        super(config);
    }
    
    public OwnerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is declared INTEGER PRIMARY KEY, an insert that leaves the id unbound gets a
        // row id from SQLite, which updateKeyAfterInsert then copies into the entity.
        db.execSQL("CREATE TABLE " + constraint + "'OWNER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'SURNAME' TEXT," + // 2: surname
                "'SECOND_SURNAME' TEXT," + // 3: secondSurname
                "'EMAIL' TEXT," + // 4: email
                "'BIRTH_DATE' INTEGER," + // 5: birthDate
                "'OWNED_VEHICLE_ID' INTEGER);"); // 6: ownedVehicleId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'OWNER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Owner entity) {
        // The statement is reused between entities, and null fields below are skipped rather than
        // bound. Without clearing, a slot skipped for this entity would keep the previous entity's
        // value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String surname = entity.getSurname();
        if (surname != null) {
            stmt.bindString(3, surname);
        }
 
        String secondSurname = entity.getSecondSurname();
        if (secondSurname != null) {
            stmt.bindString(4, secondSurname);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        Date birthDate = entity.getBirthDate();
        if (birthDate != null) {
            // For example, a Date one second after the epoch is stored as 1000.
            stmt.bindLong(6, birthDate.getTime());
        }
 
        Long ownedVehicleId = entity.getOwnedVehicleId();
        if (ownedVehicleId != null) {
            stmt.bindLong(7, ownedVehicleId);
        }
    }

    @Override
    protected void attachEntity(Owner entity) {
        super.attachEntity(entity);
        // Gives the entity the session, so its relation getters and delete, update and refresh
        // calls can work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first Owner column, so it sits at offset + 0, whether the cursor holds
        // only Owner columns or a joined row that starts with them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Owner readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so SQL NULL becomes a Java null rather than 0
        // or an empty string. The arguments follow the constructor's field order.
        Owner entity = new Owner( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // surname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // secondSurname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // email
            cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // birthDate
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // ownedVehicleId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Owner entity, int offset) {
        // Fills an existing instance in place instead of creating one, with the same null handling
        // and column positions as the creating overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSurname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSecondSurname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBirthDate(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setOwnedVehicleId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Owner entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so it has its key right after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Owner entity) {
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
        // Returning true tells the base class that Owner rows can be updated.
        return true;
    }
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Produces "SELECT T.<owner columns>,T0.<vehicle columns> FROM OWNER T LEFT JOIN
            // OWNED_VEHICLE T0 ON ... ". The LEFT JOIN keeps owners that have no matching vehicle,
            // and the trailing space lets callers append a WHERE clause directly.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getOwnedVehicleDao().getAllColumns());
            builder.append(" FROM OWNER T");
            builder.append(" LEFT JOIN OWNED_VEHICLE T0 ON T.'OWNED_VEHICLE_ID'=T0.'_id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected Owner loadCurrentDeep(Cursor cursor, boolean lock) {
        // Owner columns come first, so the vehicle's columns start right after them. With seven
        // Owner columns, the vehicle is read from index 7 on.
        Owner entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        OwnedVehicle ownedVehicle = loadCurrentOther(daoSession.getOwnedVehicleDao(), cursor, offset);
        entity.setOwnedVehicle(ownedVehicle);

        return entity;    
    }

    public Owner loadDeep(Long key) {
        // Throws unless the entity has exactly one primary-key column, because the single key
        // string below is matched against the primary-key columns.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key travels as a bind argument string instead of being pasted into the SQL.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row yields null, and a second row means the key matched more than once, which
            // throws. The finally block closes the cursor on every path.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because this single load is not wrapped in an identity-scope lock
            // of its own.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new Owner objects. */
    public List<Owner> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<Owner> list = new ArrayList<Owner>(count);
        
        // An empty cursor skips the loop and the locking and returns an empty list. Otherwise the
        // identity scope is locked once for the whole batch and sized for count entries, which is
        // why each row is loaded with lock false.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // The unlock runs even if a row fails to load, so the scope is never left locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Owns the cursor, closing it after reading whether the read succeeds or throws.
     */
    protected List<Owner> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<Owner> queryDeep(String where, String... selectionArg) {
        // The caller's text is appended right after the cached SELECT's trailing space, so it must
        // start with a clause such as "WHERE" and refer to owner columns through the alias T and
        // vehicle columns through T0. The selectionArg values fill its "?" placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
