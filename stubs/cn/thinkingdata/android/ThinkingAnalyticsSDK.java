// Stand-in for the ThinkingData SDK: each record that the SDK would send to its receiver is logged
// as JSON ("#type", "#event_name", "#distinct_id", "#account_id", "properties"). Events carry the
// super properties and, for a timed event, "#duration" in seconds; a first event is sent once per
// install; the device id is made once per install. Opt-out and enableTracking(false) stop records.
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_CRASH
    }

    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    private final SharedPreferences preferences;
    private final Map<String, Long> timedEvents = new HashMap<>();
    private JSONObject superProperties = new JSONObject();
    private String accountId;
    private String distinctId;
    private boolean enabled = true;

    private ThinkingAnalyticsSDK(TDConfig config) {
        preferences = config.context.getSharedPreferences("thinkingdata_" + config.appId, Context.MODE_PRIVATE);
        Log.d(TAG, "sending to " + config.serverUrl);
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        if (!instances.containsKey(config.appId)) {
            instances.put(config.appId, new ThinkingAnalyticsSDK(config));
        }
        return instances.get(config.appId);
    }

    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        return sharedInstance(TDConfig.getInstance(context, appId, null));
    }

    /**
     * Only logs the list here. The ThinkingData SDK itself records the chosen install, start, end
     * and crash events, and this stub never sends any of them.
     */
    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        Log.d(TAG, "auto track " + eventTypes);
    }

    public void setSuperProperties(JSONObject properties) {
        copy(properties, superProperties);
    }

    public void clearSuperProperties() {
        superProperties = new JSONObject();
    }

    public void timeEvent(String eventName) {
        timedEvents.put(eventName, SystemClock.elapsedRealtime());
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        copy(superProperties, all);
        copy(properties, all);
        Long start = timedEvents.remove(eventName);
        if (start != null) {
            copy(new JSONObject(Map.of("#duration", (SystemClock.elapsedRealtime() - start) / 1000.0)), all);
        }
        send("track", eventName, all);
    }

    public void track(TDFirstEvent firstEvent) {
        String key = "first_" + firstEvent.eventName;
        if (enabled && !preferences.getBoolean(key, false)) {
            preferences.edit().putBoolean(key, true).apply();
            track(firstEvent.eventName, firstEvent.properties);
        }
    }

    public String getDeviceId() {
        if (!preferences.contains("device_id")) {
            preferences.edit().putString("device_id", UUID.randomUUID().toString()).apply();
        }
        return preferences.getString("device_id", null);
    }

    public String getDistinctId() {
        return distinctId != null ? distinctId : getDeviceId();
    }

    public void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public void logout() {
        accountId = null;
    }

    public void optOutTracking() {
        enabled = false;
    }

    public void optOutTrackingAndDeleteUser() {
        user_delete();
        optOutTracking();
    }

    public void enableTracking(boolean enabled) {
        this.enabled = enabled;
    }

    public void user_set(JSONObject properties) {
        send("user_set", null, properties);
    }

    public void user_delete() {
        send("user_del", null, new JSONObject());
    }

    private void send(String type, String eventName, JSONObject properties) {
        if (!enabled) {
            Log.d(TAG, "tracking is off, dropped " + type + " " + eventName);
            return;
        }
        try {
            JSONObject record = new JSONObject();
            record.put("#type", type);
            record.put("#event_name", eventName);
            record.put("#distinct_id", getDistinctId());
            record.put("#account_id", accountId);
            record.put("properties", properties);
            Log.d(TAG, record.toString());
        } catch (JSONException e) {
            Log.e(TAG, "bad record", e);
        }
    }

    private static void copy(JSONObject from, JSONObject to) {
        if (from == null) {
            return;
        }
        try {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                to.put(key, from.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad properties", e);
        }
    }
}
