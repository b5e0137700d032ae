/*
 * Sends a request the way BaseRequest does, but hands the reply's data string to the caller
 * unchanged, with no parse step. Its execute passes data directly to the callback, so the parse,
 * getResultData and getResultParam here, which all return null, are not used on that path.
 * buildParam takes the base map and then has addSig replace the signature with one computed over
 * the final map.
 */
package us.renbenix.mix.toolkit.api;

import android.os.Bundle;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.Map;

import us.renbenix.mix.toolkit.utils.EncryptUtils;

/**
 * 通用
 */
public class CommomReuquest extends BaseRequest {
    private HttpRequest mRequest;

    @Override
    protected void paramValidCheck(Bundle paramBundle) throws IllegalArgumentException {
    }

    @Override
    protected BaseBean parse(String data) {
        return null;
    }

    @Override
    protected Bundle getResultParam(BaseBean bean) {
        return null;
    }

    @Override
    protected String getResultData(BaseBean bean) {
        return null;
    }

    @Override
    public void execute(String url, Bundle params, final ApiCallback callback) {
        paramValidCheck(params);
        Map<String, String> request = buildParam(params);
        GLogger.i("", "Get server execute:" + url);
        mRequest = new HttpRequest(url, request, new ApiCallback<String>() {
            @Override
            public void onResponse(String data, Object... params) {
                if (callback != null)
                    callback.onResponse(data);
            }

            @Override
            public void onError(String error) {
                if (callback != null)
                    callback.onError(error);
            }
        });
        mRequest.execute();
    }

    @Override
    protected Map<String, String> buildParam(Bundle bundle) {
        Map<String, String> params = super.buildParam(bundle);
        addSig(params);
        return params;
    }

    protected void addSig(Map<String, String> params) {
        // An empty map, from a null bundle, gets no signature.
        if (params.size() > 0) {
            // The previous sig is removed first so that the new signature covers only the
            // parameters and not the old signature.
            params.remove("sig");
            String sign = EncryptUtils.getSig(params, "YOUR_SIGN_KEY");
            params.put("sig", sign);
            GLogger.i("", "11111 put param:sig/" + sign);
        }
    }

}
