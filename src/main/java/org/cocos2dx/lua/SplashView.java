/*
 * Shows and then removes a launch image over the activity. The constructor stores itself, its
 * activity and a Handler in static fields. createLaunchImage builds the image on the most recently
 * constructed instance's activity. removeLaunchImage is static and posts its work through that
 * Handler, so it runs on the constructing thread's looper. If no instance has been constructed,
 * the Handler is null and removal does nothing.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class SplashView {
    private Activity mActivity = null;
    protected static Handler handler;
    private static ImageView s_img;
    private static SplashView splashView;

    public SplashView(Activity activity) {
        this.mActivity = activity;
        splashView = this;
        // The Handler binds to the looper of the thread that constructs the view.
        handler = new Handler();
    }

    public ImageView createLaunchImage() {
        s_img = new ImageView(splashView.mActivity);

        return s_img;
    }

    public static void removeLaunchImage() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Removal is skipped when createLaunchImage was never called.
                    if (null != s_img) {
                        Animation animation = new AlphaAnimation(1, 0);
                        animation.setDuration(500);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Without fillAfter, the view returns to full opacity once the
                                // animation ends, so hiding it here keeps it from reappearing.
                                s_img.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        s_img.startAnimation(animation);
                    }
                }
            });
        }
    }
}
