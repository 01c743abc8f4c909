/*
 * Runs the Facebook share paths end to end. GoogleActivity.shareLink, GoogleActivity.shareImage
 * and a direct ShareUtils call each start the share dialog for a result. Robolectric's
 * receiveResult answers it, and the test checks what reaches Lua or the callback. RESULT_OK with
 * post_id maps to "success", RESULT_CANCELED to "cancel", and RESULT_OK with an error extra to
 * "error". After recreate, the next share must show from the new activity.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.galtetec.facebooksdk.ShareUtils;
import com.galtetec.facebooksdk.callBack.FacebookShareCallBack;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** One test: ShareUtils' static state lasts as long as the game's process. */
public class ShareTest extends GameTestCase {

    /**
     * Takes the next activity started for a result. If a share started none, this fails on the
     * null result.
     */
    private Intent shareScreen() {
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShareDialog.ACTION_SHARE, screen.getAction());
        return screen;
    }

    @Test
    public void shareResultsReachLua() throws Exception {
        GoogleActivity.shareLink("https://example.com/game", lua(1));
        Intent screen = shareScreen();
        assertEquals(Uri.parse("https://example.com/game"), screen.getData());
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("post_id", "9"));
        // Answering one share dialog sends "success" to Lua function 1.
        assertEquals("success", awaitLua(1));

        GoogleActivity.shareImage("look", lua(2));
        screen = shareScreen();
        assertEquals("look", screen.getStringExtra("caption"));
        shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", awaitLua(2));

        GoogleActivity.shareLink("https://example.com/game", lua(3));
        shadowOf(activity).receiveResult(shareScreen(), Activity.RESULT_OK, new Intent().putExtra("error", "offline"));
        assertEquals("error", awaitLua(3));
        // The image share's old result intent is answered again. Function 3 must get nothing from
        // it.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
        assertNoLua(3); // released after its result

        List<String> results = new ArrayList<>();
        // ShareUtils also serves a direct caller with its own callback. Post id 10 from the result
        // must reach onSuccess.
        ShareUtils.getInstance().facebookShareImage(Uri.parse("file:///shot.png"), "txt", new FacebookShareCallBack() {
            public void onSuccess(Sharer.Result result) {
                results.add(result.getPostId());
            }

            public void onCancel() {
            }

            public void onError(FacebookException e) {
            }
        });
        screen = shareScreen();
        assertEquals(Uri.parse("file:///shot.png"), screen.getData());
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra("post_id", "10"));
        assertEquals("[10]", results.toString());

        // recreate destroys the activity and makes a new one. activity is reassigned so the later
        // shadowOf calls and the log check use the new one.
        controller.recreate(); // the next share shows from the new activity
        activity = controller.get();
        GoogleActivity.shareLink("https://example.com/game", lua(4));
        List<String> shown = logs("ShareDialog");
        // The last ShareDialog log line must begin with the new activity's toString, so ShareUtils
        // must not keep showing from the destroyed activity.
        assertTrue(shown.get(shown.size() - 1).startsWith(activity + " shows"));
        shadowOf(activity).receiveResult(shareScreen(), Activity.RESULT_OK, new Intent().putExtra("post_id", "11"));
        assertEquals("success", awaitLua(4));
    }
}
