/*
 * Update-check request built on the BaseRequest hooks. buildParam renames and re-signs the
 * outgoing parameters, and parse turns the reply into a GetUpdateInfoBean. The version code
 * becomes the result data, while version name, title, description and package URL go back in a
 * separate Bundle. A reply that fails to parse yields null instead of a bean.
 */
package us.renbenix.mix.toolkit.api.common;

import android.os.Bundle;

import com.renbenix.Camera360Lib.utils.HttpUtils;

import java.util.Map;

import org.json.JSONException;

import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.api.BaseRequest;
import us.renbenix.mix.toolkit.utils.EncryptUtils;

public class GetAppUpdate extends BaseRequest{

    @Override
    protected void paramValidCheck(Bundle param) throws IllegalArgumentException {

    }

    @Override
    protected Bundle getResultParam(BaseBean baseBean) {
        // Expects the GetUpdateInfoBean made by parse; any other bean type fails the cast.
        GetUpdateInfoBean result = (GetUpdateInfoBean) baseBean;
        Bundle param = new Bundle();
        param.putString("versionName", result.getVersionName());
        param.putString("title", result.getTitle());
        param.putString("description", result.getDescription());
        param.putString("packageUrl", result.getPackageUrl());
        return param;
    }

    @Override
    protected Object getResultData(BaseBean baseBean) {
        GetUpdateInfoBean result = (GetUpdateInfoBean) baseBean;
        return result.getVersionCode();
    }

    @Override
    protected BaseBean parse(String json) {
        GetUpdateInfoBean baseBean = new GetUpdateInfoBean();
        try {
            // On JSONException the stack trace is printed and null is returned rather than a
            // partly filled bean.
            baseBean.parseJsonToObj(json);
        } catch (JSONException e) {
            e.printStackTrace();
            baseBean = null;
        }

        return baseBean;
    }

    @Override
    protected Map<String, String> buildParam(Bundle param) {
        Map<String, String> map = super.buildParam(param);
        if(map.size() > 0){

            // The rename happens before signing so the signature covers appName rather than
            // appname.
            map.remove("appname");
            map.put("appName", HttpUtils.encodeUrlInputParams("picscraft"));

            // Any incoming sig is dropped first so it is not fed into its own computation; an
            // empty map skips this block and is returned unsigned.
            map.remove("sig");
            String sig = EncryptUtils.getSig(map, "YOUR_UPDATE_SIG_KEY");
            map.put("sig", sig);
        }
        return map;
    }
}
