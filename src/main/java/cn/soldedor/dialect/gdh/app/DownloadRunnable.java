/*
 * Runs the package download on a worker thread; any exception is printed and sent as message 1,
 * which makes DownloadHandler stop the service and delete the partial file.
 */
package cn.soldedor.dialect.gdh.app;

import android.os.Message;

final class DownloadRunnable implements Runnable {
    final DictService service;

    DownloadRunnable(final DictService service) {
        this.service = service;
    }

    @Override
    public final void run() {
		try {
			this.service.downloader.download("http://files.example/phone/files/dictcn_gdh.apk", "/sdcard/.dialect.gdh/", "dictcn_gdh.apk");
		} catch (final Exception e) {
			e.printStackTrace();
			final Message msg = new Message();
			msg.what = 1;
			this.service.handler.sendMessage(msg);
		}
	}
}
