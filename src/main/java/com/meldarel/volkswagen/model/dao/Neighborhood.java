/*
 * Holds a neighborhood row, made of a name and a zip code key, together with static helpers that
 * reach the NEIGHBORHOOD table through the shared DatabaseManager session. The helpers look a
 * neighborhood up by id or by name within a zip code, delete every row, and import neighborhoods
 * from a JSON array. Each helper first stores DatabaseManager.getInstance(context) in the static
 * sDatabaseManager and then works through its DAOs. The importer needs the zip codes to be in the
 * database first, because it looks each one up by its unique identifier to obtain the numeric key
 * stored here.
 */
package com.meldarel.volkswagen.model.dao;

import android.content.Context;
import android.util.Log;

import com.meldarel.volkswagen.model.database.DatabaseManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table "NEIGHBORHOOD".
 */
public class Neighborhood {

    private Long id;
    private String name;
    /**
     * This is the numeric id of the ZipCode row, not its unique identifier string; the importer
     * translates one into the other.
     */
    private Long zipCodeId;

    /**
     * Shared by all the static helpers and reassigned by each call.
     */
    private static DatabaseManager sDatabaseManager;

    public Neighborhood() {
    }

    public Neighborhood(Long id) {
        this.id = id;
    }

    public Neighborhood(Long id, String name, Long zipCodeId) {
        this.id = id;
        this.name = name;
        this.zipCodeId = zipCodeId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getZipCodeId() {
        return zipCodeId;
    }

    public void setZipCodeId(Long zipCodeId) {
        this.zipCodeId = zipCodeId;
    }

    public static Neighborhood fetch(Context context, Long identifier) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        NeighborhoodDao neighborhoodDao = sDatabaseManager.getDaoSession().getNeighborhoodDao();
        Neighborhood neighborhood = null;
        // A null id returns null without running a query.
        if (identifier != null) {
            neighborhood = neighborhoodDao.queryBuilder().where(NeighborhoodDao.Properties.Id.eq(identifier)).unique();
        }
        return neighborhood;
    }

    /**
     * The neighborhood with this name in the given zip code, or null when either is null or
     * nothing matches.
     */
    public static Neighborhood fetch(Context context, String name, ZipCode zipCode) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        NeighborhoodDao neighborhoodDao = sDatabaseManager.getDaoSession().getNeighborhoodDao();
        Neighborhood neighborhood = null;
        // Both arguments must be non-null; otherwise null is returned without a query.
        if (name != null && zipCode != null) {
            List<Neighborhood> neighborhoods = neighborhoodDao.queryBuilder()
                    .where(NeighborhoodDao.Properties.Name.eq(name), NeighborhoodDao.Properties.ZipCodeId.eq(zipCode.getId()))
                    .limit(1)
                    .list();
            if (!neighborhoods.isEmpty()) {
                neighborhood = neighborhoods.get(0);
            }
        }
        return neighborhood;
    }

    public static Boolean delete_all(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        NeighborhoodDao neighborhoodDao = sDatabaseManager.getDaoSession().getNeighborhoodDao();
        neighborhoodDao.deleteAll();

        // The result is always true once deleteAll returns.
        return true;
    }

    /**
     * Imports an array of {"name", "zip_code_id"}. "zip_code_id" is the uniqueIdentifier of a
     * ZipCode already imported; neighborhoods of an unknown zip code are skipped.
     */
    public static void requestNeighborhoodsLocal(final Context context, final JSONArray jsonArray) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        NeighborhoodDao neighborhoodDao = sDatabaseManager.getDaoSession().getNeighborhoodDao();
        ZipCodeDao zipCodeDao = sDatabaseManager.getDaoSession().getZipCodeDao();

        for (int i = 0; i < jsonArray.length(); i++) {
            // The try covers a single element, so a malformed entry is logged and skipped while
            // the loop moves on to the next one.
            try {
                JSONObject jsonNeighborhood = jsonArray.getJSONObject(i);
                if (!jsonNeighborhood.isNull("zip_code_id")) {
                    ZipCode zipCode = zipCodeDao.queryBuilder()
                            .where(ZipCodeDao.Properties.UniqueIdentifier.eq(jsonNeighborhood.getString("zip_code_id")))
                            .unique();
                    // Entries whose zip code is not in the database are dropped without a log
                    // line. No existing neighborhood is checked, so running the same import twice
                    // adds each row twice.
                    if (zipCode != null) {
                        Neighborhood neighborhood = new Neighborhood();
                        if (!jsonNeighborhood.isNull("name"))
                            neighborhood.setName(jsonNeighborhood.getString("name"));
                        neighborhood.setZipCodeId(zipCode.getId());
                        neighborhoodDao.insert(neighborhood);
                        zipCode.resetNeighborhoods();
                    }
                }
            } catch (JSONException e) {
                Log.i("NeighborhoodSync", e.getMessage());
            }
        }
    }

}
