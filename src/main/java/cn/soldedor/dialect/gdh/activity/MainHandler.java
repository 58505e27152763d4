/*
 * Handles update messages on the main thread for MainActivity: code 0 shows the update dialog, and
 * code 1 asks whether to start the download, with ServiceStartDialogListener acting on the answer.
 */
package cn.soldedor.dialect.gdh.activity;

import android.os.Handler;
import android.os.Message;

import cn.soldedor.dialect.gdh.data.DialogUtil;

import ikey.ayukyo.yueyuxd.R;

final class MainHandler extends Handler {
    final MainActivity activity;

    MainHandler(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
		// Any other what code is ignored.
		switch (msg.what) {
		case 0:
			MainActivity.showUpdateDialog(this.activity);
			break;
		
		case 1: // update for new version
			DialogUtil.getInstance();
			DialogUtil.showDialog(this.activity, R.string.system_update_tip,
					new ServiceStartDialogListener(this), new int[] {
							R.string.ok, R.string.cancel });
			break;
		}
	}
}
