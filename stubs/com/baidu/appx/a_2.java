/*
 * Stand-in for the ad SDK's banner listener (com.baidu.appx): the SDK is not available here.
 */
package com.baidu.appx;

public interface a_2 {

    /**
     * Called once the banner has been shown.
     */
    void a();
}
