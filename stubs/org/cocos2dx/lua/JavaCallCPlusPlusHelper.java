// Stand-in for the game's native (C++) side: keeps and logs what Java tells it.
package org.cocos2dx.lua;

import android.util.Log;

public class JavaCallCPlusPlusHelper {
    public static boolean isNotch;
    public static int notchHeight;
    public static boolean isGalteTec;

    public static void SetNotchInfo(boolean isNotch, int notchHeight) {
        Log.d("JavaCallCPlusPlusHelper", "SetNotchInfo " + isNotch + " " + notchHeight);
        JavaCallCPlusPlusHelper.isNotch = isNotch;
        JavaCallCPlusPlusHelper.notchHeight = notchHeight;
    }

    public static void SetIsGalteTec(boolean isGalteTec) {
        Log.d("JavaCallCPlusPlusHelper", "SetIsGalteTec " + isGalteTec);
        JavaCallCPlusPlusHelper.isGalteTec = isGalteTec;
    }
}
