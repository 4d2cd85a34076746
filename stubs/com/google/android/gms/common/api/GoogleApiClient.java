// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Play services cannot be used with
// this app's support library). Not the library's code, written from MapsActivity's calls: connect()
// always succeeds and calls onConnected on the main thread; there is no Play services process.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /**
         * build() ignores the added APIs and failed-connection listeners, so a builder with no
         * addApi call still builds, unlike Play services, whose builder throws when no API was
         * added.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(context, connectionCallbacks);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private int connectionRequest;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks) {
        this.context = context;
        this.connectionCallbacks = new ArrayList<>(connectionCallbacks);
    }

    /** Calls every ConnectionCallbacks.onConnected(null) on the main thread, after the caller returns. */
    public void connect() {
        if (connected) {
            return;
        }
        final int request = ++connectionRequest;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request != connectionRequest) {
                    return;
                }
                connected = true;
                for (ConnectionCallbacks callbacks : connectionCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connectionRequest++;
        connected = false;
    }

    /** Used by this stand-in's LocationServices to reach LocationManager. */
    public Context getContext() {
        return context;
    }
}
