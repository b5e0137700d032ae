/*
 * Renders an effect group onto the image at mPath and writes the result to mSavePath. The output
 * is JPEG when the source loaded through the JPEG loader and PNG when it needed the PNG loader.
 * setPhotoInfo loads the image, applies rotation and an optional long-edge limit, and passes the
 * rotation to the first tilt-shift model. makePhoto then creates the parent folder and encodes the
 * file. The noise-frame and highlight-histogram generators are overridden to use the source file's
 * size and a cached histogram table. The save path and max length must be set before rendering.
 */
package us.renbenix.mix.renderer.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;

import us.renbenix.androidsdk.PGNativeMethod;
import us.renbenix.mix.modules.camera.setting.CameraBusinessSettingModel;
import us.renbenix.mix.renderer.EffectGroupRendererMethod;
import us.renbenix.mix.renderer.HLHistogramCache;
import us.renbenix.mix.toolkit.utils.ToolUtils;

public class EffectGroupSavePathRendererMethod extends EffectGroupRendererMethod {
    private static final String TAG = EffectGroupSavePathRendererMethod.class.getSimpleName();

    private String mSavePath;
    /**
     * setPhotoInfo sets this to false when the JPEG loader fails. This class never sets it back to
     * true.
     */
    private boolean mIsJpgFile = true;
    /**
     * 0 means no long-edge limit. The value is passed to adjustImage as the maximum length.
     */
    public int mPhotoMaxLength = 0;

    public void setSavePath(String savePath) {
        mSavePath = savePath;
    }

    public void setPhotoMaxLength(int photoMaxLength) {
        mPhotoMaxLength = photoMaxLength;
    }

    @Override
    protected boolean needCleanColorInRenderAction() {
        return false;
    }

    @Override
    protected boolean setPhotoInfo() {
        boolean ret = false;
        // The JPEG loader is tried first. On failure the PNG loader is tried and the output format
        // switches to PNG.
        if (!setImageFromPath(0, mPath)) {
            mIsJpgFile = false;
            if (setSupportImageFromPNGPath(0, mPath)) {
                ret = true;
            } else {
                ret = false;
                if (mRendererMethodActionListener != null) {
                    mRendererMethodActionListener.fail();
                }
                GLogger.i(TAG, "setImageFromPath fail");
                return ret;
            }
        } else {
            ret = true;
        }


        /**
         * 有最大边长限制或有旋转角度时，调整图片
         */
        if ((mPhotoMaxLength != 0 || mRotateAngle != 0) &&
                !adjustImage(0, mRotateAngle == 90 || mRotateAngle == 270, mRotateAngle,
                        null, false, false, mPhotoMaxLength, false)) {
            // A failed adjust reports fail but does not return here. ret stays false, which skips
            // the tilt-shift step and is returned to the caller.
            ret = false;
            if (mRendererMethodActionListener != null) {
                mRendererMethodActionListener.fail();
            }
            GLogger.i(TAG, "adjustImage fail");
        }

        /**
         *  移轴参数需要根据旋转的角度来处理
         */
        if (ret && mEffectModelArray != null) {
            // Null entries are skipped. Only the first TiltShiftMakePhotoModel gets the rotation,
            // because the loop breaks after it.
            for (MakePhotoModel makePhotoModel : mEffectModelArray) {
                if (makePhotoModel == null) {
                    continue;
                }

                if (makePhotoModel instanceof TiltShiftMakePhotoModel) {
                    TiltShiftMakePhotoModel tiltShiftMakePhotoModel = (TiltShiftMakePhotoModel) makePhotoModel;
                    tiltShiftMakePhotoModel.setRotateAngle(mRotateAngle);
                    break;
                }
            }
        }

        return ret;
    }

    @Override
    protected void makePhoto() {
        File saveFile = new File(mSavePath);
        File parent = saveFile.getParentFile();
        // Missing parent directories are created before the encoder writes the file.
        if (!parent.exists()) {
            parent.mkdirs();
        }

        if (mIsJpgFile) {
            // JPEG quality comes from the camera setting, which is stored as a string and parsed
            // to an int here.
            final int quality = Integer.valueOf(CameraBusinessSettingModel.instance().getPictureQuality());
            GLogger.v("pic_quality", "makePhoto, the quality is: " + quality);
            if (!getMakedImage2JpegFile(mSavePath, quality)) {
                if (mRendererMethodActionListener != null) {
                    mRendererMethodActionListener.fail();
                }
                GLogger.i(TAG, "getMakedImage2JpegFile fail");
                return;
            }
        } else {
            if (!getMakedImage2PngFile(mSavePath, true)) {
                if (mRendererMethodActionListener != null) {
                    mRendererMethodActionListener.fail();
                }
                GLogger.i(TAG, "getMakedImage2PngFile fail");
                return;
            }
        }

        if (mRendererMethodActionListener != null) {
            // Success carries no bitmap because the result is written to disk.
            mRendererMethodActionListener.success(null);
        }
    }

    public boolean isJpegFile() {
        return mIsJpgFile;
    }

    @Override
    public byte[] generateNoiseFrame2JPEG() {
        // 1000x1000 is used when the file's bounds cannot be read, that is, when either decoded
        // dimension is not positive.
        int width = 1000;
        int height = 1000;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPath, opts);

        if (opts.outWidth > 0 && opts.outHeight > 0) {
            width = opts.outWidth;
            height = opts.outHeight;
        }

        return PGNativeMethod.generateNoiseFrame2JPEG(width, height, 0, true);
    }

    @Override
    public int[] generateHighlightHistogramTable() {
        // 1080 is both the decode size passed to getBitmapForSmall and part of the cache key.
        int size = 1080;
        String key = getKeyForHistogramCache(size);
        int[] cacheTable = HLHistogramCache.getInstance().getTable(key);
        // On a cache hit the stored table is returned without decoding the image.
        if (cacheTable != null) {
            return cacheTable;
        }

        int[] histogramTable = null;
        Bitmap bitmap = ToolUtils.getBitmapForSmall(mPath, size);
        // If decoding fails, null is returned and nothing is cached, so the next call tries again.
        if (bitmap != null) {
            histogramTable = PGNativeMethod.getHighlightHistogramEqualizationTable(bitmap);
            HLHistogramCache.getInstance().setTable(key, histogramTable);
        }
        return histogramTable;
    }

    private String getKeyForHistogramCache(int size) {
        File file = new File(mPath);
        StringBuilder sb = new StringBuilder();
        // The key has the form path_1080_lastModified. Rewriting the file changes its modification
        // time and so produces a new key instead of reusing a stale table.
        sb.append(mPath).append("_").append(size).append("_").append(file.lastModified());
        return sb.toString();
    }
}
