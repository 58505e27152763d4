/*
 * Submit handler for the feedback dialog: empty feedback brings up a notice and leaves the dialog
 * open; otherwise the feedback and contact text go to MainActivity.sendFeedback and the dialog is
 * dismissed.
 */
package cn.soldedor.dialect.gdh.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import cn.soldedor.dialect.gdh.data.DialogUtil;

import ikey.ayukyo.yueyuxd.R;

final class FeedbackSubmitListener implements View.OnClickListener {
    final MainActivity activity;
    private final EditText feedbackInput;
    private final EditText contactInput;
    private final AlertDialog dialog;

    FeedbackSubmitListener(final MainActivity activity, final EditText feedbackInput, final EditText contactInput, final AlertDialog dialog) {
        this.activity = activity;
		this.feedbackInput = feedbackInput;
		this.contactInput = contactInput;
		this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
		final String feedback = this.feedbackInput.getText().toString();
		// Only an exactly empty string is refused; text made only of spaces passes and is sent.
		if (feedback == null || "".equalsIgnoreCase(feedback)) {
			DialogUtil.getInstance();
			DialogUtil.showDialog(this.activity, R.string.feedback_content_isnull,
					null, new int[] { R.string.ok });
			// Returning here skips dismiss, so the user can type feedback and submit again.
			return;
		}
		
		// The contact field is optional; an empty value is passed on as it is.
		final String contact = this.contactInput.getText().toString();
		MainActivity.sendFeedback(this.activity, feedback, contact);
		this.dialog.dismiss();
	}
}
