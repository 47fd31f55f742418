/*
 * Holds a WEBSITE row with a name, summary, link and image link, plus static helpers that list
 * every row, clear the table and import sites from a JSON array. Importing goes one of two ways:
 * requestWebsitesLocal inserts an array it is handed, while requestWebsites registers a listener
 * on the NetworkManager instance, requests the sites_url resource and, on an array reply, passes
 * it to requestWebsitesLocal before reporting success. Each imported element becomes a new row
 * with a fresh id, so importing twice without delete_all stores every site twice.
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
 * Entity mapped to table "WEBSITE".
 */
public class Website {

    private Long id;
    private String name;
    private String summary;
    private String url;
    private String imageUrl;

    /**
     * Shared by all the static helpers and set again from the given context on every call.
     */
    private static DatabaseManager sDatabaseManager;

    public Website() {
    }

    public Website(Long id) {
        this.id = id;
    }

    public Website(Long id, String name, String summary, String url, String imageUrl) {
        this.id = id;
        this.name = name;
        this.summary = summary;
        this.url = url;
        this.imageUrl = imageUrl;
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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public static List<Website> all(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        WebsiteDao websiteDao = sDatabaseManager.getDaoSession().getWebsiteDao();
        // loadAll returns every row, or an empty list when the table is empty.
        return websiteDao.loadAll();
    }

    public static Boolean delete_all(Context context) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        WebsiteDao websiteDao = sDatabaseManager.getDaoSession().getWebsiteDao();
        websiteDao.deleteAll();

        // Always returns true; the result says nothing about how many rows were removed.
        return true;
    }

    /**
     * Imports an array of {"name", "summary", "url", "image_url"}, one row per element.
     */
    public static void requestWebsitesLocal(final Context context, final JSONArray jsonArray) {
        sDatabaseManager = DatabaseManager.getInstance(context);
        WebsiteDao websiteDao = sDatabaseManager.getDaoSession().getWebsiteDao();

        // Each element has its own try, so a malformed element is logged and skipped while the
        // rest are still inserted.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonWebsite = jsonArray.getJSONObject(i);
                // The id stays null, so each insert creates a new row rather than replacing an
                // existing one.
                Website website = new Website();
                // isNull is true both for a missing key and for a JSON null, so absent fields stay
                // null instead of becoming text.
                if (!jsonWebsite.isNull("name"))
                    website.setName(jsonWebsite.getString("name"));
                if (!jsonWebsite.isNull("summary"))
                    website.setSummary(jsonWebsite.getString("summary"));
                if (!jsonWebsite.isNull("url"))
                    website.setUrl(jsonWebsite.getString("url"));
                if (!jsonWebsite.isNull("image_url"))
                    website.setImageUrl(jsonWebsite.getString("image_url"));
                // Rows are inserted one at a time; an exception other than JSONException stops the
                // loop and leaves the rows inserted so far.
                websiteDao.insert(website);
            } catch (JSONException e) {
                Log.i("WebsiteSync", e.getMessage());
            }
        }
    }

    /**
     * Downloads the array from sites_url and stores it through requestWebsitesLocal. The listener gets true
     * once the array is stored and false when the request fails.
     */
    public static void requestWebsites(final Context context, final Constants.OnRequestCompletionListener onRequestCompletionListener, final String identifier) {

        NetworkManager networkManager = NetworkManager.getInstance(context);

        // The listener has to be in place before the request below starts, or the reply has
        // nowhere to go.
        networkManager.setOnRequestListener(new NetworkManager.OnRequestListener() {

            // An object reply is ignored, so the completion listener is never called for it.
            @Override
            public void onRequestSuccess(final JSONObject jsonResponse) {
            }

            @Override
            public void onRequestSuccess(final JSONArray jsonResponse) {

                // Rows are stored before success is reported, so the completion listener can read
                // them right away.
                requestWebsitesLocal(context, jsonResponse);

                if (onRequestCompletionListener != null) {
                    onRequestCompletionListener.onRequestCompletion(true, identifier);
                }
            }

            @Override
            public void onRequestFail(final Exception exception, final JSONObject response) {
                // getClass() here is the anonymous listener class, not Website, so the log tag
                // comes from that class.
                Log.i(getClass().getSimpleName(), "Error: " + exception);

                if (onRequestCompletionListener != null) {
                    onRequestCompletionListener.onRequestCompletion(false, identifier);
                }
            }
        });

        // The request only starts once the listener above has been registered.
        networkManager.request(context.getString(R.string.sites_url));
    }

}
