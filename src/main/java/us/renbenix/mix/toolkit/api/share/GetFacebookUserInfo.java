/*
 * Requests a Facebook profile and reads the JSON reply by hand instead of through parseJsonToObj,
 * taking the name and the picture's data URL. The picture URL becomes the result data, and the
 * name is returned in a Bundle under nick. Outgoing parameters get platform=android and a
 * share-key signature.
 */
package us.renbenix.mix.toolkit.api.share;

import android.os.Bundle;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.api.BaseRequest;
import us.renbenix.mix.toolkit.utils.EncryptUtils;

public class GetFacebookUserInfo extends BaseRequest<String> {
    @Override
    protected void paramValidCheck(Bundle param) throws IllegalArgumentException {

    }

    @Override
    protected Bundle getResultParam(BaseBean baseBean) {
        // Assumes parse succeeded; with a null result this method and getResultData cannot read
        // the fields.
        UserInfoBean result = (UserInfoBean) baseBean;
        Bundle param = new Bundle();
        param.putString("nick", result.getNickname());
        return param;
    }

    @Override
    protected String getResultData(BaseBean baseBean) {
        UserInfoBean result = (UserInfoBean) baseBean;
        return result.getHeadimgurl();
    }

    @Override
    protected BaseBean parse(String json) {
        UserInfoBean result;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Expects a picture object holding a data object with a url string, plus a top-level
            // name string; any missing level or key throws JSONException, so the result becomes
            // null rather than a bean with only one field set.
            String url = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");
            String name = jsonObject.getString("name");
            result = new UserInfoBean();
            result.setHeadimgurl(url);
            result.setNickname(name);
        }catch (JSONException e){
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    @Override
    protected Map<String, String> buildParam(Bundle param) {
        Map<String, String> map = super.buildParam(param);
        // Because platform is put first, the size check below always passes and the map is always
        // signed.
        map.put("platform", "android");
        if(map.size() > 0) {
            map.remove("sig");
            String sig = EncryptUtils.getSig(map, "YOUR_SHARE_SIG_KEY");
            map.put("sig", sig);
            GLogger.i("", "11111" + " put param:sig/" + sig);
        }
        return map;
    }
}
