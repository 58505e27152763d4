/*
 * Dialog button listener tied to a CollectActivity; its onClick body is empty, so pressing that
 * button runs no code of its own.
 */
package cn.soldedor.dialect.gdh.activity;

import android.content.DialogInterface;

final class CollectCancelDialogListener implements DialogInterface.OnClickListener
{

	final CollectActivity activity;

	CollectCancelDialogListener(CollectActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
	}
}
