/*
 * Renders one bitmap through a chain of effect models on the image SDK and hands the result to a
 * listener. rendererAction fixes the order: set the normal render type, optionally set the clean
 * color, prepare, clear texture slots, load mBitmap into slot 0, apply each model in turn with
 * each successful result fed back as input, then read the output into a new ARGB_8888 bitmap. The
 * failure branches in setPhotoInfo, setMakeEffectInfo and makePhoto call the listener's fail, and
 * rendererAction then stops. Noise frames and highlight histogram tables are built natively and
 * kept in process-wide caches that every instance shares.
 */
package us.renbenix.mix.renderer;

import android.graphics.Bitmap;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.concurrent.atomic.AtomicBoolean;

import us.renbenix.androidsdk.GLSurfaceViewRendererMethod;
import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.androidsdk.PGNativeMethod;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.mix.renderer.model.MakePhotoModel;
import us.renbenix.mix.toolkit.utils.ConstantUtil;

public class EffectGroupRendererMethod extends GLSurfaceViewRendererMethod {

    private final static String TAG = EffectGroupRendererMethod.class.getSimpleName();
    /**
     * Effects applied in array order; null entries are skipped, and if no non-null entry exists
     * the Normal effect is rendered instead.
     */
    protected MakePhotoModel[] mEffectModelArray;

    protected Bitmap mBitmap;
    /**
     * Optional source for the highlight histogram; getOrigBitmap falls back to mBitmap when this
     * is null.
     */
    protected Bitmap mOrigBitmap;
    protected String mPath;
    protected int mRotateAngle;

    protected RendererMethodActionListener mRendererMethodActionListener;

    /**
     * Read through needCleanColorInRenderAction, which subclasses can override instead of setting
     * this flag.
     */
    private boolean mNeedCleanColor = true;

