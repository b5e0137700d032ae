/*
 * A list row that follows horizontal swipe offsets. On the first move it inflates a
 * SwipeBehindView panel under the front view, found by id item_background, and then shifts both
 * views by the finger offset. On release, onUp picks a target state from the front view's
 * translation and animates there. When the animation ends or is cancelled, callback runs through
 * the handler and reports the state to the SwipeListItemListener; most states then clear() back to
 * none and remove the panel. mInAnimation drops new animations while one is pending, and
 * onStartMove must run before onMove or onUp because both use the panel.
 */
package us.renbenix.mix.widget.dslv.swipe;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicBoolean;

import us.renbenix.mix.R;

/**
 * 获取滑动事件, 生成背板并随滑动移动它, 同时负责背板的生命周期.
 */

public class SwipeBaseItemView extends FrameLayout implements SwipeListViewListener, SwipeBehindView.SwipeDeleteConfirmListener {

	/**
	 * Start delay handed to the turn effect when integration begins.
	 */
	private static final long INTEGRATING_DELAY = 500;
	/**
	 * Duration in ms of an animation that travels the whole row width; shorter travel scales
	 * linearly in getDuration.
	 */
	private static final long FULL_DURATION = 500;

	/**
	 * States of the swipe machine: onUp, onOutDown, cancelDelete, onYes and integrate set them,
	 * and callback acts on them once each animation finishes.
	 */
	private static final int SWIPE_ITEM_STATUS_NONE = 1;
	private static final int SWIPE_ITEM_STATUS_READED = 2;
	private static final int SWIPE_ITEM_STATUS_INTEGRATED = 3;
	private static final int SWIPE_ITEM_STATUS_DELETE_EDIT = 4;
	private static final int SWIPE_ITEM_STATUS_DELETE_CONFIRMED = 5;
	private static final int SWIPE_ITEM_STATUS_DELETE_CANCELED = 6;
	private static final int SWIPE_ITEM_STATUS_CANCELED = 7;
	private static final int SWIPE_ITEM_STATUS_INTEGRATING = 8;

	//表项View宽度.
	private int mWidth;
	//只能在 UI 线程中使用
	protected Handler mHandler = new Handler();
	//当前表项的状态
	private int mStatus = SWIPE_ITEM_STATUS_NONE;
	//展示条目已经删除或读取,安装中条目覆盖的回调
	private SwipeListItemListener mSwipeListItemListener;
	//当前条目在 list 里的位置
	protected int mPosition;
	/**
	 * Set when delete-edit is reported; while true, move stops clamping the leftward offset at the
	 * panel width.
	 */
	private boolean mDeleteMode;
	//用以识别是否处于动画处理中
	private AtomicBoolean mInAnimation = new AtomicBoolean(false);
	//前景背景的布局
	private View mFrontView;

	// 稍微抽象下, 封装到一个 View 里去.
	private SwipeBehindView mBehindView;
	//转消失效果的辅助类.
	private TurnToGoneHelper mTurnHelper;
	// 是否在展开/收起过渡动画中
	private boolean mBackAnimRunning;
	// gravity属性.
    private int mGravity = Gravity.TOP;

	public SwipeBaseItemView(Context context) {
		this(context, null);
	}

	public SwipeBaseItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeBaseItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getDescWidth() {
		return mBehindView.getDescWidth();
	}

	public boolean isBackAnimRun(){
		return mBackAnimRunning;
	}

	/**
	 * A finger drag clears mBackAnimRunning, so move treats the offset as user-driven rather than
	 * animated.
	 */
	@Override
	public void onMove(float x) {
		// 只处理向左的滑动.
		if (!(x > 0)) {
			mBackAnimRunning = false;
			move(x);
		}
	}

