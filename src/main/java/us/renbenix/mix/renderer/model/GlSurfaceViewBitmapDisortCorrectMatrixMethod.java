/*
 * Applies geometric correction to one input picture, given either as a Bitmap or as a file path
 * loaded at a long-edge size. Perspective and stretch values become a matrix effect built by the
 * native library, and an optional barrel-distortion effect then runs on that result. Callers set
 * the input and the correction values first; rendererAction then loads the pixels into image slot
 * 0, chains the effects, and makePhoto turns the made buffer into a Bitmap for the listener. Every
 * failure path ends in the listener's fail().
 */
package us.renbenix.mix.renderer.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.androidsdk.PGNativeMethod;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.mix.effects.model.entity.type.BarrelDisort;
import us.renbenix.mix.effects.model.entity.type.ImageCorrection;
import us.renbenix.mix.toolkit.utils.MathUtils;
import us.renbenix.mix.toolkit.utils.ToolUtils;

public class GlSurfaceViewBitmapDisortCorrectMatrixMethod extends PGRendererMethod {

	private static final String TAG = "DistortRenderMethod";
	private Bitmap mBitmap;
    private String mPath;
    /**
     * Long-edge size passed to ToolUtils.getBitmap for path input; it is reset to 0 when a Bitmap
     * is given.
     */
    private int mBitmapLongEdge;
    
    protected RendererMethodActionListener mRendererMethodActionListener;

    private ImageCorrection mImageCorrectionTraction;// 牵引
    private ImageCorrection mImageCorrectionLeft;// 左拉
    private ImageCorrection mImageCorrectionUp;
    private BarrelDisort mBarrelDisort;
    
