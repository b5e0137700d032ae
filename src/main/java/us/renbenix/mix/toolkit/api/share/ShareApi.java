/*
 * Static entry points that pack caller values into a Bundle and run the matching share request
 * against its URL constant, passing the callback through.
 */
package us.renbenix.mix.toolkit.api.share;

import android.os.Bundle;

import java.util.List;

import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.ApiConstants;

public class ShareApi {

    public static void addProcessInfo(List<String> etags, String processInfo, ApiCallback callback) {
        Bundle param = new Bundle();
        // etags must hold at least two entries: index 0 is sent as originEtag and index 1 as
        // editEtag. A shorter list throws IndexOutOfBoundsException before any request is made.
        param.putString("originEtag", etags.get(0));
        param.putString("editEtag", etags.get(1));
        param.putString("info", processInfo);
        new AddProcessInfo().execute(ApiConstants.API_URL_ADD_PROCESS_INFO, param, callback);
    }

    public static void getWechatUserInfo(String code, ApiCallback callback) {
        Bundle param = new Bundle();
        param.putString("code", code);
        new GetWechatUserInfo().execute(ApiConstants.API_URL_GET_WECHAT_USERINFO, param, callback);
    }

    public static void getFacebookUserInfo(String code, ApiCallback callback) {
        Bundle param = new Bundle();
        // The value named code is sent under the access_token key.
        param.putString("access_token", code);
        new GetFacebookUserInfo().execute(ApiConstants.API_URL_GET_FACEBOOK_USERINFO, param, callback);
    }
}
