/*
 * Static helpers for the account forms. The email and phone patterns must match the whole string,
 * and both checks reject null. hasNet asks the connectivity service for a connected active
 * network. getVersionName uses the shared library with the application context.
 */
package us.renbenix.mix.modules.settings.login.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

import us.renbenix.mix.app.MainApplication;

/**
 * Account form checks (email, phone number), the network state and the app version.
 */
public class SystemUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** Mainland mobile numbers: 11 digits starting with 1. */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    public static boolean checkEmailFormat(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean checkPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean hasNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getVersionName() {
        return com.renbenix.Camera360Lib.utils.SystemUtils.getVersionName(MainApplication.getAppContext());
    }
}
