// Stand-in for the Google Play services client, which cannot be had here: connect() reports
// connected at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    private final ConnectionCallbacks _callbacks;
    private boolean _connected;

    /**
     * The context is unused here; the real client is abstract and is built with
     * GoogleApiClient.Builder.
     */
    public GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        _callbacks = callbacks;
    }

    public void connect() {
        Log.i("GoogleApiClient", "connect");
        _connected = true;
        _callbacks.onConnected(null);
    }

    public void disconnect() {
        Log.i("GoogleApiClient", "disconnect");
        _connected = false;
    }

    public boolean isConnected() {
        return _connected;
    }
}
