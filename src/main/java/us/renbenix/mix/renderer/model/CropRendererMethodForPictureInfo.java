/*
 * Crops a picture described by a PictureInfo through the PGRendererMethod pipeline and saves the
 * result to the PictureInfo's file save path. One of the two setInputPictureInfo overloads must
 * run before rendererAction, because it sets the listener, the cut rect and the source (a file
 * path or JPEG bytes). rendererAction loads slot 0 and applies the normal effect. It then evens
 * out the crop rect, derives the output long edge and calls adjustImage and make. JPEG output goes
 * through a temporary cache file so EXIF can be attached, while PNG output is written straight to
 * the save path.
 */
package us.renbenix.mix.renderer.model;

import android.content.Context;
import android.graphics.RectF;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.mix.modules.camera.entity.PictureInfo;
import us.renbenix.mix.modules.camera.util.Exif;
import us.renbenix.mix.modules.camera.util.PGExifInfo;
import us.renbenix.mix.toolkit.utils.ToolUtils;

public class CropRendererMethodForPictureInfo extends PGRendererMethod {

    private static final String TAG = CropRendererMethodForPictureInfo.class.getSimpleName();


    private String mJpegPath;
    private byte[] mJpegByte;
    private byte[] mExif;
    private PGRect mPGRect;
    private PictureInfo mPictureInfo;
    private RendererActionListener mListener;
    private Context mContext;

    public CropRendererMethodForPictureInfo(Context context) {
        mContext = context;
    }


    public void setExif(byte[] exif) {
        mExif = exif;
    }

    /**
     * Path input: the cut rect is kept as left, top, right, bottom with no orientation remapping,
     * and w and h are computed only for the debug log.
     */
    public void setInputPictureInfo(PictureInfo pictureInfo, String jpegPath, RendererActionListener rendererActionListener) {
        mPictureInfo = pictureInfo;
        RectF rectF = pictureInfo.getCutRect();
        float x1 = rectF.left, x2 = rectF.right, y1 = rectF.top, y2 = rectF.bottom;
        mPGRect = new PGRect(x1, y1, x2, y2);
        GLogger.d(TAG, "pictureInfo rectF:" + rectF);
        GLogger.d(TAG, "pictureInfo size:" + pictureInfo.getPicSize());
        float w = pictureInfo.getPicSize().getMinLength();
        float h;
        if (y1 == 0)
            h = Math.abs(pictureInfo.getPicSize().getWidth() * x2 - pictureInfo.getPicSize().getWidth() * x1);
        else
            h = Math.abs(pictureInfo.getPicSize().getWidth() * y2 - pictureInfo.getPicSize().getWidth() * y1);
        GLogger.d(TAG, "pictureInfo should be:" + w + "x" + h);
        mJpegPath = jpegPath;
        mListener = rendererActionListener;
    }

    /**
     * Byte input: the cut rect is remapped to the picture's stored orientation before being kept,
     * and the w and h below only feed the debug log.
     */
    public void setInputPictureInfo(PictureInfo pictureInfo, byte[] jpegByte, RendererActionListener rendererActionListener) {
        float x1, x2, y1, y2;
        mPictureInfo = pictureInfo;
        RectF rectF = pictureInfo.getCutRect();
        // Modulo 360 makes 450 behave as 90, but any value other than 0, 90, 180 or 270 (for
        // example a negative one) skips the switch and leaves the rect as left, top, right,
        // bottom.
        int orientation = mPictureInfo.getRotateOrientation() % 360;
        x1 = rectF.left;
        x2 = rectF.right;
        y1 = rectF.top;
        y2 = rectF.bottom;
        switch (orientation) {
            // Axes swap: for left .1, top .2, right .9, bottom .8 this gives x .2 to .8 and y .1
            // to .9.
            case 0:
                x1 = rectF.top;
                x2 = rectF.bottom;
                y1 = rectF.left;
                y2 = rectF.right;
                break;
            case 90:
                x1 = rectF.left;
                x2 = rectF.right;
                // The front camera mirrors y, so bottom .8 and top .2 give y1 = .2 and y2 = .8
                // measured from the opposite edge.
                if (!mPictureInfo.isFront()) {
                    y1 = rectF.top;
                    y2 = rectF.bottom;
                } else {
                    y1 = 1 - rectF.bottom;
                    y2 = 1 - rectF.top;
                }
                break;
            case 180:
                // The axes swap as in case 0 and x is also mirrored: top .2 and bottom .8 give x1
                // = .2 and x2 = .8 from the far edge.
                x1 = 1 - rectF.bottom;
                x2 = 1 - rectF.top;
                y1 = rectF.left;
                y2 = rectF.right;
                break;
            case 270:
                x1 = rectF.left;
                x2 = rectF.right;
                // At 270 the mirroring is the reverse of 90: back-camera pictures get y mirrored
                // and front-camera pictures keep it.
                if (!mPictureInfo.isFront()) {
                    y1 = 1 - rectF.bottom;
                    y2 = 1 - rectF.top;
                } else {
                    y1 = rectF.top;
                    y2 = rectF.bottom;
                }
                break;
        }

        mPGRect = new PGRect(x1, y1, x2, y2);
        GLogger.d(TAG, "pictureInfo rectF:" + rectF);

        GLogger.d(TAG, "pictureInfo size:" + pictureInfo.getPicSize());
        float w = pictureInfo.getPicSize().getMinLength();
        float h;
        if (y1 == 0)
            h = Math.abs(pictureInfo.getPicSize().getWidth() * x2 - pictureInfo.getPicSize().getWidth() * x1);
        else
            h = Math.abs(pictureInfo.getPicSize().getWidth() * y2 - pictureInfo.getPicSize().getWidth() * y1);
        GLogger.d(TAG, "pictureInfo should be:" + w + "x" + h);

        mJpegByte = jpegByte;
        mListener = rendererActionListener;
    }

