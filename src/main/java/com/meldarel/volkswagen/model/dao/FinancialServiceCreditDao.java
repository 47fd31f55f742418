/*
 * Maps FinancialServiceCredit links, which are rows of three integer columns joining a financial
 * service to a credit, between SQLite and objects for greenDAO. The column order fixed in
 * Properties is followed by createTable, bindValues and both readEntity methods, so all of them
 * must change together. The DAO also answers the credits query for FinancialService.getCredits
 * through a lazily built, reusable query. Its deep loads join FINANCIAL_SERVICE and CREDIT in a
 * single SELECT and fill both related objects from the same cursor row.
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
import java.util.List;

/**
 * DAO for table "FINANCIAL_SERVICE_CREDIT".
 */
public class FinancialServiceCreditDao extends AbstractDao<FinancialServiceCredit, Long> {

    public static final String TABLENAME = "FINANCIAL_SERVICE_CREDIT";

    /**
     * Properties of entity FinancialServiceCredit.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column _id; ordinals are cursor positions relative to an offset,
         * and bind indexes are ordinal plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FinancialServiceId = new Property(1, Long.class, "financialServiceId", false, "FINANCIAL_SERVICE_ID");
        public final static Property CreditId = new Property(2, Long.class, "creditId", false, "CREDIT_ID");
    }

    /**
     * Passed to attached entities and used to reach the service and credit DAOs for deep loads; it
     * stays null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and then reused; each thread gets its own instance through
     * forCurrentThread.
     */
    private Query<FinancialServiceCredit> financialService_CreditsQuery;
    /**
     * Cached deep SELECT prefix, built once on first use.
     */
    private String selectDeep;

    public FinancialServiceCreditDao(DaoConfig config) {
        super(config);
    }

    public FinancialServiceCreditDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes the column SQLite's rowid, so an insert without an id
        // has one assigned.
        db.execSQL("CREATE TABLE " + constraint + "'FINANCIAL_SERVICE_CREDIT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'FINANCIAL_SERVICE_ID' INTEGER," + // 1: financialServiceId
                "'CREDIT_ID' INTEGER);"); // 2: creditId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FINANCIAL_SERVICE_CREDIT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FinancialServiceCredit entity) {
        // Clearing first keeps a value bound for a previous entity from lingering in a column this
        // entity leaves null; an unbound parameter is written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound so that SQLite chooses the rowid on insert.
            stmt.bindLong(1, id);
        }
 
        Long financialServiceId = entity.getFinancialServiceId();
        if (financialServiceId != null) {
            stmt.bindLong(2, financialServiceId);
        }
 
        Long creditId = entity.getCreditId();
        if (creditId != null) {
            stmt.bindLong(3, creditId);
        }
    }

    @Override
    protected void attachEntity(FinancialServiceCredit entity) {
        super.attachEntity(entity);
        // Passes the session to the entity after the base class has registered it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this reader work on joined cursors where this table's columns do not
        // start at position 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FinancialServiceCredit readEntity(Cursor cursor, int offset) {
        FinancialServiceCredit entity = new FinancialServiceCredit( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // financialServiceId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // creditId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FinancialServiceCredit entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFinancialServiceId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreditId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FinancialServiceCredit entity, long rowId) {
        // Copies the rowid that SQLite assigned back into the entity, so the object carries its
        // key after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FinancialServiceCredit entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update() on these rows.
        return true;
    }
    
    /** Internal query to resolve the "credits" to-many relationship of FinancialService. */
    public List<FinancialServiceCredit> _queryFinancialService_Credits(Long financialServiceId) {
        // The lock guards only the one-time build of the shared query; running the query happens
        // outside it.
        synchronized (this) {
            if (financialService_CreditsQuery == null) {
                QueryBuilder<FinancialServiceCredit> queryBuilder = queryBuilder();
                // eq(null) is a placeholder; parameter 0 is replaced with the real service id on
                // every call.
                queryBuilder.where(Properties.FinancialServiceId.eq(null));
                financialService_CreditsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a per-thread instance, so setting the parameter here does not
        // disturb another thread running the same query.
        Query<FinancialServiceCredit> query = financialService_CreditsQuery.forCurrentThread();
        query.setParameter(0, financialServiceId);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Column order is link columns (T), then service columns (T0), then credit columns
            // (T1); loadCurrentDeep reads the cursor in that same order.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getFinancialServiceDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getCreditDao().getAllColumns());
            builder.append(" FROM FINANCIAL_SERVICE_CREDIT T");
            // LEFT JOIN keeps a link row even when its service or credit row is missing; the
            // missing side's columns come back as NULL.
            builder.append(" LEFT JOIN FINANCIAL_SERVICE T0 ON T.'FINANCIAL_SERVICE_ID'=T0.'_id'");
            builder.append(" LEFT JOIN CREDIT T1 ON T.'CREDIT_ID'=T1.'_id'");
            // The trailing space lets callers append a WHERE clause directly after the prefix.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected FinancialServiceCredit loadCurrentDeep(Cursor cursor, boolean lock) {
        FinancialServiceCredit entity = loadCurrent(cursor, 0, lock);
        // Example: the link table has 3 columns and FINANCIAL_SERVICE has 11, so service columns
        // start at 3 and credit columns start at 14.
        int offset = getAllColumns().length;

        FinancialService financialService = loadCurrentOther(daoSession.getFinancialServiceDao(), cursor, offset);
        entity.setFinancialService(financialService);
        offset += daoSession.getFinancialServiceDao().getAllColumns().length;

        Credit credit = loadCurrentOther(daoSession.getCreditDao(), cursor, offset);
        entity.setCredit(credit);

        return entity;    
    }

    public FinancialServiceCredit loadDeep(Long key) {
        // A deep load by key works only with a single primary-key column, which this table has.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality condition on _id for alias T, with a placeholder bound from keyArray
        // below.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new FinancialServiceCredit objects. */
    public List<FinancialServiceCredit> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<FinancialServiceCredit> list = new ArrayList<FinancialServiceCredit>(count);
        
        // An empty cursor returns an empty list without taking the lock.
        if (cursor.moveToFirst()) {
            // When an identity scope exists, it is locked for the whole batch and sized for count
            // entries, which is why each row loads with lock set to false.
            if (identityScope != null) {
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
    
    protected List<FinancialServiceCredit> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<FinancialServiceCredit> queryDeep(String where, String... selectionArg) {
        // where is appended as raw SQL after the prefix, so it must begin with WHERE or another
        // clause, and its ? placeholders take selectionArg in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
