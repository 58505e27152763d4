/*
 * Dialog button listener that takes no action for any button, for calls that need a listener but
 * no response.
 */
package cn.soldedor.dialect.gdh.activity;

import android.content.DialogInterface;

final class DailyNoOpDialogListener implements DialogInterface.OnClickListener {
    final DailyActivity activity;

    DailyNoOpDialogListener(final DailyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
