/*
 * Produces a cropped copy of mBitmap with the normal effect and, optionally, an effect-rendered
 * version of the same crop. prepare loads the bitmap, applies the normal effect and the crop
 * rectangle, renders, and keeps the result as mCropBlankBitmap. When mMakeEffectPhoto is false,
 * prepare reports that bitmap through the generic success listener. prepare returns true only when
 * mMakeEffectPhoto is set. makePhoto then delivers the blank crop and the effect bitmap together
 * through EntryCompositeCropListener.
 */
package us.renbenix.mix.renderer.model;

import android.graphics.Bitmap;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.androidsdk.PGColorBuffer;

public class EntryCompositeCropRendererMethod extends CropEffectGroupRendererMethod {
    private static final String TAG = EntryCompositeCropRendererMethod.class.getSimpleName();
    /**
     * Filled by prepare and reused in makePhoto, so makePhoto pairs the effect bitmap with the
     * crop made in the same run.
     */
    private Bitmap mCropBlankBitmap;
    private EntryCompositeCropListener mEntryCompositeCropListener;

    private boolean mMakeEffectPhoto; // 是否在裁切页制作效果

    public void setMakeEffectPhoto(boolean makeEffectPhoto) {
        mMakeEffectPhoto = makeEffectPhoto;
    }

    public interface EntryCompositeCropListener {
        void success(Bitmap cropBlankBitmap, Bitmap effectBitmap);
    }

    public void setEntryCompositeCropListener(EntryCompositeCropListener entryCompositeCropListener) {
        mEntryCompositeCropListener = entryCompositeCropListener;
    }

    @Override
    protected boolean prepare() {

        // Clears slot 0 before loading, so nothing left from an earlier run stays in the input.
        clearImage(0);

        boolean ret = setImageFromBitmap(0, mBitmap);
        if (!ret) {
            if (mRendererMethodActionListener != null) {
                mRendererMethodActionListener.fail();
            }
            GLogger.w(TAG, "setImageFromBitmap fail");
            return false;
        }

        // 设置 Normal 效果
        ret = setEffect("Effect=Normal");
        if (!ret) {
            if (mRendererMethodActionListener != null) {
                mRendererMethodActionListener.fail();
            }

            GLogger.w(TAG, "set effect fail");
            return false;
        }

        // 调整图片
        if (mPGRect != null) {
            // Crops only when a rectangle is set. Without one, the whole bitmap is rendered.
            ret = adjustImage(0, false, 0, mPGRect, false, false, 0, true);
            if (!ret) {
                if (mRendererMethodActionListener != null) {
                    mRendererMethodActionListener.fail();
                }
                GLogger.w(TAG, "adjust is fail");
                return false;
            }
        }

        ret = make();
        if (!ret) {
            if (mRendererMethodActionListener != null) {
                mRendererMethodActionListener.fail();
            }
            GLogger.w(TAG, "make fail");
            return false;
        }

        final PGColorBuffer pgColorBuffer = getMakedImage2Buffer();

        if (pgColorBuffer == null) {
            if (mRendererMethodActionListener != null) {
                mRendererMethodActionListener.fail();
            }
            GLogger.w(TAG, "pgColorBuffer is null");
            return false;
        } else {
            // Converts the rendered buffer into an ARGB_8888 bitmap of the buffer's own size.
            mCropBlankBitmap = Bitmap.createBitmap(pgColorBuffer.getColorBuffer(), pgColorBuffer.getImageWidth(),
                    pgColorBuffer.getImageHeight(), Bitmap.Config.ARGB_8888);

            // In effect mode it returns here, before the generic success, so only the composite
            // listener reports the result.
            if (mMakeEffectPhoto) {
                return true;
            }

            if (mRendererMethodActionListener != null) {
                mRendererMethodActionListener.success(mCropBlankBitmap);
            }
        }

        // This false is the same value every failure path returns, even though success has just
        // been reported.
        return false;
    }

    @Override
    protected void makePhoto() {
        final PGColorBuffer pgColorBuffer = getMakedImage2Buffer();
        if (pgColorBuffer == null) {
            if (mRendererMethodActionListener != null) {
                mRendererMethodActionListener.fail();
            }
            GLogger.i(TAG, "pgColorBuffer is null");
        } else {
            // The effect render is converted the same way and delivered together with the blank
            // crop that prepare kept.
            Bitmap effectBitmap = Bitmap.createBitmap(pgColorBuffer.getColorBuffer(), pgColorBuffer.getImageWidth(),
                    pgColorBuffer.getImageHeight(), Bitmap.Config.ARGB_8888);
            if (mEntryCompositeCropListener != null) {
                mEntryCompositeCropListener.success(mCropBlankBitmap, effectBitmap);
            }
        }
    }
}
