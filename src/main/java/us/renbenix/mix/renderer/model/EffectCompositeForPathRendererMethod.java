/*
 * Renders a composite effect onto a downscaled photo and hands both the input bitmap and the
 * rendered bitmap to a listener. rendererAction loads the input bitmap only while mBitmap is null:
 * it prefers a supplied raw bitmap scaled to mSize, and otherwise decodes mPath at mSize. It
 * builds the effect model array only while mEffectModelArray is null, then delegates to the parent
 * render. makePhoto reads back the result. The size, raw bitmap, effect model and composite effect
 * must be set before rendererAction. Each stage's time is logged.
 */
package us.renbenix.mix.renderer.model;

import android.graphics.Bitmap;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.renderer.EffectGroupRendererMethod;
import us.renbenix.mix.toolkit.utils.BitmapUtils;
import us.renbenix.mix.toolkit.utils.ToolUtils;

public class EffectCompositeForPathRendererMethod extends EffectGroupRendererMethod {

	private static final String TAG = EffectCompositeForPathRendererMethod.class.getSimpleName();

	/**
	 * Gets failLoadBitmap when no input bitmap can be produced, and loadBitmap with the source and
	 * the rendered result on success.
	 */
	private OnEffectCompositeForPathRendererActionListener mOnRendererActionListener;
	private EffectModel mEffectModel;
	private CompositeEffect mCompositeEffect;
	/**
	 * Target size passed both to the raw-bitmap scaler and to the path decoder.
	 */
	private int mSize;
	private Bitmap mRawBitmap;
	public interface OnEffectCompositeForPathRendererActionListener {
		public void failLoadBitmap();
		public void loadBitmap(Bitmap srcBitmap, Bitmap dumpBitmap);
	}

	public EffectCompositeForPathRendererMethod() {
		setCleanColorFlag(false);
	}

    /**
     * 设置 effectModel
     */
    public void setEffectModel(final EffectModel effectModel) {
        mEffectModel = effectModel;
    }

	public void setCompositeEffect(final CompositeEffect compositeEffect) {
		mCompositeEffect = compositeEffect;
	}

	@Override
	public void rendererAction() {
		GLogger.i("BAI", "render begin...");
		long begin = System.currentTimeMillis();
		if (mBitmap == null) {
			// The raw bitmap is scaled once and then released. Later runs reuse mBitmap and do not
			// read the raw bitmap again.
			if (mRawBitmap != null) {
				mBitmap = BitmapUtils.scaleBitmapEx(mRawBitmap, mSize, 0, false);
				mRawBitmap = null;
			} else {
				mBitmap = ToolUtils.getBitmapForSmall(mPath, mSize);
			}
			// If either loader yields null, only failLoadBitmap is reported and rendering stops.
			// The generic fail listener is not called on this path.
			if (mBitmap == null) {
				if (mOnRendererActionListener != null) {
					mOnRendererActionListener.failLoadBitmap();
				}
				return;
			}
		}

		long time2 = System.currentTimeMillis();
		GLogger.i("BAI", "1) prepare bitmap used = " + (time2 - begin));

		if (mEffectModelArray == null) {
			// The composite's effect list is initialised only when it reports that it needs to be,
			// so repeated runs do not rebuild it.
			if (mCompositeEffect != null && mCompositeEffect.requireInitEffectList()) {
				mCompositeEffect.initEffectList();
			}

			long time3 = System.currentTimeMillis();
			GLogger.i("BAI", "2) get effect used = " + (time3 - time2));
			// Built once from the composite effect and effect model, then kept for later runs.
			mEffectModelArray = MakePhotoModel.getMakePhotoModelArrayForCompare(mCompositeEffect, mEffectModel);
			long time4 = System.currentTimeMillis();
			GLogger.i("BAI", "3) get model array used = " + (time4 - time3));
		}

		long time5 = System.currentTimeMillis();
		super.rendererAction();
		long time6 = System.currentTimeMillis();
		GLogger.i("BAI", "4) render time used = " + (time6 - time5));

		GLogger.i("BAI", "render end, time used = " + (System.currentTimeMillis() - begin));
	}

	@Override
	protected void makePhoto() {
		// Reads the rendered image into a color buffer. A null buffer reports the generic fail,
		// not failLoadBitmap.
		final PGColorBuffer pgColorBuffer = getMakedImage2Buffer();

		if (pgColorBuffer == null) {
			if (mRendererMethodActionListener != null) {
				mRendererMethodActionListener.fail();
			}
			GLogger.i(TAG, "pgColorBuffer is null");
		} else {
			Bitmap dumpBitmap = null;
			try {
				// Converts the rendered color buffer into an ARGB_8888 bitmap of the buffer's own
				// size. An exception or out-of-memory error here reports fail and skips loadBitmap.
				dumpBitmap = Bitmap.createBitmap(pgColorBuffer.getColorBuffer(), pgColorBuffer.getImageWidth(),
						pgColorBuffer.getImageHeight(), Bitmap.Config.ARGB_8888);
			} catch (Exception | OutOfMemoryError e) {
				e.printStackTrace();
				if (mRendererMethodActionListener != null) {
					mRendererMethodActionListener.fail();
				}
				GLogger.i(TAG, "out of memory");
				return;
			}
			// The listener receives the unrendered input bitmap together with the rendered copy,
			// so the two can be shown side by side.
			if (mOnRendererActionListener != null) {
				mOnRendererActionListener.loadBitmap(mBitmap, dumpBitmap);
			}
		}
	}

	public void setSize(final int size){
		mSize = size;
	}

	public void setRawBitmap(Bitmap rawBitmap) {
		mRawBitmap = rawBitmap;
	}

	public void setOnRendererActionListener(final OnEffectCompositeForPathRendererActionListener onRendererActionListener) {
		mOnRendererActionListener = onRendererActionListener;
	}
}
