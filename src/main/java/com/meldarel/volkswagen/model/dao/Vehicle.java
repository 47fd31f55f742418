/*
 * Holds one model–version–year combination as a database row, with lazy loading of its model,
 * version, year and owned vehicles through the session it is attached to. Static helpers share one
 * database manager to look up, create and bulk-delete rows. Two import paths, one from a JSON
 * object already held and one from a network request, walk models, then versions, then years, and
 * create each missing model, version, year and vehicle. Because each row is looked up before it is
 * created, importing the same payload twice adds no duplicate rows.
 */
package com.meldarel.volkswagen.model.dao;

import android.content.Context;
import android.util.Log;

import com.meldarel.volkswagen.Constants;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.model.database.DatabaseManager;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entity mapped to table "VEHICLE".
 */
public class Vehicle {

    /**
     * Shared by the static helpers and reassigned from the given context on each call; instances
     * do not use it.
     */
    private static DatabaseManager sDatabaseManager;

    /**
     * Row key; null until the entity is inserted, after which the DAO writes back the SQLite row
     * id.
     */
    private Long id;
    private String modelUniqueIdentifier;
    private String versionUniqueIdentifier;
    private Long yearModelId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient VehicleDao myDao;

    /**
     * Cached related objects; each resolved-key field records which foreign-key value the cache
     * was loaded for, so a changed key forces a reload.
     */
    private Model model;
    private String model__resolvedKey;

    private Version version;
    private String version__resolvedKey;

    private YearModel yearModel;
    private Long yearModel__resolvedKey;

    /**
     * Lazily loaded; stays cached until resetOwnedVehicleList sets it back to null.
     */
    private List<OwnedVehicle> ownedVehicleList;

    @Override
    public boolean equals(Object object) {
        // Two vehicles count as equal when their model identifiers match; version and year are not
        // compared, so vehicles of one model with different versions or years compare equal.
        boolean isEqual = false;
        Vehicle otherVehicle = (Vehicle) object;
        if (object != null) {
            if (modelUniqueIdentifier.equals(otherVehicle.modelUniqueIdentifier)) isEqual = true;
        }
        return isEqual;
           }

    public Vehicle() {
    }

    public Vehicle(Long id) {
        this.id = id;
    }

