/*
 * Hides the guide overlay on the dialog screen and records through AppSettings that the guide is
 * disabled.
 */
package cn.soldedor.dialect.gdh.activity;

import android.view.View;

import cn.soldedor.dialect.gdh.app.AppSettings;

final class DialogHideClickListener implements View.OnClickListener {
    final DialogActivity activity;
    
    DialogHideClickListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		activity.guideView.setVisibility(View.GONE);
		AppSettings.getInstance().disableGuide();
	}
}
