package us.renbenix.mix.modules.camera.setting;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera setting with a list of values, each with an icon. Only the values the opened camera
 * supports are offered (see setSupported); the chosen value is kept in PGCameraPreferences.
 */
public class IconListPreference {
    private final String mKey;
    private final String mDefaultValue;
    private final String[] mAllValues;
    private final int[] mAllIconIds;
    private String[] mEntries = new String[0];
    private int[] mIconIds = new int[0];

    public IconListPreference(String key, String defaultValue, String[] values, int[] iconIds) {
        mKey = key;
        mDefaultValue = defaultValue;
        mAllValues = values;
        mAllIconIds = iconIds;
    }

    /**
     * Keeps the values found in supported, in this preference's order; null keeps none.
     */
    public void setSupported(List<String> supported) {
        List<Integer> kept = new ArrayList<Integer>();
        for (int i = 0; i < mAllValues.length; i++) {
            if (supported != null && supported.contains(mAllValues[i])) {
                kept.add(i);
            }
        }
        mEntries = new String[kept.size()];
        mIconIds = new int[kept.size()];
        for (int i = 0; i < mEntries.length; i++) {
            mEntries[i] = mAllValues[kept.get(i)];
            mIconIds[i] = mAllIconIds[kept.get(i)];
        }
    }

    public String[] getEntries() {
        return mEntries;
    }

    public int[] getIconIds() {
        return mIconIds;
    }

    /**
     * Index of the stored value, else of the default value, else 0; -1 when no value is offered.
     */
    public int getCurrValueIndex() {
        if (mEntries.length == 0) {
            return -1;
        }
        int index = indexOf(PGCameraPreferences.get().getString(mKey, mDefaultValue));
        if (index < 0) {
            index = indexOf(mDefaultValue);
        }
        return index < 0 ? 0 : index;
    }

    /**
     * The current value, null when no value is offered.
     */
    public String getValue() {
        int index = getCurrValueIndex();
        return index < 0 ? null : mEntries[index];
    }

    public void setValueIndex(int index) {
        PGCameraPreferences.get().putString(mKey, mEntries[index]);
        PGCameraPreferences.get().commit();
    }

    private int indexOf(String value) {
        for (int i = 0; i < mEntries.length; i++) {
            if (mEntries[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
