/*
 * A ListView that lets one row at a time be dragged sideways to show actions behind it, taking
 * touches in dispatchTouchEvent before the list's normal handling. A DOWN records the start point.
 * The first MOVE that passes the horizontal slop, while vertical travel stays under it, picks the
 * touched row and cancels the list's own gesture. It then drives that row through onStartMove,
 * onMove and onUp. The row answers through the SwipeListItemListener callbacks: onDeleteEdit and
 * onIntegrating turn on edit mode, where drags move the open row within its action width. The
 * outcome callbacks forward to SwipeListViewStatusListener and then clear the swipe state.
 */
package us.renbenix.mix.widget.dslv.swipe;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Useage:
 * 1. dispatchTouchEvent in Activity/Fragment
 * 	swipeListView.resetSwipe();
 * 2. setOnScrollListener
 * 	swipeListView.resetSwipe();
 * 3. onKeyBack	
 * 	swipe.resetSwipe();
 */
public class SwipeListView extends ListView implements View.OnTouchListener,SwipeListItemListener,AbsListView.OnScrollListener{

	/**
	 * Receives the swiped row view together with the adapter position that was under the finger
	 * when the swipe began.
	 */
	public interface SwipeListViewStatusListener{
		void onIntegrate(SwipeBaseItemView descView, int position);
		void onDelete(SwipeBaseItemView deleteView, int position);
		void onRead(SwipeBaseItemView itemView, int position);
	}

