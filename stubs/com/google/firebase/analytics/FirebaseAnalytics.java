package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics: each event is written to the log.
 */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }

        return instance;
    }

    /**
     * Events are only logged here, while Firebase Analytics checks event names and sends the
     * events on.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("event ").append(name);

        for (String key : params != null ? params.keySet() : java.util.Collections.<String>emptySet()) {
            text.append(' ').append(key).append('=').append(params.get(key));
        }

        Log.i("FirebaseAnalytics", text.toString());
    }
}
