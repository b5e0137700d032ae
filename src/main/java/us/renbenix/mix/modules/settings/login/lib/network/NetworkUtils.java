package us.renbenix.mix.modules.settings.login.lib.network;

import java.util.Map;
import java.util.TreeMap;

import us.renbenix.mix.modules.settings.login.lib.util.MD5;

/**
 * Signature of the account API requests.
 */
public class NetworkUtils {

    /**
     * The hex MD5 of "key=value" pairs sorted by key and joined with '&', values as they are in
     * the map.
     */
    public static String getSigByParamMap(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return MD5.password_md5(sb.toString());
    }
}
