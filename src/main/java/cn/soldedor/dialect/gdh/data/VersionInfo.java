/*
 * Reads this app's versionCode and versionName from the package manager, using the DictApplication
 * instance as the context. Each getter logs the message and falls back to a fixed default when the
 * lookup throws NameNotFoundException, and UrlBuilder uses the name in feedback URLs.
 */
package cn.soldedor.dialect.gdh.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import cn.soldedor.dialect.gdh.app.DictApplication;

public final class VersionInfo {
    public static String getVersionCode() {
        String versionCode = "1";
        Context context = DictApplication.getInstance();
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            // Flags 0 request only the basic package info, which already holds both version
            // fields.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (NameNotFoundException e) {
            Log.e("VersionControl", e.getMessage());
        }
        return versionCode;
    }
    
    public static String getVersionName() {
        String versionName = "1.1.0";
        Context context = DictApplication.getInstance();
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // String.valueOf turns a null versionName into the text "null", not the default.
            versionName = String.valueOf(packageInfo.versionName);
        } catch (NameNotFoundException e) {
            Log.e("VersionControl", e.getMessage());
        }
        return versionName;
    }
}