    /**
     * The two input setters exclude each other: each one clears the other source, so the last one
     * called decides the input.
     */
    public void setInputPictureFromBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mPath = null;
        mBitmapLongEdge = 0;
    }

    public void setInputPictureFromPath(String path, int size) {
        mBitmap = null;
        mPath = path;
        mBitmapLongEdge = size;
    }
    
    public void setRendererMethodActionListener(
            RendererMethodActionListener rendererMethodActionListener) {
        mRendererMethodActionListener = rendererMethodActionListener;
    }
    
    public void updateTraction(ImageCorrection imageCorrection) {
        mImageCorrectionTraction = imageCorrection;
    }

    public void updateCorrectionLeft(ImageCorrection imageCorrection) {
        mImageCorrectionLeft = imageCorrection;
    }

    public void updateCorrectionUp(ImageCorrection imageCorrection) {
    	mImageCorrectionUp = imageCorrection;
    }

    public void updateBarrelDisort(BarrelDisort barrelDisort) {
        mBarrelDisort = barrelDisort;
    }

    /**
     * Copies the bitmap into a row-major ARGB int array with stride equal to the width, then loads
     * it into the given image slot; a 100x50 bitmap needs 5000 ints.
     */
    private boolean setImageFromBitmap(int imageID, Bitmap bitmap) {
        int[] argbArray = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(argbArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        return setImageFromARGB(imageID, argbArray, bitmap.getWidth(), bitmap.getHeight());
    }
    /**@brief 得到校正矩阵
     * @param iImgWidth 原始图像宽度
     * @param iImgHeight 原始图像高度
     * @param f2DRotateTheta 旋转角度
     * @param fPersLRTheta 横向透视倾斜角度
     * @param fPersUDTheta 纵向透视倾斜角度
     * @param fStreLRTheta 横向拉伸角度
     * @param fStreUDTheta 纵向拉伸角度
     */

    private double[] genDisortCorrectMatrix(int iImgWidth, int iImgHeight, float f2DRotateTheta, float fPersLRTheta, float fPersUDTheta, float fStreLRTheta, float fStreUDTheta){
    	return PGNativeMethod.genDisortCorrectMatrix(getRendererPointer(), iImgWidth, iImgHeight, f2DRotateTheta, fPersLRTheta, fPersUDTheta, fStreLRTheta, fStreUDTheta);
    }
  /**
      * @brief 得到筒形失真纠正参数。
      * @param iImgWidth 图像宽度
      * @param iImgHeight 图像高度
      * @param fFactor  畸变系数
      */

    private double[] getBarrelDisortParam(int nBKType,int iImgWidth, int iImgHeight, float fFactor){
    	return PGNativeMethod.getBarrelDisortParam(getRendererPointer(),nBKType, iImgWidth, iImgHeight, fFactor);
    }
    
    /**
     * Reads the made result and builds an ARGB_8888 Bitmap from it before reporting success. A
     * null buffer, or an OutOfMemoryError during allocation, reports fail() instead.
     */
    protected void makePhoto() {
        PGColorBuffer pgColorBuffer = this.getMakedImage2Buffer();
        if (pgColorBuffer == null) {
            if (mRendererMethodActionListener != null) {
                mRendererMethodActionListener.fail();
            }
            GLogger.i(TAG,"pgColorBuffer is null");
            return;
        }
        int w = pgColorBuffer.getImageWidth();
        int h = pgColorBuffer.getImageHeight();
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(pgColorBuffer.getColorBuffer(), w, h,
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            GLogger.e(TAG, "Create bitmap from colorBuffer failed, w = " + w
                    + ", h = " + h);
            if (mRendererMethodActionListener != null) {
                mRendererMethodActionListener.fail();
            }
            return;
        }
        if (mRendererMethodActionListener != null) {
            mRendererMethodActionListener.success(bitmap);
        }
    }

    public interface RendererMethodActionListener {
        void success(Bitmap bitmap);

        void fail();
    }


    @Override
    public void rendererAction() {
        // Sets the normal render type and clears image slot 0 before the input is loaded into that
        // slot.
        renderType(EM_MAKE_TYPE.RENDER_NORMAL);
        clearImage(0);

        boolean result = false;
        // leaving this block early reports failure to the listener
        render:
        {
            int w = 0;
            int h = 0;
            // A Bitmap input takes priority over a path, and with neither set the run fails.
            if (mBitmap != null) {
                boolean ret = setImageFromBitmap(0, mBitmap);
                if (!ret) {
                    break render;
                }
                w = mBitmap.getWidth();
                h = mBitmap.getHeight();
            } else if (!TextUtils.isEmpty(mPath)) {
                Bitmap bitmap = ToolUtils.getBitmap(mPath, mBitmapLongEdge);
                if (bitmap == null) {
                    break render;
                }
                boolean ret = setImageFromBitmap(0, bitmap);
                if (!ret) {
                    break render;
                }
                w = bitmap.getWidth();
                h = bitmap.getHeight();
            } else {
                break render;
            }

            boolean ifChanged = false;

            float persLR = 0F;
            float persUD = 0F;
            float stretchLR = 0F;
            float stretchUD = 0F;
            // The sign of the traction value picks one stretch direction. A value of 0.3 gives
            // stretchUD = 1.3 and leaves stretchLR at 0, while -0.3 gives stretchLR = 1.3 and
            // leaves stretchUD at 0.
            if (mImageCorrectionTraction != null && mImageCorrectionTraction.getChangeValues() != 0) {
                float val = mImageCorrectionTraction.getChangeValues();
                if (val > 0) {
                    stretchUD = val + 1.0F;
                } else {
                    stretchLR = 1.0F - val;
                }
            }

            if (mImageCorrectionLeft != null && mImageCorrectionLeft.getChangeValues() != 0) {
                persLR = mImageCorrectionLeft.getChangeValues();
            }

            if (mImageCorrectionUp != null && mImageCorrectionUp.getChangeValues() != 0) {
                persUD = mImageCorrectionUp.getChangeValues();
            }

            // The matrix effect runs only when some value is nonzero. The matrix is built for the
            // loaded width and height, and the rotation argument is always 0 here.
            if (!MathUtils.isZero(persLR) || !MathUtils.isZero(persUD) || !MathUtils.isZero(stretchLR) || !MathUtils.isZero(stretchUD)) {

                double[] effectMtx = genDisortCorrectMatrix(w,h,0,persLR,persUD,stretchLR,stretchUD);
                String effectString= ImageCorrection.getImageCorrectionString(effectMtx);
                boolean ret = setEffect(effectString);
                
                if(!ret || !make()){
                	break render;
                }
                ifChanged = true;
            }

            if (mBarrelDisort != null && mBarrelDisort.getChangeValues() != 0) {
                // When the matrix step has already made a result, that result is copied back into
                // slot 0, so the barrel effect applies on top of the corrected image rather than
                // the original.
                if (ifChanged) {
                    boolean ret = setResultImageToInput(0);
                    if (!ret) {
                        break render;
                    }
                }

                float barrelvalue = mBarrelDisort.getChangeValues();
                // Barrel parameters come from the native call with type 0 and the image size. They
                // are stored on the BarrelDisort object before its effect string is built from
                // them.
                double[] barrelParam = getBarrelDisortParam(0, w, h, barrelvalue);
                mBarrelDisort.setEffectValues(barrelParam);
                String effectString = mBarrelDisort.getBarrelDisortString();
                boolean ret = setEffect(effectString);
                if(!ret || !make()){
                	break render;
                }
                ifChanged = true;
            }

            // When no correction was applied, a Normal effect is still made so makePhoto has a
            // result buffer to read; the short-circuit skips this step when an effect has already
            // run.
            if (ifChanged || setEffect("Effect=Normal") && make()) {
                result = true;
            }
        }

        // makePhoto reports success or failure itself, so here the listener is called only for
        // failures inside the render block.
        if (result) {
            makePhoto();
        } else {
            if (mRendererMethodActionListener != null) {
                mRendererMethodActionListener.fail();
            }
        }
    }

   



    
}
