/*
 * Persists many unrelated flags, numbers and strings in one private SharedPreferences file named
 * by NAME. Every method reopens that file from the given Context and reads or writes its own key
 * constant, so a getter and setter only agree while they share the same constant. Setters write
 * synchronously with commit(); most return its success flag, while the void ones drop it. Getters
 * supply a per-key default when nothing is stored. Tag lists and crop rectangles are flattened
 * into delimited strings and split apart again on read.
 */
package us.renbenix.mix.toolkit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import us.renbenix.mix.modules.beauty.CropTable;

public class SharedPreferencesUtils {
    /**
     * Key under which setFilterNoUseKeys stores its string as given; getFilterNoUseKeys returns it
     * unchanged, or an empty string.
     */
    private final static String FILTER_DOWN_NO_USE = "filter_no_use";
    /**
     * Name of the single preferences file every method below opens; changing it leaves all values
     * already saved under the old name unread.
     */
    private static final String NAME = "mix_info";
    private static final String CROP_UPDATE = "crop_update";
    private static final String IS_CHECK_SUPPORT = "is_check_support";
    private static final String IS_SUPPORT_HSL = "is_support_hsl";
    private static final String GROUP_ENTRY_ICON_NEW = "group_entry_icon_new";
    private static final String GROUP_FILTER_ICON_NEW = "group_filter_icon_new";
    private static final String GROUP_SHADOW_ICON_NEW = "group_shadow_icon_new";
    private static final String GROUP_EFFECT_HDR_ICON_NEW = "group_hdr_icon_new";
    /**
     * The three lock keys are read with a default of true, so they report true until their setter
     * stores false.
     */
    private static final String GROUP_EFFECT_HDR_LOCK_1_NEW = "group_hdr_lock_new_1";
    private static final String GROUP_EFFECT_HDR_LOCK_2_NEW = "group_hdr_lock_new_2";
    private static final String GROUP_EFFECT_HDR_LOCK_3_NEW = "group_hdr_lock_new_3";
    /**
     * Both not-first-start keys are also read with a default of true when never written.
     */
    private static final String GROUP_SKETCH_IS_NOT_FIRST_START = "group_sketch_is_not_first_start";
    private static final String GROUP_HDR_IS_NOT_FIRST_START = "group_hdr_is_not_first_start";
    private static final String GROUP_EFFECT_GRADIENT_ICON_NEW = "group_gradient_icon_new";
    private static final String GROUP_EFFECT_GRAIN_ICON_NEW = "group_grain_icon_new";

    /**
     * Holds the tag list as one comma-joined string; see addTag and getTags.
     */
    private static final String SHARE_TAGS = "share_tags";
    private static final String SHARE_SHOW_TYPE = "share_show_type";

    /**
     * CROP_TABLE and CROP_FRAME hold colon-separated float strings; the other crop keys hold
     * single primitives written by their own setter.
     */
    private static final String CROP_TABLE = "crop_table";
    private static final String CROP_FRAME = "crop_frame";
    private static final String CROP_SCALE = "crop_scale";
    private static final String CROP_SELECTED_FRAME = "crop_selected_frame";
    private static final String CROP_MIRROR = "crop_mirror";
    private static final String CROP_ROTATION_SEEKBAR = "crop_rotation";
    private static final String CROP_90_ROTATION = "crop_90_rotation";
    private static final String CROP_CAN_RESET = "crop_can_reset";

    private static final String SYS_LANGUAGE = "sys_language";

    private static final String LOGIN_USER_ID = "login_user_id";

    private static final String IS_FIRST_IN_CURVE = "is_first_in_curve";

    private static final String IMEI = "imei";
    private static final String IMSI = "imsi";

    private static final String LAST_LOGGED_USER_ID = "last_logged_user_id";

    private static final String FEATURE = "setting_feature";

    private static final String FAVOURITE_UID_AND_VERSION_FILE = "favourite_uid_and_version";

    //新闻
    private static final String NEW_MES_STATUS = "new_mes_status";

