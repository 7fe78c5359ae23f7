package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Play services client: connect answers onConnected on the main looper, and every
 * API added counts as connected then. Connecting never fails here.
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
        private final GoogleApiClient mClient;

        public Builder(Context context) {
            mClient = new GoogleApiClient(context);
        }

        public Builder addApiIfAvailable(Api api) {
            mClient.mApis.add(api);
            return this;
        }

        /**
         * The scope is dropped in this stub, unlike Play services, where it is added to the OAuth
         * scopes the client requests.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mClient.mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            // connecting never fails, so the listener is never called
            return this;
        }

        public GoogleApiClient build() {
            return mClient;
        }
    }

    private final Context mContext;
    private final Set<Api> mApis = new HashSet<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ConnectionCallbacks mCallbacks;
    private boolean mConnected;
    private final Runnable mConnect = () -> {
        mConnected = true;
        if (mCallbacks != null) {
            mCallbacks.onConnected(null);
        }
    };

    private GoogleApiClient(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        if (!mConnected) {
            mHandler.removeCallbacks(mConnect);
            mHandler.post(mConnect);
        }
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public void disconnect() {
        mHandler.removeCallbacks(mConnect);
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean hasConnectedApi(Api api) {
        return mConnected && mApis.contains(api);
    }
}
