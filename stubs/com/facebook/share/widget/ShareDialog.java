// Stand-in for the Facebook SDK (sign-in and share): the members the game calls; see CallbackManager.
// The share screen gets the link, or each photo's image URL, as its data, and the caption and
// bitmap as extras; it answers with the extra "post_id".
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 7002;
    public static final String ACTION_SHARE = "com.facebook.stub.SHARE";
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Links and photos can be shown: the kinds of content that show() puts on the share screen. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, data -> new Sharer.Result(data.getStringExtra("post_id")));
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            intent.setData(((ShareLinkContent) content).getContentUrl());
        } else {
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                intent.setData(photo.getImageUrl()).putExtra("caption", photo.getCaption())
                        .putExtra("bitmap", photo.getBitmap());
            }
        }
        Log.d("ShareDialog", activity + " shows the share screen for " + intent);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
