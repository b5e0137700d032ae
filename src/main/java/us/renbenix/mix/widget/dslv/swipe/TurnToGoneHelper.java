/*
 * Animates a view folding away. prepare() copies the view's drawing cache into a bitmap and
 * empties a ViewGroup. An 800 ms decelerating animator then runs a fraction from 0 to 1 that both
 * shrinks the layout height and sets the X-axis rotation used by draw(). draw(Canvas) paints the
 * rotated snapshot only after prepare has run, so the owning view has to pass its canvas here.
 * When the animation ends the view becomes GONE and onEnded fires.
 */
package us.renbenix.mix.widget.dslv.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * 通过拷贝当前View的快照来处理动画效果，动画结束后当前View隐藏
 */
@SuppressLint("ResourceAsColor")
public class TurnToGoneHelper {
	public interface OnTurnListener{
		void onEnded();
		void onCanceled();
	}
	private Bitmap mBitmap;
	private Camera mCamera;
	private Matrix mMatrix;
	private int mOriginalHeight;
	private float mValue;
	private boolean mStartTurn = false;
	private View mTurnView;
	private ViewGroup.LayoutParams mLayoutParams;
	private int mCenterX;
	
	public TurnToGoneHelper(View view){
		mTurnView = view;
		// Width is read once here, so the rotation pivot reflects the view's width at
		// construction; before layout it is 0.
		mCenterX = mTurnView.getWidth() / 2;
		if(mTurnView instanceof ViewGroup){
			if(mTurnView.getBackground() == null){
				mTurnView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}
	
	public void draw(Canvas canvas){
		if(mStartTurn){
			// 绕X轴旋转快照，并以水平中心为基准绘制
			mCamera.save();  
			// The snapshot tilts from flat to edge-on: a fraction of 0.5 rotates it by -45
			// degrees.
			mCamera.rotateX(-90 * mValue);
			mCamera.getMatrix(mMatrix);
			mCamera.restore();
			mMatrix.preTranslate(-mCenterX, 0);
			mMatrix.postTranslate(mCenterX, 0);  
			canvas.drawBitmap(mBitmap, mMatrix, null);
		}
	}
	
	public void startTurn(OnTurnListener listener){
		startTurn(listener, 0);
	}
	
	private void prepare(){
		// 开启绘图缓存以取得view的图像
		mTurnView.setDrawingCacheEnabled(true);
		//取View的图像  
		mBitmap = mTurnView.getDrawingCache(true);
		mLayoutParams = mTurnView.getLayoutParams();
		// The bitmap height, not the layout params, is the starting height the animator shrinks
		// from.
		mOriginalHeight = mBitmap.getHeight();
		mStartTurn = true;
		//实例化一个矩阵，用于后面对View的图像进行调整  
		mMatrix = new Matrix();
		mCamera = new Camera();
		// Children are removed after the snapshot is taken, so only the bitmap is drawn while the
		// view collapses.
		if(mTurnView instanceof ViewGroup){
			((ViewGroup)mTurnView).removeAllViews();
		}
	}
 	
	@TargetApi(11)
	public void startTurn(final OnTurnListener listener,final long startDelay){
		ValueAnimator va = ValueAnimator.ofFloat(0, 1).setDuration(800);

		//减速插值器
		DecelerateInterpolator di = new DecelerateInterpolator();
		va.setInterpolator(di);
		va.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				// With a delay, the snapshot is taken when the animation actually starts rather
				// than when startTurn is called.
				if (startDelay > 0) {
					prepare();
				}
				super.onAnimationStart(animation);
			}
			
			// ValueAnimator also calls onAnimationEnd after a cancel, so this flag keeps onEnded
			// from firing for a cancelled run.
			private boolean mCanceled = false;

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mCanceled) {
					return;
				}
				mTurnView.setVisibility(View.GONE);
				if(listener != null){
				    listener.onEnded();
                }
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
				// With a null listener a cancel leaves the view visible, since onAnimationEnd then
				// returns early.
				if(listener != null){
					mTurnView.setVisibility(View.GONE);
					listener.onCanceled();
				}
				super.onAnimationCancel(animation);
			}
		});
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			@TargetApi(12)
			public void onAnimationUpdate(ValueAnimator animation) {
				mValue = animation.getAnimatedFraction();
				// Height falls linearly with the fraction: an original 120 px at a fraction of
				// 0.25 gives 90 px.
				mLayoutParams.height = (int)((1 - mValue) * mOriginalHeight);
				mTurnView.setLayoutParams(mLayoutParams);
				mTurnView.invalidate();
			}
		});
		if(startDelay > 0){
			va.setStartDelay(startDelay);
		}else{
			// Without a delay the snapshot must exist before start, because update callbacks use
			// mLayoutParams and mOriginalHeight.
			prepare();
		}
		va.start();
		mTurnView.invalidate();
	}
}
