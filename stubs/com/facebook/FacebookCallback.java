// Stand-in for the Facebook SDK (sign-in and share): the members the game calls; see CallbackManager.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
