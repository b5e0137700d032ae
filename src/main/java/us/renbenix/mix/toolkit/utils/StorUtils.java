/*
 * Reports whether the camera's configured picture save path has more free space than MAX_SIZE.
 */
package us.renbenix.mix.toolkit.utils;

import us.renbenix.mix.modules.camera.setting.CameraBusinessSettingModel;
import us.renbenix.mix.modules.camera.util.UtilStorage;

public class StorUtils {
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes; having exactly that amount free still returns false.
     */
    private static final long MAX_SIZE = 20 * 1024 * 1024;

    public static boolean hasEnoughStorageInSavePathSetting() {
        UtilStorage us = UtilStorage.getInstance();
        long availableStorage = us.getAvailableStorage(CameraBusinessSettingModel.instance().getPictureSavePath());
        return availableStorage > MAX_SIZE;
    }

}
