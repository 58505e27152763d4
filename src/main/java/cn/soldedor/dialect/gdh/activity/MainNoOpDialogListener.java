/*
 * Dialog button listener for the main screen that takes no action for any button.
 */
package cn.soldedor.dialect.gdh.activity;

import android.content.DialogInterface;

final class MainNoOpDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    
    MainNoOpDialogListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
	}
}
