// Stand-in for the Facebook SDK (sign-in and share): the members the game calls; see CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.facebook.share.model.ShareContent;

public class ShareButton extends Button {
    private ShareContent shareContent;

    public ShareButton(Context context) {
        super(context);
        setText("Share");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new ShareDialog((Activity) getContext()).show(shareContent);
            }
        });
    }

    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }
}
