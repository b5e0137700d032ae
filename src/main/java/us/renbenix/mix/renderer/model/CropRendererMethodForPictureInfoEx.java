/*
 * Turns the renderer's previous make() result into a cropped, straightened Bitmap described by a
 * PictureInfo. setInputPictureInfo stores the PictureInfo and the listener; rendererAction reads
 * the previous result's size into the PictureInfo and re-feeds that result as input. It first
 * crops to the axis-aligned outer rect of the rotated cut area, applying orientation and
 * horizontal mirroring. cropFileByRectAndRotation then rotates that result back by the cut
 * rotation and center-crops it to the scaled cut size. needCancel is checked between stages, and a
 * set listener receives exactly one of success with the Bitmap, cancelled, or fail.
 */
package us.renbenix.mix.renderer.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.Locale;

import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.mix.modules.beauty.CropTable;
import us.renbenix.mix.modules.beauty.PgCropComm;
import us.renbenix.mix.modules.camera.entity.PictureInfo;
import us.renbenix.mix.modules.camera.entity.SizeInfo;

public class CropRendererMethodForPictureInfoEx extends PGRendererMethod {

    private static final String TAG = CropRendererMethodForPictureInfoEx.class.getSimpleName();


    private String mJpegPath;
    private byte[] mExif;
    private PGRect mPGRect;
    private PictureInfo mPictureInfo;
    private RendererActionListener mListener;

    public CropRendererMethodForPictureInfoEx(Context context) {
    }

    public void setExif(byte[] exif) {
        mExif = exif;
    }

    public void setInputPictureInfo(PictureInfo pictureInfo, String jpegPath, RendererActionListener rendererActionListener) {
        mPictureInfo = pictureInfo;
        RectF rectF = pictureInfo.getCutRect();
        float x1 = rectF.left, x2 = rectF.right, y1 = rectF.top, y2 = rectF.bottom;
        mPGRect = new PGRect(x1, y1, x2, y2);
        mJpegPath = jpegPath;
        mListener = rendererActionListener;
    }

    /**
     * Builds a CropTable from the cut rect and the source aspect ratio, applies the cut rotation
     * and optional horizontal mirror, and returns the bounding rect of the resulting corners in
     * the same fractional units.
     */
    private RectF getOuterRectOfCropArea() {
        float degAngle = mPictureInfo.getCutRotation();
        RectF cutRect = mPictureInfo.getCutRect();

        float cropAreaWHRatio = mPictureInfo.getSrcAspectRatio();
        // The cut rect is passed in top, left, bottom, right order, not left, top, right, bottom.
        CropTable cropTable = new CropTable(cutRect.top, cutRect.left, cutRect.bottom, cutRect.right, cropAreaWHRatio);
        cropTable.setNewAngle(degAngle);
        boolean mirrorH = mPictureInfo.isMirrorH();
        if (mirrorH) {
            cropTable.mirrorH();
        }
        PgCropComm.CornerPoints corners = cropTable.getCorners();
        RectF outerRect = CropTable.getOuterRect(corners);
        return outerRect;
    }


    // crop picture.
    // for renderer thread.
    private boolean cropRectEx(String jpgPath, RectF rectf) {
        // A null path reuses the last make() result as input. The rect is in 0..1 fractions, with
        // rotation 0 and size 0 passed to adjustImage. Failures return false without calling the
        // listener.
        boolean bRet = false;
        clearImage(0);
        if (jpgPath == null) {
            if (!setResultImageToInput(0)) {
                return bRet;
            }
        } else {
            if (!setImageFromPath(0, jpgPath)) {
                return bRet;
            }
        }

        PGRect crop = new PGRect(rectf.left, rectf.top, rectf.right, rectf.bottom);

        boolean ret = adjustImage(0, false, 0, crop, false, false, 0, true);
        if (!ret) {
            GLogger.e(TAG, "cropRect, adjustImage failed...");
            return bRet;
        }

        ret = make();
        if (!ret) {
            GLogger.e(TAG, "cropRect, make failed...");
            return bRet;
        }
        bRet = true;
        return bRet;
    }

    // crop rect, using the last renderer result. (for renderer thread).
    private boolean cropRectFromPrevRenderResult(RectF rectf) {
        return cropRectEx(null, rectf);
    }


