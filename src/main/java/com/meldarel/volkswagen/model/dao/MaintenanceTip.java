/*
 * Stores maintenance tips, each a summary and an image URL, in the MAINTENANCE_TIP table and loads
 * them from a remote JSON array. requestMaintenanceTips sets a listener on NetworkManager and
 * requests the tips URL. A JSON array response goes to requestMaintenanceTipsLocal, which inserts
 * one row per element, and only after that does the completion listener hear true. Unlike
 * FinancialService, this entity holds no session, so it has no instance delete or update and is
 * changed only through the static helpers.
 */
package com.meldarel.volkswagen.model.dao;

import android.content.Context;
import android.util.Log;

import com.meldarel.volkswagen.Constants;
import com.meldarel.volkswagen.R;
import com.meldarel.volkswagen.model.database.DatabaseManager;
import com.meldarel.volkswagen.model.network_manager.NetworkManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table "MAINTENANCE_TIP".
 */
public class MaintenanceTip {

    /**
     * Row id; the importer never sets it and leaves the key to the database.
     */
    private Long id;
    private String summary;
    private String imageUrl;

    /**
     * Reassigned from DatabaseManager.getInstance by every static helper before use.
     */
    private static DatabaseManager sDatabaseManager;

    public MaintenanceTip() {
    }

    public MaintenanceTip(Long id) {
        this.id = id;
    }

    public MaintenanceTip(Long id, String summary, String imageUrl) {
        this.id = id;
        this.summary = summary;
        this.imageUrl = imageUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public static List<MaintenanceTip> all(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        MaintenanceTipDao maintenanceTipDao = sDatabaseManager.getDaoSession().getMaintenanceTipDao();
        return maintenanceTipDao.loadAll();
    }

    public static Boolean delete_all(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        MaintenanceTipDao maintenanceTipDao = sDatabaseManager.getDaoSession().getMaintenanceTipDao();
        maintenanceTipDao.deleteAll();

        // Always returns true; no path returns false.
        return true;
    }

    /**
     * Imports an array of {"summary", "image_url"}, one row per element.
     */
    public static void requestMaintenanceTipsLocal(final Context context, final JSONArray jsonArray) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        MaintenanceTipDao maintenanceTipDao = sDatabaseManager.getDaoSession().getMaintenanceTipDao();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonTip = jsonArray.getJSONObject(i);
                // Every element becomes a new row and nothing is matched against existing tips, so
                // importing the same array twice stores each tip twice unless delete_all runs in
                // between.
                MaintenanceTip maintenanceTip = new MaintenanceTip();
                // A missing or null key leaves the field null rather than failing the element.
                if (!jsonTip.isNull("summary"))
                    maintenanceTip.setSummary(jsonTip.getString("summary"));
                if (!jsonTip.isNull("image_url"))
                    maintenanceTip.setImageUrl(jsonTip.getString("image_url"));
                maintenanceTipDao.insert(maintenanceTip);
            } catch (JSONException e) {
                // A malformed element is skipped, and the loop continues with the next one.
                Log.i("MaintenanceTipSync", e.getMessage());
            }
        }
    }

    /**
     * Downloads the array from maintenance_tips_url and stores it through requestMaintenanceTipsLocal. The listener gets true
     * once the array is stored and false when the request fails.
     */
    public static void requestMaintenanceTips(final Context context, final Constants.OnRequestCompletionListener onRequestCompletionListener, final String identifier) {

        NetworkManager networkManager = NetworkManager.getInstance(context);

        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

            // A response that parses to a single object is ignored, and the completion listener is
            // not called for it.
            @Override
            public void onRequestSuccess(final JSONObject jsonResponse) {
            }

            @Override
            public void onRequestSuccess(final JSONArray jsonResponse) {

                // Rows are inserted before the listener hears true, so it can read the new tips
                // immediately.
                requestMaintenanceTipsLocal(context, jsonResponse);

                if (onRequestCompletionListener != null) {
                    onRequestCompletionListener.onRequestCompletion(true, identifier);
                }
            }

            @Override
            public void onRequestFail(final Exception exception, final JSONObject response) {
                Log.i(getClass().getSimpleName(), "Error: " + exception);

                if (onRequestCompletionListener != null) {
                    onRequestCompletionListener.onRequestCompletion(false, identifier);
                }
            }
        });

        // The listener above is set before this request starts, so its callbacks handle the
        // response.
        networkManager.request(context.getString(R.string.maintenance_tips_url));
    }

}
