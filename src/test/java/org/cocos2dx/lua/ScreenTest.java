/*
 * Checks screen-level behaviour of the launched GoogleActivity. It covers the launch image over
 * the content view, notch detection stored in JavaCallCPlusPlusHelper's static fields, and the OBB
 * expansion path. It also covers prices that Lua gives in hundredths, notices and their channel,
 * toasts, and the notification-settings prompt at launch. Some tests start a second game with
 * StartGame.launch, so launch-time code runs again under changed device properties.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.velbedor.maxheroes.R;

import java.io.File;
import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

public class ScreenTest extends GameTestCase {

    @Test
    public void launchImageFadesOut() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The launch image is expected to be the last child of the content view, so a view added
        // above it later would break this lookup.
        View launchImage = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, launchImage.getVisibility());
        SplashView.removeLaunchImage();
        // idleFor moves the paused main looper's clock on by one second, so the fade's posted and
        // delayed steps run and leave the view GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, launchImage.getVisibility());
    }

    @Test
    public void notchFromInsetsAndVendorProperties() throws Exception {
        assertNotNull(activity.getWindow().getDecorView().getRootWindowInsets()); // insets, no cutout
        // With insets but no cutout, hasNotchInScreenAndroidP must leave the helper and
        // JavaCallCPlusPlusHelper's static notch fields unset.
        NotchHelper notchHelper = new NotchHelper(activity);
        notchHelper.hasNotchInScreenAndroidP();
        assertFalse(notchHelper.getIsNotch());
        assertFalse(JavaCallCPlusPlusHelper.isNotch);
        assertEquals(0, JavaCallCPlusPlusHelper.notchHeight);

        // The vendor feature flag plus this heteromorphism property must make a fresh launch
        // report a notch of height 47 instead of 0. A new launch is used so that launch-time
        // detection sees them.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "378,0:702,80");
        StartGame.launch();
        assertTrue(JavaCallCPlusPlusHelper.isNotch);
        assertEquals(47, JavaCallCPlusPlusHelper.notchHeight);

        // ro.miui.notch set to "1" alone is enough for a new helper to report a notch.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(new NotchHelper(activity).getIsNotch());
        assertEquals(0, new NotchHelper(activity).getNotchHeight()); // no notch_height resource here
    }

    @Test
    public void expansionFilePath() {
        // The storage state must read mounted for a path to be built. No path is given until the
        // package's obb folder exists.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("", GoogleActivity.getAPKExpansionFilePath());
        String packageName = activity.getPackageName();
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        assertTrue(obb.mkdirs());
        // The expected name follows the OBB rule main.<version code>.<package>.obb under
        // Android/obb/<package>, with 1143 as the version code.
        assertEquals(obb + "/main.1143." + packageName + ".obb", GoogleActivity.getAPKExpansionFilePath());
    }

    @Test
    public void priceComesFromLuaInHundredths() {
        // The Lua global gives 499 for p1, and getPriceByProductId must divide it by 100 to give
        // 4.99. The 1e-6 tolerance absorbs float rounding.
        Cocos2dxLuaJavaBridge.registerLuaGlobalFunction("getPriceByProductIdForGoogle", id -> id.equals("p1") ? 499 : 0);
        assertEquals(4.99f, activity.getPriceByProductId("p1"), 1e-6f);
    }

    @Test
    public void notificationAndToast() {
        // A null third argument still posts notice 0. Its channel is named after app_name and must
        // already exist on the manager.
        GoogleActivity.sendNotification("T", "X", null);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("T", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.app_name), notification.getChannelId());
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

        GoogleActivity.gpbHelper.ShowToastMsg("hi");
        // Idling runs any task posted to show the toast, so the latest toast text can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationSettingsOpenOnlyWhenOff() throws Exception {
        // The default test launch has notifications enabled, so no settings screen was started.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        // Disabling notifications on the application's manager before a second launch must make
        // that launch open the app-notification settings for this package.
        shadowOf((NotificationManager) activity.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        GoogleActivity game = StartGame.launch().get();
        Intent settings = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(game.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
