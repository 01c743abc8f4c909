// Stand-in for the maker's AdMob wrapper (an ad service): see AdmobUtils.
package com.galtetec.admobsdk.admobInit;

import android.app.Activity;
import android.util.Log;

import com.galtetec.admobsdk.admobUtils.AdmobUtils;

public class AdmobInit {
    private static final String TAG = "AdmobInit";
    private static final AdmobInit instance = new AdmobInit();

    public static AdmobInit getInstance() {
        return instance;
    }

    public AdmobInit admobInit() {
        Log.d(TAG, "admobInit");
        return this;
    }

    public AdmobInit rewardVideoAdId(String adUnitId) {
        AdmobUtils.loadRewardedVideoAd(adUnitId);
        return this;
    }

    public void setParallel(int parallel) {
        Log.d(TAG, "setParallel " + parallel);
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }
}