    @Override
    public void rendererAction() {
        // Resets render mode and slot 0 so that no earlier input is combined with this one.
        renderType(EM_MAKE_TYPE.RENDER_NORMAL);
        clearImage(0);
        boolean mIsJpgFile = true;
        // Bytes take precedence, so the path is read only when no bytes were set, and then
        // mJpegPath must be non-null.
        if (mJpegByte == null) {

            // The extension check ignores case; a PNG source is loaded with the PNG loader and
            // also makes the output PNG.
            if (mJpegPath.toLowerCase().endsWith(".png")) {
                mIsJpgFile = false;
                if (!setSupportImageFromPNGPath(0, mJpegPath)) {
                    if(mListener!=null) {
                        mListener.fail();
                    }
                    GLogger.w(TAG, "setImageFromJPEG fail");
                    return;
                }
            } else {
                // Any other path is tried as JPEG first, with the PNG loader as a fallback; the
                // output stays JPEG either way.
                if (!(setImageFromPath(0, mJpegPath) || setSupportImageFromPNGPath(0, mJpegPath))) {
                    if(mListener!=null) {
                        mListener.fail();
                    }
                    GLogger.w(TAG, "setImageFromJPEG fail");
                    return;
                }
            }

        } else {
            if (!setImageFromJPEG(0, mJpegByte)) {
                if(mListener!=null) {
                    mListener.fail();
                }
                GLogger.w(TAG, "setImageFromJPEG fail");
                return;
            }
        }

        // Every failing step from here on logs, calls fail() when a listener is set, and returns
        // without saving.
        if (!setEffect("Effect=Normal")) {
            if(mListener!=null) {
                mListener.fail();
            }
            GLogger.w(TAG, "set effect fail");
            return;
        }
        int mCropSize = mPictureInfo.getCropSize();
        int picWidth = mPictureInfo.getPicSize().getWidth();
        int picHeight = mPictureInfo.getPicSize().getHeight();
        // Portrait size: the dimensions are swapped so picWidth is the long edge, and mPGRect is
        // rebuilt directly as the cut rect's left, top, right, bottom, discarding any remapping
        // done by the byte overload.
        if(picWidth < picHeight) {
            picWidth = mPictureInfo.getPicSize().getHeight();
            picHeight = mPictureInfo.getPicSize().getWidth();
            RectF rectF = mPictureInfo.getCutRect();
            float x1 = rectF.top, x2 = rectF.bottom, y1 =rectF.left, y2 = rectF.right;
            mPGRect = new PGRect(y1, x1, y2, x2);
        }
        float ratioW = Math.abs(mPGRect.getX_2() - mPGRect.getX_1());
        float ratioH = Math.abs(mPGRect.getY_2() -mPGRect.getY_1());
        // After this swap ratioW holds the smaller fractional extent and ratioH the larger one.
        if(ratioW > ratioH) {
            ratioW = Math.abs(mPGRect.getY_2() - mPGRect.getY_1());
            ratioH = Math.abs(mPGRect.getX_2() -mPGRect.getX_1());
        }
        float w = picWidth * ratioW;
        float h = picHeight * ratioH;
        // When the pixel extents differ, the larger fractional side is reset to w / picHeight; for
        // example 4000x3000 with ratioW .75 and ratioH .9 gives w = 3000, h = 2700, so that side
        // becomes 3000 / 3000 = 1.0 long.
        if(w != h) {
            h = w / picHeight;
            if(mPGRect.getX_2() - mPGRect.getX_1() > mPGRect.getY_2() - mPGRect.getY_1()) {
                mPGRect.setX_2(mPGRect.getX_1() + h);
            } else {
                mPGRect.setY_2(mPGRect.getY_1() + h);
            }
        }
        // crop size is the short edge; scale it up to the long edge
        float cropLongLength = picWidth;
        // A crop size of 0 keeps picWidth, the long edge; otherwise the short-edge crop size is
        // scaled by long/short, so 1080 on 4000x3000 gives 1080 × 1.333 = 1440.
        if(mCropSize != 0) {
            float ratio = picHeight / (float)picWidth;
            if(picHeight < picWidth) {
                ratio = picWidth / (float)picHeight;
            }
            float cropShortLength = mCropSize;
            cropLongLength = cropShortLength * ratio;
        }
        boolean flag;
        // The flag is true only for quarter turns (90 or 270), where width and height trade
        // places.
        if(mPictureInfo.getRotateOrientation() %180 != 0) {
            flag = true;
        } else {
            flag = false;
        }

        // The target size is the rounded long edge computed above.
        if (!adjustImage(0, flag, mPictureInfo.getRotateOrientation(), mPGRect, false, false, Math.round(cropLongLength), true)) {
            if(mListener!=null) {
                mListener.fail();
            }
            GLogger.w(TAG, "crop is fail");
            return;
        }
        if (!make()) {
            if(mListener!=null) {
                mListener.fail();
            }
            GLogger.w(TAG, "make fail");
            return;
        }
        // Makes sure the temp file's parent directory exists before the renderer writes into it.
        String path = ToolUtils.getCompositeDiskCachePath(mContext, "tmp_crop");
        File file = new File(path);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // JPEG goes to the temp path at quality 99 so EXIF can be added when copying to the save
        // path; PNG is written directly.
        if (mIsJpgFile) {
            if (!getMakedImage2JpegFile(path, 99)) {
                GLogger.w(TAG, "getMakedImage2JpegFile fail:" + mPictureInfo.getFileSavePath());
                if(mListener!=null) {
                    mListener.fail();
                }
                return;
            }
        } else {
            if (!getMakedImage2PngFile(mPictureInfo.getFileSavePath(), true)) {
                GLogger.w(TAG, "getMakedImage2PngFile fail:" + mPictureInfo.getFileSavePath());
                if(mListener!=null) {
                    mListener.fail();
                }
                return;
            }
        }
        // EXIF is read from the same source that was rendered, its orientation is set to 0, and it
        // is written with the temp JPEG into the save path.
        if (mIsJpgFile) {
            try {
                PGExifInfo exif = null;
                if (mJpegByte == null) {
                    exif = new PGExifInfo(Exif.getExifData(mJpegPath));
                } else {
                    exif = new PGExifInfo(Exif.getExifData(mJpegByte));
                }
                exif.setOrientation(0);
                Exif.exifToJpegFile(path, mPictureInfo.getFileSavePath(), exif.getExifData());
            } catch (IOException e) {
                e.printStackTrace();
                // If EXIF handling throws, the temp JPEG is copied over without EXIF; only if that
                // copy also fails is the temp file removed and failure reported.
                try {
                    FileUtils.copySingleFile(path, mPictureInfo.getFileSavePath());
                } catch (IOException e1) {
                    e1.printStackTrace();
                    if (file.exists()) {
                        file.delete();
                    }
                    if(mListener!=null) {
                        mListener.fail();
                    }
                    return;
                }
            }
        }
        // Removes the temp JPEG; for PNG output nothing was written there.
        File file1 = new File(path);

        if (file1.exists()) {
            file1.delete();
        }

        if (mListener!=null) {
            mListener.success(mPictureInfo.getFileSavePath(), mPictureInfo);
        }

    }

    /**
     * Each rendererAction call with a listener set ends in exactly one of success (with the save
     * path) or fail.
     */
    public interface RendererActionListener {
        public void success(String path, PictureInfo pictureInfo);

        public void fail();
    }

}
