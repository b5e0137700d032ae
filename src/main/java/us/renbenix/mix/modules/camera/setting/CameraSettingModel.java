package us.renbenix.mix.modules.camera.setting;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

import us.renbenix.mix.modules.camera.entity.SizeInfo;
import us.renbenix.mix.modules.camera.model.CameraManager;
import us.renbenix.mix.modules.camera.util.CameraModuleUtil;

/**
 * Settings of the opened camera: which camera (kept across starts), picture and preview size,
 * focus mode, JPEG quality and flash mode, applied through CameraParameters.
 */
public class CameraSettingModel {
    /** Bits of updateParameters; -1 applies all. */
    private static final int UPDATE_SIZE = 1;
    private static final int UPDATE_FOCUS = 2;
    private static final int UPDATE_QUALITY = 4;
    private static final int UPDATE_FLASH = 8;
    private static final String KEY_CAMERA_ID = "pref_camera_id_key";
    /** Pictures of this width:height are preferred (the 3:4 capture mode uses the whole frame). */
    private static final float PICTURE_RATIO = 4f / 3f;
    private static final CameraSettingModel INSTANCE = new CameraSettingModel();
    private CameraManager.CameraProxy mCamera;
    private CameraParameters mParameters;

    public static CameraSettingModel instance() {
        return INSTANCE;
    }

    /**
     * The camera last used, or 0 when the device no longer has it.
     */
    public int getCameraId() {
        int id = Integer.parseInt(PGCameraPreferences.get().getString(KEY_CAMERA_ID, "0"));
        return id < CameraUtils.getCameraNumber() ? id : 0;
    }

    public void setCameraId(int cameraId, Context context) {
        PGCameraPreferences.get().putString(KEY_CAMERA_ID, String.valueOf(cameraId));
        PGCameraPreferences.get().commit();
    }

    public void setCamera(CameraManager.CameraProxy camera) {
        mCamera = camera;
        mParameters = new CameraParameters(camera);
    }

    /**
     * Reads the camera's parameters, changes the parts named by the bits and sets them back.
     */
    public void updateParameters(int updateSet) {
        mParameters.changeRealParameters(mCamera.getParameters());
        if ((updateSet & UPDATE_SIZE) != 0) {
            Camera.Size picture = pickPictureSize(mParameters.getSupportedPictureSizes());
            mParameters.setPictureSize(picture.width, picture.height);
            Camera.Size preview = pickPreviewSize(mParameters.getSupportedPreviewSizes(), picture);
            mParameters.setPreviewSize(preview.width, preview.height);
        }
        if ((updateSet & UPDATE_FOCUS) != 0
                && isSupported(Camera.Parameters.FOCUS_MODE_AUTO, mParameters.getSupportedFocusModes())) {
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        if ((updateSet & UPDATE_QUALITY) != 0) {
            mParameters.setJpegQuality(Integer.parseInt(CameraBusinessSettingModel.instance().getPictureQuality()));
        }
        if ((updateSet & UPDATE_FLASH) != 0) {
            IconListPreference flash = PreferenceGroup.get().findPreference(PreferenceGroup.KEY_FLASH_MODE);
            flash.setSupported(mParameters.getSupportedFlashModes());
            if (flash.getValue() != null) {
                mParameters.setFlashMode(flash.getValue());
            }
        }
        mParameters.updateParameters(mCamera);
    }

    public SizeInfo getPreviewSize() {
        return SizeInfo.parseSize(mParameters.getPreviewSize());
    }

    public SizeInfo getPictureSize() {
        return SizeInfo.parseSize(mParameters.getPictureSize());
    }

    public List<String> getSupportedFocusModes() {
        return mParameters == null ? null : mParameters.getSupportedFocusModes();
    }

    /**
     * True when the flash is set to fire (on) or to stay lit (torch).
     */
    public boolean isOpenFlashLight() {
        String mode = mParameters == null ? null : mParameters.getFlashMode();
        return Camera.Parameters.FLASH_MODE_ON.equals(mode) || Camera.Parameters.FLASH_MODE_TORCH.equals(mode);
    }

    private static boolean isSupported(String value, List<String> supported) {
        return supported != null && supported.contains(value);
    }

    private static boolean hasRatio(Camera.Size size, float ratio) {
        return Math.abs((float) size.width / size.height - ratio) < 0.05f;
    }

    /**
     * The largest 4:3 size, else the largest size.
     */
    private static Camera.Size pickPictureSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (best == null || better(size, best, hasRatio(size, PICTURE_RATIO), hasRatio(best, PICTURE_RATIO))) {
                best = size;
            }
        }
        return best;
    }

    /**
     * The largest size of the picture's ratio whose long side fits the screen's long side; else
     * the largest fitting size; else the smallest.
     */
    private static Camera.Size pickPreviewSize(List<Camera.Size> sizes, Camera.Size picture) {
        float ratio = (float) picture.width / picture.height;
        int screenLong = CameraModuleUtil.getDisplaySize().getMaxLength();
        Camera.Size best = null;
        Camera.Size smallest = null;
        for (Camera.Size size : sizes) {
            if (smallest == null || size.width * size.height < smallest.width * smallest.height) {
                smallest = size;
            }
            if (Math.max(size.width, size.height) <= screenLong
                    && (best == null || better(size, best, hasRatio(size, ratio), hasRatio(best, ratio)))) {
                best = size;
            }
        }
        return best != null ? best : smallest;
    }

    /**
     * A size of the wanted ratio wins over one without it, then the larger area wins.
     */
    private static boolean better(Camera.Size size, Camera.Size than, boolean sizeHasRatio, boolean thanHasRatio) {
        if (sizeHasRatio != thanHasRatio) {
            return sizeHasRatio;
        }
        return size.width * size.height > than.width * than.height;
    }
}
