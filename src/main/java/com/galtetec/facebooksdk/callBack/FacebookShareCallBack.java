/*
 * Receives the outcome of a Facebook share: success with its result, a cancellation, or an error.
 */
package com.galtetec.facebooksdk.callBack;

import com.facebook.FacebookException;
import com.facebook.share.Sharer;

public interface FacebookShareCallBack {
    void onSuccess(Sharer.Result result);

    void onCancel();

    void onError(FacebookException e);
}
