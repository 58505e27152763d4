/*
 * Makes the target visible and posts a HideViewTask on the host 7000 ms later. With HideViewTask's
 * 120000 ms repost, the view is shown for 7 s and hidden for 2 min, over and over.
 */
package app.verify.ads;

import android.view.View;

final class ShowViewTask implements Runnable {

    private final View target;
    private final View host;

    ShowViewTask(View view, View view2) {
        this.target = view;
        this.host = view2;
    }

    @Override
    public final void run() {
        try {
            this.target.setVisibility(View.VISIBLE);
            this.host.postDelayed(new HideViewTask(this.target, this.host), 7000);
        } catch (Exception e) {
        }
    }
}
