/*
 * Shares web links and photos to Facebook through one ShareDialog and reports the outcome to the
 * most recently supplied FacebookShareCallBack. getInstance builds the dialog, its CallbackManager
 * and a listener that forwards success, cancel and error to that callback. Every share method
 * first stores its callback in a static field, so the listener always answers the last caller.
 * Results arrive only after the host activity passes its activity results to
 * onActivityResultFacebook.
 */
package com.galtetec.facebooksdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareButton;
import com.facebook.share.widget.ShareDialog;
import com.galtetec.facebooksdk.callBack.FacebookShareCallBack;
import com.galtetec.interactivesdk.config.GameConfig;

public class ShareUtils {
    private static ShareUtils shareUtils;

    /**
     * Receives results only through onActivityResultFacebook, and is replaced whenever getInstance
     * rebuilds for a new activity.
     */
    private static CallbackManager callbackManager;
    private static ShareDialog shareDialog;
    /**
     * Activity the current dialog was built for; getInstance compares it with
     * GameConfig.getActivity() to decide whether to rebuild.
     */
    private static Activity shareActivity;
    /**
     * Static, so it is shared by every instance; each share call overwrites it and a later share
     * replaces the callback of an earlier one still in progress.
     */
    private static FacebookShareCallBack facebookShareCallBack;

    public static ShareUtils getInstance() {
        // Made again for a new activity, so the dialog never shows from a destroyed one.
        if (shareUtils == null || shareActivity != GameConfig.getActivity()) {
            shareUtils = new ShareUtils();
            shareActivity = GameConfig.getActivity();
            callbackManager = CallbackManager.Factory.create();
            //初始化分享
            shareDialog = new ShareDialog(GameConfig.getActivity());
            //注册回调
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.e("share", "onSuccess");
                    // With no callback registered, the outcome is only logged.
                    if (facebookShareCallBack == null) {
                        return;
                    }
                    facebookShareCallBack.onSuccess(result);
                }

                @Override
                public void onCancel() {
                    Log.e("share", "onCancel");
                    if (facebookShareCallBack == null) {
                        return;
                    }
                    facebookShareCallBack.onCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    Log.e("share", "onError");
                    if (facebookShareCallBack == null) {
                        return;
                    }
                    facebookShareCallBack.onError(error);

                }
            });
        }
        return shareUtils;
    }

    /**
     * fb分享
     */
    private void facebookShareLike(String url) {
        Log.e("facebookshare", url);
        //分享一个网页链接
        ShareLinkContent shareContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
        //分享按钮初始化
        ShareButton shareBtn = new ShareButton(GameConfig.getActivity());
        //设置分享内容
        shareBtn.setShareContent(shareContent);
        //触发分享按钮
        shareBtn.performClick();
    }

    /**
     * fb分享
     */
    public void facebookShareLink(String url, FacebookShareCallBack facebookShareCallBack) {
        Log.e("facebookshare", url);
        // Writes the static field through the instance, so the dialog listener built in
        // getInstance sees this callback.
        this.facebookShareCallBack = facebookShareCallBack;
        //分享一个网页链接
        ShareLinkContent shareContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
        showDialog(shareContent);
    }

    public void onActivityResultFacebook(int requestCode, int resultCode, Intent data) {
        // Throws if getInstance has never run, because callbackManager is null until then.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void facebookShareImage(Bitmap bitmap, String text, FacebookShareCallBack facebookShareCallBack) {
        this.facebookShareCallBack = facebookShareCallBack;
        //分享图片
        SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bitmap).setCaption(text).build();
        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
        // Unlike the other share methods, this overload calls show directly without the canShow
        // check in showDialog.
        shareDialog.show(sharePhotoContent);
    }

    public void facebookShareImage(Uri imageUri, String text, FacebookShareCallBack facebookShareCallBack) {
        //分享图片
        this.facebookShareCallBack = facebookShareCallBack;
        // Takes the photo from a Uri instead of a Bitmap; the caption is set the same way in both
        // overloads.
        SharePhoto sharePhoto = new SharePhoto.Builder().setImageUrl(imageUri).setCaption(text).build();
        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
        showDialog(sharePhotoContent);
    }

    private void showDialog(ShareContent shareContent) {
        // When canShow reports false, nothing is shown and the stored callback is never invoked.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(shareContent);
        }
    }
}
