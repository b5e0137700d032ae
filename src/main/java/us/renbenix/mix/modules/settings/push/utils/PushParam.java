/*
 * Collects the parameters for an update check into a map of seven entries keyed by Contants.Param
 * names. The entries are the fixed package name, the version code, the locale, the channel string
 * resource, the IMEI, the device and release, and the MD5 of the installed APK.
 */
package us.renbenix.mix.modules.settings.push.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import us.renbenix.mix.R;
import us.renbenix.mix.toolkit.utils.Utils;

/**
 * <p/>
 * 推送相关初始化参数类.
 */
public final class PushParam {
    /**
     * 检查更新地址.
     * 检查更新URL.
     */
    public static final String UPDATE_URL = "https://update.app.example/VersionCheck/VersionCheck.aspx";

    /**
     * 包名.
     */
    public static final String PACK_NAME = "Camera360";

    private PushParam() {
    }

    /**
     * 更新使用的param。
     *
     * @param context
     * @return
     */
    public static Map<String, String> getUpdateParam(Context context, PushPreference pushPreference) throws PackageManager.NameNotFoundException {
        // Looking up the app's own package can throw NameNotFoundException, which reaches the
        // caller instead of returning partial parameters.
        PackageInfo mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        int versionCode = mPackageInfo.versionCode;
        // Language and country joined by a hyphen, for example "en-US"; an empty country yields
        // "en-".
        String language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        // Device codename and Android release joined by an underscore, for example
        // "hammerhead_6.0".
        String rom = Build.DEVICE + "_" + Build.VERSION.RELEASE;
        String imei = Utils.getIMEI(context);
        String channel = context.getResources().getString(R.string.channel);

        String oldAPKFile = context.getApplicationInfo().sourceDir;
        // sourceDir is the path of the installed APK, so the hash identifies the exact build being
        // updated from.
        String oldAPKMd5 = MD5.getFileMD5(new File(oldAPKFile));

        Map<String, String> updateParam = new HashMap<>();
        updateParam.put(Contants.Param.UPDATE_PACKAGE_NAME, PACK_NAME);
        updateParam.put(Contants.Param.UPDATE_VERSION_ID, String.valueOf(versionCode));
        updateParam.put(Contants.Param.UPDATE_LANGUAGE_SIMPLE, language);
        updateParam.put(Contants.Param.UPDATE_CHANNEL_SIMPLE, channel);
        updateParam.put(Contants.Param.UPDATE_IMEI, imei);
        updateParam.put(Contants.Param.PARAM_BASE_ROM, rom);
        updateParam.put(Contants.Param.UPDATE_APK_MD5, oldAPKMd5);
        return updateParam;
    }
}
