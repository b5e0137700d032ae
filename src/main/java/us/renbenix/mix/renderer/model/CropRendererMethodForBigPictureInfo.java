/*
 * Renders the crop described by a PictureInfo at full size through the native renderer and saves
 * it to the info's save path. rendererAction first rotates the previous render result by the
 * combined cut rotation and orientation. It then maps the cut rectangle into the rotated frame
 * with the corner and bounding-box helpers, crops that result again, and writes a JPEG with the
 * source EXIF or a PNG. Each native step works on input slot 0, so every stage reads the output of
 * the one before. setInputPictureInfo must run first, and a non-null listener receives one outcome
 * per run.
 */
package us.renbenix.mix.renderer.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.mix.modules.camera.entity.PictureInfo;
import us.renbenix.mix.modules.camera.entity.SizeInfo;
import us.renbenix.mix.modules.camera.util.Exif;
import us.renbenix.mix.modules.camera.util.PGExifInfo;
import us.renbenix.mix.toolkit.utils.MathUtils;
import us.renbenix.mix.toolkit.utils.ToolUtils;

public class CropRendererMethodForBigPictureInfo extends PGRendererMethod {
    private static final String TAG = CropRendererMethodForBigPictureInfo.class.getSimpleName();

    /**
     * Outcome callbacks; success carries the output file path and the picture info it was rendered
     * from.
     */
    public interface RendererActionListener {
        void success(String filePath, PictureInfo pictureInfo);

        void cancelled();

        void fail();
    }

    protected Context mContext;
    /**
     * Source JPEG path. It decides PNG versus JPEG output and is the EXIF source when mJpegByte is
     * null; it stays null when a bitmap was given.
     */
    protected String mJpegPath;
    protected Bitmap mBitmap;
    protected CropRendererMethodForPictureInfoEx.RendererActionListener mListener;
    protected PictureInfo mPictureInfo;
    /**
     * When null, the picture size is taken from the current render buffer and EXIF is read from
     * mJpegPath; otherwise EXIF is read from these bytes.
     */
    protected byte[] mJpegByte;
    private byte[] mExif;
    private PGRect mPGRect;

    public CropRendererMethodForBigPictureInfo(Context context) {
        this.mContext = context;
    }

    public void setExif(byte[] exif) {
        this.mExif = exif;
    }

    public void setInputPictureInfo(PictureInfo pictureInfo, String jpegPath,
                                    CropRendererMethodForPictureInfoEx.RendererActionListener rendererActionListener) {
        setInputPictureInfoEx(pictureInfo, null, jpegPath, rendererActionListener);
    }

    public void setInputPictureInfo(PictureInfo pictureInfo, Bitmap bitmap,
                                    CropRendererMethodForPictureInfoEx.RendererActionListener rendererActionListener) {
        setInputPictureInfoEx(pictureInfo, bitmap, null, rendererActionListener);
    }

    /**
     * Both public overloads end here with one of bitmap or jpegPath null. pictureInfo and its cut
     * rect must be non-null, since their fields are read directly.
     */
    private void setInputPictureInfoEx(PictureInfo pictureInfo, Bitmap bitmap, String
            jpegPath, CropRendererMethodForPictureInfoEx.RendererActionListener rendererActionListener) {
        mPictureInfo = pictureInfo;
        RectF rectF = pictureInfo.getCutRect();
        float left = rectF.left;
        float right = rectF.right;
        float top = rectF.top;
        float bottom = rectF.bottom;
        mPGRect = new PGRect(left, top, right, bottom);
        GLogger.d(TAG, "pictureInfo rectF:" + rectF);

        mBitmap = bitmap;
        mJpegPath = jpegPath;
        mListener = rendererActionListener;
    }

