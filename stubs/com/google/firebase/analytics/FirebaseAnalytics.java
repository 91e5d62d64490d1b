// Stand-in for Firebase analytics, which cannot be had here: each event is written to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics _instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (_instance == null) {
            _instance = new FirebaseAnalytics();
        }
        return _instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
