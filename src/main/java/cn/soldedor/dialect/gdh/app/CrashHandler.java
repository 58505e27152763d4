/*
 * Reports uncaught exceptions before the process ends. init stores the context and the previous
 * default handler and installs this object in its place. On a crash, device and package lines and
 * the stack trace are appended to a report buffer, which is sent through an HttpTask to the
 * error-report URL. The crashing thread waits up to five seconds for the upload, then passes the
 * crash to the previous handler. The TaskCallback methods only log the upload's outcome.
 */
package cn.soldedor.dialect.gdh.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import cn.soldedor.dialect.gdh.data.HttpTask;
import cn.soldedor.dialect.gdh.data.TaskCallback;
import cn.soldedor.dialect.gdh.data.UrlBuilder;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

public final class CrashHandler implements TaskCallback,
		Thread.UncaughtExceptionHandler {
	private Context context;
	/**
	 * Holds the handler that was installed before init, so each crash still reaches it at the end.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * Collects the report text that uncaughtException sends.
	 */
	private StringBuffer report = new StringBuffer();
	private HttpTask reportTask = null;

	private static CrashHandler instance;

	private CrashHandler() {
	}

	/**
	 * Returns a lazily created single instance that every caller shares.
	 */
	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}

		return instance;
	}

	/**
	 * Prints the throwable into a StringWriter through a PrintWriter and appends the resulting
	 * text to the report.
	 */
	private void appendStackTrace(final Throwable ex) {
		final StringWriter thisWriter = new StringWriter();  
		final PrintWriter thisPrinter = new PrintWriter(thisWriter);  
		
		// the trace holds the cause chain as well
		ex.printStackTrace(thisPrinter);
			
		final String stacktrace = thisWriter.toString();
		this.report.append(stacktrace);
		
		thisPrinter.close();
	}
	
	@Override
	public void onStatusChanged(final int what, final int status) {
		// Logs only the what code; the status is not recorded.
		Log.i("CrashHandler===== OnHttpError", new StringBuilder().append(what).toString());
	}
	
	/**
	 * Must run before any crash, because uncaughtException uses both the context and the previous
	 * handler that are saved here.
	 */
	public void init(final Context ctx) {
		this.context = ctx;
		
		// get default handler
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // register current UncaughtExceptionHandler
        Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public void onDownloaded(final ByteArrayOutputStream result, final int status, final Object[] data) {
		Log.i("CrashHandler=====OnHttpResponse", result.toString());
	}
	
	@Override
	public void uncaughtException(final Thread t, final Throwable ex) {
		final Context ctx = this.context;
		
		try {
			this.report.append("CHANNEL: \n");
			this.report.append("MANUFACTURER: " + Build.MANUFACTURER + "\n");
			this.report.append("MODEL: " + Build.MODEL + "\n");
			this.report.append("ANDROID SYSTEM VERSION: " + Build.VERSION.RELEASE + "\n");
			
			// If the package lookup throws NameNotFoundException, the package lines are left out
			// and the report still carries the device lines and the trace.
			final PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				this.report.append("PACKAGE_NAME: " + pi.packageName + "\n");
				this.report.append("DICT VERSION: " + pi.versionName + "\n");
			}
		} catch (final PackageManager.NameNotFoundException e) {
			Log.e("CrashHandler", "Error while collect package info", e);
		}
		
		this.appendStackTrace(ex);

		// reset previous error report task
		if (reportTask != null) {
			reportTask.cancel(true);
			reportTask = null;
		}
		
		// A fresh task is made for each report, since an HttpTask is run with execute once.
		reportTask = new HttpTask(this, 1);
		reportTask.execute(UrlBuilder.errorReportUrl(report.toString()));
		// the default handler ends the process, so the report is given a few seconds to go out
		try {
			// get blocks the crashing thread until the upload finishes or five seconds pass.
			reportTask.get(5, TimeUnit.SECONDS);
		} catch (final Exception e) {
			// sent or not, the crash goes on to the default handler
		}
		
		// The crash is handed on in every case, after the wait.
		this.defaultHandler.uncaughtException(t, ex);
	}
}
