package us.renbenix.mix.modules.settings.push.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks of the push code.
 */
public final class PushNetworkUtils {

    private PushNetworkUtils() {
    }

    /**
     * True when there is an active network and it reports itself available.
     */
    public static boolean isAvailableNetWork(ConnectivityManager cm) {
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }
}