    /**
     * Returns the four image corners as x,y pairs in normalized units (top-left, top-right,
     * bottom-left, bottom-right), rotated about the crop centre.
     */
    private float[] getRotatedImageCorners() {
        // Height is 1 and width is the aspect ratio, so the rotation acts on the true proportions
        // rather than on a squashed unit square.
        float w = mPictureInfo.getSrcAspectRatio();
        float[] src = {
                0, 0,
                w, 0,
                0, 1.0f,
                w, 1.0f
        };
        float[] des = new float[8];

        RectF cropRect = mPictureInfo.getCutRect();

        Matrix mtx = new Matrix();
        // The cut rotation is negated for the image and flipped again when mirrored, since
        // mirroring reverses the direction of turn.
        float rotate = -mPictureInfo.getCutRotation();
        if (mPictureInfo.isMirrorH()) {
            rotate = -rotate;
        }
        mtx.setRotate(rotate,
                cropRect.centerX() * w,
                cropRect.centerY()
        );
        mtx.mapPoints(des, 0, src, 0, 4);
        // Dividing x by the aspect ratio returns to normalized units. Example: aspect 2, centred
        // crop, setRotate of 90 gives corners (0.75,-0.5), (0.75,1.5), (0.25,-0.5), (0.25,1.5).
        for (int i = 0; i < 4; i++) {
            des[i * 2] = des[i * 2] / mPictureInfo.getSrcAspectRatio();
        }
        return des;
    }

    // coordinate system origin is replicated at the center point of rotated image
    private float[] getCropImageCenterPointDelta() {
        // Pairs 0,1 and 6,7 are opposite corners, so their midpoint is the rotated image centre.
        // Example: no rotation and cut (0.2,0.2,0.6,0.6) gives a delta of (-0.1,-0.1).
        float[] roatatedImageCorners = getRotatedImageCorners();
        float centerx = (roatatedImageCorners[0] + roatatedImageCorners[6]) / 2.0f;
        float centery = (roatatedImageCorners[1] + roatatedImageCorners[7]) / 2.0f;
        RectF cropRect = mPictureInfo.getCutRect();
        float ret[] = {
                cropRect.centerX() - centerx,
                cropRect.centerY() - centery
        };
        return ret;
    }

    // return image size (rotated width, rotated height)
    private float[] calcRotatedImageSize() {
        float[] corners = getRotatedImageCorners();
        float minx = corners[0];
        float maxx = corners[0];
        float miny = corners[1];
        float maxy = corners[1];
        // Bounding box over all four corners. In the 90 degree, aspect 2 example, x spans 0.25 to
        // 0.75 and y spans -0.5 to 1.5, giving (0.5, 2): a 4000x2000 picture becomes 2000x4000.
        for (int i = 1; i < 4; i++) {
            minx = Math.min(corners[i * 2], minx);
            maxx = Math.max(corners[i * 2], maxx);
            miny = Math.min(corners[i * 2 + 1], miny);
            maxy = Math.max(corners[i * 2 + 1], maxy);
        }
        float[] sz = {
                maxx - minx, maxy - miny
        };
        return sz;
    }

    /**
     * Returns the rendered width and height, or null on any failure. No failure here notifies the
     * listener; rendererAction reports it.
     */
    private int[] rotateFileUseSdk(String path, float cropRotation) {
        int[] ret = null;
        //如果没有输入路径使用上次滤镜执行的结果
        if (path == null) {
            if (!setResultImageToInput(0)) {
                return ret;
            }
        } else if (!setImageFromPath(0, path)) {
            return ret;
        }
        // The rotation is applied only after the normal effect is set; if setting it fails, null
        // is returned without any adjustment.
        if (!setEffect("Effect=Normal")) {
            GLogger.w(TAG, "set effect fail");
        } else {
            ret = adjustImageMIX(0, cropRotation, false);
            // A zero dimension counts as failure, so any non-null result is a usable width and
            // height.
            if (ret == null || ret[0] == 0 || ret[1] == 0) {
                ret = null;
                GLogger.w(TAG, "cropRect, adjustImage failed...");
            } else if (!make()) {
                ret = null;
                GLogger.w(TAG, "cropRect, make failed...");
            }
        }
        return ret;
    }

