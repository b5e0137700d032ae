/*
 * A panel shown behind a swiped row. It holds an icon and a delete area, is moved only by
 * translation from the row, and reports its width for the row's thresholds. A click on the delete
 * area becomes onYes on the listener. Because the row gets the swipe gesture, dispatchTouchEvent
 * forwards a down that lands in the delete area, then the matching up, or a cancel once the finger
 * leaves, tracking the target in mAcceptView and mAreaRect.
 */
package us.renbenix.mix.widget.dslv.swipe;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import us.renbenix.mix.R;
import us.renbenix.mix.toolkit.utils.UiUtils;

public class SwipeBehindView extends LinearLayout implements View.OnClickListener {
	// 删除按钮宽度的备用值, 在按钮尚未布局时使用.
	private int mImageViewWidth;

	private ImageView mDescView;
	private View mDeleteView;

    private static final int DIRECTION_NONE = -1;
    private static final int DIRECTION_RIGHT = 0;
    private static final int DIRECTION_LEFT = 1;
	private int mDirection = DIRECTION_NONE;
    private SwipeDeleteConfirmListener mSwipeDeleteConfirmListener;
    private Rect mAreaRect;
    private View mAcceptView;

    public SwipeBehindView(Context context) {
		this(context, null);
    }

	public SwipeBehindView(Context context, AttributeSet attrs) {
		super(context, attrs);
        // Width of the delete icon plus its horizontal padding.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.swipe_delete);
        // Fallback width is the icon bitmap width plus 25dp on each side; for example, a 48px icon
        // with 25dp = 75px gives 198px.
        mImageViewWidth = Math.round(bitmap.getWidth() +
                2 * UiUtils.dpToPixel(25));
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		switch (action) {
			// 如果第一次按下事件发生在删除按钮, 临时进行事件派发.
			case MotionEvent.ACTION_DOWN: {
				int[] location = new int[2];
				// The hit test uses screen coordinates, because getRawX and getRawY are
				// screen-relative.
				mDeleteView.getLocationOnScreen(location);
				mAreaRect = new Rect(location[0], location[1],
						location[0] + mDeleteView.getWidth(), location[1] + mDeleteView.getHeight());
				if (mAreaRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
					mDeleteView.dispatchTouchEvent(ev);
					mAcceptView = mDeleteView;
				} else {
					mAcceptView = null;
					mAreaRect = null;
				}
			}
			break;
			// 抬起时, 若有接收事件的视图, 把事件派发给它.
			case MotionEvent.ACTION_UP: {
				if (mAcceptView != null && mAreaRect != null) {
					mAcceptView.dispatchTouchEvent(ev);
					mAcceptView = null;
					mAreaRect = null;
				}
			}
			break;
			// 当前滑动事件发生在删除按钮区域外, 发送CANCEL取消事件.
			case MotionEvent.ACTION_MOVE: {
				if (mAcceptView != null && mAreaRect != null) {
					if (!mAreaRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
						// 派发一个取消事件给删除按钮, 不需要这个事件再处理了.
						MotionEvent event = MotionEvent.obtain(ev);
						// Keeps the pointer-index bits and changes the action to CANCEL; the
						// obtained copy is recycled once dispatched.
						event.setAction((ev.getActionIndex() << 8) | MotionEvent.ACTION_CANCEL);
						mAcceptView.dispatchTouchEvent(event);
						event.recycle();
						mAcceptView = null;
						mAreaRect = null;
					}
				}
			}
			break;
		}
		// The normal dispatch always runs as well, whatever was forwarded manually.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onFinishInflate() {
		// The inflated layout must contain both ids, because later methods use these views without
		// null checks.
		mDescView = (ImageView) findViewById(R.id.item_list_left_btn);
		mDeleteView = findViewById(R.id.delete_layout);
		mDeleteView.setOnClickListener(this);
		super.onFinishInflate();
	}

	public void onMove(float x){
		move(x);
		// For a leftward swipe the row passes mWidth + x, which is positive, so the icon and
		// background are set once on the first such move; mDirection stops them being set again.
		if (x > 0 && mDirection != DIRECTION_LEFT) {
			mDescView.setImageResource(R.drawable.swipe_delete);
			mDeleteView.setBackgroundResource(R.drawable.swipe_delete_bg_selector);
			mDirection = DIRECTION_LEFT;
			setGravity(Gravity.LEFT);
		}
	}

	@TargetApi(11)
	public void move(float x) {
		setTranslationX(x);
	}

    @Override
    public void onClick(View view) {
        if (null == mSwipeDeleteConfirmListener) {
            return;
        }
        if (view.getId() == mDeleteView.getId()){
            mSwipeDeleteConfirmListener.onYes();
        }
    }

    public int getDescWidth(){
		// The icon view's width is 0 until it is laid out, so the precomputed width is used until
		// then.
		int width = mDescView.getWidth();
		if(width == 0){
			// 尚未布局时, 使用预先算好的宽度.
			width = mImageViewWidth;
		}
		return width;
	}

    public void setSwipeDeleteConfirmListener(SwipeDeleteConfirmListener listener){
        mSwipeDeleteConfirmListener = listener;
    }

    /**
     * onYes comes from a click on the delete area; the row maps onNo to cancelDelete.
     */
    public interface SwipeDeleteConfirmListener{
        void onYes();
        void onNo();
    }
}
