/*
 * Drives the game's push paths under Robolectric and checks what reaches Lua, WorkManager and the
 * notification shade. Local pushes are set with GoogleActivity.setOnPauseAction as unique
 * WorkManager work named by the JSON's "name". WorkManager's test driver then runs that work
 * without waiting. Server messages and new tokens go to PushFirebaseMessagingService as
 * MESSAGING_EVENT intents. Every test builds on GameTestCase's launched activity, its controller,
 * and the lua, awaitLua, assertNoLua and logs helpers. The two private helpers read a unique
 * work's infos and the notification posted with id 0.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.velbedor.FirebaseHelper;
import com.velbedor.PushDataCache;
import com.velbedor.PushFirebaseMessagingService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class PushTest extends GameTestCase {

    /**
     * Blocks on the future for the unique work's infos. The list is empty while nothing was ever
     * enqueued under that name, and it still holds cancelled work, which
     * pauseActionsRunOnlyWhileTheGameIsAway relies on.
     */
    private List<WorkInfo> work(String name) throws Exception {
        return WorkManager.getInstance(activity).getWorkInfosForUniqueWork(name).get();
    }

    /** Notification 0, checked to open GoogleActivity with the given extra. */
    private Notification shownNotification(String extra) {
        // Reads only the notification posted with id 0, so each test expects its notice to be the
        // one posted under that id.
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        // getSavedIntent gives the Intent that the PendingIntent was made from, so its component
        // and extras can be checked without firing it.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GoogleActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasExtra(extra));
        return notification;
    }

    @Test
    public void localNotificationShowsAfterItsDelay() throws Exception {
        // Time 90.7 must give a delay of exactly 90 minutes (5,400,000 ms), so the time is read as
        // minutes with the fraction dropped. Type 0 is enqueued at once, while the next test shows
        // type 1 waiting for a pause.
        GoogleActivity.setOnPauseAction("{\"name\":\"n\",\"time\":90.7,\"des\":\"d\",\"title\":\"t\",\"type\":0}");
        WorkInfo work = work("n").get(0);
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        assertEquals(TimeUnit.MINUTES.toMillis(90), work.getInitialDelayMillis());
        // The cached push data is keyed by the work's UUID string, not by the JSON's name.
        assertEquals("d", PushDataCache.getSingleton().readFile(activity).get(work.getId().toString()).getDes());

        // setInitialDelayMet runs the work now instead of after 90 minutes. The work must then
        // have succeeded and posted a notice whose content intent carries TimePush.
        WorkManagerTestInitHelper.getTestDriver(activity).setInitialDelayMet(work.getId());
        assertEquals(WorkInfo.State.SUCCEEDED, work("n").get(0).getState());
        Notification notification = shownNotification("TimePush");
        assertEquals("t", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("d", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pauseActionsRunOnlyWhileTheGameIsAway() throws Exception {
        // A type 1 entry waits for the activity to pause. The entry without a type is never
        // enqueued, not even by the later pauses.
        GoogleActivity.setOnPauseAction("{\"name\":\"p\",\"time\":5,\"des\":\"d\",\"title\":\"t\",\"type\":1}");
        GoogleActivity.setOnPauseAction("{\"name\":\"x\",\"time\":5,\"des\":\"d\",\"title\":\"t\"}");
        assertTrue(work("p").isEmpty());

        controller.pause();
        assertEquals(WorkInfo.State.ENQUEUED, work("p").get(0).getState());
        // Resuming cancels the work that the pause enqueued, so the notice cannot fire while the
        // player is back in the game.
        controller.resume();
        assertEquals(WorkInfo.State.CANCELLED, work("p").get(0).getState());

        controller.pause();
        GoogleActivity.cleanOnPauseAction();
        assertEquals(WorkInfo.State.CANCELLED, work("p").get(0).getState());
        assertTrue(work("x").isEmpty());
    }

    @Test
    public void serverPushShowsNotificationAndNewTokenReachesLua() throws Exception {
        // Builds a MESSAGING_EVENT intent whose title and body extras the test expects to become
        // the notice's title and text.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "T").putExtra("body", "B");
        // create then startCommand with flags 0 and start id 1 hands the intent to the service the
        // way a system start does.
        Robolectric.buildService(PushFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // The notice must open GoogleActivity with google.message_id, the extra that
        // openedFromNotificationTellsLuaWhichKind uses to report "server".
        Notification notification = shownNotification("google.message_id");
        assertEquals("T", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("B", notification.extras.getString(Notification.EXTRA_TEXT));

        // A MESSAGING_EVENT that carries only a token extra is expected to be taken as a new
        // token.
        Intent newToken = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("token", "fresh");
        ServiceController<PushFirebaseMessagingService> service =
                Robolectric.buildService(PushFirebaseMessagingService.class, newToken).create();
        GoogleActivity.getFirebaseToken(lua(5)); // a new token comes before the token asked for
        service.startCommand(0, 2);
        // Function 5 must receive "fresh", so a new token that arrives while a token request is
        // pending answers that request.
        assertEquals("fresh", awaitLua(5));
    }

    @Test
    public void firebaseTokenReachesLuaOnceAndTopicsComplete() throws Exception {
        // The first answer only has to be non-empty; its value is not pinned.
        GoogleActivity.getFirebaseToken(lua(6));
        assertFalse(awaitLua(6).isEmpty());
        Robolectric.buildService(PushFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("token", "fresh")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle(); // a refresh leaves the released function alone
        // Counting matching log lines, not just finding one, makes a second release fail. The idle
        // before it lets any callback posted by the refresh run first.
        assertEquals(1, logs("Cocos2dxLuaJavaBridge").stream().filter("release function 6"::equals).count());
        GoogleActivity.getFirebaseToken(6); // released after its token
        assertNoLua(6);

        // The looper is idled after both calls so that callbacks posted to the main thread have
        // run before their success lines are searched in the FirebaseToken log.
        FirebaseHelper.subscribeToTopic("news");
        FirebaseHelper.unsubscribeFromTopic("news");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("FirebaseToken").contains("subscribe news is success"));
        assertTrue(logs("FirebaseToken").contains("unsubscribe news is success"));
    }

    @Test
    public void openedFromNotificationTellsLuaWhichKind() throws Exception {
        // After registration, every new intent to the activity is classed by its extra.
        // google.message_id gives "server", TimePush gives "local", and any other extra sends
        // nothing to Lua.
        GoogleActivity.setOpenByNotice(lua(7));
        controller.newIntent(new Intent().putExtra("google.message_id", "1"));
        assertEquals("server", awaitLua(7));
        controller.newIntent(new Intent().putExtra("TimePush", "1"));
        assertEquals("local", awaitLua(7));
        controller.newIntent(new Intent().putExtra("other", "1"));
        assertNoLua(7);
        // Only the two push intents count as opened from a notification, so exactly two such
        // AppsFlyerLib events with empty values must be logged.
        assertEquals(2, logs("AppsFlyerLib").stream().filter("af_opened_from_push_notification {}"::equals).count());
    }
}
