/*
 * Dialog button listener that ignores every button press, for calls that need a listener but no
 * response.
 */
package cn.soldedor.dialect.gdh.activity;

import android.content.DialogInterface;

final class DialogNoOpDialogListener implements DialogInterface.OnClickListener {
    final DialogActivity activity;

    DialogNoOpDialogListener(final DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
