/*
 * Application object that sets up shared state when the process starts. It publishes itself for
 * getInstance, creates the storage folders, loads the local word list and installs the crash
 * reporter. When the dictionary database file exists, it also passes the daily, vocabulary and
 * dialog table schemas to DatabaseHelper.createTable. It holds the current MainActivity so other
 * code can fetch it.
 */
package cn.soldedor.dialect.gdh.app;

import android.app.Application;

import cn.soldedor.dialect.gdh.activity.MainActivity;
import cn.soldedor.dialect.gdh.data.DataManager;
import cn.soldedor.dialect.gdh.data.DatabaseHelper;

import java.io.File;

public class DictApplication extends Application {
	private MainActivity mainActivity;
	private String[] wordList = null;
	private static DictApplication instance = null;
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static DictApplication getInstance() {
		return instance;
	}
	
	public final void setMainActivity(final MainActivity activity) {
		this.mainActivity = activity;
	}

	public final MainActivity getMainActivity() {
		return this.mainActivity;
	}

	/**
	 * Loads the list again on a later call if it is still null.
	 */
	public final String[] getWordList() {
		if (wordList == null) {
			wordList = DataManager.loadLocalDict();
		}

		return wordList;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		com.a.a.a_2.d(this);
		// Set before the work below, so code reached from here can already use getInstance.
		instance = this;

		File appStorageDir = new File("/sdcard/.dialect.gdh/");
		// The sound folder is made only if the parent folder exists or was just created; if mkdir
		// fails, it is skipped.
		if (appStorageDir.exists() || appStorageDir.mkdir()) {
			File sndStorageDir = new File("/sdcard/.dialect.gdh//sound");
			if (!sndStorageDir.exists()) {
				sndStorageDir.mkdir();
			}
		}
		
		// load local word list
		wordList = DataManager.loadLocalDict();
		// The application context is passed, so the crash reporter does not hold on to an
		// activity.
		CrashHandler.getInstance().init(this.getApplicationContext());
		
		// Table setup runs only against an existing database file; without the file, nothing is
		// set up here.
		if (DatabaseHelper.databaseExists("dictcn_gdh.ddb")) {
			DatabaseHelper
					.createTable(
							"dictcn_gdh.ddb",
							"gdh_daily",
							"CREATE TABLE gdh_daily(gdh_date VARCHAR(8) PRIMARY KEY,gdh_content TEXT);");
			DatabaseHelper
					.createTable(
							"dictcn_gdh.ddb",
							"gdh_vocabulary",
							"CREATE TABLE gdh_vocabulary(id VARCHAR(8) PRIMARY KEY,categoryId VARCHAR(8),categoryName VARCHAR(16),vocabularyContent TEXT);");
			DatabaseHelper
					.createTable(
							"dictcn_gdh.ddb",
							"gdh_dialog",
							"CREATE TABLE gdh_dialog(parentId VARCHAR(8),dialogId VARCHAR(8),parentName VARCHAR(16),fileName VARCHAR(16));");
		}
	}
}
