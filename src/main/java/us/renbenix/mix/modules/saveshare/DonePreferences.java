/*
 * Persists the last-used photo editing state in one private SharedPreferences file, split into a
 * "P" group and an "F" group of string and boolean entries. Each getter reads one key and falls
 * back to "" or false when the key is absent. Each setter writes through its own editor with
 * apply(), so later reads on this instance see the value before it reaches disk. The clear methods
 * reset groups by calling those setters, and clearPhotoSaveStatus runs both resets from the
 * application context.
 */
package us.renbenix.mix.modules.saveshare;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import us.renbenix.mix.app.MainApplication;

public class DonePreferences {
    /**
     * Every accessor reads and writes this one store, so instances built from any Context share
     * the same stored values.
     */
    private SharedPreferences mSharedPreferences;

    private final String KEY_P_LAST_TIME_MODEL_ARRAY = "key_p_last_time_model_array";
    private final String KEY_P_LAST_TIME_STATE = "key_p_last_time_state";
    private final String KEY_P_LAST_TIME_OBJRCT_FLAG = "key_p_last_time_objrct_flag";
    private final String KEY_P_LAST_TIME_CROP = "key_p_last_time_crop";
    private final String KEY_P_LAST_TIME_CORRECTION = "key_p_last_time_correction";
    private final String KEY_F_LAST_TIME_MODEL_ARRAY = "key_f_last_time_model_array";
    private final String KEY_F_LAST_TIME_OBJRCT_FLAG = "key_f_last_time_objrct_flag";
    private final String KEY_F_LAST_TIME_CROP = "key_f_last_time_crop";
    private final String KEY_F_LAST_TIME_CORRECTION = "key_f_last_time_correction";

    private final String KEY_F_LAST_TIME_TAG = "key_f_last_time_tag";
    private final String KEY_F_LAST_TIME_SQUARE = "key_f_last_time_square";
    private final String KEY_P_LAST_TIME_MESSAGE = "key_p_last_time_message";
    private String KEY_F_LAST_TIME_SHARE_JSON = "key_f_last_time_share_json";

