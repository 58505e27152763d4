/*
 * Stops DictService when the download notification is tapped, first setting AppSettings' stop flag
 * so that onDestroy treats the stop as manual and deletes the partial package.
 */
package cn.soldedor.dialect.gdh.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownLoadBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String ID = intent.getStringExtra("ID");

		String dictService = "dictService";
		Intent intent2 = null;
		// The ID extra must equal dictService, the value DictService puts on the notification
		// intent.
		if (dictService.equals(ID)) {
			intent2 = new Intent(context, DictService.class);
			
			// set flag to indicate that service is stopped manually
			final AppSettings settings = AppSettings.getInstance();
			settings.setDictStopFlag(true);
		}

		context.stopService(intent2);
	}
}
