/*
 * Static helpers read the device's network state and default locale and ask the launcher for a
 * home-screen shortcut; nothing is cached, so each call reflects the system at that moment.
 */
package us.renbenix.mix.modules.settings.push.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.Locale;

public class SystemUtil {
    public static void addShortcutToDesktop(Context context, int titleId, int drawableId, Class clazz) {
        // The launcher broadcast carries the shortcut's name, icon and target as extras;
        // "duplicate" set to false asks the launcher not to add a second copy.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(titleId));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, drawableId));
        GLogger.e("Shortcut",String.format("title:%s, intent:%s", context.getString(titleId), shortcut.toUri(0)));
        // The target opens clazz as a main launcher entry, so tapping the shortcut starts it the
        // way an app icon does.
        Intent intent1 = new Intent(context, clazz).setAction(Intent.ACTION_MAIN);
        intent1.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent1);
        context.sendBroadcast(shortcut);
    }

    public static boolean hasNet(Context context) {
        boolean hasNet = false;
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = conn.getActiveNetworkInfo();

        if (mNetworkInfo != null) {
            // A network counts only when the system reports an active one that is also available;
            // no active network yields false.
            if (mNetworkInfo.isAvailable()) {
                hasNet = true;
            }
        }

        return hasNet;
    }

    /* 获取网络类型 */
    public static String getNetworkType(Context context) {
        String type = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable()) {
            // Returns null with no available network, "wifi" when the network has no extra info,
            // and otherwise the extra info string itself.
            if (netInfo.getExtraInfo() == null) {
                type = "wifi";
            } else {
                type = netInfo.getExtraInfo();
            }
        }
        return type;
    }

    public static String getLocationInfo() {
        String curl = Locale.getDefault().getLanguage();
        String curc = Locale.getDefault().getCountry();
        // Joins language and country with a dash, such as "en-US"; an empty country leaves a
        // trailing dash, as in "en-".
        return curl + "-" + curc;
    }

    public static final boolean isZh() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Lower-casing with Locale.ENGLISH keeps the comparison free of the default locale's case
        // rules; any Chinese region matches, since only the language "zh" is compared.
        return language.toLowerCase(Locale.ENGLISH).equals(Locale.CHINESE.toString().toLowerCase(Locale.ENGLISH));

    }

    public static final boolean isZhCn() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String localeStr = String.format("%s_%s", language, country);

        // Builds language_country, such as "zh_CN", to match Locale.CHINA exactly; "zh_TW" or a
        // bare "zh_" does not match.
        return localeStr.toLowerCase(Locale.ENGLISH).equals(Locale.CHINA.toString().toLowerCase(Locale.ENGLISH));

    }
}
