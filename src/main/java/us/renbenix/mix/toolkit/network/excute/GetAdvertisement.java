/*
 * Sends an advertisement request without using the parse and result hooks: execute builds signed
 * query parameters, hands them to an HttpRequest kept in mRequest, and passes the raw response
 * string to the caller's callback. buildParam extends the base parameters with an app version and
 * an app name, then recomputes the signature over the finished map. parse, getResultParam and
 * getResultData all return null, so the callback's extra argument is null.
 */
package us.renbenix.mix.toolkit.network.excute;

import android.os.Bundle;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.HttpUtils;

import java.util.Map;

import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.api.BaseRequest;
import us.renbenix.mix.toolkit.api.Constants;
import us.renbenix.mix.toolkit.api.HttpRequest;
import us.renbenix.mix.toolkit.network.advertisement.GetAdvertisementBean;
import us.renbenix.mix.toolkit.utils.EncryptUtils;

public class GetAdvertisement extends BaseRequest {
	private HttpRequest mRequest;
    @Override
    protected void paramValidCheck(Bundle bundle) throws IllegalArgumentException {
    }
    @Override
    protected Bundle getResultParam(BaseBean baseBean) {
        return null;
    }

    @Override
    protected GetAdvertisementBean getResultData(BaseBean baseBean) {
        return null;
    }

    @Override
    protected BaseBean parse(String jsonString) {
        return null;
    }
    
    @Override
	public void execute(String url, Bundle param, final ApiCallback callback) {
		// The check runs before buildParam so it sees the caller's Bundle; this override does
		// nothing.
		paramValidCheck(param);
		Map<String, String> map = buildParam(param);
		GLogger.i("GetAdvertisement", "Get server execute:" + url);
		GLogger.i("GetAdvertisement", "Get server execute param:" + map.toString());
		mRequest = new HttpRequest(url, map, new ApiCallback<String>() {
			@Override
			public void onResponse(String response, Object... extra) {
				if (callback != null) {
					// The response text is forwarded unparsed, and getResultParam(null) supplies
					// null as the extra value.
					callback.onResponse(response, getResultParam(null));
				}
			}

			@Override
			public void onError(String errorMsg) {
				if (callback != null) {
					callback.onError(errorMsg);
				}
			}
		});
		mRequest.execute();
	}

	@Override
	protected Map<String, String> buildParam(Bundle bundle) {
		Map<String, String> map = super.buildParam(bundle);     
		map.put("appversion", HttpUtils.encodeUrlInputParams(Constants.sAppVersionForNet));
		
		if(map.size() > 0) {
			 // The existing sig is removed before signing so it is not part of the map passed to
			 // getSig; appname is added first, so it is included in the signed map.
			 map.remove("sig");
	    	 map.put("appname", HttpUtils.encodeUrlInputParams("picsCraft"));
	    	 String sig = EncryptUtils.getSig(map, "YOUR_SIG_SECRET");
	    	 map.put("sig", sig);
	         GLogger.i("","11111 put param:sig/"+sig);
		}
		return map;
	}
}
