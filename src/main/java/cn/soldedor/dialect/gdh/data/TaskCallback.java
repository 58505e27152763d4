/*
 * Receives HttpTask outcomes: status 1 for cancellation, status 2 for failure, or the downloaded
 * body with the task's args.
 */
package cn.soldedor.dialect.gdh.data;

import java.io.ByteArrayOutputStream;

/**
 *
 * 提供通知下载任务完成状况的回调接口
 *
 */
public interface TaskCallback {

	void onStatusChanged(int status, int taskId);

	void onDownloaded(ByteArrayOutputStream buf, int taskId, Object[] args);
}
