/*
 * Keeps a set of "no use" filter keys persisted as one comma-separated string through
 * SharedPreferencesUtils, using the app context. A single eagerly created instance serves all
 * callers. Every method reads the stored string afresh instead of caching it. Adding and removing
 * both rebuild the string with addKeyToArray, which keeps each key only once.
 */
package us.renbenix.mix.toolkit.utils;

import android.text.TextUtils;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.renbenix.mix.app.MainApplication;

public class FilterDataManager {

    private final static String TAG = FilterDataManager.class.getName();

    /**
     * A key containing a comma would be read back as two separate keys after split.
     */
    private static final String Filter_KEY_DIVIDER = ",";

    /**
     * Created when the class loads, so instance() never returns null.
     */
    private static FilterDataManager mInstance = new FilterDataManager();

    public static FilterDataManager instance() {
        return mInstance;
    }

    private FilterDataManager() {
    }

    /**
     * An empty or null key returns false without touching storage. Otherwise the result is
     * whatever the store call reports; a duplicate key leaves the string unchanged but still
     * writes it.
     */
    public boolean setFilterNoUseKey(String key) {
        GLogger.v(TAG, "setFilterNoUseKey start, the new key is: " + key);
        boolean result;
        if (TextUtils.isEmpty(key)) {
            result = false;
            GLogger.v(TAG, "key empty, result is: " + result);
        } else {
            String existStr = SharedPreferencesUtils.getFilterNoUseKeys(MainApplication.getAppContext());

            existStr = addKeyToArray(existStr, key);

            result = SharedPreferencesUtils.setFilterNoUseKeys(MainApplication.getAppContext(), existStr);
        }
        return result;
    }

    /**
     * Membership is an exact match against the split parts. For example, stored "a,b" with key "b"
     * gives true, and key "a,b" gives false.
     */
    public boolean isFilterNoUse(String key) {
        boolean result = false;
        GLogger.v(TAG, "isFilterNoUse start");
        GLogger.v(TAG, "the key is: " + key);
        if (TextUtils.isEmpty(key)) {
            result = false;
            GLogger.v(TAG, "key empty, result is: " + result);
        } else {
            String existStr = SharedPreferencesUtils.getFilterNoUseKeys(MainApplication.getAppContext());
            GLogger.v(TAG, "the keys is: " + existStr);
            if (TextUtils.isEmpty(existStr)) {
                result = false;
                GLogger.v(TAG, "keys empty, result is: " + result);
            } else {
                List<String> existList = new ArrayList<String>();
                String[] value = existStr.split(Filter_KEY_DIVIDER);
                existList.addAll(Arrays.asList(value));

                if (existList.contains(key)) {
                    result = true;
                    GLogger.v(TAG, "isFilterNoUse result is: " + result);
                } else {
                    result = false;
                    GLogger.v(TAG, "keys has no key, result is: " + result);
                }
            }
        }
        return result;
    }


    /**
     * Removes the first matching entry, then rebuilds the string from "" through addKeyToArray.
     * For example, "a,b,c" minus "b" is stored as "a,c", and removing the only key stores an empty
     * string. A missing key returns false and writes nothing.
     */
    public boolean rmFilterNoUseKey(String key) {
        boolean result = false;

        GLogger.v(TAG, "rmFilterNoUseKey start, the new key is: " + key);
        if (TextUtils.isEmpty(key)) {
            result = false;
            GLogger.v(TAG, "key empty, result is: " + result);
        } else {
            String existStr = SharedPreferencesUtils.getFilterNoUseKeys(MainApplication.getAppContext());

            if (TextUtils.isEmpty(existStr)) {
                result = false;
                GLogger.v(TAG, "keys empty, result is: " + result);
            } else {
                List<String> existList = new ArrayList<String>();
                String[] value = existStr.split(Filter_KEY_DIVIDER);
                existList.addAll(Arrays.asList(value));

                if (existList.contains(key)) {
                    existList.remove(key);
                    existStr = "";
                    for (String oneKey : existList) {
                        existStr = addKeyToArray(existStr, oneKey);
                    }
                    result = SharedPreferencesUtils.setFilterNoUseKeys(MainApplication.getAppContext(), existStr);
                } else {
                    result = false;
                    GLogger.v(TAG, "keys has no key, result is: " + result);
                }
            }
        }
        return result;
    }

    /**
     * Appends the key after a comma unless an identical key is already present, in which case the
     * string is returned unchanged. For example, "a,b" plus "c" gives "a,b,c", and "a,b" plus "b"
     * stays "a,b". An empty string simply becomes the key.
     */
    private String addKeyToArray(String existArray, String key) {
        if (TextUtils.isEmpty(existArray)) {
            existArray += key;
        } else {
            String[] oldexistArray = existArray.split(Filter_KEY_DIVIDER);
            for (String oldkey : oldexistArray) {
                if (oldkey.compareTo(key) == 0) {
                    return existArray;
                }
            }
            existArray += Filter_KEY_DIVIDER;
            existArray += key;
        }
        return existArray;
    }
}
