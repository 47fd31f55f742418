/*
 * Maps ModelHighlight objects to the MODEL_HIGHLIGHT table, keyed by a text identifier, and adds
 * queries for the highlight side of the Model relation. _queryModel_ModelHighlightList returns the
 * highlights whose foreign key equals a given Model identifier, building its query once and then
 * reusing it. The deep-load methods read each highlight together with its Model through a single
 * LEFT JOIN. getSelectDeep builds the column list, loadCurrentDeep splits a joined row at the
 * boundary between the two tables, and loadDeep, loadAllDeepFromCursor and queryDeep apply that to
 * one key, a whole cursor or a caller's WHERE clause. These deep methods need the session passed
 * to the two-argument constructor.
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
 * DAO for table "MODEL_HIGHLIGHT".
 */
public class ModelHighlightDao extends AbstractDao<ModelHighlight, String> {

    public static final String TABLENAME = "MODEL_HIGHLIGHT";

    /**
     * Properties of entity ModelHighlight.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property UniqueIdentifier = new Property(0, String.class, "uniqueIdentifier", true, "UNIQUE_IDENTIFIER");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Summary = new Property(2, String.class, "summary", false, "SUMMARY");
        public final static Property ImageUrl = new Property(3, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property VehicleZone = new Property(4, Integer.class, "vehicleZone", false, "VEHICLE_ZONE");
        public final static Property ModelUniqueIdentifier = new Property(5, String.class, "modelUniqueIdentifier", false, "MODEL_UNIQUE_IDENTIFIER");
    }

    /**
     * Null when the one-argument constructor was used; then attachEntity installs no session, and
     * the deep-load methods fail when they ask the session for the Model DAO.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and shared by all threads; each call takes its own thread-bound copy.
     */
    private Query<ModelHighlight> model_ModelHighlightListQuery;
    /**
     * Caches the SELECT and JOIN prefix, built on the first deep load.
     */
    private String selectDeep;

    public ModelHighlightDao(DaoConfig config) {
        super(config);
    }
    
    public ModelHighlightDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MODEL_HIGHLIGHT' (" + //
                "'UNIQUE_IDENTIFIER' TEXT PRIMARY KEY NOT NULL ," + // 0: uniqueIdentifier
                "'TITLE' TEXT," + // 1: title
                "'SUMMARY' TEXT," + // 2: summary
                "'IMAGE_URL' TEXT," + // 3: imageUrl
                "'VEHICLE_ZONE' INTEGER," + // 4: vehicleZone
                "'MODEL_UNIQUE_IDENTIFIER' TEXT);"); // 5: modelUniqueIdentifier
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MODEL_HIGHLIGHT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ModelHighlight entity) {
        stmt.clearBindings();
        // Bound without a null check, so the identifier must be set before insert or update,
        // because bindString does not accept null.
        stmt.bindString(1, entity.getUniqueIdentifier());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(3, summary);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
 
        Integer vehicleZone = entity.getVehicleZone();
        if (vehicleZone != null) {
            // The Integer is widened to long here, and readEntity reads it back with getInt.
            stmt.bindLong(5, vehicleZone);
        }
 
        String modelUniqueIdentifier = entity.getModelUniqueIdentifier();
        if (modelUniqueIdentifier != null) {
            // When the value is null, the parameter stays NULL after clearBindings, so the
            // highlight is stored with no linked model.
            stmt.bindString(6, modelUniqueIdentifier);
        }
    }

    @Override
    protected void attachEntity(ModelHighlight entity) {
        super.attachEntity(entity);
        // Gives loaded and inserted highlights the session that getModel and the active delete,
        // update and refresh rely on.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ModelHighlight readEntity(Cursor cursor, int offset) {
        ModelHighlight entity = new ModelHighlight( //
            cursor.getString(offset + 0), // uniqueIdentifier
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // summary
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageUrl
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // vehicleZone
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // modelUniqueIdentifier
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ModelHighlight entity, int offset) {
        entity.setUniqueIdentifier(cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSummary(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVehicleZone(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setModelUniqueIdentifier(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ModelHighlight entity, long rowId) {
        // The key is the text identifier already on the entity, so the SQLite row id is not used.
        return entity.getUniqueIdentifier();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ModelHighlight entity) {
        if(entity != null) {
            return entity.getUniqueIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "modelHighlightList" to-many relationship of Model. */
    public List<ModelHighlight> _queryModel_ModelHighlightList(String modelUniqueIdentifier) {
        // Synchronizing on the DAO lets only one thread build and store the shared query.
        synchronized (this) {
            if (model_ModelHighlightListQuery == null) {
                QueryBuilder<ModelHighlight> queryBuilder = queryBuilder();
                // The null is only a placeholder that gives the built query one parameter; each
                // call replaces it below.
                queryBuilder.where(Properties.ModelUniqueIdentifier.eq(null));
                model_ModelHighlightListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setting the parameter does not
        // disturb other threads using the same query.
        Query<ModelHighlight> query = model_ModelHighlightListQuery.forCurrentThread();
        // Parameter 0 is the single placeholder from the where clause. For example, passing "m1"
        // returns the highlights whose MODEL_UNIQUE_IDENTIFIER is "m1".
        query.setParameter(0, modelUniqueIdentifier);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // T's columns come first and T0's follow, each in its DAO's column order;
            // loadCurrentDeep depends on this layout.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getModelDao().getAllColumns());
            builder.append(" FROM MODEL_HIGHLIGHT T");
            // The LEFT JOIN keeps highlights whose model is missing or unmatched; their model
            // columns come back NULL.
            builder.append(" LEFT JOIN MODEL T0 ON T.'MODEL_UNIQUE_IDENTIFIER'=T0.'UNIQUE_IDENTIFIER'");
            // The trailing space lets callers append "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected ModelHighlight loadCurrentDeep(Cursor cursor, boolean lock) {
        ModelHighlight entity = loadCurrent(cursor, 0, lock);
        // The model columns start right after this table's six columns, at cursor index 6.
        int offset = getAllColumns().length;

        Model model = loadCurrentOther(daoSession.getModelDao(), cursor, offset);
        // Goes through setModel so that the foreign key and resolved key match the joined model,
        // and getModel will not query again.
        entity.setModel(model);

        return entity;    
    }

    public ModelHighlight loadDeep(String key) {
        // Loading deep by key requires a single-column primary key.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test on alias T's primary key column, with a placeholder that
        // keyArray fills.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row returns null, more than one row throws, and exactly one row is read.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because this single read is not inside an outer identity-scope
            // lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ModelHighlight objects. */
    public List<ModelHighlight> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<ModelHighlight> list = new ArrayList<ModelHighlight>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop, so each row is read with lock
            // false, and reserveRoom makes room for count entries up front. An empty cursor skips
            // this and returns an empty list.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally keeps the scope usable if reading a row throws.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor even when reading fails, so callers must not use it afterwards.
     */
    protected List<ModelHighlight> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ModelHighlight> queryDeep(String where, String... selectionArg) {
        // where is appended right after the trailing space of the deep select, so it must include
        // the WHERE keyword and name columns through the aliases T and T0, for example
        // queryDeep("WHERE T.VEHICLE_ZONE=?", "3").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
