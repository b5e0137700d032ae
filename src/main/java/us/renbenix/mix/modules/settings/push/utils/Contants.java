/*
 * Groups constants into nested interfaces: Param holds the map keys PushParam uses for
 * update-check parameters, Net holds two timeouts, and Intent holds extra names.
 */
package us.renbenix.mix.modules.settings.push.utils;

public class Contants {

    public interface Param {
        public static final String UPDATE_LANGUAGE_SIMPLE = "LanguageSimple";
        public static final String UPDATE_PACKAGE_NAME = "packagename";
        public static final String UPDATE_CHANNEL_SIMPLE = "channelSimple";
        public static final String UPDATE_VERSION_ID = "VersionId";
        public static final String UPDATE_CUID = "cuid";
        public static final String UPDATE_IMEI = "IMEI";
        public static final String PARAM_BASE_ROM = "rom";
        public static final String UPDATE_APK_MD5 = "apk_md5";
    }

    /**
     * Both values are 60 * 1000 = 60000, which is one minute if read as milliseconds, the unit
     * Java connection timeout setters take.
     */
    public interface Net {
        /**
         * 连接超时
         */
        public static final int MAX_CONNECTION_TIME = 60 * 1000;
        /**
         * 超时
         */
        public static final int MAX_SOCKET_TIME = 60 * 1000;
    }

    /**
     * Intent Constants.
     */
    public interface Intent {
        public static final String URL = "url";
        public static final String DATA = "data";
    }
}
