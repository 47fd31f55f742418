/*
 * Stand-in for GoogleApiClient of Google Play services, which no package registry serves.
 * connect() always succeeds: the connection callbacks get onConnected on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder passes its callback list to the client; connect posts one runnable to the main looper
 * calling onConnected(null) on each, which disconnect removes while still queued.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        private final Context mContext;

        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks.add(callbacks);
            return this;
        }

        /**
         * The connection never fails, so the listener is not kept.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * Ignores the API, whereas Google Play services adds it to the client.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mConnectionCallbacks);
        }
    }

    private final Context mContext;

    private final List<ConnectionCallbacks> mConnectionCallbacks;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mConnectRunnable = new Runnable() {
        @Override
        public void run() {
            for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                callbacks.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks) {
        mContext = context;
        mConnectionCallbacks = connectionCallbacks;
    }

    public void connect() {
        mHandler.post(mConnectRunnable);
    }

    /**
     * A connect still waiting for the main thread is dropped.
     */
    public void disconnect() {
        mHandler.removeCallbacks(mConnectRunnable);
    }

    public Context getContext() {
        return mContext;
    }
}
