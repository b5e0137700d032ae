/*
 * Uploads one image file with form fields through UploadRequest and reduces the server's reply to
 * the text after its "color" key. execute first checks that a "file" entry exists and takes it out
 * of the bundle. buildParam then turns the remaining entries into a map, adding x: device and app
 * fields and a signature over them, and the upload starts. The caller's callback gets the
 * extracted text, or an error when the reply has no color key. mRequest keeps the running upload
 * so that cancel can stop it.
 */
package us.renbenix.mix.toolkit.api.upload;

import android.os.Build;
import android.os.Bundle;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.api.BaseRequest;
import us.renbenix.mix.toolkit.api.Constants;
import us.renbenix.mix.toolkit.api.UploadRequest;
import us.renbenix.mix.toolkit.utils.EncryptUtils;
import us.renbenix.mix.toolkit.utils.Utils;

/**
 * 图片上传
 */
class PhotoUpload extends BaseRequest {
    private static final String TAG = PhotoUpload.class.getName();
    private UploadRequest mRequest;

    @Override
    protected void paramValidCheck(Bundle params) throws IllegalArgumentException {
        // The file path travels in the bundle under "file"; without it execute throws before any
        // request is built.
        if (!params.containsKey("file")) {
            throw new IllegalArgumentException("File must not be empty!");
        }
    }

    @Override
    protected Bundle getResultParam(BaseBean baseBean) {
        // No extra bundle is built, so callers always get null as the second onResponse argument.
        return null;
    }

    @Override
    protected Object getResultData(BaseBean bean) {
    	return (UploadBean) bean;
    }

    @Override
    protected BaseBean parse(String jsonString) {
        // No JSON parsing happens here; execute reads the reply by string splitting, so the bean
        // it passes on is always null.
        return null;
    }

    @Override
    public void execute(final String url, Bundle params, final ApiCallback callback) {
        paramValidCheck(params);
        String filePath = params.getString("file");
        // Removing the path means it goes only as the file part, and it is neither sent as a text
        // field nor included in the signed map.
        params.remove("file");
        Map<String, String> param = buildParam(params);
        // 上传图片请求
        mRequest = new UploadRequest(url, param, filePath, new ApiCallback<String>() {

            @Override
            public void onResponse(String data, Object... params) {
                GLogger.v(TAG, "Get server response for url:" + url);
                GLogger.v(TAG, "Get server response data:" + data);
                BaseBean bean = parse(data);
                // the result is the text after "color": without the closing brace
                String[] s = data.split("\"color\":");
                if (s.length < 2) {
                    if (callback != null) {
                        callback.onError(data);
                    }
                    return;
                }
                // Example: data {"color":"abc","etag":"e"} splits so s[1] is "abc","etag":"e"};
                // the text before the first comma or brace is "abc" with its quotes kept.
                String sub = s[1].split("[,}]")[0];
                if (callback != null) {
                    callback.onResponse(sub, getResultParam(bean));
                }
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        mRequest.execute();
    }

    @Override
    public void cancel() {
        mRequest.cancel();
    }

    @Override
    protected Map<String, String> buildParam(Bundle bundle) {
        Map<String, String> mapparams = new HashMap<String, String>();

        if (bundle != null) {
            for (Object key : bundle.keySet()) {

                String value = bundle.getString(String.valueOf(key));
                mapparams.put(String.valueOf(key), value);
                GLogger.i("", "11111 put param:" + key);
            }
            // Once, after every caller key is present, so x:sig signs them and no earlier x:sig.
            addBaseParams(mapparams);
        }
        return mapparams;
    }

    private void addBaseParams(Map<String, String> paramMap) {
        // Every base field goes under an x: key, next to the caller's own x:customExif.
        String header = "x:";
        paramMap.put(header+"locale", SystemUtils.getLocationInfo());
        paramMap.put(header+"appname", "Pics Craft");
        paramMap.put(header+"appVersion", Constants.sAppVersion);
        paramMap.put(header+"platform", "android");
        paramMap.put(header+"appId", "YOUR_APP_ID");
        paramMap.put(header+"device", Build.MODEL);
        paramMap.put(header+"deviceId", Utils.getIMEI(MainApplication.getAppContext()));
        paramMap.put(header+"channel", Constants.sChannel);
        paramMap.put(header+"systemVersion", Build.VERSION.RELEASE);
        paramMap.put(header+"mcc", Utils.getMCC(MainApplication.getAppContext()));
        paramMap.put(header+"mnc", Utils.getMNC(MainApplication.getAppContext()));
        // This must stay the last put, because any field added after it would not be covered by
        // the signature.
        paramMap.put(header+"sig", EncryptUtils.getSig(paramMap, "YOUR_SIG_SECRET"));
    }

}
