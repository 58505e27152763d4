/*
 * Stand-in for the ad SDK's interstitial (com.baidu.appx): no ad service is reached, so no ad is
 * ever ready.
 */
package com.baidu.appx;

import android.app.Activity;
import android.util.Log;

public class c_2 {

    public c_2(Activity activity, String appId, String placeId) {
    }

    /**
     * Is an ad ready to show?
     */
    public boolean a() {
        return false;
    }

    /**
     * Requests an ad.
     */
    public void b() {
        Log.i("c_2", "interstitial requested");
    }

    /**
     * Shows the ad that is ready.
     */
    public void c() {
    }
}
