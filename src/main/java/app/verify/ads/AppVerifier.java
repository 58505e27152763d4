/*
 * Makes the same two-step package check as the verifier in app.verify, but the exact name expected
 * is packagePrefix plus "appx". Both steps read the public, mutable prefix. A failed lookup skips
 * its step instead of throwing.
 */
package app.verify.ads;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppVerifier {

    public static String packagePrefix = "ikey.ayukyo.";

    // Throws when the app runs under a package name other than the expected one.
    public static void verify(Context context) {
        try {
            if (!context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName.startsWith(packagePrefix)) {
                throw new RuntimeException();
            }
        } catch (PackageManager.NameNotFoundException e1) {
        }
        try {
            if (!context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName.equals(new StringBuilder(String.valueOf(packagePrefix)).append("appx").toString())) {
                throw new RuntimeException();
            }
        } catch (PackageManager.NameNotFoundException e2) {
        }
    }
}
