/*
 * Connects the Lua game layer to Android services: rewarded video ads, Facebook login and sharing,
 * Play in-app billing through gpbHelper, and delayed local pushes run by WorkManager. Lua calls
 * the static entry points with Lua function ids, and each result comes back as a string or JSON
 * string that is posted to the GL thread and handed to Cocos2dxLuaJavaBridge. initOther must run
 * before any entry point, because it sets curInstance, gpbHelper and callbackManager, which the
 * static methods read. Pause actions kept in mPauseMap are turned into WorkManager jobs in onPause
 * and canceled by name in onResume. Launch and new intents pass through setIntent, which reports
 * push opens to the Lua function registered with setOpenByNotice.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;

import com.velbedor.AppsFlyerHelper;
import com.velbedor.FirebaseHelper;
import com.velbedor.GPBHelper;
import com.velbedor.NotificationSetUtil;
import com.velbedor.PauseAction;
import com.velbedor.PayCallBack;
import com.velbedor.PushDataCache;
import com.velbedor.PushWorker;
import com.velbedor.ThinkingHelper;
import com.velbedor.maxheroes.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.galtetec.admobsdk.admobInit.AdmobInit;
import com.galtetec.admobsdk.admobUtils.AdmobUtils;
import com.galtetec.admobsdk.callBack.AdRewardedCallBack;
import com.galtetec.facebooksdk.ShareUtils;
import com.galtetec.facebooksdk.callBack.FacebookShareCallBack;
import com.galtetec.interactivesdk.config.GameConfig;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleActivity extends AppActivity {

    /**
     * Handed to GPBHelper when it is built in initOther; how it is used lies inside GPBHelper.
     */
    private static final String base64PublicKey = "YOUR_BASE64_PUBLIC_KEY";
    /**
     * Set in initOther and cleared in onDestroy; every billing entry point checks it for null and
     * takes a fallback branch when it is missing.
     */
    public static GPBHelper gpbHelper;
    /**
     * Keyed by action name, so a second type 1 action with the same name replaces the first.
     * Entries are only added here, and they outlive cleanOnPauseAction, so they are scheduled
     * again on the next pause.
     */
    private static Map<String, PauseAction> mPauseMap = new HashMap<>();
    /**
     * Lua function id for push-open reports; 0 means none is registered, and openBackToLua then
     * sends nothing.
     */
    private static int m_OpenNoticeId = 0;

    /**
     * Created in initFacebookLogin; onActivityResult forwards activity results only while this is
     * non-null.
     */
    private static CallbackManager callbackManager = null;
    /**
     * Holds the Lua ids of the pending login; each outcome uses it once and then clears it, so a
     * result with no pending request is dropped. A second login call before the first ends
     * overwrites it.
     */
    private static PayCallBack facebookLoginCallback = null;
    /**
     * Lets the static entry points reach instance fields such as adRewardFuncId; it stays null
     * until initOther runs.
     */
    private static GoogleActivity curInstance = null;

    @Override
    protected void initOther() {
        BUILD_VERSION = 1;//小版本号

        //初始化渠道id
        channelId = CHANNEL.MANOR_CHANNEL_GOOGLEPLAY;

        // Built before super.initOther, so the billing helper exists once the base setup runs.
        gpbHelper = new GPBHelper(this, base64PublicKey);

        FirebaseHelper.InitFirebaseHelper(this);
        AppsFlyerHelper.AppsFlyerInit(this);
        ThinkingHelper.ThinkingInit(this);

        //检查本地消息设置
        NotificationSetUtil.CheckNotificationSetting(this);

        initFacebookLogin();

        JavaCallCPlusPlusHelper.SetIsGalteTec(true);
        curInstance = this;

        GameConfig.setActivity(this);
        // Registers the rewarded unit id that VideoAdsIsReady and ShowVideoAds later query and
        // show.
        AdmobInit.getInstance().admobInit().rewardVideoAdId(admob_ad_id);
        AdmobInit.getInstance().setParallel(2);

        try{
            // Passes the launch intent through the push check, so a launch from a notification is
            // reported. Nothing reaches Lua while m_OpenNoticeId is still 0.
            setIntent(getIntent());
        }catch (Exception e){

        }
        // Runs after all the setup above, so the channel id, helpers and callbacks are already in
        // place.
        super.initOther();
    }

    // =====================ADS============================
    private int adRewardFuncId = -1;
    private static final String admob_ad_id = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";

    /**
     * Writes through curInstance, so it works only after initOther has run.
     */
    public static void SetAdsStateCallback(int id){
        curInstance.adRewardFuncId = id;
    }

    /**
     * Returns whatever AdmobUtils reports for the registered unit; the value is only logged here.
     */
    public static boolean VideoAdsIsReady() {
        boolean isReady = AdmobUtils.queryCashRewardVideoA(admob_ad_id);
        Log.d("VideoAdsIsReady", String.valueOf(isReady));
        return isReady;
    }

    /**
     * The ad is shown on the UI thread. Each ad event maps to a State code for Lua: 2 shown, 4
     * load or show error with the SDK message appended, 5 closed, 6 rewarded, so Lua tells a
     * reward from a plain close by State.
     */
    public static void ShowVideoAds() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdmobUtils.showRewardedVideoAd(admob_ad_id, new AdRewardedCallBack() {
                    @Override
                    public void onAdError(String s) {
                        adCallBackFunc(4,"onAdError:"+s);
                    }

                    @Override
                    public void onClose() {
                        adCallBackFunc(5,"close");
                    }

                    @Override
                    public void onShow() {
                        adCallBackFunc(2,"onShow");
                    }

                    @Override
                    public void onReward() {
                        adCallBackFunc(6,"onReward");
                    }

                    @Override
                    public void onShowError(String s) {
                        adCallBackFunc(4,"onShowError:"+s);
                    }
                });
            }
        });
    }

    /**
     * Builds {"State":result,"Msg":msg}; a close gives {"State":5,"Msg":"close"}. The string is
     * built on the calling thread and the Lua call is posted to the GL thread, where Lua runs. The
     * id is read again when the runnable runs, so a SetAdsStateCallback between the post and the
     * run changes the target.
     */
    public static void adCallBackFunc(int result, String msg) {
        JSONObject adsResultJson = new JSONObject();
        try {
            adsResultJson.put("State", result);
            adsResultJson.put("Msg", msg);
        } catch (Exception e) {
        }

        if (curInstance.adRewardFuncId != -1) {
            final String adsResultStr = adsResultJson.toString();
            Log.d("AdmobUtils", adsResultStr);
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(curInstance.adRewardFuncId, adsResultStr);
                }
            });
        }
    }

    // =====================FACEBOOK LOGIN============================

    public static void facebookLogout(int successFuncId, int failFuncId) {
        // Clears the SDK's current token, so the next loginForFacebook goes through the login flow
        // instead of the cached-token path.
        LoginManager.getInstance().logOut();
    }

    /**
     * With a valid, unexpired token, success fires at once with a userId and token JSON. Otherwise
     * the SDK login flow starts with the public_profile permission, and its result travels through
     * onActivityResult and callbackManager to the callback registered in initFacebookLogin.
     */
    public static void loginForFacebook(int successFuncId, int failFuncId) {
        facebookLoginCallback = new PayCallBack(successFuncId, failFuncId);

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = (accessToken != null && !accessToken.isExpired());
        if (isLoggedIn) {
            if (facebookLoginCallback != null) {
                JSONObject loginJson = new JSONObject();
                try {
                    loginJson.put("userId",accessToken.getUserId());
                    loginJson.put("token",accessToken.getToken());
                }catch (Exception e){

                }
                facebookLoginCallback.SuccessCallBack(loginJson.toString());
                facebookLoginCallback = null;
            }
        } else {
            LoginManager.getInstance().logInWithReadPermissions(instance, Collections.singletonList("public_profile"));
        }
    }

    public static boolean OpenFacebookPage(String appId, String type){
        try {
            String uri = String.format("fb://%s/%s", type, appId);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            instance.startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e("OpenFacebookPage", "Open facebook failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * Registered once from initOther. The three outcomes share the pending facebookLoginCallback,
     * and success sends the same JSON shape as the cached-token path in loginForFacebook.
     */
    private void initFacebookLogin(){
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("facebook", "login success.");
                if (facebookLoginCallback != null) {
                    JSONObject loginJson = new JSONObject();
                    try {
                        loginJson.put("userId",loginResult.getAccessToken().getUserId());
                        loginJson.put("token",loginResult.getAccessToken().getToken());
                    }catch (Exception e){

                    }
                    facebookLoginCallback.SuccessCallBack(loginJson.toString());
                    facebookLoginCallback = null;
                }
            }

            @Override
            public void onCancel() {
                Log.d("facebook", "login cancel.");
                if (facebookLoginCallback != null) {
                    facebookLoginCallback.FailedCallBack("login cancel.");
                    facebookLoginCallback = null;
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("facebook", "login exception."+error.getMessage());
                if (facebookLoginCallback != null) {
                    facebookLoginCallback.FailedCallBack("login exception.");
                    facebookLoginCallback = null;
                }
            }
        });
    }

    // =====================SERVICE============================

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Compares the class name against every running service the system reports, returning at
        // the first match.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i ("isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i ("isMyServiceRunning?", "false");
        return false;
    }


    // =====================SHARE============================
    private static void callLuaFunc(final int funcId, final String msg) {
        // Calls and then releases the Lua function, so each funcId can receive only one result;
        // every share callback below sends exactly one of success, cancel or error.
        AppActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, msg);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
            }
        });
    }

    public static void shareLink(String link, final int callFunc)
    {
        // Lua gets "success", "cancel" or "error" as the plain string argument.
        ShareUtils.getInstance().facebookShareLink(link, new FacebookShareCallBack() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("FacebookShareLink", "MainActivity.onSuccess");
                callLuaFunc(callFunc, "success");
            }

            @Override
            public void onCancel() {
                Log.d("FacebookShareLink", "MainActivity.onCancel");
                callLuaFunc(callFunc, "cancel");
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("FacebookShareLink", "MainActivity.onError");
                callLuaFunc(callFunc, "error");
            }
        });
    }

    public static void shareImage(String imagePath, final int callFunc)
    {
        // The launcher icon bitmap is passed along with imagePath; how ShareUtils uses the two is
        // decided inside ShareUtils.
        Bitmap bitmap = BitmapFactory.decodeResource(AppActivity.instance.getResources(), R.mipmap.ic_launcher);
        ShareUtils.getInstance().facebookShareImage(bitmap, imagePath, new FacebookShareCallBack() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("FacebookShareImage", "MainActivity.onSuccess");
                callLuaFunc(callFunc, "success");
            }

            @Override
            public void onCancel() {
                Log.d("FacebookShareImage", "MainActivity.onCancel");
                callLuaFunc(callFunc, "cancel");
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("FacebookShareImage", "MainActivity.onError");
                callLuaFunc(callFunc, "error");
            }
        });
    }



    // =====================IAP============================
    public static void buyForGooglePlay(String productId, String orderId, float extrasParams, int successFuncId, int failFuncId) {
        // Wraps the two Lua ids; gpbHelper later reports the purchase outcome through this object.
        PayCallBack cb = new PayCallBack(successFuncId, failFuncId);
        if(gpbHelper != null){
            Log.d("IAP","Call buyForGooglePlay. productId : "+productId+" , orderId : "+orderId);
            gpbHelper.googleplayInapp(curInstance, productId, orderId, cb);
		}else{
			// We can't get a valid gpbHelper object
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(context,"Problem setting up In-app Billing.",Toast.LENGTH_SHORT);
                    toast.show();
                } // end run()  
            });
            cb.FailedCallBack("In-app Billing init failed.");
		}
    }

    public static void SetPayCompleteCallBackUrl(String callbackUrl)
    {
        Log.d("IAP","set pay complete call back url : "+callbackUrl);
        // Without a billing helper the URL is dropped with no error.
        if(gpbHelper != null){
            gpbHelper.SetPayCompleteCallBackUrl(callbackUrl);
        }
    }

    public static void getPayInfo(String arg, int checkInventoryFuncId) {
        Log.d("IAP", "Call CheckInventory.");
        // The same id is used for success and failure, so one Lua function gets either result and
        // must tell them apart from the string. With no billing helper, nothing is called back.
        PayCallBack cb = new PayCallBack(checkInventoryFuncId, checkInventoryFuncId);
        if(gpbHelper != null){
			gpbHelper.queryPurchasesList(cb);
		}
    }

    public static void setOnPauseAction(String des) {
        Log.d("IAP", "setOnPauseTime");
        try {
            // Expects JSON with name, time, des, title and type. Type 0 schedules a job now; type
            // 1 is stored and scheduled at each onPause. Other types are ignored, and malformed
            // JSON or a missing key throws a JSONException that is swallowed, so nothing is
            // scheduled. For example {"name":"a","time":30,"type":1,...} runs a PushWorker 30
            // minutes after each pause.
            JSONObject data = new JSONObject(des);
            String name = data.getString("name");
            double timer = data.getDouble("time");
            String content = data.getString("des");
            String title = data.getString("title");
            int actionType = data.getInt("type");

            if(actionType == 0){
                addwork(timer, name, title, content);
            }else if(actionType == 1){
                PauseAction pauseAction = new PauseAction(timer, name, title, content);
                mPauseMap.put(name, pauseAction);
            }

        } catch (JSONException e) {

        }
    }

    // =====================Firebase============================
    public static void getFirebaseToken(int funcId) {
        // Passes the Lua id to FirebaseHelper, which reports the token to it.
        FirebaseHelper.setFirebaseTokenChange(funcId);
    }

    public static void cleanOnPauseAction() {
        // Cancels every WorkManager job of the app, type 0 and type 1 alike; mPauseMap keeps its
        // entries, so type 1 jobs come back on the next pause.
        WorkManager.getInstance().cancelAllWork();
    }

    public static void setOpenByNotice(int functionId){
        m_OpenNoticeId = functionId;
    }

    static String getAPKExpansionFilePath() {
        // Builds the expected main expansion path: external storage root, then /Android/obb/ and
        // the package name, then main.<versionCode>.<package>.obb, so version 12 of package pkg
        // gives main.12.pkg.obb. Returns "" when package info fails, storage is not mounted or the
        // folder is missing; only the folder's existence is checked, not the file's.
        String APKExpansionFile = "";
        String packageName;
        PackageInfo info;

        try {
            packageName = context.getPackageName();
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return APKExpansionFile;
        }

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File root = Environment.getExternalStorageDirectory();
            File file = new File(root.toString() + EXP_PATH + packageName);
            if (file.exists()) {
                APKExpansionFile = file + File.separator + "main." + info.versionCode + "." + packageName + ".obb";
            }
        }
        return APKExpansionFile;
    }

    private static final String EXP_PATH = "/Android/obb/";

    public static void sendNotification(String title,String content,PendingIntent contentIntent) {
        // The app name string serves as the channel id. The fixed notify id 0 means each new
        // notification replaces any earlier one still showing.
        String chanelId = context.getString(R.string.app_name);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, chanelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(chanelId, "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    public void openBackToLua(int functionId,String param){
        // Id 0 means no listener. Unlike callLuaFunc, the function is not released, so the same id
        // gets each later push open.
        if(functionId == 0){
            return;
        }
        AppActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, param);
            }
        });
    }

    public static void addwork(double timer, String name, String title, String content) {
        // The delay is in minutes and truncated toward zero, so 30.9 becomes 30 minutes.
        long timerL = Double.valueOf(timer).longValue();
        try {
            PauseAction pauseAction = new PauseAction(timer, name, title, content);
            OneTimeWorkRequest uploadWorkRequest =
                    new OneTimeWorkRequest.Builder(PushWorker.class).setInitialDelay(timerL, TimeUnit.MINUTES).addTag(name).build();

            // Unique work keyed by name with REPLACE, so scheduling the same name again drops the
            // pending job and restarts its delay.
            WorkContinuation continuation = WorkManager.getInstance().beginUniqueWork(name, ExistingWorkPolicy.REPLACE, uploadWorkRequest);
            // The action is saved under the request id before enqueue; if the write throws
            // IOException, the request is never enqueued.
            PushDataCache.getSingleton().writeFile(instance, uploadWorkRequest.getId().toString(), pauseAction);
            Log.d("PushWorker", "add work id is :" + uploadWorkRequest.getId().toString());
            continuation.enqueue();
        } catch (IOException e) {
            Log.e("PushWorker", "writePushFile is filed");
        }

    }

    @Override
    public void setIntent(Intent newIntent)
    {
        // A "google.message_id" extra marks a server push and a "TimePush" extra a local one,
        // checked in that order. Only these two reach AppsFlyer and Lua; other extras are ignored.
        if(newIntent.getExtras()!=null)
        {
            String pushFrom = "";
            if(newIntent.hasExtra("google.message_id"))
            {
                pushFrom = "server";
            }
            else if(newIntent.hasExtra("TimePush"))
            {
                pushFrom = "local";
            }
            if(!pushFrom.isEmpty()){
                AppsFlyerHelper.AppsFlyerOpenByPush();
                openBackToLua(m_OpenNoticeId,pushFrom);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cancels by the same unique names addwork used, so pause-scheduled jobs are dropped on
        // return before they fire. With onPause, this measures each delay from the latest pause.
        if(!mPauseMap.isEmpty()){
            Iterator<PauseAction> iterator = mPauseMap.values().iterator();
            while(iterator.hasNext()) {
                PauseAction p_info = iterator.next();
                WorkManager.getInstance().cancelUniqueWork(p_info.getName());
            }
        }

        AdmobInit.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("PushWorker", "onPause");
        if(!mPauseMap.isEmpty()){
            Iterator<PauseAction> iterator = mPauseMap.values().iterator();
            while(iterator.hasNext()) {
                PauseAction p_info = iterator.next();
                // Each stored action is scheduled again; REPLACE restarts any job with the same
                // name left from an earlier pause.
                addwork(p_info.getTime(), p_info.getName(), p_info.getTitle(), p_info.getDes());
            }
        }
        AdmobInit.getInstance().onPause(this);
    }

    @Override
    public void onDestroy() {
        Log.d("PushWorker", "onDestroy");
        super.onDestroy();
        // After this, the billing entry points take their null branch.
        if (gpbHelper != null)
            gpbHelper = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A push tapped while the activity is already running arrives here and is checked by
        // setIntent.
        super.onNewIntent(intent);
        setIntent(intent);
    }

    public float getPriceByProductId(String productId){
        // The Lua global returns the price in hundredths, so a return of 499 gives 4.99.
        return Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("getPriceByProductIdForGoogle", productId)/100f;
    }
    public static void payFinish(int successFuncId, int failFuncId) {
        // Wraps the Lua ids for gpbHelper's cleanup result; with no billing helper nothing is
        // called back.
        PayCallBack cb = new PayCallBack(successFuncId, failFuncId);
        if(gpbHelper != null){
			gpbHelper.CleanPurchase(cb);
		}        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login result must go to callbackManager, or the login callbacks never fire; a
        // share result goes to ShareUtils' own callback manager.
        if (callbackManager != null)
        {
            callbackManager.onActivityResult(requestCode , resultCode, data);
            ShareUtils.getInstance().onActivityResultFacebook(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
