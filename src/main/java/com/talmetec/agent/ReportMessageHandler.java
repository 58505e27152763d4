package com.talmetec.agent;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

final class ReportMessageHandler implements Runnable {
    private Context context;
    /**
     * The static default tracker, so every handler feeds the same instance.
     */
    private PageTracker tracker = PageTracker.defaultInstance;
    private JSONObject json;
    private static final Object LOCK = new Object();

    ReportMessageHandler(Context ctx, JSONObject jsonObject) {
        this.context = ctx;
        this.json = jsonObject;
    }

    /**
     * Dispatches on the JSON "type" field; any other type, or a missing one, goes to handleReport
     * under a shared lock.
     */
    @Override
    public final void run() {
        try {
            // A missing type makes getString throw a JSONException, which lands in the log below
            // without calling any handler.
            if (this.json.getString("type").equals("update"))
				this.tracker.handleUpdate(this.context, this.json);
            else if (this.json.getString("type").equals("online_config")) {
				this.tracker.handleOnlineConfig(this.context, this.json);
            } else {
				// LOCK is static, so handleReport calls from all instances run one at a time.
				synchronized (LOCK) {
					this.tracker.handleReport(this.context,
                            this.json);
                }
            }
        } catch (Exception localException) {
            // Any failure in a handler is logged and not rethrown.
            Log.e("MobclickAgent",
                    "Exception occurred in ReportMessageHandler");
            localException.printStackTrace();
        }
    }
}
