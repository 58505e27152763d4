/*
 * Starts the DictService download when the update prompt is confirmed.
 */
package cn.soldedor.dialect.gdh.activity;

import android.content.DialogInterface;
import android.content.Intent;

import cn.soldedor.dialect.gdh.app.DictService;

final class ServiceStartDialogListener implements DialogInterface.OnClickListener {
    final MainHandler handler;

    ServiceStartDialogListener(final MainHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
		// -1 is DialogInterface.BUTTON_POSITIVE; any other button leaves the service unstarted.
		if (-1 == which) {
			// The handler's activity provides the Context for the service intent.
			final Intent startService = new Intent(this.handler.activity, DictService.class);
			this.handler.activity.startService(startService);
		}
	}
}
