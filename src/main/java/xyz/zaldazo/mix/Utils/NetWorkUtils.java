/*
 * Reports whether the device's active network is connected and is of one type, Wi-Fi or mobile
 * data.
 */
package xyz.zaldazo.mix.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {
    public static boolean isWifiConnect(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isDataConnect(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the active network counts: with none this is false, and while Wi-Fi is active
        // isDataConnect is false even if mobile data is also up.
        return info != null && info.isConnected() && info.getType() == type;
    }
}
