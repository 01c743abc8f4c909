/*
 * Sends the user to this app's notification settings screen when its notifications are turned off.
 */
package com.velbedor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

public class NotificationSetUtil {

	/**
	 * Opens the app's notification settings when its notifications are off.
	 */
	public static void CheckNotificationSetting(Context context) {
		// The per-app notification settings action exists only from Android 8.0, so older devices
		// return here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
				|| NotificationManagerCompat.from(context).areNotificationsEnabled()) {
			return;
		}
		Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
		// EXTRA_APP_PACKAGE picks which app's page the settings screen opens.
		intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
		context.startActivity(intent);
	}
}
