/*
 * Reads device and SIM identifiers, the app version code and the default locale, and returns ""
 * instead of null when data is missing. getIMEI, getMCC and getMNC branch on
 * ApiHelper.AFTER_MARSHMALLOW: on that branch they return the build serial, and otherwise they
 * query TelephonyManager. MCC and MNC are cut from the operator code that getIMSI returns, which
 * is either "" or at least five characters long.
 */
package us.renbenix.mix.toolkit.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.Locale;
import java.util.Random;

import us.renbenix.mix.modules.camera.util.ApiHelper;

public class Utils {

    public static String getIMEI(Context context) {
        String imei;
        if (ApiHelper.AFTER_MARSHMALLOW) {
            imei = getSerialNumber();
        } else {
            imei = getSystemIMEI(context);
        }
        GLogger.d("KAI","getIMEI=" + imei);
        return imei;
    }

    /**
     * A device ID that is null or five characters or shorter becomes "". A missing telephony
     * service also gives "".
     */
    private static String getSystemIMEI(Context context) {
        String imei;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            imei = "";
        } else {
            imei = tm.getDeviceId();
            if (imei == null || imei.length() <= 5) {
                imei = "";
            }
        }
        return imei;
    }

    public static String getIMSI(Context context) {
        String imsi;

            imsi = getSystemIMSI(context);
            return imsi;
    }

    private static String getSystemIMSI(Context context) {
        String imsi;
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr == null) {
            imsi = "";
        } else {
            imsi = telMgr.getSimOperator();
            // Operator codes of fewer than five characters also become "", so callers only ever see
            // "" or at least five characters.
            if (imsi == null || imsi.length() < 5) {
                imsi = "";
            }
        }
        return imsi;
    }

    /**
     * A NameNotFoundException is printed and swallowed, and the method then returns "".
     */
    public static String getVersionCode(Context context) {
        PackageInfo manager = null;
        try {
            manager = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return manager != null ? String.valueOf(manager.versionCode) : "";
    }


    public static String getMCC(Context context) {
        String mcc;
        if (ApiHelper.AFTER_MARSHMALLOW) {
            mcc = getSerialNumber();
        } else {
            mcc = getMCCByIMMSI(context);
        }
        GLogger.d("KAI","getMCC=" + mcc);
        return mcc;
    }

    private static String getMCCByIMMSI(Context context) {
        String mcc = "";
        String imsiStr = getIMSI(context);
        if (imsiStr != null && imsiStr.length() >= 3) {
            mcc = imsiStr.substring(0, 3);
        }
        return mcc;
    }

    public static String getMNC(Context context) {
        String mnc;
        if (ApiHelper.AFTER_MARSHMALLOW) {
            mnc = getSerialNumber();
            GLogger.d("KAI","getMNC=" + mnc);
            return mnc;
        } else {
            return getMNCByIMMSI(context);
        }
    }

    /**
     * Takes characters 3 and 4 of the operator code, so "12345" gives MCC "123" and MNC "45".
     */
    private static String getMNCByIMMSI(Context context) {
        String mnc = "";
        String imsiStr = getIMSI(context);
        if (imsiStr != null && imsiStr.length() >= 5) {
            mnc = imsiStr.substring(3, 5);
        }
        return mnc;
    }

    /**
     * Either condition is enough: an operator code starting with "460", or a default locale equal
     * to Locale.SIMPLIFIED_CHINESE. A device without a SIM can therefore still return true.
     */
    public static boolean isMainLandUser(Context context) {
        GLogger.d("KAI","isMainLandUser");
        String mcc = "";
        String imsiStr = getIMSI(context);
        if (imsiStr != null && imsiStr.length() >= 3) {
            mcc = imsiStr.substring(0, 3);
        }
        if (mcc.equals("460") || Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
            return true;
        }
        return false;
    }

    /**
     * Compares only language and country, lowercased, with "zh_cn" built from Locale.CHINA. Any
     * variant on the default locale is ignored, and a locale without a country gives "zh_" and
     * fails.
     */
    public static boolean isZhCn() {
        Locale l = Locale.getDefault();
        GLogger.d("KAI","isZhCn");
        String language = l.getLanguage();
        String country = l.getCountry();
        String local = String.format("%s_%s", language, country).toLowerCase(Locale.ENGLISH);
        String zhCN = Locale.CHINA.toString().toLowerCase(Locale.ENGLISH);
        return local.equals(zhCN);
    }

    /**
     * An empty Build.SERIAL is replaced by "UNKNOWN" plus eight random digits, and those digits
     * differ on every call.
     */
    public static String getSerialNumber() {
        String SerialNumber = Build.SERIAL;
        if (TextUtils.isEmpty(SerialNumber)) {
            SerialNumber = "UNKNOWN" + getRandomString();
        }
        return SerialNumber;
    }

    /**
     * nextInt gives 0 to 99999999, and "%8d" left-pads that to eight characters with spaces. The
     * spaces then become zeros, so 4213 becomes "00004213" and the result is always eight digits.
     */
    public static String getRandomString() {
        int random = new Random().nextInt(100000000);
        String str = String.format(Locale.ENGLISH, "%8d", random);
        return str.replace(' ', '0');
    }

}
