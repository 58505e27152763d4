/*
 * Turns the codes posted by HttpTask into TaskCallback calls on the handler's thread. Code 0 goes
 * to onDownloaded, and codes 1 and 2 go to onStatusChanged with the same value. A null callback or
 * any other code is ignored.
 */
package cn.soldedor.dialect.gdh.data;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;

final class TaskHandler extends Handler {

	final HttpTask task;

	TaskHandler(HttpTask task) {
		this.task = task;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			if (task.callback != null) {
				task.callback.onDownloaded((ByteArrayOutputStream) message.obj, task.taskId,
						task.args);
			}
			break;
		case 1:	
			if (task.callback != null) {
				task.callback.onStatusChanged(1, task.taskId);
			}
			break;
		case 2:
			if (task.callback != null) {
				task.callback.onStatusChanged(2, task.taskId);
			}
			break;
		}
	}
}
