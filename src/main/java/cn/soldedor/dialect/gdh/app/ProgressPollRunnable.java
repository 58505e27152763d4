package cn.soldedor.dialect.gdh.app;

import android.os.Message;

/**
 * Checks download progress every 200 ms and posts it to the service handler until progress reaches
 * 100 or the service stops.
 */
final class ProgressPollRunnable implements Runnable {
    final DictService service;
    // kept, as onDestroy drops the service's downloader while this may still poll it
    private final Downloader downloader;

    ProgressPollRunnable(final DictService service) {
        this.service = service;
        this.downloader = service.downloader;
    }

    @Override
    public final void run() {
		int progress;
		int lastUpdate = 0;
		
		do {
			progress = this.downloader.getProgress();
			
			try {
				Thread.sleep(200);
			} catch (final InterruptedException e1) {
				e1.printStackTrace();
			}
			
			// report only steps larger than 10% and the final 100%
			if ((lastUpdate + 10 < progress || progress == 100) && !this.service.stopped) {
				final Message msg = new Message();
				msg.what = 0;
				msg.arg1 = progress;
				this.service.handler.sendMessage(msg);
				lastUpdate = progress;
			}
		} while (progress < 100 && !this.service.stopped);
	}
}
