/*
 * View click handler that closes the AlertDialog it was built with; the MainActivity reference is
 * stored but onClick does not use it.
 */
package cn.soldedor.dialect.gdh.activity;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener
{

	final MainActivity        activity;
	private final AlertDialog dialog;

	DismissDialogListener(MainActivity activity, AlertDialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{

		this.dialog.dismiss();
	}
}