    public void setEffectModeArray(MakePhotoModel[] effectModeArray) {
        mEffectModelArray = effectModeArray;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setOrigBitmap(Bitmap bitmap) {
        mOrigBitmap = bitmap;
    }

    public Bitmap getOrigBitmap() {
        return mOrigBitmap != null ? mOrigBitmap : mBitmap;
    }

    public MakePhotoModel[] getMakePhotoModelArray() {
        return mEffectModelArray;
    }

    public void setRendererMethodActionListener(RendererMethodActionListener actionListener) {
        mRendererMethodActionListener = actionListener;
    }

    public RendererMethodActionListener getRendererMethodActionListener() {
        return mRendererMethodActionListener;
    }

    protected boolean needCleanColorInRenderAction() {
        return mNeedCleanColor;
    }

    public void setCleanColorFlag(boolean isNeedCleanColor) {
        mNeedCleanColor = isNeedCleanColor;
    }

    @Override
    public void rendererAction() {
        renderType(PGRendererMethod.EM_MAKE_TYPE.RENDER_NORMAL);
        if (needCleanColorInRenderAction()) {
            setCleanColor();
        }
        // A subclass prepare that returns false ends the render here without calling the listener.
        if (prepare()) {
            setAutoClearShaderCache(true);
            clearAllImage();
            //设置基础索引为0图片
            if (setPhotoInfo()) {
                //设置渲染模型滤镜
                if (setMakeEffectInfo(mEffectModelArray)) {
                    makePhoto();
                }
            }
        }
    }

    /**
     * Slot 0 is always cleared; model texture slots are cleared only when
     * ConstantUtil.needClearTexture is set, skipping null models and models without a texture.
     */
    protected void clearAllImage() {
        clearImage(0);
        if (ConstantUtil.needClearTexture && mEffectModelArray != null) {
            for (MakePhotoModel effectModel : mEffectModelArray) {
                if (effectModel != null && effectModel.hasTexture()) {
                    clearImage(effectModel.getTextureIndex());
                }
            }
        }
    }

    protected boolean prepare() {
        return true;
    }

    /**
     * A null mBitmap makes setImageFromBitmap return false, which reports fail and skips the
     * effects.
     */
    protected boolean setPhotoInfo() {
        boolean ret = true;
        if (!setImageFromBitmap(0, mBitmap)) {
            if (mRendererMethodActionListener != null) {
                mRendererMethodActionListener.fail();
            }
            ret = false;
            GLogger.i(TAG, "setImageFromBitmap fail");
        }
        return ret;
    }

    protected void makePhoto() {
        // A null output buffer reports fail. Otherwise its int pixels become a new bitmap of the
        // same size; a 4000x3000 image needs 12,000,000 ints, about 48 MB for the array alone, so
        // OutOfMemoryError is caught and reported as fail.
        PGColorBuffer pgColorBuffer = getMakedImage2Buffer();
        if (pgColorBuffer == null) {
            if (mRendererMethodActionListener != null) {
                mRendererMethodActionListener.fail();
            }
            GLogger.i(TAG, "pgColorBuffer is null");
        } else {
            Bitmap bitmap;
            int w = pgColorBuffer.getImageWidth();
            int h = pgColorBuffer.getImageHeight();
            try {
                bitmap = Bitmap.createBitmap(pgColorBuffer.getColorBuffer(), w, h, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                GLogger.e(TAG, "Create bitmap from colorBuffer failed, w = " + w + ", h = " + h);
                if (mRendererMethodActionListener != null) {
                    mRendererMethodActionListener.fail();
                }
                return;
            }
            if (mRendererMethodActionListener != null) {
                mRendererMethodActionListener.success(bitmap);
            }
        }
    }

    /*把bitmap图片的像素通过setImageFromARGB设置到sdk指定索引中*/
    public boolean setImageFromBitmap(int texIndex, Bitmap bitmap) {
        // Returns false for a null bitmap without calling the SDK. Pixels are read with a stride
        // equal to the width, so rows are packed with no padding: a 100x50 bitmap fills exactly
        // 5000 ints.
        boolean bRet = false;
        if (bitmap != null) {
            int[] imageData;
            //根据bitmap宽高创建缓冲区
            imageData = new int[bitmap.getWidth() * bitmap.getHeight()];
            //把bitmap填充到缓冲区中
            bitmap.getPixels(imageData, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            //设置pgrendermethod中参数
            bRet = setImageFromARGB(texIndex, imageData, bitmap.getWidth(), bitmap.getHeight());
        }
        return bRet;
    }

    /**
     * *******************************************************************************
     * 函数描述：设置特效信息
     *
     * @param effectModelArray
     * @return ******************************************************************************
     */
    protected boolean setMakeEffectInfo(MakePhotoModel effectModelArray[]) {
        // Each non-null model renders through make(this, null). When the previous model returned
        // true, its result is first copied into input slot 0 so effects stack; a failed copy
        // reports fail and returns at once. A model returning false does not stop the loop, but
        // the next model skips the copy and works on the current input. The method succeeds when
        // at least one model returned true or the Normal fallback ran.
        boolean result = false;
        //记录是否有过渲染类型
        boolean hasMake = false;
        //设置是否滤镜串行
        boolean needSetResult = false;
        //记录是否有过成功的渲染
        boolean hasSucceed = false;
        if (effectModelArray != null && effectModelArray.length != 0) {
            int pos = 0;
            for (MakePhotoModel makePhotoModel : effectModelArray) {
                // The first model never copies a result into input, so it starts from the photo
                // loaded by setPhotoInfo.
                if (pos++ == 0) {
                    needSetResult = false;
                }
                if (makePhotoModel != null) {
                    hasMake = true;
                    if (needSetResult) {
                        if (!setResultImageToInput(0)) {
                            if (mRendererMethodActionListener != null) {
                                mRendererMethodActionListener.fail();
                            }
                            GLogger.i(TAG, "setResultImageToInput fail");
                            return false;
                        }
                    }
                    needSetResult = makePhotoModel.make(this, null);
                    if (needSetResult) {
                        hasSucceed = true;
                    }
                }
            }
        } else {
            // A null or empty array is not an error; the fallback below still renders the photo
            // with the Normal effect.
            hasSucceed = true;
        }

        //如果没进行过渲染则默认设置一个效果
        if (!hasMake) {
            // Also reached for an array holding only nulls; a failure of either setEffect or make
            // reports fail.
            if (!setEffect("Effect=Normal")) {
                GLogger.i(TAG, "setEffect Normal fail");
                if (mRendererMethodActionListener != null) {
                    mRendererMethodActionListener.fail();
                }
                return false;
            }
            if (!make()) {
                GLogger.i(TAG, "make fail");
                if (mRendererMethodActionListener != null) {
                    mRendererMethodActionListener.fail();
                }
                return false;
            }
            hasSucceed = true;
        }

        // Models ran but none returned true, so fail is reported and rendererAction skips
        // makePhoto.
        if (!hasSucceed) {
            if (mRendererMethodActionListener != null) {
                mRendererMethodActionListener.fail();
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Chooses in generateNoiseFrame2JPEG between scaling the latest cached frame and requiring an
     * exact size match; the AtomicBoolean makes a set on one thread visible to a get on another.
     */
    private AtomicBoolean mUseScaledNoiseFame = new AtomicBoolean(false);

    public void setUseScaledNoiseFrameFlag(boolean flag) {
        mUseScaledNoiseFame.set(flag);
    }

    /**
     * The target size comes from mBitmap, or 1000x1000 when it is null.
     */
    public byte[] generateNoiseFrame2JPEG() {
        byte[] noiseFrame;
        int w, h;

        if (mBitmap != null) {
            w = mBitmap.getWidth();
            h = mBitmap.getHeight();
        } else {
            w = 1000;
            h = 1000;
        }

        if (mUseScaledNoiseFame.get()) {
            NoiseFrameCache.Item item = NoiseFrameCache.getInstance().getLatestNoiseFrame();

            // The cached frame is reused only when its width and height ratios to the target
            // differ by under 0.1: a 2000x1500 frame for a 1000x750 target gives 2.0 and 2.0, so
            // it is scaled; for 1000x1000 it gives 2.0 and 1.5, so a new frame is made.
            if (item != null && (Math.abs((float) item.width / w - (float) item.height / h) < 0.1f)) {
                noiseFrame = PGNativeMethod.generateNoiseBigFrame2JPEG(item.buf, w, h);
            } else {
                noiseFrame = null;
            }
        } else {
            noiseFrame = NoiseFrameCache.getInstance().getNoiseFrame(w, h);
        }

        if (noiseFrame == null) {
            noiseFrame = PGNativeMethod.generateNoiseFrame2JPEG(w, h, 0, true);
            // Any miss makes a new frame and replaces the single cached entry, which later scaled
            // calls can then scale from.
            NoiseFrameCache.getInstance().setNoiseFrame(w, h, noiseFrame);
        }

        return noiseFrame;
    }

    /**
     * Returns null when both bitmaps are null. Tables are memoized in HLHistogramCache under
     * originalBmp.toString(), so the key depends on that string and not on the pixels.
     */
    public int[] generateHighlightHistogramTable() {
        int[] result = null;
        Bitmap originalBmp = getOrigBitmap();

        if (originalBmp == null) {
            result = null;
        } else {
            String bmpTag = originalBmp.toString();
            result = HLHistogramCache.getInstance().getTable(bmpTag);
            if (result == null) {
                result = PGNativeMethod.getHighlightHistogramEqualizationTable(originalBmp);
                // A null table from the native call is stored too; the next lookup still sees null
                // and recomputes.
                HLHistogramCache.getInstance().setTable(bmpTag, result);
            }
        }
        return result;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    public int getRotateAngle() {
        return mRotateAngle;
    }

    public void setRotateAngle(int rotateAngle) {
        this.mRotateAngle = rotateAngle;
    }

    /**
     * success receives the bitmap built in makePhoto; fail is called once per reported failure,
     * with no bitmap.
     */
    public interface RendererMethodActionListener {
        public void success(Bitmap bitmap);

        public void fail();

        public void successForGLSurfaceView();
    }
}
