// Stand-in for the Facebook SDK (sign-in and share): the members the game calls; see CallbackManager.
// The login screen answers with the extras "user_id", "token" and, optionally, "expires" (ms).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * Unlike the Facebook SDK's own login flow, this stub starts any activity answering its action and
 * builds the token from that reply's extras, expiring sixty days ahead by default.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 7001;
    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, data -> {
            long expires = data.getLongExtra("expires", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60));
            AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra("token"), data.getStringExtra("user_id"), expires));
            return new LoginResult(AccessToken.getCurrentAccessToken());
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d("LoginManager", "login screen for " + permissions);
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        Log.d("LoginManager", "logOut");
        AccessToken.setCurrentAccessToken(null);
    }
}
