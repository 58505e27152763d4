/*
 * Runnable that attaches a prepared RelativeLayout to an Activity's window decor view and pushes
 * it down by a random top padding. It then makes the layout visible and posts a HideViewTask after
 * 7000 ms, which starts the endless hide/show cycle with ShowViewTask. The context must be an
 * Activity; otherwise the cast fails and the catch drops the error.
 */
package app.verify.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

final class DecorPlacer implements Runnable {

    private final Context context;
    private final RelativeLayout layout;

    DecorPlacer(Context context, RelativeLayout relativeLayout) {
        this.context = context;
        this.layout = relativeLayout;
    }

    @Override
    public final void run() {
        try {
            View decorView = ((Activity) this.context).getWindow().getDecorView();
            ((ViewGroup) decorView).addView(this.layout);
            DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
            int widthPixels = displayMetrics.widthPixels;
            int heightPixels = displayMetrics.heightPixels;
            Rect rect = new Rect();
            ((Activity) this.context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int top = rect.top;
            // Random top offset in whole multiples of the status bar height
            int paddingTop = top + (int) (Math.random() * 15.0) * top;
            this.layout.setPadding(0, paddingTop, 0, 0);
            this.layout.setVisibility(View.VISIBLE);
            // The decor view acts as the host for every later post in the cycle, so the cycle
            // stops only when that view is detached.
            decorView.postDelayed(new HideViewTask(this.layout, decorView), 7000);
        } catch (Exception e) {
        }
    }
}
