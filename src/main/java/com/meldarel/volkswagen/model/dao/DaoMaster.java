/*
 * Ties the whole schema, version 1, to Android's database lifecycle. The static methods create or
 * drop every entity table on a raw SQLiteDatabase. The nested helpers call them: OpenHelper
 * creates all tables on first open, and DevOpenHelper drops and rebuilds them when the stored
 * version is older. The constructor registers each DAO class with the base class, which fills the
 * config map that newSession passes to every DaoSession, so an entity added to the table lists
 * must also be registered here.
 */
package com.meldarel.volkswagen.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Given to both SQLiteOpenHelper and the base class; raising it makes SQLiteOpenHelper call
     * onUpgrade for any database created at a lower number.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        AddressDao.createTable(db, ifNotExists);
        CityDao.createTable(db, ifNotExists);
        ConcessionaireDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        DirectoryDao.createTable(db, ifNotExists);
        ModelDao.createTable(db, ifNotExists);
        ModelHighlightDao.createTable(db, ifNotExists);
        NeighborhoodDao.createTable(db, ifNotExists);
        OwnedVehicleDao.createTable(db, ifNotExists);
        OwnedVehicleServiceDao.createTable(db, ifNotExists);
        OwnedVehicleComponentServiceDao.createTable(db, ifNotExists);
        StateDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        VehicleDao.createTable(db, ifNotExists);
        VehicleServiceCheckpointDao.createTable(db, ifNotExists);
        VersionDao.createTable(db, ifNotExists);
        YearModelDao.createTable(db, ifNotExists);
        ZipCodeDao.createTable(db, ifNotExists);
        WebsiteDao.createTable(db, ifNotExists);
        NotificationDao.createTable(db, ifNotExists);
        FinancialServiceDao.createTable(db, ifNotExists);
        CreditDao.createTable(db, ifNotExists);
        OwnerDao.createTable(db, ifNotExists);
        MaintenanceTipDao.createTable(db, ifNotExists);
        ModelVersionDao.createTable(db, ifNotExists);
        ServiceCheckpointVehicleServiceDao.createTable(db, ifNotExists);
        VersionYearModelDao.createTable(db, ifNotExists);
        FinancialServiceCreditDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        AddressDao.dropTable(db, ifExists);
        CityDao.dropTable(db, ifExists);
        ConcessionaireDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        DirectoryDao.dropTable(db, ifExists);
        ModelDao.dropTable(db, ifExists);
        ModelHighlightDao.dropTable(db, ifExists);
        NeighborhoodDao.dropTable(db, ifExists);
        OwnedVehicleDao.dropTable(db, ifExists);
        OwnedVehicleServiceDao.dropTable(db, ifExists);
        OwnedVehicleComponentServiceDao.dropTable(db, ifExists);
        StateDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        VehicleDao.dropTable(db, ifExists);
        VehicleServiceCheckpointDao.dropTable(db, ifExists);
        VersionDao.dropTable(db, ifExists);
        YearModelDao.dropTable(db, ifExists);
        ZipCodeDao.dropTable(db, ifExists);
        WebsiteDao.dropTable(db, ifExists);
        NotificationDao.dropTable(db, ifExists);
        FinancialServiceDao.dropTable(db, ifExists);
        CreditDao.dropTable(db, ifExists);
        OwnerDao.dropTable(db, ifExists);
        MaintenanceTipDao.dropTable(db, ifExists);
        ModelVersionDao.dropTable(db, ifExists);
        ServiceCheckpointVehicleServiceDao.dropTable(db, ifExists);
        VersionYearModelDao.dropTable(db, ifExists);
        FinancialServiceCreditDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because it supplies only onCreate; subclasses must implement onUpgrade, which
     * SQLiteOpenHelper leaves abstract.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false suits this point because onCreate runs only when no version is recorded yet,
            // so no tables are expected; an existing table would make creation throw.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // true is required because an older schema may lack some current tables, and dropping
            // a missing one must not abort the upgrade.
            dropAllTables(db, true);
            // Reuses onCreate so the rebuilt tables match a fresh install exactly.
            onCreate(db);
        }
    }

    /**
     * Each registerDaoClass reads the DAO's table metadata into a DaoConfig, stored in
     * daoConfigMap under the DAO class. DaoSession looks configs up by those keys, so every DAO it
     * builds must be registered here.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AddressDao.class);
        registerDaoClass(CityDao.class);
        registerDaoClass(ConcessionaireDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(DirectoryDao.class);
        registerDaoClass(ModelDao.class);
        registerDaoClass(ModelHighlightDao.class);
        registerDaoClass(NeighborhoodDao.class);
        registerDaoClass(OwnedVehicleDao.class);
        registerDaoClass(OwnedVehicleServiceDao.class);
        registerDaoClass(OwnedVehicleComponentServiceDao.class);
        registerDaoClass(StateDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(VehicleDao.class);
        registerDaoClass(VehicleServiceCheckpointDao.class);
        registerDaoClass(VersionDao.class);
        registerDaoClass(YearModelDao.class);
        registerDaoClass(ZipCodeDao.class);
        registerDaoClass(WebsiteDao.class);
        registerDaoClass(NotificationDao.class);
        registerDaoClass(FinancialServiceDao.class);
        registerDaoClass(CreditDao.class);
        registerDaoClass(OwnerDao.class);
        registerDaoClass(MaintenanceTipDao.class);
        registerDaoClass(ModelVersionDao.class);
        registerDaoClass(ServiceCheckpointVehicleServiceDao.class);
        registerDaoClass(VersionYearModelDao.class);
        registerDaoClass(FinancialServiceCreditDao.class);
    }
    
    /**
     * Session scope means loading the same row twice in one session returns the same entity
     * object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    /**
     * Lets the caller pick the scope type. All sessions share db and daoConfigMap, and each one
     * clones the configs it uses.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