    /**
     * The file name reuses the P model array key's string, so that string names both the file and
     * one entry inside it.
     */
    public DonePreferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(KEY_P_LAST_TIME_MODEL_ARRAY, Context.MODE_PRIVATE);
    }

    /**
     * Resets the F group first, then the P group, then writes "" to the P object flag once more;
     * no Context is needed because it uses the application one.
     */
    public static void clearPhotoSaveStatus(){
        DonePreferences  mMySharedPreferences = new DonePreferences(MainApplication.getAppContext());
        mMySharedPreferences.clearFLastTimeData();
        mMySharedPreferences.clearPLastTimeData();
        mMySharedPreferences.setPLastTimeObjectFlag("");
    }

    public boolean getPLastTimeState() {
        return mSharedPreferences.getBoolean(KEY_P_LAST_TIME_STATE, false);
    }

    public void setPLastTimeState(boolean data) {
        mSharedPreferences.edit().putBoolean(KEY_P_LAST_TIME_STATE, data).apply();
    }

    public String getPLastTimeModelArray() {
        return mSharedPreferences.getString(KEY_P_LAST_TIME_MODEL_ARRAY, "");
    }

    public void setPLastTimeModelArray(String data) {
        mSharedPreferences.edit().putString(KEY_P_LAST_TIME_MODEL_ARRAY, data).apply();
    }

    public String getPLastTimeObjectFlag() {
        return mSharedPreferences.getString(KEY_P_LAST_TIME_OBJRCT_FLAG, "");
    }

    public void setPLastTimeObjectFlag(String data) {
        mSharedPreferences.edit().putString(KEY_P_LAST_TIME_OBJRCT_FLAG, data).apply();
    }

    public String getPLastTimeCrop() {
        return mSharedPreferences.getString(KEY_P_LAST_TIME_CROP, "");
    }

    public void setPLastTimeCrop(String data) {
        mSharedPreferences.edit().putString(KEY_P_LAST_TIME_CROP, data).apply();
    }

    public String getPLastTimeCorrection() {
        return mSharedPreferences.getString(KEY_P_LAST_TIME_CORRECTION, "");
    }

    public void setPLastTimeCorrection(String data) {
        mSharedPreferences.edit().putString(KEY_P_LAST_TIME_CORRECTION, data).apply();
    }

    /**
     * Writes "" to correction, crop and object flag; the P model array, state and message entries
     * keep their values.
     */
    public void clearPLastTimeData() {
        setPLastTimeCorrection("");
        setPLastTimeCrop("");
        setPLastTimeCorrection("");
        setPLastTimeObjectFlag("");
    }

    public String getFLastTimeModelArray() {
        return mSharedPreferences.getString(KEY_F_LAST_TIME_MODEL_ARRAY, "");
    }

    public void setFLastTimeModelArray(String data) {
        mSharedPreferences.edit().putString(KEY_F_LAST_TIME_MODEL_ARRAY, data).apply();
    }

    public String getFLastTimeObjectFlag() {
        return mSharedPreferences.getString(KEY_F_LAST_TIME_OBJRCT_FLAG, "");
    }

    public void setFLastTimeObjectFlag(String data) {
        mSharedPreferences.edit().putString(KEY_F_LAST_TIME_OBJRCT_FLAG, data).apply();
    }

    public String getFLastTimeCrop() {
        return mSharedPreferences.getString(KEY_F_LAST_TIME_CROP, "");
    }

    public void setFLastTimeCrop(String data) {
        mSharedPreferences.edit().putString(KEY_F_LAST_TIME_CROP, data).apply();
    }

    public String getFLastTimeCorrection() {
        return mSharedPreferences.getString(KEY_F_LAST_TIME_CORRECTION, "");
    }

    public void setFLastTimeCorrection(String data) {
        mSharedPreferences.edit().putString(KEY_F_LAST_TIME_CORRECTION, data).apply();
    }

    /**
     * The tags are stored as one comma-joined string and split back here. For example, "a,b" gives
     * ["a","b"] and "a" gives ["a"]. A missing entry gives [""], so the result is never empty. A
     * comma only at index 0, as in ",a", fails the indexOf > 0 test and comes back whole as
     * [",a"]. Trailing empty parts are dropped by split, so "a,b," gives ["a","b"].
     */
    public String[] getFLastTimeTags() {
        String data = mSharedPreferences.getString(KEY_F_LAST_TIME_TAG, "");
        String[] strs = new String[]{data};
        if (!TextUtils.isEmpty(data) && data.indexOf(",") > 0) {
            strs = data.split(",");
        }
        return strs;
    }

    /**
     * A null array is stored as "", which reads back as [""]. A tag that itself contains a comma
     * is split into several tags on the next read.
     */
    public void setFLastTimeTags(String[] data) {
        mSharedPreferences.edit().putString(KEY_F_LAST_TIME_TAG, null != data ? TextUtils.join(",", data) : "").apply();
    }

    public boolean getFLastTimeIsSquare() {
        return mSharedPreferences.getBoolean(KEY_F_LAST_TIME_SQUARE, false);
    }

    public void setFLastTimeIsSquare(boolean data) {
        mSharedPreferences.edit().putBoolean(KEY_F_LAST_TIME_SQUARE, data).apply();
    }

    public String getFLastTimeShareJson() {
        return mSharedPreferences.getString(KEY_F_LAST_TIME_SHARE_JSON, "");
    }

    public void setFLastTimeShareJson(String data) {
        mSharedPreferences.edit().putString(KEY_F_LAST_TIME_SHARE_JSON, data).apply();
    }

    /**
     * Resets correction, object flag, crop, square flag, share JSON and tags to their empty or
     * false values; the F model array is left as stored.
     */
    public void clearFLastTimeData() {
        setFLastTimeCorrection("");
        setFLastTimeObjectFlag("");
        setFLastTimeCrop("");
        setFLastTimeCorrection("");

        setFLastTimeIsSquare(false);
        setFLastTimeShareJson("");
        setFLastTimeTags(null);
    }

    /**
     * Stored under its own boolean key, which neither clear method touches, so it survives
     * clearPhotoSaveStatus.
     */
    public void setPLastTimeMessage(boolean state){
        mSharedPreferences.edit().putBoolean(KEY_P_LAST_TIME_MESSAGE, state).apply();
    }

    public boolean getPLastTimeMessage(){
        return mSharedPreferences.getBoolean(KEY_P_LAST_TIME_MESSAGE,false);
    }
}