	/**
	 * A DOWN arriving within this many milliseconds of the last accepted DOWN is rejected by
	 * returning false.
	 */
	private static final int FAST_TIME = 200;
	private AtomicBoolean mEditMode = new AtomicBoolean(false);
	private SwipeBaseItemView mSwipeItemView;
	/**
	 * Stays -1 until a swipe picks a row or startIntegrate supplies one.
	 */
	private int mPosition = -1;
	private SwipeListViewStatusListener mSwipeListViewStatusListener;
	private float mDownX;
	private float mDownY;
	private long mLastTime;
	private float mRawX;
	private float mRawY;
	private float mMoveX;
	private float mMoveBefore;
	private float mMoveBehind;
	private int mSlop;
	private int mSwipeWidth;
	private boolean mForbidSwipe = false;
	private boolean mIsDown;
	private boolean mSwiping = false;
	private boolean mIsFirst = false;
	private boolean mScrollState;
	/**
	 * Subclass hook; this class always reports 0, so only mForbidSwipe triggers the bypass below
	 * unless it is overridden.
	 */
	protected int getDragState(){
		return 0;
	}
	
	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
		setOnScrollListener(this);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	
	public SwipeListView(Context context) {
		this(context, null);
	}	
	
	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 拖拽状态为4时不处理滑动
		if(getDragState() == 4 || mForbidSwipe){
			return super.dispatchTouchEvent(ev);
		}
		switch (MotionEventCompat.getActionMasked(ev)) {
		case MotionEvent.ACTION_DOWN:
			if(!mForbidSwipe){
				long curTime = System.currentTimeMillis();
				if(System.currentTimeMillis() - mLastTime < FAST_TIME){
					return false;
				}
				mLastTime = curTime;
				mIsDown = true;
				mDownX = ev.getX();
				mDownY = ev.getY();
				if(mEditMode.get()){
					// In edit mode a DOWN on the open row's position is forwarded to it only right
					// of mSwipeWidth, while a DOWN on any other row calls onOutDown on the open
					// row.
					int position = pointToPosition(ev.getRawX(), ev.getRawY());
					if(mSwipeItemView == null) return true;
					// Edit-mode drags start from the fully opened offset, so the row's action
					// width negated is the base for the deltas below.
					mMoveX = -mSwipeItemView.getDescWidth();
					if(position == mPosition){
						if(ev.getRawX() > mSwipeWidth  && mSwipeWidth!=0){
							mSwipeItemView.dispatchTouchEvent(ev);
						}						
					}else{
						mSwipeItemView.onOutDown();
					}
					return true;
				}
				mSwiping = false;
				mIsFirst = true;
				mRawX = ev.getRawX();
				mRawY = ev.getRawY();				
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if(!mForbidSwipe){	
				if(!mIsDown) return false;
				if(mIsFirst){
					float differX = Math.abs(mRawX - ev.getRawX());
					float differY = Math.abs(mRawY - ev.getRawY());
					// Tiny moves under 5 px on both axes that are mostly horizontal are ignored
					// until the finger travels further.
					if(differX < 5 && differY < 5 && differX/3 >= differY){
						break;
					}
					// Only true during SCROLL_STATE_TOUCH_SCROLL, so no new swipe starts while the
					// user is dragging the list.
					if(mScrollState){
						break;
					}
					if (Math.abs(dx) > mSlop && Math.abs(dy) < mSlop) {
						mPosition = pointToPosition(ev.getRawX(), ev.getRawY());
						if(mPosition == INVALID_POSITION) break;
						// Screen coordinates are converted to an adapter position, so the first
						// visible position is subtracted to get the child index.
						mSwipeItemView = (SwipeBaseItemView) getChildAt(mPosition - getFirstVisiblePosition());
						mSwipeItemView.setSwipeListItemListener(this);
						// 防止onBackAnim过程中再滑动
						if(mSwipeItemView.isBackAnimRun()){
							break;
						}
						mIsFirst = false;
						mSwiping = true;
						MotionEvent e = MotionEvent.obtain(ev);
						// A copy with ACTION_CANCEL is sent to the list's own touch handling so it
						// drops its pending press or scroll for this gesture.
						e.setAction(MotionEvent.ACTION_CANCEL | ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
						super.onTouchEvent(e);
						e.recycle();
						float tempMoveX = ev.getRawX() - mRawX;
						// The first leftward step is capped at a fifth of the list width; with
						// width 1000 a move of -350 becomes -200.
						int tempDifferX = getWidth()/5;
						if(tempMoveX < 0 && tempMoveX < -tempDifferX){
							tempMoveX = -tempDifferX;
						}
						mSwipeItemView.onStartMove();
						mSwipeItemView.onMove(tempMoveX);
						int behindWidth = mSwipeItemView.getDescWidth();
						// mSwipeWidth marks where the revealed actions begin; an edit-mode DOWN at
						// a raw X beyond it is forwarded to the row.
						mSwipeWidth = getWidth() - behindWidth;
						return true;						
					}	
					break;							
				}
				if(mSwiping){
					// Outside edit mode the row follows the raw X distance from the DOWN point; in
					// edit mode the row ignores it, yet the event is still consumed.
					if(!mEditMode.get()){
						float tempMoveX = ev.getRawX() - mRawX;
						mSwipeItemView.onMove(tempMoveX);						
					}
					return true;
				}
				if(mEditMode.get()){
					int behindWidth = mSwipeItemView.getDescWidth();
					if(mMoveBefore == 0){
						mMoveBefore  = mDownX;
					}
					mMoveBehind = ev.getX();
					mSwipeWidth =  getWidth() - behindWidth;
					if(ev.getRawX() < mSwipeWidth){
						if(mMoveBefore < mMoveBehind){
							// Moving right adds the step without limit. Moving left is clamped at
							// the action width: with width 200, -200 then +50 gives -150, then -80
							// gives -230, clamped to -200.
							mMoveX = mMoveBehind - mMoveBefore + mMoveX;
							mSwipeItemView.onMove(mMoveX);
						}else if(mMoveBefore > mMoveBehind){
							if(mMoveX > -behindWidth ){
								mMoveX =  mMoveBehind- mMoveBefore + mMoveX;
								if(mMoveX < -behindWidth){
									mMoveX = -behindWidth;
								}
								mSwipeItemView.onMove(mMoveX);
							}
						}
					}
					// The current X becomes the base for the next step's delta.
					mMoveBefore  = mMoveBehind;
					return true;						
				}				
			} 
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if(!mIsDown) return false;
			mIsDown = false;
			// Per-gesture drag tracking is reset, so the next edit-mode drag restarts from mDownX.
			mMoveBefore = 0;
			mMoveBehind = 0;
			mMoveX = 0;
			if(!mForbidSwipe){
				mSwiping = false;
				if(mSwipeItemView != null) mSwipeItemView.onUp();
				if(mEditMode.get()){
					// In edit mode the row also gets the UP or CANCEL itself, after onUp.
					mSwipeItemView.dispatchTouchEvent(ev);
				}
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Shadows the int version and takes raw screen coordinates: with the list at screen (0, 300),
	 * a touch at (50, 420) becomes (50, 120).
	 */
	public int pointToPosition(float x, float y) {
		int[] listView = new int[2];
		getLocationOnScreen(listView);
		int absX = (int) (x - listView[0]);
		int absY = (int) (y - listView[1]);
		return super.pointToPosition(absX, absY);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While swiping, the event goes to ListView's own onTouchEvent and its result is returned;
		// otherwise false leaves normal delivery alone.
		if(mSwiping){
			return super.onTouchEvent(event);
		}
		return false;
	}

	public boolean isEditMode(){
		return mEditMode.get();
	}
	
	/**
	 * Drops the row reference and leaves edit mode; mPosition is left unchanged.
	 */
	public void clearItem(){
		mSwiping = false;
		mEditMode.set(false);
		mSwipeItemView = null;
	}
	
	@Override
	public void onReaded() {
		if(mSwipeListViewStatusListener != null) mSwipeListViewStatusListener.onRead(mSwipeItemView, mPosition);
		clearItem();
	}
	
	@Override
	public void onIntegrated() {
		if(mSwipeListViewStatusListener != null){
			mSwipeListViewStatusListener.onIntegrate(mSwipeItemView, mPosition);
		}
		clearItem();
	}

	@Override
	public void onDeleteConfirmed() {
		// Unlike the other outcomes, this one leaves the row and edit mode in place.
		if(mSwipeListViewStatusListener != null && mSwipeItemView != null){
			mSwipeListViewStatusListener.onDelete(mSwipeItemView, mPosition);
		}
	}
	
	@Override
	public void onDeleteCanceled() {
		clearItem();
	}
	
	@Override
	public void onCanceled() {
		clearItem();
	}
	
	@Override
	public void onDeleteEdit() {
		mEditMode.set(true);
	}

	@Override
	public void onIntegrating() {
		mEditMode.set(true);
	}
	
	public void setForbidSwipe(boolean foribidSwipe){
		mForbidSwipe = foribidSwipe;
	}

	public void setSwipeListViewStatusListener(SwipeListViewStatusListener listener){
		mSwipeListViewStatusListener = listener;
	}
	
	/**
	 * mPosition is set even when the row is off screen or not a SwipeBaseItemView, in which case
	 * nothing starts.
	 */
	public void startIntegrate(int position){
		mPosition = position;
		View v = getChildAt(position - getFirstVisiblePosition());
		if(v != null && v instanceof SwipeBaseItemView)	 {
			mSwipeItemView = (SwipeBaseItemView) v;
			mSwipeItemView.setSwipeListItemListener(this);
			mSwipeItemView.startIntegrate();
		}
	}

	/**
	 * Returns true only when it cancels a pending delete, letting callers such as back-key
	 * handling treat the event as consumed.
	 */
	public boolean resetSwipe(){
		if(mEditMode.get() && mSwipeItemView != null && mSwipeItemView.isDeleteEditModel()){
			mSwipeItemView.cancelDelete();
			return true;
		}
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fling state hits the default branch, so mScrollState keeps its touch-scroll value until
		// the list goes idle.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mScrollState = false;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mScrollState = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

}
