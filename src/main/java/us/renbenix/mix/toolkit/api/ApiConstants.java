/*
 * Keeps every server URL in a mutable static string built as the host plus a fixed path. The
 * static block fills them when the class loads, and setHost overwrites them all in one pass. Code
 * that copied a URL before a setHost call keeps the old host. TaskFilterDataDown reads its field
 * when the task runs, so it uses whatever host is set at that moment.
 */
package us.renbenix.mix.toolkit.api;

/**
 * URLs of the app's server. They all start with one host, a setting: the system property
 * "mix.api.host" read at class init, or setHost at run time, which rebuilds every URL.
 */
public class ApiConstants {
    /**
     * Assigned by setHost during class init, so reading any field first runs the static block.
     */
    public static String API_URL_GET_APP_UPDATE;
    public static String API_URL_GET_Details;
    public static String API_URL_PHOTO_UPLOAD_AUTH;
    public static String API_URL_ADD_FILTER_INFO;
    public static String API_URL_ADD_FILTER_V2;
    public static String API_URL_UPDATE_FILTER_INFO;
    public static String API_URL_DELETE_FILTER;
    public static String API_URL_SYNC_USER_FILTER;
    public static String API_URL_GET_USER_FAVOURITE_FILTER;
    public static String API_URL_UPDATE_USER_FAVOURITE_FILTER;
    public static String API_URL_UPDATE_USER_FILTER_NAME;
    public static String API_URL_GET_USER_FILTER_INFO;
    public static String API_URL_UPDATE_USER_FILTER;
    public static String API_URL_JUDGE_USER_FILTER;
    public static String API_URL_INFO_NEWEST_V2;
    public static String API_URL_INFO_GET_V2;
    public static String API_URL_INFO_PURCHASE_V2;
    public static String API_URL_INFO_RESTORE_PURCHASE_V2;
    public static String API_URL_GET_FILTER_HOT_INFO;
    public static String API_URL_ADD_PROCESS_INFO;
    public static String API_URL_GET_WECHAT_USERINFO;
    public static String API_URL_GET_FACEBOOK_USERINFO;
    public static String API_URL_EFFECT_SHARE;
    public static String API_URL_GET_ADVERTISEMENT;
    public static String API_URL_DOWNLOAD_FILTER;
    /**
     * Uploaded photos by etag: this plus the etag (and an optional "?imageView2/..." size hint).
     */
    public static String API_URL_PHOTO;

    static {
        setHost(System.getProperty("mix.api.host", "http://127.0.0.1:8080"));
    }

    /**
     * Points every URL at host, e.g. "http://127.0.0.1:8080" (no trailing slash).
     */
    public static void setHost(String host) {
        API_URL_GET_APP_UPDATE = host + "/api/app/update";
        API_URL_GET_Details = host + "/api/filter/details";
        API_URL_PHOTO_UPLOAD_AUTH = host + "/api/photo/uploadAuth";
        API_URL_ADD_FILTER_INFO = host + "/api/filter/add";
        API_URL_ADD_FILTER_V2 = host + "/api/v2/filter/add";
        API_URL_UPDATE_FILTER_INFO = host + "/api/filter/update";
        API_URL_DELETE_FILTER = host + "/api/filter/delete";
        API_URL_SYNC_USER_FILTER = host + "/api/filter/sync";
        API_URL_GET_USER_FAVOURITE_FILTER = host + "/api/favourite/get";
        API_URL_UPDATE_USER_FAVOURITE_FILTER = host + "/api/favourite/update";
        API_URL_UPDATE_USER_FILTER_NAME = host + "/api/filter/rename";
        API_URL_GET_USER_FILTER_INFO = host + "/api/filter/userList";
        API_URL_UPDATE_USER_FILTER = host + "/api/filter/userOrder";
        API_URL_JUDGE_USER_FILTER = host + "/api/filter/userJudge";
        API_URL_INFO_NEWEST_V2 = host + "/api/v2/pack/newest";
        API_URL_INFO_GET_V2 = host + "/api/v2/pack/get";
        API_URL_INFO_PURCHASE_V2 = host + "/api/v2/pack/purchase";
        API_URL_INFO_RESTORE_PURCHASE_V2 = host + "/api/v2/pack/restore";
        API_URL_GET_FILTER_HOT_INFO = host + "/api/filter/hot";
        API_URL_ADD_PROCESS_INFO = host + "/api/share/process";
        API_URL_GET_WECHAT_USERINFO = host + "/api/share/wechatUser";
        API_URL_GET_FACEBOOK_USERINFO = host + "/api/share/facebookUser";
        API_URL_EFFECT_SHARE = host + "/api/share/effect";
        API_URL_GET_ADVERTISEMENT = host + "/api/ad/get";
        API_URL_DOWNLOAD_FILTER = host + "/api/filter/download";
        // Ends in a slash, unlike the other URLs, because the etag is appended to it directly.
        API_URL_PHOTO = host + "/photo/";
    }
}
