package us.renbenix.mix.modules.camera.setting;

import android.content.Context;
import android.content.SharedPreferences;

import us.renbenix.mix.modules.install.PGCompositeSDKApi;

/**
 * The camera's settings, kept in one SharedPreferences file. Changes are gathered and written by
 * commit(). initInApp() must run at app start, after PGCompositeSDKApi has its Application.
 */
public class PGCameraPreferences {
    private static final String FILE_NAME = "pg_camera_preferences";
    private static PGCameraPreferences sInstance;
    private final SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    private PGCameraPreferences(Context context) {
        mPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void initInApp() {
        sInstance = new PGCameraPreferences(PGCompositeSDKApi.getAppContext());
    }

    public static PGCameraPreferences get() {
        return sInstance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        editor().putBoolean(key, value);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        editor().putString(key, value);
    }

    /**
     * Writes the changes made since the last commit.
     */
    public void commit() {
        if (mEditor != null) {
            mEditor.commit();
            mEditor = null;
        }
    }

    private SharedPreferences.Editor editor() {
        if (mEditor == null) {
            mEditor = mPreferences.edit();
        }
        return mEditor;
    }
}
