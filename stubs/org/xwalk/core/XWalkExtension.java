// Stand-in for Crosswalk's XWalkExtension, which cannot be had here: it keeps the extension's
// JavaScript API, and writes each message posted to JavaScript to the log.
package org.xwalk.core;

import android.util.Log;

import java.util.Arrays;

public abstract class XWalkExtension {
    public final String jsApi;

    public XWalkExtension(String name, String jsApi) {
        this.jsApi = jsApi;
    }

    public abstract void onMessage(int instanceId, String message);

    public abstract String onSyncMessage(int instanceId, String message);

    public abstract void onBinaryMessage(int instanceId, byte[] message);

    public void postMessage(int instanceId, String message) {
        Log.i("XWalkExtension", instanceId + " " + message);
    }

    public void postBinaryMessage(int instanceId, byte[] message) {
        Log.i("XWalkExtension", instanceId + " " + Arrays.toString(message));
    }
}
