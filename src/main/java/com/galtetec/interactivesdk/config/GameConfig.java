/*
 * Holds the game's activity in a static field that setActivity fills. Until then getActivity
 * returns null, and code that reads it, such as NetworkInit, fails.
 */
package com.galtetec.interactivesdk.config;

import android.app.Activity;

/**
 * The game's activity, for the SDK parts that are called without one.
 */
public class GameConfig {
    private static Activity activity;

    public static void setActivity(Activity activity) {
        GameConfig.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }
}
