/*
 * Main-thread side of the update download. Message 0 carries a percentage in arg1, which is shown
 * in the notification; at 100 the downloaded package is either opened in the installer or deleted,
 * and the service stops. Message 1 reports a failed download: the service stops and the partial
 * file is deleted.
 */
package cn.soldedor.dialect.gdh.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.soldedor.dialect.gdh.data.DataManager;

import ikey.ayukyo.yueyuxd.R;

import java.io.File;
import java.util.Arrays;

final class DownloadHandler extends Handler {
    final DictService service;

    DownloadHandler(final DictService service) {
        super();
        this.service = service;
    }

    @Override
    public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case 0:
			// a report still queued when the service was destroyed has no notification to update
			if (this.service.stopped) {
				break;
			}
			this.service.notification.contentView.setProgressBar(R.id.notification_pb, 100, msg.arg1, false);
			this.service.notification.contentView.setTextViewText(R.id.notification_tv2, msg.arg1 + "%");
			this.service.notificationManager.notify(17, this.service.notification);
			if (msg.arg1 == 100) {
				AppSettings.getInstance().setLastUpdateTime(-1L);
				
				// open the package installer for the downloaded apk
				final String filename = "/sdcard/.dialect.gdh/dictcn_gdh.apk";
				final File update = new File(filename);
				// The installer is opened only for a file whose package name matches this app and
				// whose signatures equal those of the installed app; any other file is deleted.
				if (this.matchesInstalledPackage(update)) {
					final Intent intent1 = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK is needed because a Service, not an Activity, starts the installer.
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        intent1.setDataAndType(Uri.fromFile(update), "application/vnd.android.package-archive");  
			        service.startActivity(intent1);  
				} else {
					DataManager.deleteFile(update);
				}
		        
				// The service stops after either outcome, which makes onDestroy clear the running
				// flag and the notification.
				this.service.stopSelf();
			}
			break;

		case 1:
			this.service.stopSelf();

			// remove existing downloaded temporary apk if it's failed
			final File apk = new File("/sdcard/.dialect.gdh", "dictcn_gdh.apk");
			DataManager.deleteFile(apk);
			break;
		}
	}

	/**
	 * Reads the file's package info with signatures. A file that cannot be parsed, has no
	 * signatures or names another package fails at once. Arrays.equals then compares the two
	 * signature arrays element by element, in order.
	 */
	private boolean matchesInstalledPackage(final File apk) {
		final PackageManager pm = this.service.getPackageManager();
		final String packageName = this.service.getPackageName();
		final PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !packageName.equals(archive.packageName)) {
			return false;
		}
		try {
			final PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (final PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
