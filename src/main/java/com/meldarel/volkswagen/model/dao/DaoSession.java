/*
 * Gives one unit of work a DAO for each entity type, all over the same database and the identity
 * scope type chosen at creation. The constructor first clones every config from the map DaoMaster
 * built and gives each clone its own identity scope. It then builds each DAO on its clone with
 * this session as owner, and registers each DAO under its entity class so the base class's generic
 * entity methods can find it. clear empties those per-session caches, and the getters return the
 * DAOs built once in the constructor.
 */
package com.meldarel.volkswagen.model.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Adding an entity here takes seven edits: a config field, a DAO field, a clone-and-scope pair, a
 * construction, a registration, a clear call and a getter. It also needs the three lists in
 * DaoMaster, or the constructor fails when the config lookup returns null.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies, so the identity scope each one carries belongs to this session
     * alone; clear reaches the scopes through these fields.
     */
    private final DaoConfig addressDaoConfig;
    private final DaoConfig cityDaoConfig;
    private final DaoConfig concessionaireDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig directoryDaoConfig;
    private final DaoConfig modelDaoConfig;
    private final DaoConfig modelHighlightDaoConfig;
    private final DaoConfig neighborhoodDaoConfig;
    private final DaoConfig ownedVehicleDaoConfig;
    private final DaoConfig ownedVehicleServiceDaoConfig;
    private final DaoConfig ownedVehicleComponentServiceDaoConfig;
    private final DaoConfig stateDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig vehicleDaoConfig;
    private final DaoConfig vehicleServiceCheckpointDaoConfig;
    private final DaoConfig versionDaoConfig;
    private final DaoConfig yearModelDaoConfig;
    private final DaoConfig zipCodeDaoConfig;
    private final DaoConfig websiteDaoConfig;
    private final DaoConfig notificationDaoConfig;
    private final DaoConfig financialServiceDaoConfig;
    private final DaoConfig creditDaoConfig;
    private final DaoConfig ownerDaoConfig;
    private final DaoConfig maintenanceTipDaoConfig;
    private final DaoConfig modelVersionDaoConfig;
    private final DaoConfig serviceCheckpointVehicleServiceDaoConfig;
    private final DaoConfig versionYearModelDaoConfig;
    private final DaoConfig financialServiceCreditDaoConfig;

    /**
     * Each DAO is built once, so every call to a given getter on this session returns the same
     * instance and shares its cache.
     */
    private final AddressDao addressDao;
    private final CityDao cityDao;
    private final ConcessionaireDao concessionaireDao;
    private final ContactDao contactDao;
    private final DirectoryDao directoryDao;
    private final ModelDao modelDao;
    private final ModelHighlightDao modelHighlightDao;
    private final NeighborhoodDao neighborhoodDao;
    private final OwnedVehicleDao ownedVehicleDao;
    private final OwnedVehicleServiceDao ownedVehicleServiceDao;
    private final OwnedVehicleComponentServiceDao ownedVehicleComponentServiceDao;
    private final StateDao stateDao;
    private final UserDao userDao;
    private final VehicleDao vehicleDao;
    private final VehicleServiceCheckpointDao vehicleServiceCheckpointDao;
    private final VersionDao versionDao;
    private final YearModelDao yearModelDao;
    private final ZipCodeDao zipCodeDao;
    private final WebsiteDao websiteDao;
    private final NotificationDao notificationDao;
    private final FinancialServiceDao financialServiceDao;
    private final CreditDao creditDao;
    private final OwnerDao ownerDao;
    private final MaintenanceTipDao maintenanceTipDao;
    private final ModelVersionDao modelVersionDao;
    private final ServiceCheckpointVehicleServiceDao serviceCheckpointVehicleServiceDao;
    private final VersionYearModelDao versionYearModelDao;
    private final FinancialServiceCreditDao financialServiceCreditDao;

    /**
     * The map must hold an entry for each of the 28 DAO classes, which DaoMaster's constructor
     * supplies; a missing key makes get return null and clone throw NullPointerException. The
     * phases must run in this order: configs are prepared before any DAO is built, and DAOs exist
     * before they are registered.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base class keeps the database for its own session-level operations; each DAO instead
        // works through the database held in the config it is built with.
        super(db);

        // Cloning is needed because the DaoMaster copy is shared by all sessions; attaching a
        // scope to it directly would let entities cached by one session be returned by another.
        addressDaoConfig = daoConfigMap.get(AddressDao.class).clone();
        // With IdentityScopeType.Session this attaches a fresh cache from primary key to loaded
        // entity. Every config gets the same type, so caching behaves the same for all entity
        // types in one session.
        addressDaoConfig.initIdentityScope(type);

        cityDaoConfig = daoConfigMap.get(CityDao.class).clone();
        cityDaoConfig.initIdentityScope(type);

        concessionaireDaoConfig = daoConfigMap.get(ConcessionaireDao.class).clone();
        concessionaireDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        directoryDaoConfig = daoConfigMap.get(DirectoryDao.class).clone();
        directoryDaoConfig.initIdentityScope(type);

        modelDaoConfig = daoConfigMap.get(ModelDao.class).clone();
        modelDaoConfig.initIdentityScope(type);

        modelHighlightDaoConfig = daoConfigMap.get(ModelHighlightDao.class).clone();
        modelHighlightDaoConfig.initIdentityScope(type);

        neighborhoodDaoConfig = daoConfigMap.get(NeighborhoodDao.class).clone();
        neighborhoodDaoConfig.initIdentityScope(type);

        ownedVehicleDaoConfig = daoConfigMap.get(OwnedVehicleDao.class).clone();
        ownedVehicleDaoConfig.initIdentityScope(type);

        ownedVehicleServiceDaoConfig = daoConfigMap.get(OwnedVehicleServiceDao.class).clone();
        ownedVehicleServiceDaoConfig.initIdentityScope(type);

        ownedVehicleComponentServiceDaoConfig = daoConfigMap.get(OwnedVehicleComponentServiceDao.class).clone();
        ownedVehicleComponentServiceDaoConfig.initIdentityScope(type);

        stateDaoConfig = daoConfigMap.get(StateDao.class).clone();
        stateDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        vehicleDaoConfig = daoConfigMap.get(VehicleDao.class).clone();
        vehicleDaoConfig.initIdentityScope(type);

        vehicleServiceCheckpointDaoConfig = daoConfigMap.get(VehicleServiceCheckpointDao.class).clone();
        vehicleServiceCheckpointDaoConfig.initIdentityScope(type);

        versionDaoConfig = daoConfigMap.get(VersionDao.class).clone();
        versionDaoConfig.initIdentityScope(type);

        yearModelDaoConfig = daoConfigMap.get(YearModelDao.class).clone();
        yearModelDaoConfig.initIdentityScope(type);

        zipCodeDaoConfig = daoConfigMap.get(ZipCodeDao.class).clone();
        zipCodeDaoConfig.initIdentityScope(type);

        websiteDaoConfig = daoConfigMap.get(WebsiteDao.class).clone();
        websiteDaoConfig.initIdentityScope(type);

        notificationDaoConfig = daoConfigMap.get(NotificationDao.class).clone();
        notificationDaoConfig.initIdentityScope(type);

        financialServiceDaoConfig = daoConfigMap.get(FinancialServiceDao.class).clone();
        financialServiceDaoConfig.initIdentityScope(type);

        creditDaoConfig = daoConfigMap.get(CreditDao.class).clone();
        creditDaoConfig.initIdentityScope(type);

        ownerDaoConfig = daoConfigMap.get(OwnerDao.class).clone();
        ownerDaoConfig.initIdentityScope(type);

        maintenanceTipDaoConfig = daoConfigMap.get(MaintenanceTipDao.class).clone();
        maintenanceTipDaoConfig.initIdentityScope(type);

        modelVersionDaoConfig = daoConfigMap.get(ModelVersionDao.class).clone();
        modelVersionDaoConfig.initIdentityScope(type);

        serviceCheckpointVehicleServiceDaoConfig = daoConfigMap.get(ServiceCheckpointVehicleServiceDao.class).clone();
        serviceCheckpointVehicleServiceDaoConfig.initIdentityScope(type);

        versionYearModelDaoConfig = daoConfigMap.get(VersionYearModelDao.class).clone();
        versionYearModelDaoConfig.initIdentityScope(type);

        // This ends the clone-and-scope phase. The classes follow the same sequence in every phase
        // here and in DaoMaster, which makes an omitted entity easy to spot.
        financialServiceCreditDaoConfig = daoConfigMap.get(FinancialServiceCreditDao.class).clone();
        financialServiceCreditDaoConfig.initIdentityScope(type);

        // Each DAO receives its own cloned config, so its cache is the one clear empties, plus a
        // reference back to this session.
        addressDao = new AddressDao(addressDaoConfig, this);
        cityDao = new CityDao(cityDaoConfig, this);
        concessionaireDao = new ConcessionaireDao(concessionaireDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        directoryDao = new DirectoryDao(directoryDaoConfig, this);
        modelDao = new ModelDao(modelDaoConfig, this);
        modelHighlightDao = new ModelHighlightDao(modelHighlightDaoConfig, this);
        neighborhoodDao = new NeighborhoodDao(neighborhoodDaoConfig, this);
        ownedVehicleDao = new OwnedVehicleDao(ownedVehicleDaoConfig, this);
        ownedVehicleServiceDao = new OwnedVehicleServiceDao(ownedVehicleServiceDaoConfig, this);
        ownedVehicleComponentServiceDao = new OwnedVehicleComponentServiceDao(ownedVehicleComponentServiceDaoConfig, this);
        stateDao = new StateDao(stateDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        vehicleDao = new VehicleDao(vehicleDaoConfig, this);
        vehicleServiceCheckpointDao = new VehicleServiceCheckpointDao(vehicleServiceCheckpointDaoConfig, this);
        versionDao = new VersionDao(versionDaoConfig, this);
        yearModelDao = new YearModelDao(yearModelDaoConfig, this);
        zipCodeDao = new ZipCodeDao(zipCodeDaoConfig, this);
        websiteDao = new WebsiteDao(websiteDaoConfig, this);
        notificationDao = new NotificationDao(notificationDaoConfig, this);
        financialServiceDao = new FinancialServiceDao(financialServiceDaoConfig, this);
        creditDao = new CreditDao(creditDaoConfig, this);
        ownerDao = new OwnerDao(ownerDaoConfig, this);
        maintenanceTipDao = new MaintenanceTipDao(maintenanceTipDaoConfig, this);
        modelVersionDao = new ModelVersionDao(modelVersionDaoConfig, this);
        serviceCheckpointVehicleServiceDao = new ServiceCheckpointVehicleServiceDao(serviceCheckpointVehicleServiceDaoConfig, this);
        versionYearModelDao = new VersionYearModelDao(versionYearModelDaoConfig, this);
        financialServiceCreditDao = new FinancialServiceCreditDao(financialServiceCreditDaoConfig, this);

        // Fills the base class's map from entity class to DAO, which its generic methods such as
        // insert(entity) and load(Class, key) consult. An entity class left out here fails in
        // those methods even though its getter still works.
        registerDao(Address.class, addressDao);
        registerDao(City.class, cityDao);
        registerDao(Concessionaire.class, concessionaireDao);
        registerDao(Contact.class, contactDao);
        registerDao(Directory.class, directoryDao);
        registerDao(Model.class, modelDao);
        registerDao(ModelHighlight.class, modelHighlightDao);
        registerDao(Neighborhood.class, neighborhoodDao);
        registerDao(OwnedVehicle.class, ownedVehicleDao);
        registerDao(OwnedVehicleService.class, ownedVehicleServiceDao);
        registerDao(OwnedVehicleComponentService.class, ownedVehicleComponentServiceDao);
        registerDao(State.class, stateDao);
        registerDao(User.class, userDao);
        registerDao(Vehicle.class, vehicleDao);
        registerDao(VehicleServiceCheckpoint.class, vehicleServiceCheckpointDao);
        registerDao(Version.class, versionDao);
        registerDao(YearModel.class, yearModelDao);
        registerDao(ZipCode.class, zipCodeDao);
        registerDao(Website.class, websiteDao);
        registerDao(Notification.class, notificationDao);
        registerDao(FinancialService.class, financialServiceDao);
        registerDao(Credit.class, creditDao);
        registerDao(Owner.class, ownerDao);
        registerDao(MaintenanceTip.class, maintenanceTipDao);
        registerDao(ModelVersion.class, modelVersionDao);
        registerDao(ServiceCheckpointVehicleService.class, serviceCheckpointVehicleServiceDao);
        registerDao(VersionYearModel.class, versionYearModelDao);
        registerDao(FinancialServiceCredit.class, financialServiceCreditDao);
    }
    
    /**
     * Empties all 28 caches without touching the database, so the next load of any row reads it
     * afresh and builds a new object. Entities already handed out remain as they were, but the
     * session no longer returns those same objects.
     */
    public void clear() {
        // The scopes are independent of one another, so the order of these calls has no effect on
        // the outcome.
        addressDaoConfig.getIdentityScope().clear();
        cityDaoConfig.getIdentityScope().clear();
        concessionaireDaoConfig.getIdentityScope().clear();
        contactDaoConfig.getIdentityScope().clear();
        directoryDaoConfig.getIdentityScope().clear();
        modelDaoConfig.getIdentityScope().clear();
        modelHighlightDaoConfig.getIdentityScope().clear();
        neighborhoodDaoConfig.getIdentityScope().clear();
        ownedVehicleDaoConfig.getIdentityScope().clear();
        ownedVehicleServiceDaoConfig.getIdentityScope().clear();
        ownedVehicleComponentServiceDaoConfig.getIdentityScope().clear();
        stateDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        vehicleDaoConfig.getIdentityScope().clear();
        vehicleServiceCheckpointDaoConfig.getIdentityScope().clear();
        versionDaoConfig.getIdentityScope().clear();
        yearModelDaoConfig.getIdentityScope().clear();
        zipCodeDaoConfig.getIdentityScope().clear();
        websiteDaoConfig.getIdentityScope().clear();
        notificationDaoConfig.getIdentityScope().clear();
        financialServiceDaoConfig.getIdentityScope().clear();
        creditDaoConfig.getIdentityScope().clear();
        ownerDaoConfig.getIdentityScope().clear();
        maintenanceTipDaoConfig.getIdentityScope().clear();
        modelVersionDaoConfig.getIdentityScope().clear();
        serviceCheckpointVehicleServiceDaoConfig.getIdentityScope().clear();
        versionYearModelDaoConfig.getIdentityScope().clear();
        financialServiceCreditDaoConfig.getIdentityScope().clear();
    }

    /**
     * Like every getter below, this returns the instance fixed at construction and never creates a
     * DAO, so repeated calls return the same object.
     */
    public AddressDao getAddressDao() {
        return addressDao;
    }

    public CityDao getCityDao() {
        return cityDao;
    }

    public ConcessionaireDao getConcessionaireDao() {
        return concessionaireDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public DirectoryDao getDirectoryDao() {
        return directoryDao;
    }

    public ModelDao getModelDao() {
        return modelDao;
    }

    public ModelHighlightDao getModelHighlightDao() {
        return modelHighlightDao;
    }

    public NeighborhoodDao getNeighborhoodDao() {
        return neighborhoodDao;
    }

    public OwnedVehicleDao getOwnedVehicleDao() {
        return ownedVehicleDao;
    }

    public OwnedVehicleServiceDao getOwnedVehicleServiceDao() {
        return ownedVehicleServiceDao;
    }

    public OwnedVehicleComponentServiceDao getOwnedVehicleComponentServiceDao() {
        return ownedVehicleComponentServiceDao;
    }

    public StateDao getStateDao() {
        return stateDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public VehicleDao getVehicleDao() {
        return vehicleDao;
    }

    public VehicleServiceCheckpointDao getVehicleServiceCheckpointDao() {
        return vehicleServiceCheckpointDao;
    }

    public VersionDao getVersionDao() {
        return versionDao;
    }

    public YearModelDao getYearModelDao() {
        return yearModelDao;
    }

    public ZipCodeDao getZipCodeDao() {
        return zipCodeDao;
    }

    public WebsiteDao getWebsiteDao() {
        return websiteDao;
    }

    public NotificationDao getNotificationDao() {
        return notificationDao;
    }

    public FinancialServiceDao getFinancialServiceDao() {
        return financialServiceDao;
    }

    public CreditDao getCreditDao() {
        return creditDao;
    }

    public OwnerDao getOwnerDao() {
        return ownerDao;
    }

    public MaintenanceTipDao getMaintenanceTipDao() {
        return maintenanceTipDao;
    }

    public ModelVersionDao getModelVersionDao() {
        return modelVersionDao;
    }

    public ServiceCheckpointVehicleServiceDao getServiceCheckpointVehicleServiceDao() {
        return serviceCheckpointVehicleServiceDao;
    }

    public VersionYearModelDao getVersionYearModelDao() {
        return versionYearModelDao;
    }

    public FinancialServiceCreditDao getFinancialServiceCreditDao() {
        return financialServiceCreditDao;
    }

}
