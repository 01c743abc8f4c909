/*
 * Checks the state that a normal launch, prepared by GameTestCase, leaves behind. This covers the
 * launch image shown over the content view and the static fields set for other code: instance,
 * channelId, isNotch and isGalteTec. It also covers GameConfig's activity, gpbHelper, and the
 * AppsFlyerLib re-engage event logged with empty values.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtetec.interactivesdk.config.GameConfig;

import org.junit.Test;

public class StartTest extends GameTestCase {

    @Test
    public void launchRunsOnCreateAndInitOther() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View top = content.getChildAt(content.getChildCount() - 1);
        // The top child must be an ImageView with a drawable, matching the launch image that
        // ScreenTest fades out.
        assertTrue(top instanceof ImageView);
        assertNotNull(((ImageView) top).getDrawable());
        assertEquals(View.VISIBLE, top.getVisibility());

        assertFalse(JavaCallCPlusPlusHelper.isNotch);
        assertTrue(JavaCallCPlusPlusHelper.isGalteTec);
        assertSame(activity, AppActivity.instance);
        assertSame(activity, GameConfig.getActivity());
        assertNotNull(GoogleActivity.gpbHelper);
        assertEquals(AppActivity.CHANNEL.MANOR_CHANNEL_GOOGLEPLAY, AppActivity.channelId);
        assertTrue(logs("AppsFlyerLib").contains("af_re_engage {}"));
    }
}
