/*
 * Checks Facebook login and page opening as Lua sees them. The login screen is an activity started
 * for result, and the test answers it with receiveResult, using user_id, token, expires or error
 * extras. Every test starts logged out, with Lua function 1 for success and 2 for failure.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class FacebookTest extends GameTestCase {

    @Before
    public void loggedOut() {
        // Clears any token left by an earlier test before functions 1 and 2 are registered.
        GoogleActivity.facebookLogout(0, 0);
        lua(1);
        lua(2);
    }

    private Intent loginScreen() {
        // Throws when no screen was started for result, which fails the test.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, screen.getAction());
        return screen;
    }

    private static Intent login(String userId, String token) {
        return new Intent().putExtra("user_id", userId).putExtra("token", token);
    }

    @Test
    public void loginKeepsTheTokenUntilLogout() throws Exception {
        GoogleActivity.loginForFacebook(1, 2);
        shadowOf(activity).receiveResult(loginScreen(), Activity.RESULT_OK, login("u1", "tk"));
        JSONObject user = new JSONObject(awaitLua(1));
        assertEquals("u1", user.getString("userId"));
        assertEquals("tk", user.getString("token"));

        // While the token is kept, a second login answers with the same user JSON and starts no
        // screen.
        GoogleActivity.loginForFacebook(1, 2);
        assertEquals(user.toString(), awaitLua(1));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // After logout the login screen is shown again.
        GoogleActivity.facebookLogout(1, 2);
        GoogleActivity.loginForFacebook(1, 2);
        loginScreen();
    }

    @Test
    public void loginCancelErrorAndExpiredToken() throws Exception {
        GoogleActivity.loginForFacebook(1, 2);
        // A cancel result and an error result go to the failure function, each with a fixed
        // message.
        shadowOf(activity).receiveResult(loginScreen(), Activity.RESULT_CANCELED, null);
        assertEquals("login cancel.", awaitLua(2));

        GoogleActivity.loginForFacebook(1, 2);
        shadowOf(activity).receiveResult(loginScreen(), Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals("login exception.", awaitLua(2));

        GoogleActivity.loginForFacebook(1, 2);
        // expires 0 makes the token already expired, so the next login shows the screen again even
        // though this one succeeded.
        shadowOf(activity).receiveResult(loginScreen(), Activity.RESULT_OK, login("u1", "old").putExtra("expires", 0L));
        awaitLua(1);
        GoogleActivity.loginForFacebook(1, 2);
        loginScreen();
    }

    @Test
    public void openFacebookPage() {
        assertTrue(GoogleActivity.OpenFacebookPage("123", "page"));
        assertEquals(Uri.parse("fb://page/123"), shadowOf(activity).getNextStartedActivity().getData());

        // checkActivities(true) makes starting an intent that nothing resolves throw, so
        // OpenFacebookPage returns false.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(GoogleActivity.OpenFacebookPage("123", "page"));
    }
}
