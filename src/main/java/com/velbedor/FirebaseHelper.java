/*
 * Connects Firebase Analytics, Messaging and the instance-ID token to the Lua layer.
 * InitFirebaseHelper creates the analytics instance once, and the event methods log through it.
 * Lua registers a one-shot callback with setFirebaseTokenChange, which starts an async token
 * fetch. firebaseResult delivers a token to that callback on the GL thread. The messaging service
 * also routes refreshed tokens through firebaseResult, so Lua receives whichever token arrives
 * first after registration.
 */
package com.velbedor;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

public class FirebaseHelper {
	/**
	 * Stays null until InitFirebaseHelper runs; its non-null value is what makes a repeated init
	 * return early.
	 */
	private static FirebaseAnalytics firebaseAnalytics;
	private static String mtoken = "";
	/**
	 * Holds the Lua function id waiting for the next token; 0 means none is pending.
	 */
	private static int mChangeCallBack = 0;
	private static Context context;
	public static void InitFirebaseHelper(Context context) {
		if (firebaseAnalytics != null)
			return;

		FirebaseHelper.context = context;
		// Obtain the FirebaseAnalytics instance.
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		firebaseAnalytics.setUserProperty("app_type", "installed");
	}

	
	public static void TrackingRevenueEvent(String eventName,float jhdxa_price, String jhdxa_OrderId, String jhdxa_ProductId){
		Bundle params=new Bundle();  
		params.putFloat("price", jhdxa_price);
		params.putString("jhdxa_OrderId",jhdxa_OrderId);
		params.putString("jhdxa_ProductId", jhdxa_ProductId);
        firebaseAnalytics.logEvent(eventName, params);  
	}


	//	打点
	public static void TrackingEvent(String type, String msg) {
		if (firebaseAnalytics == null)
			return;
        try{
			Bundle eventValues = new Bundle();
			// Every JSON value is stored as a string, so {"stage":5} logs stage = "5". Malformed
			// JSON drops the event silently.
			JSONObject json = new JSONObject(msg);
			Iterator<String> iterator = json.keys();
			while (iterator.hasNext()) {
				String attrName = iterator.next();
				String attrValue = json.getString(attrName);
				eventValues.putString(attrName, attrValue);
			}
			firebaseAnalytics.logEvent(type, eventValues);
        }catch(Exception e){
        }
	}

	
	
	static public void getFirebaseToken() {
		Log.d("FirebaseToken", "getFirebaseToken");
		FirebaseInstanceId.getInstance().getInstanceId()
			.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
				@Override
				public void onComplete(@NonNull Task<InstanceIdResult> task) {
					if (!task.isSuccessful()) {
						Log.w("FirebaseToken", "getInstanceId failed", task.getException());
						return;
					}

					// Get new Instance ID token
					String token = task.getResult().getToken();

					// mtoken keeps the last fetched token, but the token reaches Lua only through
					// firebaseResult and only if a callback is pending.
					mtoken = token;
					FirebaseHelper.firebaseResult(mtoken);
					// Log
					String msg = "InstanceID Token: " + token;
					Log.d("FirebaseToken", msg);
				}
			});
	}

	static public void setFirebaseTokenChange(int callback) {
		mChangeCallBack = callback;
		// The callback is stored before the fetch starts, so the completion listener finds it set.
		getFirebaseToken();
	}

	static public void firebaseResult(final String token) {
		if (mChangeCallBack == 0)
			return;
		// The id is copied and the field cleared before posting. A second token that arrives
		// before the runnable executes is therefore dropped rather than sent to the same callback.
		final int callBack = mChangeCallBack;
		mChangeCallBack = 0;
		AppActivity.instance.runOnGLThread(new Runnable() {
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBack, token);
				// The Lua function is released after its delivery; later tokens wait for the next one.
				Cocos2dxLuaJavaBridge.releaseLuaFunction(callBack);
			}
		});
	}
	public static void subscribeToTopic(final String _topic){
		FirebaseMessaging.getInstance().subscribeToTopic(_topic)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						Log.d("FirebaseToken", "subscribe "+_topic+" is success");
					}
				});
	}
	public static void unsubscribeFromTopic(final String _topic){
		FirebaseMessaging.getInstance().unsubscribeFromTopic(_topic)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						Log.d("FirebaseToken", "unsubscribe "+_topic+" is success");
					}
				});
	}
}
