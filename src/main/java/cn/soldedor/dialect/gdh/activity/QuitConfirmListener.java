package cn.soldedor.dialect.gdh.activity;

import android.app.Activity;
import android.content.DialogInterface;

import cn.soldedor.dialect.gdh.app.DictApplication;

/**
 * OK of a tab's quit question: finishes the main activity, and with it every tab.
 */
final class QuitConfirmListener implements DialogInterface.OnClickListener {
    final Activity activity;

    QuitConfirmListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
		// Finishes the main activity through the application rather than this tab's own activity,
		// so the whole tab host closes.
		DictApplication.getInstance().getMainActivity().finish();
	}
}