	/**
	 * Keeps the panel next to the front view on the side it uncovers. With mWidth 1080 and x -200,
	 * the front view shifts 200 left and the panel moves to 880, filling the strip that is now
	 * uncovered.
	 */
	private void move(float x) {
		if (mBehindView != null) {
			// 在收起的背景板内视图移动时, 增加回弹效果.
			if(!mBackAnimRunning && (x > 0 && (x > mBehindView.getDescWidth()))){
				int limit = mBehindView.getDescWidth();
				float factor = 4f;
				x = limit + (x - limit) / factor;
			}

			// 非删除编辑状态时, 不让前景越过背景板.
			if(!mDeleteMode && (x < 0 && (x < -1 * mBehindView.getDescWidth()))){
				x = -1 * mBehindView.getDescWidth();
			}
			float translationX = x >= 0 ? x - mWidth : mWidth + x;

			mBehindView.onMove(translationX);
			mFrontView.setTranslationX(x);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The panel sees every event first so it can route presses on its delete area itself, then
		// this view handles the event as usual.
		if(mBehindView != null){
			mBehindView.dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * With a 1080px row, moving 270px gives 500 * 270 / 1080 = 125 ms.
	 */
	private long getDuration(float move) {
		return (long) (FULL_DURATION * move / mWidth);
	}

	private void animate(final float from, final float to, long delay) {
		// While an animation is pending the request is dropped, not queued; callback or clear
		// resets the flag.
		if (!mInAnimation.get()) {
			mInAnimation.set(true);
			ValueAnimator animator = ValueAnimator.ofFloat(from, to);
			animator.setInterpolator(new AccelerateInterpolator());
			animator.setDuration(getDuration(Math.abs(from - to)));
			if (delay > 0) {
				animator.setStartDelay(delay);
			}
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					// Both end and cancel post callback, so the state is reported after the
					// animator has finished, on the handler's thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback();
						}
					});
				}

				@Override
				public void onAnimationCancel(Animator animator) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback();
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					float deltaX = (Float) valueAnimator.getAnimatedValue();
					// True on every frame except the one that reaches the target, so move skips
					// the bounce damping while animating.
					mBackAnimRunning = (deltaX != to);
					move(deltaX);
				}
			});
			animator.start();
		}
	}

	/**
	 * Both outcomes of the turn effect set INTEGRATED, so callback then reports onIntegrated and
	 * clears.
	 */
	private void integrate(long startDelay) {
		mInAnimation.set(true);
		startTurn(new TurnToGoneHelper.OnTurnListener() {
			@Override
			public void onEnded() {
				mStatus = SWIPE_ITEM_STATUS_INTEGRATED;
				callback();
			}

			@Override
			public void onCanceled() {
				mStatus = SWIPE_ITEM_STATUS_INTEGRATED;
				callback();
			}
		}, startDelay);
	}

	/**
	 * 此方法在某个状态机转变结束时调用. 不宜在里面做耗时操作.
	 */
	private void callback() {
		// The READED-to-integrate and INTEGRATING branches return early and leave mInAnimation
		// set, because another effect follows; every other path resets it below.
		if (mSwipeListItemListener != null) {
			switch (mStatus) {
				case SWIPE_ITEM_STATUS_READED:
					// isIntegrate is false in this class, so unless a subclass overrides it, a
					// read swipe reports onReaded and clears.
					if (isIntegrate()) {
						startIntegrate();
						return;
					} else {
						mSwipeListItemListener.onReaded();
						clear();
					}
					break;
				case SWIPE_ITEM_STATUS_INTEGRATING:
					integrate(0);
					return;
				case SWIPE_ITEM_STATUS_INTEGRATED:
					mSwipeListItemListener.onIntegrated();
					clear();
					break;
				case SWIPE_ITEM_STATUS_DELETE_EDIT:
					mSwipeListItemListener.onDeleteEdit();
					// Delete-edit keeps the panel open and does not clear, waiting for onYes or
					// onNo.
					mDeleteMode = true;
					break;
				case SWIPE_ITEM_STATUS_DELETE_CANCELED:
					mSwipeListItemListener.onDeleteCanceled();
					clear();
					break;
				case SWIPE_ITEM_STATUS_CANCELED:
					mSwipeListItemListener.onCanceled();
					clear();
					break;
				case SWIPE_ITEM_STATUS_DELETE_CONFIRMED:
					break;
				case SWIPE_ITEM_STATUS_NONE:
				default:
					break;
			}
		}
		mInAnimation.set(false);
	}

	/**
	 * Clear state.
	 */
	public void clear() {
		// Safe to call with no panel: only the flags are reset. With a panel, it is removed and
		// the front view returns to offset 0.
		mStatus = SWIPE_ITEM_STATUS_NONE;
		mInAnimation.set(false);
		mDeleteMode = false;
		mTurnHelper = null;
		if (mBehindView != null) {
			// 如果有背板, 表明它上去过.
			removeView(mBehindView);
			mFrontView.setTranslationX(0);
			mBehindView.setOnTouchListener(null);
			mBehindView.setOnClickListener(null);
			mBehindView = null;
		}
	}

	/**
	 * 启动安装逻辑.
	 */
	public void startIntegrate() {
		if (mFrontView == null) {
			mFrontView = findViewById(R.id.item_background);
		}
		mStatus = SWIPE_ITEM_STATUS_INTEGRATING;
		// The extra layout is added over the existing children, and invalidate leads to onDraw,
		// which draws the turn effect.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.delete_list_item_left, null);
		addView(view);
		invalidate();
		integrate(INTEGRATING_DELAY);

		if (mSwipeListItemListener != null) {
			mSwipeListItemListener.onIntegrating();
		}
	}

	public boolean isIntegrate() {
		return false;
	}

	public boolean hasUnreadMessage() {
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only child 0 is positioned, at full width, pinned to the top or the bottom by mGravity.
		View child = getChildAt(0);

		if (child != null) {
			if (mGravity == Gravity.TOP) {
				child.layout(0, 0, getMeasuredWidth(), child.getMeasuredHeight());
			} else {
				child.layout(0, getMeasuredHeight() - child.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is always the screen width. Height is the given spec size unless it is
		// UNSPECIFIED; then it is the positive layout-params height, else the child's measured
		// height. For example, WRAP_CONTENT (-2) falls back to the child.
		int sw = getResources().getDisplayMetrics().widthPixels;
		int measuredHeightSize = MeasureSpec.getSize(heightMeasureSpec);
		int measuredHeightMode = MeasureSpec.getMode(heightMeasureSpec);

		View child = getChildAt(0);

		if (child == null) {
			setMeasuredDimension(sw, 0);
		} else {
			if (child.isLayoutRequested()) {
				// 让子View来确定自己的宽高.
				measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			int childHeight = measuredHeightSize;
			if (measuredHeightMode == MeasureSpec.UNSPECIFIED) {
				ViewGroup.LayoutParams params = getLayoutParams();
				if (params.height > 0) {
					childHeight = params.height;
				} else {
					childHeight = child.getMeasuredHeight();
				}
			}

			setMeasuredDimension(sw, childHeight);
		}
	}

	/**
	 * 表项开始滑动时调用此方法, 完成背板的创建.
	 */
	@Override
	public void onStartMove() {
		if (mFrontView == null) {
			mFrontView = findViewById(R.id.item_background);
		}
		// The panel is made once per swipe cycle; clear nulls it so the next swipe inflates a
		// fresh one.
		if (mBehindView == null) {
			mBehindView = (SwipeBehindView) LayoutInflater.from(getContext()).inflate(R.layout.delete_list_item_layout, null);
			mBehindView.setSwipeDeleteConfirmListener(this);
			addView(mBehindView);

			// 前景置顶, 盖住背板.
			bringChildToFront(mFrontView);
			// The width is captured on the first swipe and kept, since getDuration and move depend
			// on it.
			if (mWidth == 0) {
				mWidth = getWidth();
			}
		}
	}

	/**
	 * 在表项外按下时, 前景回到原位.
	 */
	@Override
	public void onOutDown() {
		if (mInAnimation.get()) {
			return;
		}
		// CANCELED makes callback report onCanceled and clear once the front view is back at 0.
		mStatus = SWIPE_ITEM_STATUS_CANCELED;
		float start = mFrontView.getTranslationX();
		animate(start, 0, 0);
	}

	/**
	 * @param position position
	 */
	public void setPosition(int position) {
		mPosition = position;
	}

	/**
	 * 抬起时根据前景的位移决定展开删除区或复位.
	 */
	@Override
	public void onUp() {
		// 如果在消除动画内, 禁止响应事件.
		if (mStatus == SWIPE_ITEM_STATUS_NONE || mStatus == SWIPE_ITEM_STATUS_DELETE_EDIT) {
			// Requires a panel from onStartMove. With a panel width of 200: start at 200 or more
			// returns to 0, as READED if there are unread messages and otherwise as CANCELED.
			// Start at -120 is at or below -200/2 (integer division), so it snaps open to -200 as
			// DELETE_EDIT. Start at -80 returns to 0 as CANCELED.
			int leftLimit = mBehindView.getDescWidth();
			int rightLimit = mBehindView.getDescWidth();

			float start = mFrontView.getTranslationX();
			float end;
			long delay = 0;

			if (start >= rightLimit) {
				end = 0;
				if (hasUnreadMessage()) {
					mStatus = SWIPE_ITEM_STATUS_READED;
				} else {
					mStatus = SWIPE_ITEM_STATUS_CANCELED;
				}
			} else {
				if ((start <= -leftLimit / 2)) {
					end = -leftLimit;
					mStatus = SWIPE_ITEM_STATUS_DELETE_EDIT;
				} else if (start > -leftLimit / 2) {
					end = 0;
					mStatus = SWIPE_ITEM_STATUS_CANCELED;
				} else {
					mStatus = SWIPE_ITEM_STATUS_CANCELED;
					end = 0;
				}
			}

			animate(start, end, delay);
		}
	}

	@Override
	public void onNo() {
		cancelDelete();
	}

	public void setSwipeListItemListener(SwipeListItemListener swipeListItemListener) {
		mSwipeListItemListener = swipeListItemListener;
	}

	@Override
	public void onYes() {
		// Repeat confirmations are ignored. Setting mInAnimation keeps onOutDown and other animate
		// calls from moving the row until it is cleared.
		if (mStatus != SWIPE_ITEM_STATUS_DELETE_CONFIRMED) {
			mStatus = SWIPE_ITEM_STATUS_DELETE_CONFIRMED;
            mSwipeListItemListener.onDeleteConfirmed();
			mInAnimation.set(true);
		}
	}

	// 取消删除, 回复原位.
	public void cancelDelete() {
		if (mStatus != SWIPE_ITEM_STATUS_DELETE_CANCELED) {
			mStatus = SWIPE_ITEM_STATUS_DELETE_CANCELED;
			// Cleared first so the animate call below is not dropped while a confirmed delete
			// still holds the flag.
			mInAnimation.set(false);
			float start = mFrontView.getTranslationX();
			animate(start, 0, 0);
		}
	}

	public boolean isDeleteEditModel() {
        return mStatus == SWIPE_ITEM_STATUS_DELETE_EDIT ;
	}

	/**
	 * 为了实现转power后view变透明稍微封装了下.
	 */
	public void startTurn(TurnToGoneHelper.OnTurnListener onTurnListener) {
		startTurn(onTurnListener, 0);
	}

	public void startTurn(TurnToGoneHelper.OnTurnListener onTurnListener, long startDelay) {
		// A new helper is made for each call; onDraw draws it while it is non-null, and clear
		// drops it.
		mTurnHelper = new TurnToGoneHelper(this);
		mTurnHelper.startTurn(onTurnListener, startDelay);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTurnHelper != null) {
			// 如果处于变power状态, 播放动画.
			mTurnHelper.draw(canvas);
		}
	}

    public int getGravity() {
        return mGravity;
    }

    /**
     * onLayout pins the child to the top for Gravity.TOP and to the bottom for any other value.
     */
    public void setGravity(int gravity) {
        mGravity = gravity;
    }
}
