/*
 * Wraps the ThinkingData analytics SDK in static methods that take event names and properties as
 * JSON strings. ThinkingInit must run first: it creates the shared SDK instance, sets the
 * channel_id super property, turns on automatic install, start, end and crash events, and sends a
 * one-time device_active event. Every other method dereferences m_instance and throws
 * NullPointerException if called before ThinkingInit. Empty, "" or "null" property strings are
 * either skipped or replaced with defaults, and malformed JSON is logged and the event dropped.
 */
package com.velbedor;

import android.content.Context;
import android.util.Log;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingHelper {

    private static Context m_context;
    /**
     * Null until ThinkingInit runs; all the other methods use it without a null check.
     */
    private static ThinkingAnalyticsSDK m_instance;

    public  static  void ThinkingInit(Context context){
        Log.d("ThinkingHelper", "ThinkingInit");
        m_context = context;
        TDConfig config = TDConfig.getInstance(
                context,
                "YOUR_THINKINGDATA_APP_ID",
                "https://global-receiver-ta.thinkingdata.cn");

        // Super properties set later are added to every event sent through this instance.
        m_instance = ThinkingAnalyticsSDK.sharedInstance(config);

        //设置公共属性
        JSONObject json = new JSONObject();
        try {
            // Set first, so channel_id goes with every event unless SetSuperProperties overrides
            // it or clearSuperProperties removes it.
            json.put("channel_id", "Googleplay");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        m_instance.setSuperProperties(json);

        /**
         * 自动埋点的时候，指定采集类型
         */
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);

// 开启多项自动采集功能
        ThinkingAnalyticsSDK.sharedInstance(m_context, "YOUR_THINKINGDATA_APP_ID")
                .enableAutoTrack(eventTypeList);

        // Sent with empty properties, so TrackingFirstEvent uses its fixed default object.
        TrackingFirstEvent("device_active","");
    }

    //上报事件
    public static void TrackingEvent(String event_Id, String properties){
        try
        {
            // "", "null" or null sends the event with no properties; any other text must parse as
            // a JSON object, otherwise the event is dropped after the stack trace is printed.
            if (properties == null || properties.equals("") || properties.equals("null")) {
                m_instance.track(event_Id);
            }else{
                JSONObject firstEventProperties = new JSONObject(properties);
                m_instance.track(event_Id, firstEventProperties);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //用户一生只有一次的事件
    public static void TrackingFirstEvent(String event_Id, String properties){
        try
        {
            // A fixed object is used when no properties are given, so a first event always carries
            // some properties.
            if (properties == null || properties.equals("") || properties.equals("null")) {
                JSONObject firstEventProperties = new JSONObject("{'str':'test'}");
                final TDFirstEvent firstEvent = new TDFirstEvent(event_Id, firstEventProperties);
                m_instance.track(firstEvent);
            }else{
                JSONObject firstEventProperties = new JSONObject(properties);
                // TDFirstEvent makes the SDK count the event once per device under this event
                // name.
                final TDFirstEvent firstEvent = new TDFirstEvent(event_Id, firstEventProperties);
                m_instance.track(firstEvent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //设置公共属性
    public static void SetSuperProperties(String param){
        try{
            // Empty input leaves the current super properties unchanged instead of clearing them;
            // clearSuperProperties does that.
            if (param == null || param.equals("") || param.equals("null")) {
                return;
            }else{
                JSONObject json = new JSONObject(param);
                m_instance.setSuperProperties(json);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void TimeEvent(String param){
        // Starts a timer for this event name; the duration is attached when an event of the same
        // name is tracked later.
        m_instance.timeEvent(param);
    }

    //获取设备id
    public static String getDeviceId(){
        return m_instance.getDeviceId();
    }
    //删除所有公共属性
    public static void clearSuperProperties(){
        m_instance.clearSuperProperties();
    }
    //设置账号id，用于设置关联
    public static void setLoginUser(String accountId){
        // Sets the account id sent with later events; setLoginOut removes it.
        m_instance.login(accountId);  //设置登录用户
    }
    //退出账号
    public static void setLoginOut(){
        m_instance.logout();
    }
    //设置访客ID
    public static void setIdentify(String distinctId){
        // Replaces the visitor id the SDK generated; getIdentify returns the current one.
        m_instance.identify(distinctId);
    }
    //获取访客ID
    public static String getIdentify(){
        return m_instance.getDistinctId();
    }
    //停止采集数据并删除用户
    public static void optOutTrackingAndDeleteUser(){
        m_instance.optOutTrackingAndDeleteUser();
    }
    //停止采集数据，可调用enableTracking重新打开
    public static void optOutTracking(){
        m_instance.optOutTracking();
    }
    //打开或关闭数据采集
    public static void enableTracking(boolean b){
        m_instance.enableTracking(b);
    }
    /**
     * user_set  									=====设置用户属性
     */
    public static void UserSet(String param){
        try{
            // Empty input is ignored; otherwise the JSON object's keys are written as user
            // properties, and malformed JSON is dropped after the stack trace is printed.
            if (param == null || param.equals("") || param.equals("null")) {
                return;
            }else{
                JSONObject json = new JSONObject(param);
                m_instance.user_set(json);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * user_delete  								=====删除用户属性
     */
    public static void UserDelete(){
        m_instance.user_delete();
    }
}
