/*
 * Builds ad views for an Activity and schedules them. showBanner builds a hidden layout with a
 * Baidu banner and a hint label, then after 5000 ms a DecorPlacer attaches it to the window and
 * starts the show/hide cycle. showInterstitial creates an interstitial at most once per 20000 ms
 * and hands it to AdCheckTask 5000 ms later. Both methods cast the Context to Activity and print,
 * rather than rethrow, any exception.
 */
package app.verify.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.appx.BDBannerAd;
import com.baidu.appx.c_2;

public final class TrackingAgent {

    /**
     * Time of the last interstitial in ms. It is static, so the throttle is shared by all callers
     * and lasts for the whole process. Starting at 0 lets the first call through.
     */
    private static long lastInterstitialTime = 0;

    public static void showBanner(Context context) {
        try {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            BDBannerAd bannerAd = new BDBannerAd((Activity) context, "YOUR_BAIDU_APP_ID", "YOUR_BANNER_AD_PLACE_ID");
            bannerAd.a();
            relativeLayout.addView(bannerAd);
            TextView textView = new TextView(context);
            textView.setBackgroundColor(Color.parseColor("#55444444"));
            textView.setTextColor(Color.parseColor("#cccccc"));
            textView.setText("5秒钟后自动关闭");
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            textView.setLayoutParams(layoutParams);
            relativeLayout.addView(textView);
            textView.setVisibility(View.GONE);
            // Both views start as GONE. The listener reveals the hint, and DecorPlacer later
            // reveals the layout.
            relativeLayout.setVisibility(View.GONE);
            // The listener only reveals the hint label. The layout itself stays hidden until
            // DecorPlacer runs.
            bannerAd.a(new BannerShowListener(textView));
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one, normally the main thread.
            new Handler().postDelayed(new DecorPlacer(context, relativeLayout), 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showInterstitial(Context context) {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            // Example: last at 100000 and now 115000 gives a gap of 15000, so nothing happens; at
            // 120000 the gap is exactly 20000 and a new ad is made. The time is stored before
            // construction, so a failing constructor still uses up the window.
            if (currentTimeMillis - lastInterstitialTime >= 20000) {
                lastInterstitialTime = currentTimeMillis;
                c_2 interstitialAd = new c_2((Activity) context, "YOUR_BAIDU_APP_ID", "YOUR_INTERSTITIAL_AD_PLACE_ID");
                interstitialAd.b();
                ((Activity) context).getWindow().getDecorView().postDelayed(new AdCheckTask(interstitialAd), 5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
