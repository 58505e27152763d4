/*
 * Callback handed to the banner ad. When a() fires it makes the hint TextView visible, and any
 * exception from that call is swallowed.
 */
package app.verify.ads;

import android.view.View;
import android.widget.TextView;

import com.baidu.appx.a_2;

final class BannerShowListener implements a_2 {

    private final TextView hintView;

    BannerShowListener(TextView textView) {
        this.hintView = textView;
    }

    @Override
    public final void a() {
        try {
            this.hintView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }
}
