/*
 * Service that downloads the app update package. onStart posts a progress notification with id 17,
 * marks the download as running in AppSettings and starts two threads, one running the Downloader
 * and one polling its progress. Both threads report through DownloadHandler on the main thread.
 * onDestroy sets the stopped flag, cancels the download, clears the running flag and removes the
 * notification. When the stop came from a notification tap, onDestroy also deletes the partial
 * package.
 */
package cn.soldedor.dialect.gdh.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import cn.soldedor.dialect.gdh.data.DataManager;

import ikey.ayukyo.yueyuxd.R;

import java.io.File;

public class DictService extends Service {
	NotificationManager notificationManager = null;
	Notification notification = null;
	Downloader downloader = null;
	/**
	 * The handler is created together with the service on the main thread, so the threads'
	 * messages run on that thread.
	 */
	final Handler handler = new DownloadHandler(this);

	volatile boolean stopped; // set once the service is destroyed
	
	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
    @Override      
    public void onDestroy() { 
        super.onDestroy(); 
        Log.i("====DictService=====", "onDestroy()"); 
        // Set first, so queued handler messages and the poller see the stop before the fields
        // below are cleared.
        stopped = true;
        
        final AppSettings settings = AppSettings.getInstance();
        if (settings.isDictStopped()) { // need flag check whether stopped manually or terminated by application exit
        	settings.setDictStopFlag(false);
        	// remove existing downloaded temporary apk if killed manually
        	final File apk = new File("/sdcard/.dialect.gdh", "dictcn_gdh.apk");
        	DataManager.deleteFile(apk);
        }
        
        // Cleared on every destroy, whether the download finished, failed or was stopped.
        settings.setDictDownloading(false);

        // stop downloading
        if (this.downloader != null) {
        	// cancel only sets a flag; the download thread stops after the read it is in.
        	this.downloader.cancel();
        	this.downloader = null;
        }
        
        // 17 is the id that onStart and DownloadHandler pass to notify.
        this.notificationManager.cancel(17);
        this.notificationManager = null;
        this.notification = null;
    }

	@Override
	public void onStart(final Intent intent, final int startId) {
		super.onStart(intent, startId);

		// Reset on each start command, so progress messages are handled again.
		this.stopped = false;
		
		// update status bar
		this.notification = new Notification(R.drawable.down, this
				.getResources().getString(R.string.start_download),
				System.currentTimeMillis());//创建Notification
		this.notification.icon = R.drawable.down; //设置通知图标
		this.notification.flags |= Notification.FLAG_NO_CLEAR;//设置后台不清除 
		final RemoteViews contentView = new RemoteViews(this.getApplication()
				.getPackageName(), R.layout.dict_download_view); //这里获得你自定义的内容布局文件
		this.notification.contentView = contentView;
		// A maximum of 100 matches the whole percentages that the poller sends.
		this.notification.contentView.setProgressBar(R.id.notification_pb, 100, 0, false);//设置滚动条通知
		this.notification.contentView.setTextViewText(R.id.notification_tv1, "\u5e7f\u4e1c\u8bdd3000\u53e5");
		this.notification.contentView.setTextViewText(R.id.notification_tv2, 0 + "%");

		// 点击通知栏图标，触发响应事件
		final Intent intent1 = new Intent("cn.soldedor.dialect.gdh.DownLoadBroadcastReceiver");
		intent1.putExtra("ID", "dictService"); //携带的key和value。 
		this.notification.contentIntent = PendingIntent.getBroadcast(
				this.getApplicationContext(), 0, intent1, 0);

		//发通知，没有这句话不会有效果的。
		this.notificationManager.notify(17, this.notification);//设置唯一值，区别于其他的通知。
		
		AppSettings.getInstance().setDictDownloading(true);

		// The downloader must exist before the threads start, because ProgressPollRunnable copies
		// it in its constructor and DownloadRunnable reads the field.
		this.downloader = new Downloader();
		new Thread(new DownloadRunnable(this)).start();
		new Thread(new ProgressPollRunnable(this)).start();
	}
}
