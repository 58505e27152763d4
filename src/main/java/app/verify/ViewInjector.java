/*
 * Checks the running package name in two steps: first that it starts with packagePrefix, then that
 * it equals packagePrefix plus "yueyuxd". Either mismatch throws a bare RuntimeException. A
 * NameNotFoundException from a lookup is swallowed, so that step passes silently.
 */
package app.verify;

import android.content.Context;
import android.content.pm.PackageManager;

public final class ViewInjector {

    /**
     * Public, static and not final, so any code can reassign it, and both checks then read the new
     * value.
     */
    public static String packagePrefix = "ikey.ayukyo.";

    // Throws when the app runs under a package name other than the expected one.
    public static void verify(Context context) {
        try {
            String packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            if (!packageName.startsWith(packagePrefix)) {
                throw new RuntimeException();
            }
        } catch (PackageManager.NameNotFoundException e1) {
        }
        try {
            String packageName2 = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            // The exact match implies the prefix match, so with the default prefix only
            // ikey.ayukyo.yueyuxd gets through both steps.
            if (!packageName2.equals(new StringBuilder(String.valueOf(packagePrefix)).append("yueyuxd").toString())) {
                throw new RuntimeException();
            }
        } catch (PackageManager.NameNotFoundException e2) {
        }
    }
}
