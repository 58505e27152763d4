/*
 * Reports whether the system connectivity service has an active network that is connected; when
 * there is no active network it returns false.
 */
package cn.soldedor.dialect.gdh.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.soldedor.dialect.gdh.app.DictApplication;

public final class NetworkUtils {
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) DictApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
