/*
 * Detects whether the device screen has a notch or cutout and how tall it is, storing the answer
 * in two fields that the getters expose. The constructor runs the standard Android P cutout check
 * first, then vendor-specific checks for Huawei, Xiaomi, OPPO and VIVO in that order, stopping at
 * the first one that reports a notch. On API 28 and above it also lays the window out into the
 * cutout and installs an insets listener. Each time insets are applied, that listener re-runs the
 * Android P check and pushes the result to native code through
 * JavaCallCPlusPlusHelper.SetNotchInfo. Vendor checks use reflection or system properties, and any
 * failure is caught and logged.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotchHelper {
    public static final int ROUNDED_IN_SCREEN_VIVO = 0x00000008;
    public static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;

    private Activity context;

    private boolean hasNotchInScreen;
    private int notchHeight;

    /**
     * The Android P, Huawei, Xiaomi and OPPO heights are multiplied by this ratio and truncated,
     * so a raw height of 81 becomes (int)(81 * 160 / 270) = 48; the VIVO height is not scaled.
     */
    private double scale = 160.0 / 270.0;


    public NotchHelper(Activity context) {
        this.context = context;
        hasNotchInScreen = false;
        notchHeight = 0;

        // On older API levels there is no window setup or listener, so only the one-time detection
        // cascade below runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            this.context.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);

            final WindowManager.LayoutParams params = this.context.getWindow().getAttributes();
            // Short-edges mode lets window content extend into the cutout region along the short
            // edges of the screen.
            params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.context.getWindow().setAttributes(params);

            View decorView = this.context.getWindow().getDecorView();
            if (decorView != null) {
                // The root insets may not exist yet while the constructor runs. This listener
                // re-reads them whenever they are applied and forwards the latest flag and height
                // to native code.
                decorView.setOnApplyWindowInsetsListener(
                        new View.OnApplyWindowInsetsListener() {
                            @Override
                            public WindowInsets onApplyWindowInsets(View v,
                                                                    WindowInsets insets) {
                                hasNotchInScreenAndroidP();
                                JavaCallCPlusPlusHelper.SetNotchInfo(getIsNotch(), getNotchHeight());
                                return insets;
                            }
                        });
            }
        }

        // Each vendor check runs only when no earlier check found a notch, so the first positive
        // check decides both fields. If the decor view is not yet attached, getRootWindowInsets
        // returns null and this first check leaves the flag false.
        hasNotchInScreenAndroidP();
        if (!hasNotchInScreen) {
            hasNotchInScreenHuaWei();
            if (!hasNotchInScreen) {
                hasNotchInScreenXiaomi();
                if (!hasNotchInScreen) {
                    hasNotchInScreenOPPO();
                    if (!hasNotchInScreen) {
                        hasNotchInScreenVIVO();
                    }
                }
            }
        }
    }

    public boolean getIsNotch() {
        return this.hasNotchInScreen;
    }

    public int getNotchHeight() {
        return this.notchHeight;
    }

    // 全面屏: Android P
    public void hasNotchInScreenAndroidP() {
        View decorView = context.getWindow().getDecorView();
        if (decorView != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowInsets insets = decorView.getRootWindowInsets();
                    if (insets != null) {
                        // The flag is set only after the height is read, so insets without a
                        // cutout report no notch.
                        DisplayCutout displayCutout = insets.getDisplayCutout();
                        // If the safe top inset is 120 px, the stored height is (int)(120 * 160 /
                        // 270) = 71.
                        this.notchHeight = (int) (displayCutout.getSafeInsetTop() * scale);
                        this.hasNotchInScreen = true;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // 华为
    public void hasNotchInScreenHuaWei() {
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The static method is invoked reflectively, and the receiver argument is ignored. If
            // loading or invoking fails, the flag keeps its previous value.
            hasNotchInScreen = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("Notch HuaWei", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch HuaWei", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch HuaWei", "hasNotchInScreen Exception");
        }

        // The size is queried only once a notch is confirmed.
        if (hasNotchInScreen) {
            try {
                ClassLoader cl = context.getClassLoader();
                Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("getNotchSize");
                int[] notchSize = (int[]) get.invoke(HwNotchSizeUtil);
                // Element 1 of the returned array is taken as the height before scaling; a shorter
                // array throws, and the exception is caught and logged.
                notchHeight = notchSize[1];
                notchHeight = (int) (notchHeight * scale);
            } catch (ClassNotFoundException e) {
                Log.e("Notch HuaWei", "getNotchSize ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e("Notch HuaWei", "getNotchSize NoSuchMethodException");
            } catch (Exception e) {
                Log.e("Notch HuaWei", "getNotchSize Exception");
            }
        }
    }

    // 小米
    public void hasNotchInScreenXiaomi() {
        try {
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
            // The property is read through the hidden SystemProperties.getInt with a default of 0,
            // and only the value 1 counts as a notch.
            int get = (int) getInt.invoke(SystemProperties, "ro.miui.notch", 0);
            this.hasNotchInScreen = get == 1;

            if (hasNotchInScreen) {
                int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
                // getIdentifier returns 0 when the dimen does not exist. The height then keeps its
                // previous value, which is 0 when reached from the constructor, and the scaling
                // below still applies.
                if (resourceId > 0) {
                    this.notchHeight = context.getResources().getDimensionPixelSize(resourceId);
                }

                notchHeight = (int) (notchHeight * scale);
            }
        } catch (ClassNotFoundException e) {
            // 不支持刘海屏
            Log.e("Notch XiaoMi", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch XiaoMi", "hasNotchInScreen NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e("Notch XiaoMi", "hasNotchInScreen IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e("Notch XiaoMi", "hasNotchInScreen IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e("Notch XiaoMi", "hasNotchInScreen InvocationTargetException");
        }
    }

    // OPPO
    public void hasNotchInScreenOPPO() {
        try {
            /**
             * 是否有刘海屏
             */
            hasNotchInScreen = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            if (hasNotchInScreen) {
                String screenSizeDp = SystemProperties.get("ro.oppo.screen.heteromorphism");
                // For an input such as "378,0:702,80]", splitting on "]" drops the trailing empty
                // piece. Splitting the last piece on "," then gives "80" as the final field, so
                // the height is (int)(80 * 160 / 270) = 47.
                String[] split = screenSizeDp.split("]");
                String[] param = split[split.length - 1].split(",");
                // An empty property yields "" here, and parseInt throws. The exception is caught
                // and logged, which leaves the flag true and the height unchanged.
                notchHeight = Integer.parseInt(param[param.length - 1]);
                notchHeight = (int) (notchHeight * scale);
            }
        } catch (Exception e) {
            Log.e("Notch OPPO", "Error error.");
        }
    }

    // VIVO
    public void hasNotchInScreenVIVO() {
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("com.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);

            // The feature is queried with the NOTCH_IN_SCREEN_VIVO bit.
            hasNotchInScreen = (boolean) get.invoke(FtFeature, NOTCH_IN_SCREEN_VIVO);
            if (hasNotchInScreen) {
                // The height is a fixed 32 dp converted to pixels and not scaled, so it is 96 px
                // at a density of 3.0.
                notchHeight = dp2px(context, 32);
            }
        } catch (ClassNotFoundException e) {
            Log.e("Notch VIVO", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch VIVO", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch VIVO", "hasNotchInScreen Exception");
        }
    }

    private static int dp2px(Context ctx, int dp) {
        // applyDimension multiplies dp by the display density, and the cast truncates the result.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    /**
     * This is a reflective wrapper around the hidden android.os.SystemProperties.get(String).
     */
    public static class SystemProperties {
        public static String get(String key) {
            String value = "";
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method getV = c.getMethod("get", String.class);
                // The hidden method is static, so the receiver is null. On any failure, the caught
                // exception is logged with its stack trace, and the method returns "".
                value = (String) getV.invoke(null, key);
            } catch (ClassNotFoundException e) {
                Log.e("Error SystemProperties", "get error() ClassNotFoundException", e);
            } catch (NoSuchMethodException e) {
                Log.e("Error SystemProperties", "get error() NoSuchMethodException", e);
            } catch (IllegalAccessException e) {
                Log.e("Error SystemProperties", "get error() IllegalAccessException", e);
            } catch (IllegalArgumentException e) {
                Log.e("Error SystemProperties", "get error() IllegalArgumentException", e);
            } catch (InvocationTargetException e) {
                Log.e("Error SystemProperties", "get error() InvocationTargetException", e);
            } catch (Exception e) {
                Log.e("Error SystemProperties", "get error() Exception", e);
            }
            return value;
        }
    }
}
