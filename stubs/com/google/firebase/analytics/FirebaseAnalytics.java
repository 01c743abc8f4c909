// Stand-in for Firebase (analytics, instance id, messaging): the members the game calls, working
// in memory and logging what they do; tasks come from the real play-services-tasks.
// An event is logged as JSON, with each value's own type.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void setUserProperty(String name, String value) {
        Log.d(TAG, "user property " + name + "=" + value);
    }

    public void logEvent(String name, Bundle params) {
        JSONObject json = new JSONObject();
        try {
            // A null Bundle is logged as a bad event here; Firebase Analytics accepts null params.
            for (String key : params.keySet()) {
                json.put(key, JSONObject.wrap(params.get(key)));
            }
        } catch (Exception e) {
            Log.e(TAG, "bad event " + name, e);
            return;
        }
        Log.d(TAG, name + " " + json);
    }
}
