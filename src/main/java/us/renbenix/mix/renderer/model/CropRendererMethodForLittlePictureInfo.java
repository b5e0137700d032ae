/*
 * Performs the same crop as the parent, but on an in-memory Android Bitmap instead of chained
 * native renderer passes. It takes or decodes the bitmap, rotates it by the same combined angle,
 * and maps the cut rect with the inherited calcRectF2CropInRotatedFile. It then crops, mirrors if
 * needed, and hands the bitmap to the listener without writing any file.
 */
package us.renbenix.mix.renderer.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.Locale;

import us.renbenix.mix.toolkit.utils.BitmapUtils;
import us.renbenix.mix.toolkit.utils.MathUtils;

public class CropRendererMethodForLittlePictureInfo extends CropRendererMethodForBigPictureInfo {
    private static final String TAG = CropRendererMethodForLittlePictureInfo.class.getSimpleName();

    public CropRendererMethodForLittlePictureInfo(Context context) {
        super(context);
    }

    /**
     * Scales the normalized rect to pixels, clamps it to the bitmap and copies that region.
     * Example: 0.25 to 0.75 on a 2000x1000 bitmap gives a 1000x500 crop at (500,250). Mirroring is
     * done after cropping here, whereas the parent passes the mirror flag to the native crop.
     */
    private Bitmap cropRectFromBitmap(Bitmap bmp, RectF cropRect, boolean mirrorW) {

        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int l = Math.round(cropRect.left * width);
        int t = Math.round(cropRect.top * height);
        int r = Math.round(cropRect.right * width);
        int b = Math.round(cropRect.bottom * height);
        l = Math.max(0, l);
        t = Math.max(0, t);
        r = Math.min(r, width);
        b = Math.min(b, height);
        bmp = Bitmap.createBitmap(bmp, l, t, r - l, b - t);
        if (mirrorW) {
            bmp = BitmapUtils.getMirrorXBitmap(bmp);
        }
        return bmp;
    }

    @Override
    public void rendererAction() {
        long ms1 = System.currentTimeMillis();
        long ms2 = ms1;
        renderType(EM_MAKE_TYPE.RENDER_NORMAL);
        boolean bSuccess = false;

        clearImage(0);

        float rotate = mPictureInfo.getCutRotation();

        Bitmap bitmap;
        // A supplied bitmap is used as is; otherwise the JPEG path is decoded as ARGB_8888. A
        // decode failure reports fail and returns before anything else runs.
        if (mBitmap != null) {
            bitmap = mBitmap;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(mJpegPath, options);
            if (bitmap == null) {
                if (mListener != null) {
                    mListener.fail();
                }
                return;
            }
        }
        GLogger.e(TAG, String.format(Locale.US, "1) Load image time used = %d\n", System
                .currentTimeMillis() - ms1));

        ms1 = System.currentTimeMillis();

        // This is the parent's angle: the negated cut rotation plus the orientation, negated again
        // when mirrored.
        rotate = -rotate;
        rotate = rotate + mPictureInfo.getRotateOrientation();
        if (mPictureInfo.isMirrorH()) {
            rotate = -rotate;
        }
        rotate = MathUtils.normalizeAngle(rotate);
        GLogger.i(TAG, String.format(Locale.US, "rotate bitmap, angle = %.2f\n", rotate));
        bitmap = BitmapUtils.getRotateBitmap(bitmap, rotate);

        GLogger.i(TAG, String.format(Locale.US, "2) Rotate bitmap time used = %d\n", System
                .currentTimeMillis() - ms1));
        ms1 = System.currentTimeMillis();

        // now do crop
        RectF cropRect = new RectF();
        if (calcRectF2CropInRotatedFile(bitmap.getWidth(), bitmap.getHeight(), cropRect)) {
            bitmap = cropRectFromBitmap(bitmap, cropRect, mPictureInfo.isMirrorH());
            if (bitmap != null) {
                GLogger.i(TAG, String.format(Locale.US, "3) Crop from bitmap time used = %d\n",
                        System.currentTimeMillis() - ms1));
                bSuccess = true;
            }
        }
        if (mListener != null) {
            if (bSuccess) {
                // On success the listener receives the cropped bitmap rather than a file path.
                mListener.success(bitmap, mPictureInfo);
            } else {
                mListener.fail();
            }
        }

        long ms4 = System.currentTimeMillis();
        GLogger.i(TAG, String.format(Locale.US, "Time used = %d\n", ms4 - ms2));
    }

}