    /**
     * Crops slot 0 (loaded from path, or taken from the previous result when path is null) to the
     * normalized rect and passes the picture's mirror flag. Returns true only when both adjust and
     * make succeed.
     */
    private boolean cropRectEx(String path, RectF cropRect) {
        boolean bRet = false;
        //如果没有输入路径使用上次滤镜执行的结果
        if (path == null) {
            if (!setResultImageToInput(0)) {
                return bRet;
            }
        } else if (!setImageFromPath(0, path)) {
            return bRet;
        }
        if (!setEffect("Effect=Normal")) {
            GLogger.w(TAG, "set effect fail");
        } else {
            PGRect pgRect = new PGRect(cropRect.left, cropRect.top, cropRect.right,
                    cropRect.bottom);
            boolean isMirror = mPictureInfo.isMirrorH();
            if (!adjustImage(0, false, 0, pgRect, isMirror, false, 0, true)) {
                GLogger.w(TAG, "cropRect, adjustImage failed...");
            } else if (!make()) {
                GLogger.w(TAG, "cropRect, make failed...");
            } else {
                bRet = true;
            }
        }
        return bRet;
    }


    /**
     * rendererAction calls this right after rotateFileUseSdk, so the crop reads the rotated image.
     */
    private boolean cropRectFromPrevRenderResult(RectF cropRect) {
        return cropRectEx(null, cropRect);
    }

    /**
     * Fills rectf with the crop as fractions of the rotated bounding box and always returns true.
     * Example: 4000x3000 picture, no rotation, cut (0.25,0.25,0.75,0.75): delta 0, box 4000x3000,
     * centre (2000,1500), crop 2000x1500, rect (1000,750,3000,2250), result (0.25,0.25,0.75,0.75).
     */
    protected boolean calcRectF2CropInRotatedFile(int rot_w, int rot_h, RectF rectf) {

        int width = mPictureInfo.getPicSize().getWidth();
        int height = mPictureInfo.getPicSize().getHeight();
        float[] cdelta = getCropImageCenterPointDelta();
        // The normalized delta is scaled by the unrotated pixel size to give the crop centre's
        // pixel offset from the rotated image centre.
        float dx = cdelta[0] * width;
        float dy = cdelta[1] * height;
        // dx, dy is crop defined point substract rotated image center point
        // calc rot_w2, rot_h2
        float[] rotatedSz = calcRotatedImageSize();
        float rot_w2 = rotatedSz[0] * width;
        float rot_h2 = rotatedSz[1] * height;
        GLogger.i(TAG, String.format(Locale.US, "rot_w = %d, rot_h = %d\n", rot_w, rot_h));
        GLogger.i(TAG, String.format(Locale.US, "rot_w2 = %d, rot_h2 = %d\n", Math.round
                (rot_w2), Math.round(rot_h2)));
        // Adding half the rotated box moves the origin from the box centre to its top-left corner.
        float cropmidx = dx + rot_w2 / 2.0f;
        float cropmidy = dy + rot_h2 / 2.0f;
        RectF cutRect = mPictureInfo.getCutRect();
        // The crop keeps its unrotated pixel size, taken from the cut rect and the picture size.
        int cropW = Math.round(width * cutRect.width());
        int cropH = Math.round(height * cutRect.height());
        Rect rect = new Rect();
        rect.left = Math.round(cropmidx - cropW / 2.0f);
        rect.top = Math.round(cropmidy - cropH / 2.0f);
        // Only left and top are clamped, and right and bottom keep the full crop size, so a box
        // past the left or top edge shifts rather than shrinks.
        rect.left = Math.max(0, rect.left);
        rect.top = Math.max(0, rect.top);
        rect.right = rect.left + cropW;
        rect.bottom = rect.top + cropH;
        // The divisors are the computed rotated size, not rot_w and rot_h, which are only logged.
        rectf.left = rect.left / rot_w2;
        rectf.top = rect.top / rot_h2;
        rectf.right = rect.right / rot_w2;
        rectf.bottom = rect.bottom / rot_h2;

        return true;
    }

