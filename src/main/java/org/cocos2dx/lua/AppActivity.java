/*
 * Sets up the game's activity. It records the activity in static fields for code that has no
 * context, covers the view with a launch picture, and passes notch info to native code. Last,
 * initOther lets subclasses add their own setup.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velbedor.maxheroes.R;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    public static AppActivity instance;
    public static Context context;
    public static int BUILD_VERSION = 0;
    public static CHANNEL channelId;

    public enum CHANNEL {
        MANOR_CHANNEL_GOOGLEPLAY
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the later steps of onCreate, which may read them.
        instance = this;
        context = this;

        // The launch picture covers the game view until SplashView.removeLaunchImage fades it out.
        ImageView launchImage = new SplashView(this).createLaunchImage();
        // FIT_XY stretches the picture over the whole screen, whatever its aspect ratio.
        launchImage.setImageResource(R.drawable.launch_image);
        launchImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addContentView(launchImage, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The notch flag and height measured for this activity go to native code through
        // JavaCallCPlusPlusHelper.
        NotchHelper notchHelper = new NotchHelper(this);
        JavaCallCPlusPlusHelper.SetNotchInfo(notchHelper.getIsNotch(), notchHelper.getNotchHeight());

        initOther();
    }

    /**
     * An empty hook, run last in onCreate after the launch picture and notch info are set up, for
     * subclasses to extend.
     */
    protected void initOther() {
    }
}
