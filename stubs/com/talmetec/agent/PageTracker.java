/*
 * Stand-in for the analytics agent (com.talmetec.agent): records nothing remote; page visits are
 * only written to the log.
 */
package com.talmetec.agent;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;

public final class PageTracker {

    static final PageTracker defaultInstance = new PageTracker();

    public static void onResume(Context context) {
        Log.i("PageTracker", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("PageTracker", "onPause " + context.getClass().getSimpleName());
    }

    static void onFileDialogClick(Context context, File file) {
    }

    void handleUpdate(Context context, JSONObject json) {
    }

    void handleOnlineConfig(Context context, JSONObject json) {
    }

    void handleReport(Context context, JSONObject json) {
    }
}
