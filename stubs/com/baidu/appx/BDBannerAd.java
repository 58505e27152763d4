/*
 * Stand-in for the ad SDK's banner (com.baidu.appx): a plain view with a visible word; no ad
 * service is reached.
 */
package com.baidu.appx;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class BDBannerAd extends TextView {

    private a_2 listener;
    private boolean shown = false;

    public BDBannerAd(Activity activity, String appId, String placeId) {
        super(activity);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#FFF3C4"));
        setTextColor(Color.parseColor("#5A3E00"));
        setPadding(0, 24, 0, 24);
    }

    /**
     * Loads the banner.
     */
    public void a() {
        setText("\u5e7f\u544a");
    }

    public void a(a_2 showListener) {
        this.listener = showListener;
    }

    // the banner counts as shown once it and all its parents are visible in the window
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (isShown() && !this.shown && this.listener != null) {
            this.shown = true;
            this.listener.a();
        }
    }
}