    private static final String NEW_ADVERTISEMENT_VERSION = "ad_version";

    private static final String NEW_ADVERTISEMENT = "new_advertisement";

    private static final String HAS_NEW_ADVERTISEMENT = "has_new_advertisement";

    private static final String APP_VERSION = "app_version";

    private static final String IS_NEW_INFO_STORE = "is_new_info_store";
    /**
     * STORE_PHOTO_POSITION and STORE_PHOTO_OFF are always written together by
     * setStorePhotoPosition and read together by getStorePhotoPosition.
     */
    private static final String STORE_PHOTO_POSITION = "store_photo_position";
    private static final String STORE_PHOTO_OFF = "store_photo_off";
    private static final String PHOTO_MANAGER_INDEX = "photo_manager_index";

    /**
     * 是否有新资讯
     *
     * @param ctx
     * @return
     */
    public static boolean hasNewMes(Context ctx) {
        // Opens the shared file on each call and returns false when the key was never written.
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(NEW_MES_STATUS, false);
    }

    /**
     * 设置是否有新资讯
     *
     * @param ctx
     * @param status
     * @return
     */
    public static boolean setNewMesStatus(Context ctx, boolean status) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // commit() writes to disk synchronously on the calling thread and returns true only if the
        // write succeeded.
        return mSharedPreferences.edit().putBoolean(NEW_MES_STATUS, status).commit();
    }


    /**
     * 设置最新的闪光广告版本号
     *
     * @param ctx
     * @param version
     * @return
     */
    public static boolean setNewAdvertisementVersion(Context ctx, String version) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Stored as an arbitrary string with no format check; getNewAdvertisementVersion yields an
        // empty string until this is called.
        return mSharedPreferences.edit().putString(NEW_ADVERTISEMENT_VERSION, version).commit();
    }

    /**
     * 设置不可用特效
     *
     * @param ctx
     * @param filterKeys
     * @return
     */
    public static boolean setFilterNoUseKeys(Context ctx, String filterKeys) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Replaces any earlier value; passing null removes the key, as
        // SharedPreferences.Editor.putString does, after which the getter returns an empty string.
        return mSharedPreferences.edit().putString(FILTER_DOWN_NO_USE, filterKeys).commit();
    }

    /**
     * 获取不可用特效
     *
     * @param ctx
     * @return
     */
    public static String getFilterNoUseKeys(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when nothing was ever stored, so callers need no null
        // check.
        return mSharedPreferences.getString(FILTER_DOWN_NO_USE, "");
    }

    /**
     * 设置app最新版本号
     *
     * @param ctx
     * @return
     */
    public static boolean setAppVersion(Context ctx, int appV) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Replaces the stored int; getAppVersion reports 0 until this has been called once.
        return mSharedPreferences.edit().putInt(APP_VERSION, appV).commit();
    }

    /**
     * 获取app最新版本号
     *
     * @param ctx
     * @return
     */
    public static int getAppVersion(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.getInt(APP_VERSION, 0);
    }

    /**
     * 获取最新的闪光广告版本号
     *
     * @param ctx
     * @return
     */
    public static String getNewAdvertisementVersion(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Empty string until setNewAdvertisementVersion has stored a value.
        return mSharedPreferences.getString(NEW_ADVERTISEMENT_VERSION, "");
    }

    /**
     * 设置闪光广告Json
     *
     * @param ctx
     * @param adJson
     * @return
     */
    public static boolean setNewAdvertisement(Context ctx, String adJson) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // The JSON text is stored verbatim without parsing; getNewAdvertisement returns it
        // unchanged, or an empty string.
        return mSharedPreferences.edit().putString(NEW_ADVERTISEMENT, adJson).commit();
    }

    /**
     * 设置是否有新的闪光广告
     *
     * @param ctx
     * @param status
     * @return
     */
    public static boolean setHasNewAdvertisement(Context ctx, boolean status) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.edit().putBoolean(HAS_NEW_ADVERTISEMENT, status).commit();
    }

    /**
     * 是否有新的闪光广告
     *
     * @param ctx
     * @return
     */
    public static boolean hasNewAdvertisement(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Defaults to false, so no flag is reported before setHasNewAdvertisement(ctx, true) runs.
        return mSharedPreferences.getBoolean(HAS_NEW_ADVERTISEMENT, false);
    }

    /**
     * 获取最新的闪光广告Json
     *
     * @param ctx
     * @return
     */
    public static String getNewAdvertisement(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.getString(NEW_ADVERTISEMENT, "");
    }

    /**
     * 设置分类是不是被点击过。如果true表示已经点击过。如果false表示还没有点击过
     *
     * @param ctx
     * @param status
     * @return
     */
    public static boolean setGroupIconNewTag(Context ctx, boolean status) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Writes whatever state the caller passes; nothing here sets it automatically.
        return mSharedPreferences.edit().putBoolean(GROUP_ENTRY_ICON_NEW, status).commit();
    }

    /**
     * 分类是不是被点击过。如果true表示已经点击过。如果false表示还没有点击过
     *
     * @param ctx
     * @return
     */
    public static boolean getGroupIconNewTag(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Reads false until setGroupIconNewTag has stored a value.
        return mSharedPreferences.getBoolean(GROUP_ENTRY_ICON_NEW, false);
    }

    public static boolean setGroupFilterIconNewTag(Context ctx, boolean status) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Same pattern as setGroupIconNewTag but under its own key, so each group's state is
        // tracked independently.
        return mSharedPreferences.edit().putBoolean(GROUP_FILTER_ICON_NEW, status).commit();
    }

    public static boolean getGroupFilterIconNewTag(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Reads false when never stored, matching the other icon-new getters.
        return mSharedPreferences.getBoolean(GROUP_FILTER_ICON_NEW, false);
    }

    public static boolean setGroupShadowIconNewTag(Context ctx, boolean status) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.edit().putBoolean(GROUP_SHADOW_ICON_NEW, status).commit();
    }

    public static boolean getGroupShadowIconNewTag(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(GROUP_SHADOW_ICON_NEW, false);
    }

    /**
     * Unlike the icon tags, the lock tags default to true when absent.
     */
    public static boolean getGroupHDRLockTag1(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(GROUP_EFFECT_HDR_LOCK_1_NEW, true);
    }

    public static boolean getGroupGRADIENTNewTag(Context ctx) {
        // Defaults to false, like the other icon-new tags.
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(GROUP_EFFECT_GRADIENT_ICON_NEW, false);
    }

    public static boolean setGroupGRADIENTNewTag(Context ctx, boolean status) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.edit().putBoolean(GROUP_EFFECT_GRADIENT_ICON_NEW, status).commit();
    }

    public static boolean getGroupHDRNewTag(Context ctx) {
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(GROUP_EFFECT_HDR_ICON_NEW, false);
    }

    public static boolean setGroupHDRNewTag(Context ctx, boolean status) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.edit().putBoolean(GROUP_EFFECT_HDR_ICON_NEW, status).commit();
    }

    public static boolean getGroupGRAINNewTag(Context ctx) {
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(GROUP_EFFECT_GRAIN_ICON_NEW, false);
    }

    public static boolean setGroupGRAINNewTag(Context ctx, boolean status) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.edit().putBoolean(GROUP_EFFECT_GRAIN_ICON_NEW, status).commit();
    }

    public static boolean setGroupHDRLockTag1(Context ctx, boolean status) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Each of the three lock setters writes only its own numbered key; clearing all three
        // takes three calls.
        return mSharedPreferences.edit().putBoolean(GROUP_EFFECT_HDR_LOCK_1_NEW, status).commit();
    }

    public static boolean getGroupHDRLockTag2(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Defaults to true, like lock 1; lock 3 below behaves the same.
        return mSharedPreferences.getBoolean(GROUP_EFFECT_HDR_LOCK_2_NEW, true);
    }

    public static boolean getGroupHDRLockTag3(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(GROUP_EFFECT_HDR_LOCK_3_NEW, true);
    }

    public static boolean setGroupHDRLockTag2(Context ctx, boolean status) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.edit().putBoolean(GROUP_EFFECT_HDR_LOCK_2_NEW, status).commit();
    }

    public static boolean setGroupHDRLockTag3(Context ctx, boolean status) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.edit().putBoolean(GROUP_EFFECT_HDR_LOCK_3_NEW, status).commit();
    }

    public static boolean setGroupSketchNotFirstShowTag(Context ctx, boolean status) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Passing false stores an explicit false, which differs from the absent case that the
        // getter reports as true.
        return mSharedPreferences.edit().putBoolean(GROUP_SKETCH_IS_NOT_FIRST_START, status).commit();
    }

    public static boolean getGroupSketchNotFirstShowTag(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Returns true when the key has never been written, the same default the HDR variant below
        // uses.
        return mSharedPreferences.getBoolean(GROUP_SKETCH_IS_NOT_FIRST_START, true);
    }

    public static boolean setGroupHDRNotFirstShowTag(Context ctx, boolean status) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.edit().putBoolean(GROUP_HDR_IS_NOT_FIRST_START, status).commit();
    }

    public static boolean getGroupHDRNotFirstShowTag(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(GROUP_HDR_IS_NOT_FIRST_START, true);
    }

    public static boolean isCheckSupport(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Reads false until checkSupport has run once.
        return mSharedPreferences.getBoolean(IS_CHECK_SUPPORT, false);
    }

    public static boolean checkSupport(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Only ever writes true; no method here sets IS_CHECK_SUPPORT back to false, so after one
        // successful call isCheckSupport stays true.
        return mSharedPreferences.edit().putBoolean(IS_CHECK_SUPPORT, true).commit();
    }

    public static boolean isSupportHSL(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Defaults to true, so this reports true until supportHSL(ctx, false) has been stored.
        return mSharedPreferences.getBoolean(IS_SUPPORT_HSL, true);
    }

    public static boolean supportHSL(Context ctx, boolean support) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Stores the caller's value; only an explicit false changes what isSupportHSL reports.
        return mSharedPreferences.edit().putBoolean(IS_SUPPORT_HSL, support).commit();
    }

    public static List<String> getTags(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // A null default separates a never-written key from one holding an empty string.
        String shareTags = mSharedPreferences.getString(SHARE_TAGS, null);
        if (shareTags == null) {
            return new ArrayList<String>();
        } else {
            // split drops trailing empty strings but keeps inner ones: "a,b" gives [a, b], "a,,b"
            // gives [a, , b], and a stored empty string gives a one-element list holding "".
            String[] tags = shareTags.split(",");
            List<String> allTags = new ArrayList<String>();
            for (String singleTag : tags) {
                allTags.add(singleTag);
            }
            // Returns a new mutable list, so callers may add or remove tags before passing it back
            // to addTag.
            return allTags;
        }
    }

    /**
     * Overwrites the whole stored list rather than appending to it. The tags are joined with
     * commas, so a tag that contains a comma reads back as several tags.
     */
    public static boolean addTag(Context ctx, List<String> tags) {
        StringBuilder shareTags = new StringBuilder();
        for (String tag : tags) {
            shareTags.append(tag).append(",");
        }
        // 去掉末尾多余的逗号
        if (shareTags.length() > 0) {
            // Example: [a, b] builds "a,b," and is trimmed to "a,b"; an empty list skips the trim
            // and stores "".
            shareTags.delete(shareTags.length() - 1, shareTags.length());
        }
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // The commit result tells the caller whether the replacement was written.
        return mSharedPreferences.edit().putString(SHARE_TAGS, shareTags.toString()).commit();
    }

    public static boolean isUpdateCrop(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Reports true until setUpdateCrop stores false.
        return mSharedPreferences.getBoolean(CROP_UPDATE, true);
    }

    public static boolean setUpdateCrop(Context ctx, boolean update) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.edit().putBoolean(CROP_UPDATE, update).commit();
    }

    public static void setCropTable(Context ctx, RectF rectF, float aspect) {
        // Locale.ENGLISH keeps '.' as the decimal separator so Float.valueOf can parse the text
        // back. %f rounds to six decimals, e.g. left 10, top 20, right 110, bottom 220, aspect 1.5
        // gives "10.000000:20.000000:110.000000:220.000000:1.500000".
        String table = String.format(Locale.ENGLISH, "%f:%f:%f:%f:%f", rectF.left, rectF.top, rectF.right, rectF.bottom, aspect);
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // The commit result is discarded, so a failed write is not reported to the caller.
        mSharedPreferences.edit().putString(CROP_TABLE, table).commit();
    }

    public static CropTable getCropTable(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        String cropStr = mSharedPreferences.getString(CROP_TABLE, "");
        // An empty or never-written value yields null, so callers must handle the case of no saved
        // crop.
        if (TextUtils.isEmpty(cropStr)) {
            return null;
        } else {
            String[] table = cropStr.split(":");
            // Fields are passed to CropTable in the order top, left, bottom, right, aspect
            // (indices 1, 0, 3, 2, 4). A stored string with fewer than five parts throws
            // ArrayIndexOutOfBoundsException, and a malformed number throws NumberFormatException.
            return new CropTable(Float.valueOf(table[1]), Float.valueOf(table[0]), Float.valueOf(table[3]), Float.valueOf(table[2]), Float.valueOf(table[4]));
        }
    }

    public static void setCropFrame(Context ctx, RectF rectF) {
        // Same colon format as the crop table but with only the four edges and no aspect.
        String frame = String.format(Locale.ENGLISH, "%f:%f:%f:%f", rectF.left, rectF.top, rectF.right, rectF.bottom);
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putString(CROP_FRAME, frame).commit();
    }

    public static RectF getCropFrame(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        String frame = mSharedPreferences.getString(CROP_FRAME, "");
        // Returns null when nothing has been saved.
        if (TextUtils.isEmpty(frame)) {
            return null;
        } else {
            String[] location = frame.split(":");
            RectF rectF = new RectF();
            // Parts are read back in the order they were written: left, top, right, bottom.
            rectF.left = Float.valueOf(location[0]);
            rectF.top = Float.valueOf(location[1]);
            rectF.right = Float.valueOf(location[2]);
            rectF.bottom = Float.valueOf(location[3]);
            // A new RectF is built on each call, so changing it does not affect the stored value
            // until setCropFrame is called.
            return rectF;
        }
    }

    public static void setCropScale(Context ctx, float scale) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // putFloat stores the scale as given; the commit result is ignored.
        mSharedPreferences.edit().putFloat(CROP_SCALE, scale).commit();
    }

    public static float getCropScale(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Defaults to 1.0f when no scale has been stored.
        return mSharedPreferences.getFloat(CROP_SCALE, 1.0f);
    }

    public static void setCropSelectFrame(Context ctx, int index) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putInt(CROP_SELECTED_FRAME, index).commit();
    }

    public static int getCropSelectFrame(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Defaults to index 0 when never set.
        return mSharedPreferences.getInt(CROP_SELECTED_FRAME, 0);
    }

    public static void setCropMirror(Context ctx, boolean mirror) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // The mirror state is a plain boolean; getCropMirror reads false until it is set.
        mSharedPreferences.edit().putBoolean(CROP_MIRROR, mirror).commit();
    }

    public static boolean getCropMirror(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(CROP_MIRROR, false);
    }

    public static void setCropRotationSeekBarValue(Context ctx, float value) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putFloat(CROP_ROTATION_SEEKBAR, value).commit();
    }

    public static float getCropRotationSeekBarValue(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Defaults to 0f when no rotation value has been stored.
        return mSharedPreferences.getFloat(CROP_ROTATION_SEEKBAR, 0f);
    }

    public static void setCrop90Rotation(Context ctx, int value) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Stored as passed, with no range check; getCrop90Rotation returns 0 until it is set.
        mSharedPreferences.edit().putInt(CROP_90_ROTATION, value).commit();
    }

    public static int getCrop90Rotation(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.getInt(CROP_90_ROTATION, 0);
    }

    public static void setCanResetCrop(Context ctx, boolean value) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putBoolean(CROP_CAN_RESET, value).commit();
    }

    public static boolean getCanResetCrop(Context ctx) {
        SharedPreferences mSharedPreferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(CROP_CAN_RESET, false);
    }

    public static String getSystemLanguage(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Empty string when no language has been saved.
        return mSharedPreferences.getString(SYS_LANGUAGE, "");
    }

    public static boolean setSystemLanguage(Context context, String language) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Stores the caller's language string as is; no normalization is applied here.
        return mSharedPreferences.edit().putString(SYS_LANGUAGE, language).commit();
    }

    public static String getLastLoginUserId(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Reads LOGIN_USER_ID and defaults to an empty string; getLastLoggedUser reads the
        // separate LAST_LOGGED_USER_ID key.
        return mSharedPreferences.getString(LOGIN_USER_ID, "");
    }

    public static void setLastLoginUserId(Context context, String id) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Replaces the stored id; the commit result is not returned.
        mSharedPreferences.edit().putString(LOGIN_USER_ID, id).commit();
    }

    public static boolean isFirstInCurve(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(IS_FIRST_IN_CURVE, true);
    }

    public static void setFirstInCurve(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Always stores false whatever the prior value, so isFirstInCurve reads true only until
        // this first runs.
        mSharedPreferences.edit().putBoolean(IS_FIRST_IN_CURVE, false).commit();
    }

    public static String getIMEI(Context context) {
        // Empty string when no value has been stored.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(IMEI, "");
    }

    public static void setIMEI(Context context, String id) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(IMEI, id).commit();
    }

    public static String getIMSI(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(IMSI, "");
    }

    public static void setIMSI(Context context, String id) {
        // Stored as plain text under its own key; getIMSI returns an empty string until it is set.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(IMSI, id).commit();
    }

    public static String getLastLoggedUser(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Returns null, not an empty string, when no user has been saved under this key.
        return mSharedPreferences.getString(LAST_LOGGED_USER_ID, null);
    }

    public static void setLastLoggedUser(Context context, String userId) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Two-step editor form, with the same effect as the chained put and commit used elsewhere;
        // the commit result is ignored.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(LAST_LOGGED_USER_ID, userId);
        editor.commit();
    }

    public static boolean getIsNewInfoByStore(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(IS_NEW_INFO_STORE, false);
    }

    public static boolean setIsNewInfoByStore(Context context, boolean status) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Returns commit's success flag so callers can detect a failed write.
        return mSharedPreferences.edit().putBoolean(IS_NEW_INFO_STORE, status).commit();
    }

    public static int[] getStorePhotoPosition(Context context){
        // Index 0 holds the stored position and index 1 the offset; each defaults to 0
        // independently.
        int[] data = new int[2];
        SharedPreferences mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        data[0] = mSharedPreferences.getInt(STORE_PHOTO_POSITION, 0);
        data[1] = mSharedPreferences.getInt(STORE_PHOTO_OFF, 0);
        // The array is newly allocated on each call.
        return data;
    }

    public static boolean setStorePhotoPosition(Context context, int position, int off){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Both ints go into one editor, so a single commit writes them together and returns one
        // success flag.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(STORE_PHOTO_POSITION, position);
        editor.putInt(STORE_PHOTO_OFF, off);
        return editor.commit();
    }
    public static boolean setFilterManagerIndex(Context context,int index){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Written under PHOTO_MANAGER_INDEX, the same key getFilterManagerIndex reads.
        editor.putInt(PHOTO_MANAGER_INDEX, index);
        return editor.commit();
    }
    public static int getFilterManagerIndex(Context context){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Defaults to -1, which tells a never-set index apart from a stored index 0.
        return mSharedPreferences.getInt(PHOTO_MANAGER_INDEX, -1);
    }

}
