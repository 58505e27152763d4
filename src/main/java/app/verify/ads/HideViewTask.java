package app.verify.ads;

import android.view.View;

final class HideViewTask implements Runnable {

    private final View target;
    private final View host;

    HideViewTask(View view, View view2) {
        this.target = view;
        this.host = view2;
    }

    @Override
    public final void run() {
        try {
            // Hides the view as GONE, then queues ShowViewTask on the same host 120000 ms
            // later.
            this.target.setVisibility(View.GONE);
            this.host.postDelayed(new ShowViewTask(this.target, this.host), 120000);
        } catch (Exception e) {
        }
    }
}
