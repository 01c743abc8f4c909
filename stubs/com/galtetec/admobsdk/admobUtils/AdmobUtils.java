// Stand-in for the maker's AdMob wrapper (an ad service): a rewarded ad unit loads on the main
// looper and is ready until shown; showing it calls onShow, onReward and onClose and loads it
// again; showing a unit that is not loaded calls onShowError.
package com.galtetec.admobsdk.admobUtils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galtetec.admobsdk.callBack.AdRewardedCallBack;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AdmobUtils {
    private static final String TAG = "AdmobUtils";
    private static final Set<String> loadedRewardedAds = new CopyOnWriteArraySet<>();

    public static void loadRewardedVideoAd(final String adUnitId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "loaded " + adUnitId);
                loadedRewardedAds.add(adUnitId);
            }
        });
    }

    public static boolean queryCashRewardVideoA(String adUnitId) {
        return loadedRewardedAds.contains(adUnitId);
    }

    public static void showRewardedVideoAd(String adUnitId, AdRewardedCallBack callBack) {
        if (!loadedRewardedAds.remove(adUnitId)) {
            callBack.onShowError(adUnitId + " is not loaded");
            return;
        }
        callBack.onShow();
        callBack.onReward();
        callBack.onClose();
        loadRewardedVideoAd(adUnitId);
    }
}
