/*
 * Runnable holding one interstitial ad object. It calls c() or b() depending on what a() returns,
 * and discards any exception they throw.
 */
package app.verify.ads;

import com.baidu.appx.c_2;

final class AdCheckTask implements Runnable {

    private final c_2 ad;

    AdCheckTask(c_2 interstitialAd) {
        this.ad = interstitialAd;
    }

    @Override
    public final void run() {
        try {
            if (this.ad.a()) {
                this.ad.c();
            } else {
                this.ad.b();
            }
        } catch (Exception e) {
        }
    }
}
