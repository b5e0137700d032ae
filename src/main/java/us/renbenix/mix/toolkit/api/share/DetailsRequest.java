/*
 * Details request whose parsed OnLineCompositeBean is itself the result data, with no separate
 * result Bundle. Outgoing parameters gain platform=android and a signature made with the share
 * key.
 */
package us.renbenix.mix.toolkit.api.share;

import android.os.Bundle;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.Map;

import org.json.JSONException;

import us.renbenix.mix.modules.saveshare.OnLineCompositeBean;
import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.api.BaseRequest;
import us.renbenix.mix.toolkit.utils.EncryptUtils;

public class DetailsRequest extends BaseRequest<OnLineCompositeBean> {
    @Override
    protected void paramValidCheck(Bundle param) throws IllegalArgumentException {

    }

    @Override
    protected Bundle getResultParam(BaseBean baseBean) {
        return null;
    }

    @Override
    protected OnLineCompositeBean getResultData(BaseBean baseBean) {
        // Hands back the parsed bean unchanged, so the callback receives the same object that
        // parse filled.
        return (OnLineCompositeBean) baseBean;
    }

    @Override
    protected OnLineCompositeBean parse(String json) {
        OnLineCompositeBean baseBean = new OnLineCompositeBean();
        try {
            baseBean.parseJsonToObj(json);
        } catch (JSONException e) {
            // A JSONException is printed and null is returned in place of the bean.
            e.printStackTrace();
            baseBean = null;
        }
        return baseBean;
    }

    @Override
    protected Map<String, String> buildParam(Bundle param) {
        Map<String, String> map = super.buildParam(param);
        // platform is added before the size check, so the map is never empty there and is always
        // signed; a Bundle holding only id, for example, gives two entries, both covered by sig.
        map.put("platform", "android");
        if(map.size() > 0) {
            // The old sig is removed so the new signature is computed only over the other entries.
            map.remove("sig");
            String sig = EncryptUtils.getSig(map, "YOUR_SHARE_SIG_KEY");
            map.put("sig", sig);
            GLogger.i("", "11111" + " put param:sig/" + sig);
        }
        return map;
    }
}
