/*
 * A single shared instance that maps three fixed filter keys to a lock drawable, a raw
 * share-picture resource and a share-picture name, and clears three HDR lock tags in shared
 * preferences. For the raw resource and the name, the choice depends on whether
 * SystemUtils.getLocationInfo() returns "zh-CN". isFilterLocked returns false for every key, so
 * getLockedKeyFromComposite, which asks it about each key in turn, ends with null.
 */
package us.renbenix.mix.modules.beauty;

import android.content.Context;
import android.text.TextUtils;

import com.renbenix.Camera360Lib.utils.SystemUtils;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;

public class FilterLockManager {

    /**
     * Every lookup below matches these keys exactly (compareTo == 0); any other key falls through
     * to 0 or null.
     */
    public static final String FILTER_LOCK_KEY1 = "C360_STORM_06";
    public static final String FILTER_LOCK_KEY2 =  "C360_STORM_07";
    public static final String FILTER_LOCK_KEY3 =  "C360_STORM_05";
    private static final String Filter_KEY_DIVIDER = ",";
    /**
     * Created eagerly; with the constructor private, instance() is the only way to reach it.
     */
    private static FilterLockManager mInstance = new FilterLockManager();

    private static final String TAG = FilterLockManager.class.getName();

    private FilterLockManager() {

    }

    public static FilterLockManager instance() {
        return mInstance;
    }

    // No filter is locked any more.
    public boolean isFilterLocked(String key) {
        // Null and empty keys return false here, and every other key also reaches false.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return false;
    }

    public void setALLFilterUnLocked(String key) {
        // Each call writes false through the application context, so no Context argument is
        // needed.
        SharedPreferencesUtils.setGroupHDRLockTag1(MainApplication.getAppContext(), false);
        SharedPreferencesUtils.setGroupHDRLockTag2(MainApplication.getAppContext(), false);
        SharedPreferencesUtils.setGroupHDRLockTag3(MainApplication.getAppContext(), false);
    }

    public int getFilterLockedPic(Context context, String key) {
        int id = 0;
        // The empty branch leaves id at 0, which is also the result for an unrecognised key.
        if (TextUtils.isEmpty(key)) {

        } else if (key.compareTo(FILTER_LOCK_KEY1) == 0) {
            id = R.drawable.lock_storm_share_s6;
        } else if (key.compareTo(FILTER_LOCK_KEY2) == 0) {
            id = R.drawable.lock_storm_share_s7;
        } else if (key.compareTo(FILTER_LOCK_KEY3) == 0) {
            id = R.drawable.lock_storm_share_s5;
        }
        return id;
    }

    public int getSharePicRawIndex(String key) {
        int id = 0;
        if (TextUtils.isEmpty(key)) {

        } else if (key.compareTo(FILTER_LOCK_KEY1) == 0) {
            // When getLocationInfo() returns "zh-CN", the plain raw id is used, and any other
            // value gives the _en id; for example, KEY1 under "zh-CN" yields hdr_share_pic_1.
            id = "zh-CN".equals(SystemUtils.getLocationInfo()) ? R.raw.hdr_share_pic_1 : R.raw.hdr_share_pic_1_en;
        } else if (key.compareTo(FILTER_LOCK_KEY2) == 0) {
            id = "zh-CN".equals(SystemUtils.getLocationInfo()) ? R.raw.hdr_share_pic_2 : R.raw.hdr_share_pic_2_en;
        } else if (key.compareTo(FILTER_LOCK_KEY3) == 0) {
            id = "zh-CN".equals(SystemUtils.getLocationInfo()) ? R.raw.hdr_share_pic_2 : R.raw.hdr_share_pic_2_en;
        }
        return id;
    }

    public String getSharePicName(String key) {
        // The result stays null for empty or unknown keys; matching keys get "<n>_rcn" for "zh-CN"
        // and "<n>_en" otherwise.
        String name = null;
        if (TextUtils.isEmpty(key)) {

        } else if (key.compareTo(FILTER_LOCK_KEY1) == 0) {
            name = "zh-CN".equals(SystemUtils.getLocationInfo()) ? "1_rcn" : "1_en";
        } else if (key.compareTo(FILTER_LOCK_KEY2) == 0) {
            name = "zh-CN".equals(SystemUtils.getLocationInfo()) ? "2_rcn" : "2_en";
        } else if (key.compareTo(FILTER_LOCK_KEY3) == 0) {
            name = "zh-CN".equals(SystemUtils.getLocationInfo()) ? "2_rcn" : "2_en";
        }
        return name;
    }


    public Effect getLockedKeyFromComposite(CompositeEffect effect) {
        if (effect == null) {
            return null;
        }
        // Keys are tried in the order KEY1, KEY2, KEY3, and the first one both present in the
        // composite and locked wins; the winning effect is looked up again by the same key.
        Effect s6 = effect.getEffect(FILTER_LOCK_KEY1);
        if (s6 != null && isFilterLocked(FILTER_LOCK_KEY1)) {
            return effect.getEffect(FILTER_LOCK_KEY1);
        }
        Effect s7 = effect.getEffect(FILTER_LOCK_KEY2);
        if (s7 != null && isFilterLocked(FILTER_LOCK_KEY2)) {
            return effect.getEffect(FILTER_LOCK_KEY2);
        }
        Effect s5 = effect.getEffect(FILTER_LOCK_KEY3);
        if (s5 != null && isFilterLocked(FILTER_LOCK_KEY3)) {
            return effect.getEffect(FILTER_LOCK_KEY3);
        }
        return null;

    }
}
