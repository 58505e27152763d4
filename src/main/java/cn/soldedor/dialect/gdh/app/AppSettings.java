/*
 * Keeps one lazily created AppSettings instance whose getters and setters each fetch the private
 * "dictcn_gdh" preferences from the running DictApplication, so no preferences object is held
 * between calls. Each setter uses commit, which writes at once, so the next getter sees the value.
 * When a key is absent the defaults are: not stopped, not downloading, last update time -1, client
 * id null (or an empty string from getClientIdOrDefault), and guide enabled.
 */
package cn.soldedor.dialect.gdh.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the application's SharedPreferences.
 */
public final class AppSettings {
	private static AppSettings instance = null;

	public static AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings();
		}
		return instance;
	}

	// read from the running application each time
	private SharedPreferences preferences() {
		return DictApplication.getInstance().getSharedPreferences("dictcn_gdh", Context.MODE_PRIVATE);
	}

	public boolean isDictStopped() {
		return this.preferences().getBoolean("dictStopped", false);
	}

	public void setDictStopFlag(final boolean stopped) {
		this.preferences().edit().putBoolean("dictStopped", stopped).commit();
	}

	public boolean isDictDownloading() {
		return this.preferences().getBoolean("dictDownloading", false);
	}

	public void setDictDownloading(final boolean downloading) {
		this.preferences().edit().putBoolean("dictDownloading", downloading).commit();
	}

	public long getLastUpdateTime() {
		// -1 means no update time has been stored yet.
		return this.preferences().getLong("lastUpdateTime", -1L);
	}

	public void setLastUpdateTime(final long time) {
		this.preferences().edit().putLong("lastUpdateTime", time).commit();
	}

	public String getClientId() {
		return this.preferences().getString("clientId", null);
	}

	public void setClientId(final String cid) {
		this.preferences().edit().putString("clientId", cid).commit();
	}

	/**
	 * Reads the same key as getClientId, but gives an empty string instead of null when no id is
	 * stored.
	 */
	public String getClientIdOrDefault() {
		return this.preferences().getString("clientId", "");
	}

	public boolean isGuideEnabled() {
		return this.preferences().getBoolean("guideEnabled", true);
	}

	public void disableGuide() {
		this.preferences().edit().putBoolean("guideEnabled", false).commit();
	}
}
