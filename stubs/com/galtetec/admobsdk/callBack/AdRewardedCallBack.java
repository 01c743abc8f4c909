// Stand-in for the maker's AdMob wrapper (an ad service): see AdmobUtils.
package com.galtetec.admobsdk.callBack;

public interface AdRewardedCallBack {
    void onAdError(String error);

    void onClose();

    void onShow();

    void onReward();

    void onShowError(String error);
}
