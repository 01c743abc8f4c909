/*
 * Saves any value in the app's private preferences file galtetec as its String.valueOf text, so a
 * null is stored as the text null. apply writes to disk in the background.
 */
package com.galtetec.interactivesdk.utils;

import android.content.Context;

public class SharedPreferencesUtils {
    private static final String FILE_NAME = "galtetec";

    public static void setParam(Context context, String key, Object object) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, String.valueOf(object))
                .apply();
    }
}
