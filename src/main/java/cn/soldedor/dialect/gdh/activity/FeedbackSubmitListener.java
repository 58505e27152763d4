package cn.soldedor.dialect.gdh.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import cn.soldedor.dialect.gdh.data.DialogUtil;

import ikey.ayukyo.yueyuxd.R;

final class FeedbackSubmitListener implements View.OnClickListener {
    final MainActivity activity;
    private final EditText nameInput;
    private final EditText contentInput;
    private final AlertDialog dialog;

    FeedbackSubmitListener(final MainActivity a, final EditText nameInput, final EditText contentInput, final AlertDialog d) {
        this.activity = a;
		this.nameInput = nameInput;
		this.contentInput = contentInput;
		this.dialog = d;
    }

    @Override
    public final void onClick(final View v) {
		final String username = this.nameInput.getText().toString();
		if (username == null || "".equalsIgnoreCase(username)) {
			DialogUtil.getInstance();
			DialogUtil.showDialog(this.activity, R.string.feedback_content_isnull,
					null, new int[] { R.string.ok });
			return;
		}
		
		final String content = this.contentInput.getText().toString();
		MainActivity.sendFeedback(this.activity, username, content);
		this.dialog.dismiss();
	}
}