    /**
     * Returns the picture's long edge scaled by the same cap applied to the cut: for 4000x3000
     * with a 0.5x0.5 cut (2000x1500) and a cut long edge of 1000, zoom is 0.5 and the result is
     * 2000.
     */
    private int getOuterRectLongEdge() {

        /* cut long edge */
        int cutLongEdge = 0;

        int picWidth = mPictureInfo.getPicSize().getWidth();
        int picHeight = mPictureInfo.getPicSize().getHeight();
        RectF cutRect = mPictureInfo.getCutRect();

        int cutWidth = Math.round(picWidth * cutRect.width());
        int cutHeight = Math.round(picHeight * cutRect.height());

        float zoomRatio = 1.0f; /* Keep cut image max long edge not larger than cutLongEdge. */

        GLogger.i(TAG, String.format(Locale.US, "expected cut long edge = %d\n", mPictureInfo.getCutLongEdge()));
        if (mPictureInfo.getCutLongEdge() < Math.max(cutWidth, cutHeight)) {
            zoomRatio = (float) mPictureInfo.getCutLongEdge() / Math.max(cutWidth, cutHeight);
        }

        RectF outerRect = getOuterRectOfCropArea();
        // The outer-rect pixel size computed here is used only for the log line below.
        cutWidth = Math.round(outerRect.width() * zoomRatio * picWidth);
        cutHeight = Math.round(outerRect.height() * zoomRatio * picHeight);

        GLogger.i(TAG, String.format(Locale.US, "outer w = %d, h = %d\n", cutWidth, cutHeight));

        cutLongEdge = Math.max(picWidth, picHeight);
        cutLongEdge = Math.round(cutLongEdge * zoomRatio);

        return cutLongEdge;
    }

    // rotate picture.
    // for renderer thread.
    private int[] rotateFileUseSdk(String jpegPath, float degAngle) {
        clearImage(0);
        if (jpegPath == null) {
            if (!setResultImageToInput(0)) {
                return null;
            }
        } else {
            if (!setImageFromPath(0, jpegPath)) {
                return null;
            }
        }

        if (!setEffect("Effect=Normal")) {
            GLogger.e(TAG, "set effect fail");
            return null;
        }

        int[] inoutWH = null;
        boolean ret = true;
        boolean isOppoSize = false;
        // isOppoSize is always false here; the returned array's first two entries are read as
        // output width and height.
        inoutWH = adjustImageMIX(0, degAngle, isOppoSize);
        if (inoutWH == null || inoutWH[0] == 0 || inoutWH[1] == 0) {
            GLogger.e(TAG, "cropRect, adjustImage failed...");
            return null;
        }
        ret = make();
        if (!ret) {
            GLogger.e(TAG, "cropRect, make failed...");
            return null;
        }
        return inoutWH;
    }

    // crop picture from previous sdk render result
    private boolean cropFileByRectAndRotation() {
        // 1, get the scaled cut size
        int picWidth = mPictureInfo.getPicSize().getWidth();
        int picHeight = mPictureInfo.getPicSize().getHeight();

        RectF cutRect = mPictureInfo.getCutRect();
        float degAngle = mPictureInfo.getCutRotation();

        int cutWidth = Math.round(picWidth * cutRect.width());
        int cutHeight = Math.round(picHeight * cutRect.height());

        float zoomRatio = 1.0f; /* Keep cut image max long edge not larger than cutLongEdge. */

        // A cut long edge of 0 means no cap; otherwise the cut shrinks so its long side equals it,
        // so 2000x1200 with a cap of 1000 gives zoom 0.5 and 1000x600.
        if (mPictureInfo.getCutLongEdge() != 0 && mPictureInfo.getCutLongEdge() < Math.max(cutWidth, cutHeight)) {
            zoomRatio = (float) mPictureInfo.getCutLongEdge() / Math.max(cutWidth, cutHeight);
        }

        cutWidth = Math.round(cutWidth * zoomRatio);
        cutHeight = Math.round(cutHeight * zoomRatio);

        boolean res = true;
        // 2, rotate all pic to outer rect size.
        long msStart2 = System.currentTimeMillis();
        // Rotates by the negative cut angle to undo the crop rotation, working on the previous
        // make() result because the path is null.
        int[] newWH = rotateFileUseSdk(null, -degAngle);
        if (newWH == null || newWH[0] == 0 || newWH[1] == 0) {
            res = false;
            return res;
        }
        GLogger.i(TAG, String.format(Locale.US, "2) rotate outer rect time used = %d\n",
                System.currentTimeMillis() - msStart2));

        // 3, crop with the size of the final rect.
        long msStart3 = System.currentTimeMillis();

        // Center crop in fractions of the rotated size: 1000x600 inside 1400x1100 gives ratios
        // .714 and .545, left .143 and top .227; ratios are capped at 1 so the rect never leaves
        // the image.
        float ratioW = (float) cutWidth / newWH[0];
        float ratioH = (float) cutHeight / newWH[1];
        ratioW = Math.min(ratioW, 1.0f);
        ratioH = Math.min(ratioH, 1.0f);
        float left = (1.0f - ratioW) / 2.0f;
        float top = (1.0f - ratioH) / 2.0f;
        RectF finalRect = new RectF(left, top, left + ratioW, top + ratioH);
        res = cropRectFromPrevRenderResult(finalRect);
        if (!res) {
            return res;
        }
        GLogger.i(TAG, String.format(Locale.US, "3) crop final rect time used = %d\n",
                System.currentTimeMillis() - msStart3));
        return res;
    }

