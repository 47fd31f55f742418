package com.meldarel.volkswagen.model.network_manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.meldarel.volkswagen.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared entry point to the backend. Callers set a listener and then issue a request; the answer
 * comes back on the main thread through that listener. A GET carries no parameters, a POST carries
 * its parameters as a JSON object body.
 */
public class NetworkManager {

    /**
     * Server answer "message" that marks a request whose vehicle data no longer matches the
     * server's catalogue.
     */
    private static final String DATA_DISCREPANCY_MESSAGE = "data discrepancy error";

    private static final int REQUEST_TIMEOUT_MS = 15000;

    /**
     * Bitmaps kept by the image loader, counted by entries.
     */
    private static final int IMAGE_CACHE_SIZE = 20;

    private static NetworkManager sNetworkManager;
    private static ImageLoader sImageLoader;

    private final Context mApplicationContext;
    private final RequestQueue mRequestQueue;

    /**
     * The listener waits here, per calling thread, until the next request takes it. Requests sent
     * from worker threads therefore never pick up a listener set on another thread.
     */
    private final ThreadLocal<OnRequestListener> mOnRequestListener = new ThreadLocal<OnRequestListener>();

    public interface OnRequestListener {
        void onRequestSuccess(JSONObject result);
        void onRequestSuccess(JSONArray result);
        void onRequestFail(Exception exception, JSONObject result);
    }

    private NetworkManager(Context context) {
        mApplicationContext = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(mApplicationContext);
        sImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {

            private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(IMAGE_CACHE_SIZE);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (sNetworkManager == null) {
            sNetworkManager = new NetworkManager(context);
        }

        return sNetworkManager;
    }

    /**
     * Valid once getInstance has been called.
     */
    public static ImageLoader getImageLoader() {
        return sImageLoader;
    }

    /**
     * The listener answers the next request sent from the same thread, and only that one.
     */
    public void setOnRequestListener(OnRequestListener onRequestListener) {
        mOnRequestListener.set(onRequestListener);
    }

    public void request(String url) {
        send(Request.Method.GET, url, null);
    }

    public void request(HashMap<String, Object> params, String url) {
        send(Request.Method.POST, url, new JSONObject(params).toString());
    }

    private void send(int method, String url, String body) {
        // The listener is taken now, so a request sent later with another listener does not
        // receive this answer. A request sent without setting a listener gets no callbacks.
        OnRequestListener onRequestListener = mOnRequestListener.get();
        mOnRequestListener.remove();

        JsonAnswerRequest request = new JsonAnswerRequest(method, url, body, onRequestListener);
        // No retries: sign-up and similar requests must not reach the server twice.
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        mRequestQueue.add(request);
    }

    /**
     * Turns a failed request into the exception and JSON body handed to the listener. The body is
     * the server's JSON object, or an empty object when there is none.
     */
    private void deliverFailure(VolleyError error, OnRequestListener onRequestListener) {
        JSONObject result = new JSONObject();
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                result = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
            } catch (JSONException | UnsupportedEncodingException ignore) {
                // Not a JSON object: the empty one is passed on.
            }
        }

        String message;
        if (error instanceof NoConnectionError) {
            message = mApplicationContext.getString(R.string.no_internet_connection_error);
        } else if (error instanceof TimeoutError) {
            message = mApplicationContext.getString(R.string.timeout_error);
        } else if (result.optString("message").equalsIgnoreCase(DATA_DISCREPANCY_MESSAGE)) {
            message = mApplicationContext.getString(R.string.data_discrepancy_error);
        } else if (result.optString("message").length() > 0) {
            message = result.optString("message");
        } else {
            message = mApplicationContext.getString(R.string.processing_data_error);
        }

        onRequestListener.onRequestFail(new Exception(message, error), result);
    }

    /**
     * Request whose answer is a JSON object or a JSON array, told apart by the first character.
     */
    private class JsonAnswerRequest extends Request<Object> {

        private final String mBody;
        private final OnRequestListener mListener;

        JsonAnswerRequest(int method, String url, String body, final OnRequestListener listener) {
            super(method, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (listener != null) {
                        deliverFailure(error, listener);
                    }
                }
            });
            mBody = body;
            mListener = listener;
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            try {
                return mBody == null ? null : mBody.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            try {
                String text = new String(response.data, "UTF-8").trim();
                Object answer = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
                return Response.success(answer, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JSONException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(Object answer) {
            if (mListener == null) {
                return;
            }
            if (answer instanceof JSONArray) {
                mListener.onRequestSuccess((JSONArray) answer);
            } else {
                mListener.onRequestSuccess((JSONObject) answer);
            }
        }
    }
}
