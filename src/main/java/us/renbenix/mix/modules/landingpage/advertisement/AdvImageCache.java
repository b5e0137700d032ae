/*
 * A lazily created singleton that holds the advertisement JSON read from shared preferences when
 * it is first requested. It exposes the raw string, whether any string is present, and the integer
 * found at data.version. The static parse turns a JSON string into a GetAdvertisementBean. Because
 * the saved JSON is read only in the constructor, this instance does not see values stored later.
 */
package us.renbenix.mix.modules.landingpage.advertisement;

import android.text.TextUtils;

import com.renbenix.Camera360Lib.log.GLogger;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.network.advertisement.GetAdvertisementBean;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;

public class AdvImageCache {
    public static final String TAG = AdvImageCache.class.getSimpleName();
    private static AdvImageCache mInstance;

    private GetAdvertisementBean mData;
    private String mBannerJson;

    private AdvImageCache() {
        String mRootSdCard = MainApplication.getAppContext().getFilesDir().getAbsolutePath() + AdvConstants.ROOT_PATH;
        String json = SharedPreferencesUtils.getNewAdvertisement(MainApplication.getAppContext());
        mBannerJson = json;
        // mData is parsed only when a non-empty string is saved; otherwise it stays null.
        if (!TextUtils.isEmpty(json)) {
            mData = (GetAdvertisementBean) parse(json);
        }
    }

    /**
     * Made on first use, from the advertisement JSON saved at that time.
     */
    public static synchronized AdvImageCache getInstance() {
        if (mInstance == null) {
            mInstance = new AdvImageCache();
        }
        return mInstance;
    }

    public String getCache() {
        return mBannerJson;
    }

    public boolean isAvailable() {
        return TextUtils.isEmpty(mBannerJson) ? false : true;
    }

    /**
     * Returns 0 when no JSON is held, and also when data or data.version is missing or the text is
     * malformed, since the JSONException is caught. For example, {"data":{"version":5}} gives 5.
     */
    public int getVersion() {
        int vresion = 0;
        if (TextUtils.isEmpty(mBannerJson)) {
            return 0;
        } else {
            try {
                JSONObject obj = new JSONObject(mBannerJson);
                obj = obj.getJSONObject("data");
                vresion = obj.getInt("version");
            } catch (JSONException e) {
                GLogger.e(TAG, e);
            }

            return vresion;
        }
    }

    /**
     * Returns null only for null input; a JSONException during parsing is printed, and the bean
     * object is still returned rather than null.
     */
    public static BaseBean parse(String jsonString) {
        GetAdvertisementBean result = null;

        if (jsonString != null) {
            result = new GetAdvertisementBean();
            try {
                result.parseJsonToObj(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
