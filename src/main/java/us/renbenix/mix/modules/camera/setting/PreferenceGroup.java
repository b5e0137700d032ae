package us.renbenix.mix.modules.camera.setting;

import android.hardware.Camera;

import java.util.HashMap;
import java.util.Map;

import us.renbenix.mix.R;

/**
 * The camera settings shown in the camera's menus, by key. Holds the flash mode
 * ("key_camera_flashmode": off, auto, on, torch).
 */
public class PreferenceGroup {
    public static final String KEY_FLASH_MODE = "key_camera_flashmode";
    private static PreferenceGroup sInstance;
    private final Map<String, IconListPreference> mPreferences = new HashMap<String, IconListPreference>();

    private PreferenceGroup() {
        mPreferences.put(KEY_FLASH_MODE, new IconListPreference(KEY_FLASH_MODE, Camera.Parameters.FLASH_MODE_AUTO,
                new String[]{Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO,
                        Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_TORCH},
                new int[]{R.drawable.composite_sdk_flash_off, R.drawable.composite_sdk_flash_auto,
                        R.drawable.composite_sdk_flash_on, R.drawable.composite_sdk_flash_torch}));
    }

    public static synchronized PreferenceGroup get() {
        if (sInstance == null) {
            sInstance = new PreferenceGroup();
        }
        return sInstance;
    }

    /**
     * The setting with this key, or null.
     */
    public IconListPreference findPreference(String key) {
        return mPreferences.get(key);
    }
}
