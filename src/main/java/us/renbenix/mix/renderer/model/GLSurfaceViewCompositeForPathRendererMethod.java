/*
 * Supplies its parent renderer with an input bitmap on the first render that needs one, either by
 * scaling a given raw bitmap or by decoding mPath to mBitmapLongEdge. The listener is told about
 * the loaded bitmap before rendering. Once mBitmap is set, later runs skip loading. A failed load
 * returns without rendering and without notifying anyone.
 */
package us.renbenix.mix.renderer.model;

import android.graphics.Bitmap;

import us.renbenix.mix.toolkit.utils.BitmapUtils;
import us.renbenix.mix.toolkit.utils.ToolUtils;

public class GLSurfaceViewCompositeForPathRendererMethod extends GLSurfaceViewCompositeRendererMethod {
	private OnRendererActionListener mOnRendererActionListener;
	private int mBitmapLongEdge;
	private Bitmap mRawBitmap;
	
	public interface OnRendererActionListener {
		public void loadBitmap(Bitmap bitmap);
	}
	
	@Override
	public void rendererAction() {
		if (mBitmap == null) {
		    if (mRawBitmap != null) {
		        mBitmap = BitmapUtils.scaleBitmap(mRawBitmap, mBitmapLongEdge, 0);
		        // The raw bitmap is released after one use, so later runs rely on mBitmap.
		        mRawBitmap = null;

                if (mBitmap == null) {
                    return;
                }
                if (mOnRendererActionListener != null) {
                    mOnRendererActionListener.loadBitmap(mBitmap);
                }
		    } else {
                mBitmap = ToolUtils.getBitmap(mPath, mBitmapLongEdge);
                if (mBitmap == null) {
                    return;
                }
                if (mOnRendererActionListener != null) {
                    mOnRendererActionListener.loadBitmap(mBitmap);
                }
		    }
		}
		super.rendererAction();
	}

	@Override
	public void setPath(String path) {
		// Assigns only mPath and does not call the parent's setPath.
		mPath = path;
	}

	public void setRawBitmap(Bitmap rawBitmap) {
	    mRawBitmap = rawBitmap;
	}

	public void setBitmapLongEdge(int longEdge) {
		mBitmapLongEdge = longEdge;
	}
	
	public void setOnRendererActionListener(OnRendererActionListener onRendererActionListener) {
		mOnRendererActionListener = onRendererActionListener;
	}

}
