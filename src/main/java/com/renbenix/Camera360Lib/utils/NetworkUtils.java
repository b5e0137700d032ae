package com.renbenix.Camera360Lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * 网络状态工具类
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * True when an active network is connected.
     */
    public static boolean hasInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The lower-cased type name of the active network ("wifi", "mobile"...), null with none;
     * "null" for a network that has no type name.
     */
    public static String getNetworkType(ConnectivityManager cm) {
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? null : String.valueOf(info.getTypeName()).toLowerCase(Locale.US);
    }
}
