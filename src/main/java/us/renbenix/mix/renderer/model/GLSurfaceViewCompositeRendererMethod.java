/*
 * Draws the rendered effect result to the GL surface. When a histogram listener and channel flags
 * are set, it also computes brightness and per-channel histograms from a quarter-size readback.
 * makePhoto copies the listener and flags under the instance lock, so setOnHistogramListener can
 * replace them at any time. The readback happens before the screen draw, and histograms are built
 * and delivered only after the draw succeeds. Each selected histogram is smoothed twice and
 * divided by the pixel count, so its values are fractions of the pixels.
 */
package us.renbenix.mix.renderer.model;

import android.graphics.Bitmap;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.androidsdk.PGNativeMethod;
import us.renbenix.mix.renderer.EffectGroupRendererMethod;

public class GLSurfaceViewCompositeRendererMethod extends EffectGroupRendererMethod {
	private static final String TAG = GLSurfaceViewCompositeRendererMethod.class.getSimpleName();
	private int[] mTypes;
	private OnHistogramListener mOnHistogramListener;

	public interface OnHistogramListener {
		public void onHistogram(float[] y, float[] r, float[] g, float[] b);
	}

	/**
	 * 对直方图原地做两遍三点平滑
	 */
	private static void normalizeHistogram(double[] histogram){

		// The window is 3 with a radius of 1, so the first and last bins are never changed. The
		// update is in place, so each bin averages an already-smoothed left neighbour. For
		// example, [0,3,0,3] becomes [0,1,4/3,3] after one pass.
		int window = 3;
		int radio = window / 2;

		for(int ii = 0; ii < 2; ++ii){
		    for(int i = radio; i < histogram.length - radio; ++i){
		        double sum = 0;
		        for(int j = -1 * radio; j <= radio; ++j){
		            sum += histogram[i + j];
		        }
		        histogram[i] = sum / window;
		    }
		}
	}

	@Override
	protected void makePhoto() {

		PGColorBuffer colorBuffer = null;

		OnHistogramListener onHistogramListener;
		int[] types;

		synchronized (this) {
			onHistogramListener = mOnHistogramListener;
			types = mTypes;
		}

		if(onHistogramListener != null && types != null){
			if(mBitmap != null){

				int bitmapWidth = mBitmap.getWidth();
				int bitmapHeight = mBitmap.getHeight();

				// A 1200x800 bitmap is read back at 300x200. No readback happens when mBitmap is
				// null, and then no histogram is sent.
				int width = bitmapWidth / 4;
				int height = bitmapHeight / 4;

				colorBuffer = getMakedImage2Buffer(width, height);
			}
		}

		if (!renderMakedImage2Screen()) {
			if (mRendererMethodActionListener != null) {
				mRendererMethodActionListener.fail();
			}
			GLogger.i(TAG, "getMakedImage2Screen is fail");
		} else {
			if (mRendererMethodActionListener != null) {
				mRendererMethodActionListener.successForGLSurfaceView();
			}

			if(colorBuffer != null){

				int width = colorBuffer.getImageWidth();
				int height = colorBuffer.getImageHeight();
				// The pixel count of the readback, for example 60000 for 300x200. Each bin is
				// divided by it.
				float M = colorBuffer.getImageWidth() * colorBuffer.getImageHeight();

				float[] y = null;
				float[] r = null;
				float[] g = null;
				float[] b = null;

				// types holds four flags in the order brightness, red, green, blue. A value of 1
				// selects a channel, and the arrays of unselected channels reach the listener as
				// null.
				if(types[0] == 1){
					double[] stats = PGNativeMethod.statisticsHistogram(colorBuffer.getColorBuffer() , width, height, PGNativeMethod.Enum_HistogramType.HISTOGRAM_BRIGHTNESS.ordinal());
					normalizeHistogram(stats);
					y  = new float[stats.length];
					for(int ii = 0 ; ii < stats.length ; ii ++ ){
						y[ii] = (float) stats[ii]/M;
					}
				}

				if(types[1] == 1){
					double[] stats = PGNativeMethod.statisticsHistogram(colorBuffer.getColorBuffer() , width, height, PGNativeMethod.Enum_HistogramType.HISTOGRAM_RED.ordinal());
					normalizeHistogram(stats);
					r  = new float[stats.length];
					for(int ii = 0 ; ii < stats.length ; ii ++ ){
						r[ii] = (float) stats[ii]/M;
					}
				}

				if(types[2] == 1){
					double[] stats = PGNativeMethod.statisticsHistogram(colorBuffer.getColorBuffer() , width, height, PGNativeMethod.Enum_HistogramType.HISTOGRAM_GREEN.ordinal());
					normalizeHistogram(stats);
					g  = new float[stats.length];
					for(int ii = 0 ; ii < stats.length ; ii ++ ){
						g[ii] = (float) stats[ii]/M;
					}
				}

				if(types[3] == 1){
					double[] stats = PGNativeMethod.statisticsHistogram(colorBuffer.getColorBuffer() , width, height, PGNativeMethod.Enum_HistogramType.HISTOGRAM_BLUE.ordinal());
					normalizeHistogram(stats);
					b  = new float[stats.length];
					for(int ii = 0 ; ii < stats.length ; ii ++ ){
						b[ii] = (float) stats[ii]/M;
					}
				}

				onHistogramListener.onHistogram(y, r, g, b);
			}

		}
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		super.setBitmap(bitmap);
	}

	public void setOnHistogramListener(int[] types, OnHistogramListener onHistogramListener) {
		// Both fields are set under one lock, so makePhoto never pairs a listener with flags from
		// a different call.
		synchronized (this) {
			mTypes = types;
			mOnHistogramListener = onHistogramListener;
		}
	}

}