    @Override
    public void rendererAction() {
        long msStart = System.currentTimeMillis();
        renderType(EM_MAKE_TYPE.RENDER_NORMAL);
        clearImage(0);

        boolean success = false;
        boolean cancel = false;
        Bitmap bmp = null;

        if (needCancel()) {
            cancel = true;
            GLogger.e(TAG, "cancelled...");
        } else {
            /* save picture size for calculate picture info's over all crop size */
            int width = getMakedImage2BufferWidth();
            int height = getMakedImage2BufferHeight();
            mPictureInfo.setPicSize(new SizeInfo(width, height));

            if (!setResultImageToInput(0)) {
                GLogger.e(TAG, "setResult2Input fail");
            } else if (needCancel()) {
                cancel = true;
                GLogger.e(TAG, "cancelled...");
            } else if (!setEffect("Effect=Normal")) {
                GLogger.e(TAG, "set effect fail");
            } else {
                GLogger.i(TAG, String.format(Locale.US, "1) Load image time used = %d\n", System.currentTimeMillis() - msStart));
                long msStart2 = System.currentTimeMillis();

                boolean boolean1 = false;
                // True only for 90 or 270 degree orientations, where width and height swap.
                if (mPictureInfo.getRotateOrientation() % 180 != 0) {
                    boolean1 = true;
                }
                RectF realSzInfo = getOuterRectOfCropArea();
                // The long edge passed to adjustImage is capped by the PictureInfo's cut long
                // edge, so the first crop is already at output scale.
                int cropSize = getOuterRectLongEdge();
                boolean mirrorH = mPictureInfo.isMirrorH();

                PGRect crop = new PGRect(realSzInfo.left, realSzInfo.top, realSzInfo.right, realSzInfo.bottom);

                GLogger.i(TAG, "mirrorH = " + mirrorH);
                if (!adjustImage(0, boolean1, mPictureInfo.getRotateOrientation(), crop, mirrorH, false, cropSize, true)) {
                    GLogger.e(TAG, "crop is fail");
                } else if (!make()) {
                    GLogger.e(TAG, "make fail");
                } else {
                    GLogger.i(TAG, String.format(Locale.US, "2) Get outer rect time used = %d\n",
                            System.currentTimeMillis() - msStart2));

                    // 1, get outer rect long edge
                    // 2, rotate all pic to outer rect size.
                    // 3, crop with the size of the final rect.
                    if (needCancel()) {
                        cancel = true;
                        GLogger.e(TAG, "cancelled...");
                    } else if (!cropFileByRectAndRotation()) {
                        GLogger.w(TAG, "cropFileByRectAndRotation is fail");
                    } else if (needCancel()) {
                        cancel = true;
                        GLogger.e(TAG, "cancelled...");
                    } else {
                        msStart2 = System.currentTimeMillis();

                        // The final make() result is copied into an ARGB_8888 Bitmap, and only a
                        // non-null bitmap counts as success.
                        PGColorBuffer buf = getMakedImage2Buffer();
                        if (buf == null) {
                            GLogger.w(TAG, "getMakedImage2Buffer failed...");
                        } else {
                            bmp = Bitmap.createBitmap(buf.getColorBuffer(), buf.getImageWidth(), buf.getImageHeight(), Bitmap.Config.ARGB_8888);
                            if (bmp == null) {
                                GLogger.e(TAG, "createBitmap is fail");
                            } else {
                                GLogger.i(TAG, "getMakedImage2File, time use = " + (System.currentTimeMillis() - msStart2));
                                success = true;

                                long msEnd = System.currentTimeMillis();
                                GLogger.i(TAG, String.format(Locale.US, "Time used = %d\n", msEnd - msStart));
                            }
                        }
                    }
                }
            }
        }

        // Success takes priority over cancel, and anything that is neither, including failed
        // renderer steps, reports fail.
        if (mListener != null) {
            if (success) {
                mListener.success(bmp, mPictureInfo);
            } else if (cancel) {
                mListener.cancelled();
            } else {
                mListener.fail();
            }
        }
    }

    /**
     * rendererAction reports through cancelled, the Bitmap form of success, or fail.
     */
    public interface RendererActionListener {
        public void cancelled();

        public void success(Bitmap bmp, PictureInfo pictureInfo);

        public void success(String path, PictureInfo pictureInfo);

        public void fail();
    }

}
