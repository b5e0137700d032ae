/*
 * Fits a destination image size inside a view, centres it, and passes the resulting rectangle to
 * the renderer as its on-screen area. setShowParam computes and stores the shown size and top-left
 * offset. setScreenSize recomputes them whenever the surface changes and then calls
 * renderMakedImage2Screen. That method maps the rectangle through the optional matrix set by
 * setDrawnMatrix and hands it to getMakedImage2Screen. Every method reads or writes the same view
 * and show fields.
 */
package us.renbenix.androidsdk;

import android.graphics.Matrix;
import android.graphics.Point;

public abstract class GLSurfaceViewRendererMethod extends PGRendererMethod {
	private Matrix mDrawnMtx;
	private int mViewWidth;
	private int mViewHeight;
	private int mShowWidth;
	private int mShowHeight;
	private int mShowLeft;
	private int mShowTop;
	
	public static class Size {
		private int mWidth;
		private int mHeight;
		
		public Size(int nWidth, int nHeight) {
			mWidth = nWidth;
			mHeight = nHeight;
		}
		
		public int getWidth() {
			return mWidth;
		}
		public int getHeight() {
			return mHeight;
		}
	}
	
	public void setDrawnMatrix(Matrix mtx) {
		mDrawnMtx = mtx;
	}
	
	@Override
	public void setCleanColor(){
		long pRenderer = getRendererPointer();
		if(pRenderer != 0) {
			PGNativeMethod.setCleanColor(pRenderer);
		}
	}
	
	/**
	 * The destination is only ever shrunk, never enlarged, keeping its aspect ratio. For example,
	 * a 1000x500 view with a 2000x800 destination gives times = max(2, 1.6) = 2. That shows
	 * 1000x400 at left 0, top 50. If any size is zero it returns false, stores the sizes unscaled,
	 * and leaves the offsets as they were.
	 */
	public boolean setShowParam(Size sizeView, Size sizeDst) {
		mViewWidth = sizeView.getWidth();
		mViewHeight = sizeView.getHeight();
		mShowWidth = sizeDst.getWidth();
		mShowHeight = sizeDst.getHeight();
		boolean bOk = true;
		
		if (mViewWidth == 0 || mViewHeight == 0 ||
				mShowWidth == 0 || mShowHeight == 0) {
			bOk = false;
		} else {
			if(mShowWidth > mViewWidth || mShowHeight > mViewHeight) {
				float times = Math.max(
						(float)mShowWidth/mViewWidth, 
						(float)mShowHeight/mViewHeight);
				mShowWidth = Math.round((float)mShowWidth/times);
				mShowHeight = Math.round((float)mShowHeight/times);
			}
			mShowLeft = Math.round((float)(mViewWidth - mShowWidth) / 2.0f);
			mShowTop = Math.round((float)(mViewHeight - mShowHeight) / 2.0f);
		}
	
		return bOk;
	}
	
	public Size getShowSize(){
		return new Size(mShowWidth, mShowHeight);
	}
	
	public Size getViewSize(){
		return new Size(mViewWidth, mViewHeight);
	}
	
	public Point getTlCorner(){
		return new Point(mShowLeft, mShowTop);
	}

	@Override
	protected void setScreenSize(boolean change, int nWidth, int nHeight) {
		if(change) {
			setCleanColor();			
			int nScreeWidth = 0;
			int nScreeHeight = 0;
			// The target is grown along the axis where the new surface is relatively larger, then
			// fitted back by setShowParam. For example, a 1000x400 show on an 800x600 surface
			// keeps 1000x400, which is then scaled to 800x320 at top 140.
			if((float)nWidth / nHeight < (float)mShowWidth / mShowHeight) {
				nScreeWidth = Math.max(mShowWidth, nWidth);
				nScreeHeight = Math.round(nScreeWidth * 
						((float)mShowHeight / mShowWidth));
			} else {
				nScreeHeight = Math.max(mShowHeight, nHeight);
				nScreeWidth = Math.round(nScreeHeight *
						((float)mShowWidth / mShowHeight));
			}
			setShowParam(new Size(nWidth, nHeight), 
					new Size(nScreeWidth, nScreeHeight));	
			renderMakedImage2Screen();
		}
	}
	
	public boolean renderMakedImage2Screen() {
		float[] src = {mShowLeft, mShowTop,
				mShowWidth + mShowLeft, mShowHeight + mShowTop};
		float[] des = new float[4];
		
		if (mDrawnMtx != null) {
			mDrawnMtx.mapPoints(des, src);
		} else {
			// With no matrix, the unmapped corners are used directly.
			des = src;
		}
		
		int nDesLeft = Math.round(Math.min(des[0], des[2]));
		int nDesTop = Math.round(Math.min(des[1], des[3]));
		int nDesRight = Math.round(Math.max(des[0], des[2]));
		int nDesBottom = Math.round(Math.max(des[1], des[3]));
		
		// GL counts y from the bottom, so the bottom edge is flipped against the view height. The
		// corners are ordered so the origin and size stay right if the matrix mirrors the points.
		return getMakedImage2Screen(
				0, nDesLeft, mViewHeight - nDesBottom,
						Math.abs(nDesRight - nDesLeft), Math.abs(nDesBottom - nDesTop));
	}
}
