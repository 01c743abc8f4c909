// Stand-in for the AppsFlyer SDK: an event is logged as "<name> <values as JSON>"; the AppsFlyer
// id is made once per install and kept in the app's preferences.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * The listener is ignored here, so no attribution callback ever comes; AppsFlyer reports
     * conversion data to it.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        Log.d(TAG, "init " + devKey);
        return this;
    }

    public void startTracking(Context context) {
        Log.d(TAG, "startTracking " + getAppsFlyerUID(context));
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, eventName + " " + new JSONObject(eventValues));
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        if (!preferences.contains("uid")) {
            preferences.edit().putString("uid", System.currentTimeMillis() + "-" + UUID.randomUUID()).apply();
        }
        return preferences.getString("uid", null);
    }
}
