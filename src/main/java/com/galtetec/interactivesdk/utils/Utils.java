/*
 * Writes debug messages to the Android log under the tag galtetec.
 */
package com.galtetec.interactivesdk.utils;

import android.util.Log;

public class Utils {
    public static void log(String msg) {
        Log.d("galtetec", msg);
    }
}