    public Vehicle(Long id, String modelUniqueIdentifier, String versionUniqueIdentifier, Long yearModelId) {
        this.id = id;
        this.modelUniqueIdentifier = modelUniqueIdentifier;
        this.versionUniqueIdentifier = versionUniqueIdentifier;
        this.yearModelId = yearModelId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, which makes delete, update and refresh throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getVehicleDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModelUniqueIdentifier() {
        return modelUniqueIdentifier;
    }

    public void setModelUniqueIdentifier(String modelUniqueIdentifier) {
        this.modelUniqueIdentifier = modelUniqueIdentifier;
    }

    public String getVersionUniqueIdentifier() {
        return versionUniqueIdentifier;
    }

    public void setVersionUniqueIdentifier(String versionUniqueIdentifier) {
        this.versionUniqueIdentifier = versionUniqueIdentifier;
    }

    public Long getYearModelId() {
        return yearModelId;
    }

    public void setYearModelId(Long yearModelId) {
        this.yearModelId = yearModelId;
    }

    /** To-one relationship, resolved on first access. */
    public Model getModel() {
        String __key = modelUniqueIdentifier;
        // Reloads when nothing has been resolved yet or the stored key is not the same String
        // object as the current identifier. The lookup runs outside the lock, and only the
        // assignment of the cache pair is synchronized.
        if (model__resolvedKey == null || model__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ModelDao targetDao = daoSession.getModelDao();
            Model modelNew = targetDao.load(__key);
            synchronized (this) {
                model = modelNew;
            	model__resolvedKey = __key;
            }
        }
        return model;
    }

    public void setModel(Model model) {
        synchronized (this) {
            this.model = model;
            // Copies the target's identifier into the foreign key and marks it resolved, so the
            // next getModel returns this object without a query; passing null clears the key.
            modelUniqueIdentifier = model == null ? null : model.getUniqueIdentifier();
            model__resolvedKey = modelUniqueIdentifier;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Version getVersion() {
        String __key = versionUniqueIdentifier;
        // Same rule as getModel: reload when nothing has been resolved or the stored key is not
        // the same String object as versionUniqueIdentifier.
        if (version__resolvedKey == null || version__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VersionDao targetDao = daoSession.getVersionDao();
            Version versionNew = targetDao.load(__key);
            synchronized (this) {
                version = versionNew;
            	version__resolvedKey = __key;
            }
        }
        return version;
    }

    public void setVersion(Version version) {
        synchronized (this) {
            this.version = version;
            versionUniqueIdentifier = version == null ? null : version.getUniqueIdentifier();
            version__resolvedKey = versionUniqueIdentifier;
        }
    }

    /** To-one relationship, resolved on first access. */
    public YearModel getYearModel() {
        Long __key = yearModelId;
        // Unlike the string keys, the Long key is compared with equals, so an equal value that is
        // a different object does not trigger a reload.
        if (yearModel__resolvedKey == null || !yearModel__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            YearModelDao targetDao = daoSession.getYearModelDao();
            YearModel yearModelNew = targetDao.load(__key);
            synchronized (this) {
                yearModel = yearModelNew;
            	yearModel__resolvedKey = __key;
            }
        }
        return yearModel;
    }

    public void setYearModel(YearModel yearModel) {
        synchronized (this) {
            this.yearModel = yearModel;
            // A year model that has not been inserted has a null id, so the foreign key becomes
            // null as well.
            yearModelId = yearModel == null ? null : yearModel.getId();
            yearModel__resolvedKey = yearModelId;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<OwnedVehicle> getOwnedVehicleList() {
        if (ownedVehicleList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OwnedVehicleDao targetDao = daoSession.getOwnedVehicleDao();
            // The query runs outside the lock; the second null check inside it keeps a list stored
            // by another thread in the meantime instead of replacing it.
            List<OwnedVehicle> ownedVehicleListNew = targetDao._queryVehicle_OwnedVehicleList(id);
            synchronized (this) {
                if (ownedVehicleList == null) {
                    ownedVehicleList = ownedVehicleListNew;
                }
            }
        }
        return ownedVehicleList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetOwnedVehicleList() {
        ownedVehicleList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public static Boolean delete_all(Context context) {
        // Removes every VEHICLE row. The result is always true; a failure inside deleteAll
        // surfaces as an exception, not as false.
        sDatabaseManager = DatabaseManager.getInstance(context);
        VehicleDao vehicleDao = sDatabaseManager.getDaoSession().getVehicleDao();

        vehicleDao.deleteAll();

        return true;
    }

    public static Vehicle fetch(Context context, Model model, YearModel yearModel, Version version) {

        sDatabaseManager = DatabaseManager.getInstance(context);

        VehicleDao vehicleDao = sDatabaseManager.getDaoSession().getVehicleDao();

        Vehicle vehicle = null;

        // With any argument null no query is made and null is returned. Otherwise unique() yields
        // the single row matching all three keys, or null when none does.
        if (model != null && yearModel != null && version != null) {
            vehicle = vehicleDao.queryBuilder()
                    .where(
                            VehicleDao.Properties.YearModelId.eq(yearModel.getId()),
                            VehicleDao.Properties.VersionUniqueIdentifier.eq(version.getUniqueIdentifier()),
                            VehicleDao.Properties.ModelUniqueIdentifier.eq(model.getUniqueIdentifier())
                    )
                    .unique();
        }

        return vehicle;
    }

    public static Vehicle create(Context context, Model model, YearModel yearModel, Version version) {

        sDatabaseManager = DatabaseManager.getInstance(context);
        VehicleDao vehicleDao = sDatabaseManager.getDaoSession().getVehicleDao();

        Vehicle vehicle = new Vehicle();

        // The setters copy each parent's key into the foreign-key fields before insert, so the row
        // is written with all three keys; insert then sets the new id on the entity.
        vehicle.setYearModel(yearModel);
        vehicle.setModel(model);
        vehicle.setVersion(version);

        vehicleDao.insert(vehicle);

        // All three parents must be non-null here, since a null one throws NullPointerException
        // after the row is already inserted. Each parent's vehicle list gets the new vehicle, then
        // resetVehicleList is called on it.
        yearModel.getVehicleList().add(vehicle);
        yearModel.resetVehicleList();

        model.getVehicleList().add(vehicle);
        model.resetVehicleList();

        version.getVehicleList().add(vehicle);
        version.resetVehicleList();

        return vehicle;
    }

    /**
     * Imports the same payload shape as requestVehicles, from an object already in hand. The
     * expected layout is models[] of {model_name, model_id, versions[] of {anios[],
     * version{nombre, id}}}. Any exception ends the import and is logged, and rows written before
     * it stay.
     */
    public static void requestVehiclesLocal(Context context, JSONObject jsonResult){

        // Repeats the requestVehicles import without reporting completion; entries missing
        // required keys are skipped rather than failing.
        JSONArray jsonModels;

        try {
            if (!jsonResult.isNull("models")) {
                jsonModels = jsonResult.getJSONArray("models");
                for (int m = 0; m < jsonModels.length(); m++) {
                    JSONObject jsonModel = jsonModels.getJSONObject(m);
                    // A model entry is used only when both name and id are present; the numeric
                    // id, as a string, is the unique identifier used to find an existing model.
                    if (!jsonModel.isNull("model_name") && !jsonModel.isNull("model_id")) {

                        String model_name = jsonModel.getString("model_name");
                        Integer model_id = jsonModel.getInt("model_id");

                        Model entityModel = Model.fetchWithUniqueIdentifier(context, model_id.toString());
                        if (entityModel == null)
                            entityModel = Model.create(context, model_id.toString(), model_name);

                        if (!jsonModel.isNull("versions")) {

                            JSONArray jsonVersionsModel = jsonModel.getJSONArray("versions");
                            for (int vm = 0; vm < jsonVersionsModel.length(); vm++) {
                                JSONObject jsonVersionModel = jsonVersionsModel.getJSONObject(vm);

                                // Years are optional; without them the version is still stored and
                                // linked to the model, but no vehicles are created for it.
                                JSONArray jsonAnios = null;

                                if (!jsonVersionModel.isNull("anios")) {
                                    jsonAnios = jsonVersionModel.getJSONArray("anios");
                                }

                                if (!jsonVersionModel.isNull("version")) {

                                    JSONObject jsonVersion = jsonVersionModel.getJSONObject("version");

                                    if (!jsonVersion.isNull("nombre") && !jsonVersion.isNull("id")) {

                                        String version_name = jsonVersion.getString("nombre");
                                        Integer version_id = jsonVersion.getInt("id");

                                        // Check if corresponds to the model
                                        if (version_name.length() > model_name.length() && version_name.startsWith(model_name))
                                            version_name = version_name.substring(model_name.length()).trim();

                                        // The trimmed name is used only when the version is new;
                                        // an existing version found by id keeps its stored name.
                                        Version entityVersion = Version.fetchWithUniqueIdentifier(context, version_id.toString());
                                        if (entityVersion == null)
                                            entityVersion = Version.create(context, version_id.toString(), version_name);

                                        entityVersion.addModel(context, entityModel);

                                        if (jsonAnios != null)
                                            for (int i = 0; i < jsonAnios.length(); i++) {

                                                Integer year = jsonAnios.getInt(i);
                                                YearModel entityYearModel = YearModel.fetchWithYear(context, year);
                                                if (entityYearModel == null)
                                                    entityYearModel = YearModel.create(context, year);

                                                entityYearModel.addVersion(context, entityVersion);

                                                // The lookup before create keeps one row per model,
                                                // year and version when the same payload is imported
                                                // again.
                                                Vehicle vehicle = fetch(context, entityModel, entityYearModel, entityVersion);
                                                if (vehicle == null)
                                                    create(context, entityModel, entityYearModel, entityVersion);
                                            }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e){
            // The error is logged and processing stops at the failing entry; rows already written
            // stay in the database.
            Log.e(Vehicle.class.getSimpleName(), "Error importing local vehicles", e);
        }
    }

    public static void requestVehicles(final Context context, final Constants.OnRequestCompletionListener onRequestCompletionListener, final String brandIdentifier) {

        // The listener is set on the shared network manager instance before the request is
        // started, so the callbacks below handle this request's response.
        NetworkManager networkManager = NetworkManager.getInstance(context);

        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {
            @Override
            public void onRequestSuccess(JSONObject jsonResult) {
                JSONArray jsonModels;
                // Parsing and writing follow the same path as requestVehiclesLocal: model by id,
                // version by id with the model-name prefix stripped, then one vehicle per listed
                // year unless it already exists.
                try {
                    if (!jsonResult.isNull("models")) {
                        jsonModels = jsonResult.getJSONArray("models");
                        for (int m = 0; m < jsonModels.length(); m++) {
                            JSONObject jsonModel = jsonModels.getJSONObject(m);
                            if (!jsonModel.isNull("model_name") && !jsonModel.isNull("model_id")) {

                                String model_name = jsonModel.getString("model_name");
                                Integer model_id = jsonModel.getInt("model_id");

                                Model entityModel = Model.fetchWithUniqueIdentifier(context, model_id.toString());
                                if (entityModel == null)
                                    entityModel = Model.create(context, model_id.toString(), model_name);

                                if (!jsonModel.isNull("versions")) {

                                    JSONArray jsonVersionsModel = jsonModel.getJSONArray("versions");
                                    for (int vm = 0; vm < jsonVersionsModel.length(); vm++) {
                                        JSONObject jsonVersionModel = jsonVersionsModel.getJSONObject(vm);

                                        JSONArray jsonAnios = null;

                                        if (!jsonVersionModel.isNull("anios")) {
                                            jsonAnios = jsonVersionModel.getJSONArray("anios");
                                        }

                                        if (!jsonVersionModel.isNull("version")) {

                                            JSONObject jsonVersion = jsonVersionModel.getJSONObject("version");

                                            if (!jsonVersion.isNull("nombre") && !jsonVersion.isNull("id")) {

                                                String version_name = jsonVersion.getString("nombre");
                                                Integer version_id = jsonVersion.getInt("id");

                                                // Check if corresponds to the model
                                                if (version_name.length() > model_name.length() && version_name.startsWith(model_name))
                                                    version_name = version_name.substring(model_name.length()).trim();

                                                Version entityVersion = Version.fetchWithUniqueIdentifier(context, version_id.toString());
                                                if (entityVersion == null)
                                                    entityVersion = Version.create(context, version_id.toString(), version_name);

                                                entityVersion.addModel(context, entityModel);

                                                if (jsonAnios != null)
                                                    for (int i = 0; i < jsonAnios.length(); i++) {

                                                        Integer year = jsonAnios.getInt(i);
                                                        YearModel entityYearModel = YearModel.fetchWithYear(context, year);
                                                        if (entityYearModel == null)
                                                            entityYearModel = YearModel.create(context, year);

                                                        entityYearModel.addVersion(context, entityVersion);

                                                        Vehicle vehicle = fetch(context, entityModel, entityYearModel, entityVersion);
                                                        if (vehicle == null)
                                                            create(context, entityModel, entityYearModel, entityVersion);
                                                    }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Success is reported only after the whole payload has been walked; any
                    // exception reports false instead, but rows written up to that point remain.
                    // The completion listener may be null.
                    if (onRequestCompletionListener != null) onRequestCompletionListener.onRequestCompletion(true, brandIdentifier);
                } catch (Exception e) { if (onRequestCompletionListener != null) onRequestCompletionListener.onRequestCompletion(false, brandIdentifier); }
            }

            @Override
            public void onRequestSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onRequestFail(Exception exception, JSONObject jsonResult) {
                // A failed request is logged and reported as false with the same brand identifier
                // the caller passed in.
                Log.i(getClass().getSimpleName(), "Error: " + exception);
                if (onRequestCompletionListener != null) onRequestCompletionListener.onRequestCompletion(false, brandIdentifier);
            }
        });

        networkManager.request(context.getString(R.string.vehicle_versions_url));
    }

}