    /**
     * The render is written to a temporary JPEG at quality 99 and then copied to the save path
     * with EXIF from the source. The EXIF size is set to the real output size. Orientation is
     * reset to 0 because the rotation is already in the pixels. If EXIF handling throws, the
     * temporary file is copied without EXIF. Returns true when the temporary JPEG was written and
     * the save path was written from it.
     */
    private boolean getMakedImage2JpegAndSaveExif() {
        boolean bRet = false;
        String tempPath = ToolUtils.getCompositeDiskCachePath(mContext, "tmp_crop");
        // The cache path's parent directory is created first so that the JPEG write has somewhere
        // to go.
        File tmpCacheDir = new File(tempPath).getParentFile();
        if (!tmpCacheDir.exists()) {
            tmpCacheDir.mkdirs();
        }
        // 1. save make image into jpeg format
        if (!getMakedImage2JpegFile(tempPath, 99)) {
            GLogger.e(TAG, "getMakedImage2JpegFile fail:" + mPictureInfo.getFileSavePath());
        } else {
            BitmapFactory.Options option = new BitmapFactory.Options();
            // A bounds-only decode reads the written JPEG's size without allocating pixels, and
            // that size goes into the EXIF.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(tempPath, option);
            GLogger.i(TAG, String.format(Locale.US, "After crop, cropW = %d, cropH = %d\n",
                    option.outWidth, option.outHeight));

            // Success is assumed once the temporary JPEG exists; only a failed fallback copy
            // clears it.
            bRet = true;
            try {
                byte[] exif;
                if (mJpegByte == null) {
                    exif = Exif.getExifData(mJpegPath);
                } else {
                    exif = Exif.getExifData(mJpegByte);
                }
                PGExifInfo pgExifInfo = new PGExifInfo(exif);
                pgExifInfo.setSize(option.outWidth, option.outHeight);
                pgExifInfo.setOrientation(0);
                Exif.exifToJpegFile(tempPath, mPictureInfo.getFileSavePath(), pgExifInfo
                        .getExifData());
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    FileUtils.copySingleFile(tempPath, mPictureInfo.getFileSavePath());
                } catch (IOException e1) {
                    e1.printStackTrace();
                    bRet = false;
                }
            }
            // The temporary file is removed whichever branch produced the saved output.
            File file = new File(tempPath);
            if (file.exists()) file.delete();
        }
        return bRet;
    }

    /**
     * Runs the rotate, crop and save stages in order on the calling thread. There is no early
     * return, so every path reaches the listener block.
     */
    @Override
    public void rendererAction() {
        long ms1 = System.currentTimeMillis();
        long msTotalStart = ms1;
        renderType(EM_MAKE_TYPE.RENDER_NORMAL);
        boolean bCancelled = false;
        boolean bSuccess = false;
        long ms2;

        // Slot 0 is cleared here; the rotation step refills it from the previous render result
        // rather than from a file.
        clearImage(0);

        // This buffer size becomes the unrotated pixel size that calcRectF2CropInRotatedFile works
        // from.
        if (mJpegByte == null) {
            mPictureInfo.setPicSize(new SizeInfo(getMakedImage2BufferWidth(),
                    getMakedImage2BufferHeight()));
        }

        float rotate = mPictureInfo.getCutRotation();
        boolean isPic = false;
        // Output is PNG only when the source path ends in .png in any letter case; a null path, as
        // with bitmap input, means JPEG.
        if (mJpegPath != null && mJpegPath.toLowerCase().endsWith(".png")) {
            isPic = false;
        } else {
            isPic = true;
        }
        GLogger.i(TAG, String.format(Locale.US, "1) check if it's jpeg file, time used = %d\n",
                System.currentTimeMillis() - ms1));

        if (needCancel()) {
            bCancelled = true;
            GLogger.e(TAG, "cancelled...");
        } else {
            // Example: a cut rotation of 10 and an orientation of 90 give 80, or -80 when
            // mirrored, before normalizeAngle.
            rotate = -rotate;
            rotate = rotate + mPictureInfo.getRotateOrientation();
            if (mPictureInfo.isMirrorH()) {
                rotate = -rotate;
            }

            GLogger.i(TAG, "before rotate, width = " + mPictureInfo.getPicSize().getWidth() + ","
                    + "height = " + mPictureInfo.getPicSize().getHeight());
            rotate = MathUtils.normalizeAngle(rotate);
            GLogger.i(TAG, String.format(Locale.US, "rotate jpeg file, angle = %.2f\n", rotate));
            ms1 = System.currentTimeMillis();

            // rotate jpeg file
            int[] rotatedImageSize = rotateFileUseSdk(null, rotate);
            if (rotatedImageSize == null) {
                GLogger.e(TAG, String.format(Locale.US, "rotatingJpegAndSave failed, angle = %" +
                        ".2f\n", rotate));
            } else {
                GLogger.i(TAG, "after rotate, width = " + rotatedImageSize[0] + ", height = " +
                        rotatedImageSize[1]);
                GLogger.i(TAG, String.format(Locale.US, "2) Rotate jpg time used = %d\n", System
                        .currentTimeMillis() - ms1));

                ms1 = System.currentTimeMillis();
                if (needCancel()) {
                    bCancelled = true;
                    GLogger.e(TAG, "cancelled...");
                } else {
                    // now do crop
                    RectF cropRect = new RectF();
                    // The crop rect is computed from PictureInfo geometry, and the crop then runs
                    // on the rotation's result.
                    if (calcRectF2CropInRotatedFile(rotatedImageSize[0], rotatedImageSize[1],
                            cropRect)) {
                        if (cropRectFromPrevRenderResult(cropRect)) {
                            GLogger.i(TAG, String.format(Locale.US, "3) Crop from jpg time used = " +
                                    "%d\n", System.currentTimeMillis() - ms1));

                            ms2 = System.currentTimeMillis();

                            if (needCancel()) {
                                bCancelled = true;
                                GLogger.e(TAG, "cancelled...");
                            } else {
                                // JPEG output goes through the temporary file and EXIF copy; PNG
                                // is written straight to the save path.
                                if (isPic) {
                                    if (!getMakedImage2JpegAndSaveExif()) {
                                        GLogger.w(TAG, "getMakedImage2JpegFile fail:" + mPictureInfo
                                                .getFileSavePath());
                                    } else {
                                        GLogger.i(TAG, String.format(Locale.US, "4) get maked image" +
                                                " to file time used = %d\n", System
                                                .currentTimeMillis() - ms2));
                                        bSuccess = true;
                                    }
                                } else {
                                    if (!getMakedImage2PngFile(mPictureInfo.getFileSavePath(), true)) {
                                        GLogger.w(TAG, "getMakedImage2PngFile fail:" + mPictureInfo
                                                .getFileSavePath());
                                    } else {
                                        GLogger.i(TAG, String.format(Locale.US, "4) get maked image" +
                                                " to file time used = %d\n", System
                                                .currentTimeMillis() - ms2));
                                        bSuccess = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Success takes precedence over cancelled, which takes precedence over fail; a failure at
        // any stage falls through to fail.
        if (mListener != null) {
            if (bSuccess) {
                mListener.success(mPictureInfo.getFileSavePath(), mPictureInfo);
            } else if (bCancelled) {
                mListener.cancelled();
            } else {
                mListener.fail();
            }
        }

        long ms4 = System.currentTimeMillis();
        GLogger.i(TAG, String.format(Locale.US, "Time used = %d\n", ms4 - msTotalStart));
    }

}
