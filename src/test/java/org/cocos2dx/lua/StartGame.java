/*
 * Launches the game the same way for tests and for a manual run. launch is also called by other
 * tests, such as ScreenTest, to start a second game. start is the runnable entry that prints the
 * app's log and drains the main looper after launching.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android does: WorkManager is initialised (the host's part that Robolectric
 * skips), then the manifest's launcher activity is launched with its launch intent. The app's log
 * goes to standard output. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    public static ActivityController<GoogleActivity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Initialised before the activity is built, so any WorkManager use during launch finds the
        // test instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name comes from the manifest's launcher entry. asSubclass throws
        // ClassCastException if that class is not a GoogleActivity.
        Class<? extends GoogleActivity> launcher =
                Class.forName(launchIntent.getComponent().getClassName()).asSubclass(GoogleActivity.class);
        // setup runs create, start, postCreate, resume and visible, so the returned controller
        // holds a resumed activity.
        return Robolectric.buildActivity((Class<GoogleActivity>) launcher, launchIntent).setup();
    }

    @Test
    public void start() throws Exception {
        // Set before launch so that launch-time log lines are printed too.
        ShadowLog.stream = System.out;
        launch();
        // Runs the tasks that launch posted to the main looper and that are already due.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
