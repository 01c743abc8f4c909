/*
 * Bridges the game's Lua layer to AppsFlyer through static methods. AppsFlyerInit registers a
 * conversion listener that only writes attribution data to the log, starts tracking, stores the
 * context and sends an open event. The revenue, login, push-open and generic event methods each
 * build a parameter map and pass it to trackEvent using the stored context, so AppsFlyerInit has
 * to run before any of them. getAppsFlyerDatas gathers device identifiers on a background thread
 * and hands a JSON string back to Lua through backToLua, which posts the call onto the GL thread.
 */
package com.velbedor;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

public class AppsFlyerHelper {
	
	private static final String AF_DEV_KEY="YOUR_APPSFLYER_DEV_KEY";
	/**
	 * Set only by AppsFlyerInit, and read by every tracking method and by getAppsFlyerDatas.
	 */
	private static Context m_context;  
	//	初始化
	public static void AppsFlyerInit(Context context){
		Log.d("AppsFlyerHelper","AppsFlyerInit");  
		AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {  
			@Override  
			public void onConversionDataSuccess (Map<String, Object> conversionData) {
				for (String attrName : conversionData.keySet())  
					Log.d("AppsFlyerHelper", "attribute: " + attrName + " = " + conversionData.get(attrName));  
			}  
			@Override  
			public void onConversionDataFail (String errorMessage) {  
				Log.d("AppsFlyerHelper", "error getting conversion data: " + errorMessage);  
			}  
	
			@Override  
			public void onAppOpenAttribution (Map<String, String> attributionData) {  
				for (String attrName : attributionData.keySet())  
					Log.d("AppsFlyerHelper", "attribute: " + attrName + " = " + attributionData.get(attrName));  
			}  
	
			@Override  
			public void onAttributionFailure (String errorMessage) {  
				Log.d("AppsFlyerHelper", "error onAttributionFailure : " + errorMessage);  
			}  
		};  
		m_context=context;
		// init runs before startTracking. The listener's callbacks only log, so conversion data
		// never reaches Lua.
		AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, context.getApplicationContext());  
		AppsFlyerLib.getInstance().startTracking(context);  
		// Each AppsFlyerInit call also sends one RE_ENGAGE event.
		AppsFlyerOpen();
	}
	
	//	购买
	public static void AppsFlyerRevenueEvent(float price, String productId, String eventName){
		Map<String, Object> eventValues = new HashMap<String, Object>();  
		// price is stored as a boxed Float. productId goes in as the order id and eventName as the
		// content id.
		eventValues.put(AFInAppEventParameterName.REVENUE,price);  
		eventValues.put(AFInAppEventParameterName.ORDER_ID, productId); 
		eventValues.put(AFInAppEventParameterName.CONTENT_ID, eventName); 
		AppsFlyerLib.getInstance().trackEvent(m_context.getApplicationContext(), AFInAppEventType.PURCHASE, eventValues);  
	}
	
	public static void AppsFlyerCancelRevenueEvent(float price, String productId, String eventName){
		Map<String, Object> eventValues = new HashMap<String, Object>();  
		// Uses the same fields as a purchase but negates the revenue. For example, a price of 4.99
		// is reported as -4.99 under the custom event name cancel_purchase.
		eventValues.put(AFInAppEventParameterName.REVENUE,price * -1);  
		eventValues.put(AFInAppEventParameterName.ORDER_ID, productId); 
		eventValues.put(AFInAppEventParameterName.CONTENT_ID, eventName); 
		AppsFlyerLib.getInstance().trackEvent(m_context.getApplicationContext(), "cancel_purchase", eventValues);  
	}
	
	//	登入
	public static void AppsFlyerLogin(){
		HashMap<String, Object> eventValues = new HashMap<String, Object>();  
		// Login, open and push-open events all carry an empty value map; only the event type
		// differs.
		AppsFlyerLib.getInstance().trackEvent(m_context.getApplicationContext(), AFInAppEventType.LOGIN, eventValues);  
	}
	
	//	开启APP
	public static void AppsFlyerOpen(){
		HashMap<String, Object> eventValues = new HashMap<String, Object>();  
		AppsFlyerLib.getInstance().trackEvent(m_context.getApplicationContext(), AFInAppEventType.RE_ENGAGE, eventValues);  
	}
	
	//	由推送开启
	public static void AppsFlyerOpenByPush(){
		HashMap<String, Object> eventValues = new HashMap<String, Object>();  
		AppsFlyerLib.getInstance().trackEvent(m_context.getApplicationContext(), AFInAppEventType.OPENED_FROM_PUSH_NOTIFICATION, eventValues);  
	}
	
	//	打点
	public static void TrackingEvent(String type, String msg) {
		try{
			Map<String, Object> eventValues = new HashMap<String, Object>();
			// msg must be a JSON object. Each value is read with getString, so numbers arrive as
			// text: {"level":3} is sent as level = "3". Any parse or tracking exception is caught
			// and the event is dropped without a log entry.
			JSONObject json = new JSONObject(msg);
			Iterator<String> iterator = json.keys();
			while (iterator.hasNext()) {
				String attrName = iterator.next();
				String attrValue = json.getString(attrName);
				eventValues.put(attrName, attrValue);
			}
	    	AppsFlyerLib.getInstance().trackEvent(m_context.getApplicationContext(), type, eventValues);
        }catch(Exception e){
        }
    }
	//	获取AppsflyID等信息
	public static void getAppsFlyerDatas(final int callBackLua){
		Log.d("AppsFlyerHelper","getAppsFlyerDatas");  
		//	開始在子线程中执行
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
            @Override
            public void run() {
				try{
					final JSONObject infoJson = new JSONObject();
					try{
						String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(m_context);
						infoJson.put("appsFlyerID", appsFlyerId);
						try{
							// getAdvertisingIdInfo blocks on Play services. If they are missing or
							// the lookup fails, Lua receives an empty string instead of the JSON.
							AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_context);
							infoJson.put("userID", adInfo.getId());
							// ANDROID_ID is only written to the log; the JSON sent to Lua holds
							// just appsFlyerID and userID.
							String mAndroidId = Settings.System.getString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID);
							Log.d("AppsFlyerHelper","AppsFlyerId:"+appsFlyerId+", AdvertisingId:"+adInfo.getId()+",ANDROID_ID:"+mAndroidId);
							backToLua(callBackLua,infoJson.toString()); 
						}  catch (IOException 
							| GooglePlayServicesNotAvailableException
							| GooglePlayServicesRepairableException e) {
							backToLua(callBackLua,"");
						}
					}  catch (Exception e) {
						backToLua(callBackLua,"");
					}
				}  catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
		// shutdown lets the queued task finish and then ends the thread; it does not wait for the
		// task.
		executor.shutdown();
	}
	/*
	lua的回调的call,参数为: data[String]
	*/
	public static void backToLua(final int functionId, final String data){
		// A function id of 0 means Lua registered no callback, so nothing is posted.
		if(functionId==0)	return;
		// Cocos2d-x Lua functions are called on the GL thread. The function reference is not
		// released here, so the same id can be called again.
		AppActivity.instance.runOnGLThread(
			new Runnable() {  
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId,data);
				}
			}
		);
	}
}
