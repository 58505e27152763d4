/*
 * Downloads one URL on an AsyncTask background thread and reports the result through a TaskHandler
 * with a message code. Code 0 carries the buffered body on HTTP 200, code 1 means cancelled, and
 * code 2 means the request failed or returned another status. The taskId and args given at
 * construction are handed back unchanged, so one callback can tell tasks apart.
 */
package cn.soldedor.dialect.gdh.data;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 负责进行异步HTTP数据下载的异步任务，完成后通过传入的TaskCallback实例通知数据已经下载好
 * 
 */
public final class HttpTask extends AsyncTask {

	int taskId;
	Object[] args;
	TaskCallback callback;

	private Handler handler = null;

	public HttpTask(TaskCallback callback, int taskID) {
		this(callback, taskID, null);
	}

	/**
	 * The handler is created here, so it binds to the constructing thread's Looper, and the
	 * callback later runs on that thread. That thread must have a Looper.
	 */
	public HttpTask(TaskCallback callback, int taskID, Object[] params) {
		this.callback = callback;
		taskId = taskID;
		args = params;
		handler = new TaskHandler(this);
	}

	/**
	 * Only url[0] is used, and a URL of 1024 or more characters is sent as a POST with no body.
	 * The body is read fully into memory before the status is checked, and a non-200 status or any
	 * exception gives null.
	 */
	private static ByteArrayOutputStream download(String... url) {
		try {
			Log.i("HttpTask-" + url.length, "Connect to URL:" + url[0]);
			HttpClient client = new DefaultHttpClient();
			HttpRequestBase method = null;
			if (url[0].length() < 1024) {
				method = new HttpGet(url[0]);
			} else {
				method = new HttpPost(url[0]);
			}

			HttpResponse response = client.execute(method);
			int statCode = response.getStatusLine().getStatusCode();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			response.getEntity().writeTo(baos);

			if (statCode == HttpStatus.SC_OK) {
				return baos;
			}
		} catch (Exception e) {
			Log.e("HttpTask", "doInBackground", e);
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object... url) {

		// execute is called with a String[] or with plain Strings, which arrive as an Object[]
		return download(Arrays.copyOf(url, url.length, String[].class));
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
	}

	@Override
	protected final void onPostExecute(Object buf) {
		ByteArrayOutputStream baos = (ByteArrayOutputStream) buf;
		Message message = new Message();
		if (baos != null) {
			message.what = 0;
			message.obj = baos;
		} else {
			message.what = 2;
		}
		handler.sendMessage(message);
	}
}
