/*
 * Checks the rewarded video, AppsFlyer, Firebase and ThinkingData wrappers by reading what each
 * SDK class logged under its tag through Robolectric's ShadowLog, and what Lua functions received.
 * Events are parsed back from the log messages as JSON, so each assertion checks the values the
 * SDK was given. ThinkingData records are whole JSON lines, so counting them shows which calls
 * were sent and which were dropped.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.velbedor.AppsFlyerHelper;
import com.velbedor.FirebaseHelper;
import com.velbedor.ThinkingHelper;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class AdsAnalyticsTest extends GameTestCase {

    /** The values of the last event that tag logged as "<name> <JSON>", or null. */
    private static JSONObject event(String tag, String name) throws JSONException {
        // Matching on the name plus a space and an opening brace keeps an event named level apart
        // from a longer name sharing its prefix, such as levelup.
        List<String> events = logs(tag).stream().filter(msg -> msg.startsWith(name + " {")).collect(Collectors.toList());
        // The last match wins, so a repeated event is checked by its newest values. The substring
        // drops the name and the space, so af_purchase {...} keeps just the JSON from the brace.
        return events.isEmpty() ? null : new JSONObject(events.get(events.size() - 1).substring(name.length() + 1));
    }

    /** The records that the ThinkingData stand-in would have sent. */
    private static List<JSONObject> thinkingRecords() {
        // Only messages that start with a brace are records, and other lines of that tag are
        // skipped. A record that fails to parse fails the test.
        return logs("ThinkingAnalyticsSDK").stream().filter(msg -> msg.startsWith("{")).map(msg -> {
            try {
                return new JSONObject(msg);
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }).collect(Collectors.toList());
    }

    private static JSONObject lastThinkingRecord() {
        List<JSONObject> records = thinkingRecords();
        // With no records, get(-1) throws, which fails the test.
        return records.get(records.size() - 1);
    }

    @Test
    public void rewardedVideoAdStatesReachLua() throws Exception {
        // With no ads callback set, no Lua function is called, even after the main looper runs.
        GoogleActivity.ShowVideoAds(); // no callback id yet
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("Cocos2dxLuaJavaBridge").isEmpty());

        assertTrue(GoogleActivity.VideoAdsIsReady());
        GoogleActivity.SetAdsStateCallback(lua(4));
        GoogleActivity.ShowVideoAds();
        // A second show comes right after the first. The states read next are those of one
        // showing, in order.
        GoogleActivity.ShowVideoAds(); // before the ad has loaded again
        // The first state is 2 with message onShow, then 6, 5 and 4 follow in that order.
        assertEquals("{\"State\":2,\"Msg\":\"onShow\"}", awaitLua(4));
        assertEquals(6, new JSONObject(awaitLua(4)).getInt("State"));
        assertEquals(5, new JSONObject(awaitLua(4)).getInt("State"));
        assertEquals(4, new JSONObject(awaitLua(4)).getInt("State"));
        // Once the sequence ends, VideoAdsIsReady is true again.
        assertTrue(GoogleActivity.VideoAdsIsReady());
    }

    @Test
    public void appsFlyerEvents() throws Exception {
        AppsFlyerHelper.AppsFlyerRevenueEvent(4.99f, "p1", "e");
        JSONObject purchase = event("AppsFlyerLib", "af_purchase");
        // 4.99f widens to about 4.98999977 as a double, hence the 1e-6 tolerance.
        assertEquals(4.99, purchase.getDouble("af_revenue"), 1e-6);
        assertEquals("p1", purchase.getString("af_order_id"));
        assertEquals("e", purchase.getString("af_content_id"));
        AppsFlyerHelper.AppsFlyerCancelRevenueEvent(4.99f, "p1", "e");
        // Cancelling logs cancel_purchase with the same amount negated.
        assertEquals(-4.99, event("AppsFlyerLib", "cancel_purchase").getDouble("af_revenue"), 1e-6);
        AppsFlyerHelper.AppsFlyerLogin();
        // Login sends an empty value map.
        assertEquals(0, event("AppsFlyerLib", "af_login").length());
        AppsFlyerHelper.TrackingEvent("level", "{\"n\":3}");
        // Values arrive as strings: n given as the number 3 comes back as the text 3.
        assertEquals("3", event("AppsFlyerLib", "level").get("n"));
        AppsFlyerHelper.TrackingEvent("bad", "{oops");
        // Malformed JSON logs no event at all, not an event with empty values.
        assertNull(event("AppsFlyerLib", "bad"));

        AppsFlyerHelper.getAppsFlyerDatas(lua(5));
        JSONObject ids = new JSONObject(awaitLua(5));
        // Lua gets the appsFlyerID the SDK reports for this activity, plus a non-empty userID.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), ids.getString("appsFlyerID"));
        assertFalse(ids.getString("userID").isEmpty());
    }

    @Test
    public void firebaseEvents() throws Exception {
        FirebaseHelper.TrackingEvent("level", "{\"n\":3}");
        assertEquals("3", event("FirebaseAnalytics", "level").get("n"));
        // As with AppsFlyer, malformed JSON sends nothing.
        FirebaseHelper.TrackingEvent("bad", "{oops");
        assertNull(event("FirebaseAnalytics", "bad"));
        FirebaseHelper.TrackingRevenueEvent("buy", 4.99f, "o1", "p1");
        JSONObject buy = event("FirebaseAnalytics", "buy");
        // The revenue goes under price, and the order and product ids go under their own keys.
        assertEquals(4.99, buy.getDouble("price"), 1e-6);
        assertEquals("o1", buy.getString("jhdxa_OrderId"));
        assertEquals("p1", buy.getString("jhdxa_ProductId"));
    }

    @Test
    public void thinkingDataEvents() throws Exception {
        ThinkingHelper.TrackingEvent("e1", "{\"a\":1}");
        JSONObject record = lastThinkingRecord();
        assertEquals("e1", record.getString("#event_name"));
        assertEquals(1, record.getJSONObject("properties").getInt("a"));
        // channel_id is a super property added to the event's own values, since
        // clearSuperProperties removes it below.
        assertEquals("Googleplay", record.getJSONObject("properties").getString("channel_id"));
        ThinkingHelper.SetSuperProperties("{\"vip\":2}");
        // Empty properties text still sends the event, with vip merged in from the super
        // properties.
        ThinkingHelper.TrackingEvent("e2", "");
        assertEquals(2, lastThinkingRecord().getJSONObject("properties").getInt("vip"));
        ThinkingHelper.clearSuperProperties();
        // After clearing, the text null yields an event with no properties at all.
        ThinkingHelper.TrackingEvent("e3", "null");
        assertEquals(0, lastThinkingRecord().getJSONObject("properties").length());

        // device_active was already sent during setup, so its first-event call sends nothing. f1
        // is sent on its first call only, so two f1 calls add one record.
        int before = thinkingRecords().size();
        ThinkingHelper.TrackingFirstEvent("device_active", ""); // init sent it already
        ThinkingHelper.TrackingFirstEvent("f1", "{\"b\":1}");
        ThinkingHelper.TrackingFirstEvent("f1", "{\"b\":1}");
        assertEquals(before + 1, thinkingRecords().size());
        assertEquals("f1", lastThinkingRecord().getString("#event_name"));

        // TimeEvent starts a timer. idleFor moves Robolectric's clock on by 3 seconds, so tracking
        // t1 reports #duration 3.0, within 0.01.
        ThinkingHelper.TimeEvent("t1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ThinkingHelper.TrackingEvent("t1", "");
        assertEquals(3.0, lastThinkingRecord().getJSONObject("properties").getDouble("#duration"), 0.01);
    }

    @Test
    public void thinkingDataIdsOptOutAndUsers() throws Exception {
        String deviceId = ThinkingHelper.getDeviceId();
        // The device id stays the same across calls.
        assertEquals(deviceId, ThinkingHelper.getDeviceId());
        ThinkingHelper.setLoginUser("acc");
        ThinkingHelper.setIdentify("visitor");
        assertEquals("visitor", ThinkingHelper.getIdentify());
        ThinkingHelper.TrackingEvent("e", "");
        // #account_id comes from the login user and #distinct_id from setIdentify. Logout then
        // drops only #account_id.
        assertEquals("acc", lastThinkingRecord().getString("#account_id"));
        assertEquals("visitor", lastThinkingRecord().getString("#distinct_id"));
        ThinkingHelper.setLoginOut();
        ThinkingHelper.TrackingEvent("e", "");
        assertFalse(lastThinkingRecord().has("#account_id"));

        // UserSet and UserDelete send records of type user_set and user_del rather than events.
        ThinkingHelper.UserSet("{\"lv\":5}");
        assertEquals("user_set", lastThinkingRecord().getString("#type"));
        assertEquals(5, lastThinkingRecord().getJSONObject("properties").getInt("lv"));
        ThinkingHelper.UserDelete();
        assertEquals("user_del", lastThinkingRecord().getString("#type"));

        // Of the four tracking calls, only on is sent: optOutTracking and enableTracking(false)
        // both stop sending, and enableTracking(true) resumes it. optOutTrackingAndDeleteUser also
        // sends one user_del record before going quiet, so exactly two records are added: on, then
        // user_del.
        int before = thinkingRecords().size();
        ThinkingHelper.optOutTracking();
        ThinkingHelper.TrackingEvent("off", "");
        ThinkingHelper.enableTracking(true);
        ThinkingHelper.TrackingEvent("on", "");
        ThinkingHelper.enableTracking(false);
        ThinkingHelper.TrackingEvent("off", "");
        ThinkingHelper.enableTracking(true);
        ThinkingHelper.optOutTrackingAndDeleteUser();
        ThinkingHelper.TrackingEvent("off", "");
        ThinkingHelper.enableTracking(true);
        List<JSONObject> records = thinkingRecords();
        assertEquals(before + 2, records.size());
        assertEquals("on", records.get(before).getString("#event_name"));
        assertEquals("user_del", records.get(before + 1).getString("#type"));
    }
}
