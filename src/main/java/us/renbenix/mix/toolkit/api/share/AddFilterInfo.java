/*
 * Request that signs its outgoing parameters with the share key and parses the reply into an
 * AddFilterInfoBean. Only the bean's url is handed back as result data, and no extra result Bundle
 * is produced.
 */
package us.renbenix.mix.toolkit.api.share;

import android.os.Bundle;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.Map;

import org.json.JSONException;

import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.api.BaseRequest;
import us.renbenix.mix.toolkit.utils.EncryptUtils;

public class AddFilterInfo extends BaseRequest {

    @Override
    protected void paramValidCheck(Bundle param) throws IllegalArgumentException {

    }

    @Override
    protected Bundle getResultParam(BaseBean baseBean) {
        return null;
    }

    @Override
    protected Object getResultData(BaseBean baseBean) {
        // Relies on parse having produced an AddFilterInfoBean; the url is returned as is,
        // including null.
        AddFilterInfoBean result = (AddFilterInfoBean) baseBean;
        return result.getUrl();
    }

    @Override
    protected BaseBean parse(String json) {
        AddFilterInfoBean baseBean = new AddFilterInfoBean();
        try {
            // A JSONException is printed and turns the result into null instead of a half-filled
            // bean.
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
        // Only a non-empty map is signed: a stale sig is removed, the signature is computed over
        // the remaining entries, then it is put back and logged at info level.
        if(map.size() > 0) {
            map.remove("sig");
            String sig = EncryptUtils.getSig(map, "YOUR_SHARE_SIG_KEY");
            map.put("sig", sig);
            GLogger.i("", "11111" + " put param:sig/" + sig);
        }
        return map;
    }
}
