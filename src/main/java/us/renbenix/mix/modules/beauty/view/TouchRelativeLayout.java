/*
 * Hosts a second-level menu. It can swallow every touch while dispatch blocking is on, and it
 * forwards back and end-of-show events to its first child when that child is an
 * OnMenuChangeListener. onBack asks the child whether going back is allowed and, if so, notifies
 * IListener.onBackFinished. onShowEnd calls the child's AnimationAdapter end callback.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import us.renbenix.mix.modules.settings.login.view.AnimationAdapter;

/**
 * 可拦截触摸事件分发的布局
 */
public class TouchRelativeLayout extends RelativeLayout {
    private boolean mIsDisPatch = false;//是否拦截分发

    private IListener mListener;


    public TouchRelativeLayout(Context context) {
        this(context, null);
    }

    public TouchRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TouchRelativeLayout(Context context, AttributeSet attrs, int defAttrs) {
        super(context, attrs, defAttrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While set, every touch is reported as handled and none reaches the children, which
        // blocks input, for example during a transition.
        if (mIsDisPatch) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setDisPatch(boolean isDisPatch) {
        this.mIsDisPatch = isDisPatch;
    }

    @Override
    public boolean isShown() {
        // Only this view's own visibility is checked, not its ancestors', unlike View.isShown.
        return getVisibility() == VISIBLE;
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public boolean onBack() {


        int count = getChildCount();

        boolean ret;
        // Only the child at index 0 is consulted; an empty layout or a child that is not a
        // listener allows back by default.
        if (count > 0) {
            View child = getChildAt(0);
            if (child instanceof OnMenuChangeListener) {
                OnMenuChangeListener mOnMenuChangeListner = (OnMenuChangeListener) child;
                ret = mOnMenuChangeListner.onBack();
            } else {
                ret = true;
            }
        } else {
            ret = true;
        }

        // onBackFinished fires only when back is allowed.
        if (ret && mListener != null) {
            mListener.onBackFinished();
        }

        return ret;
    }

    public void onShowEnd() {

        int count = getChildCount();
        if (count > 0) {
            View child = getChildAt(0);
            if (child instanceof OnMenuChangeListener) {
                OnMenuChangeListener menuChangeListner = (OnMenuChangeListener) child;
                AnimationAdapter animationListener = menuChangeListner.getAnimationListener();
                if (animationListener != null) {
                    // The end callback is invoked directly with a null animation, so the adapter
                    // must not rely on its argument.
                    animationListener.onAnimationEnd(null);
                }
            }
        }
    }


    public interface OnMenuChangeListener {
        /**
         * 获取二级菜单标题，返回资源id
         *
         * @return 返回要显示的标题id
         */
        int getTitle();

        public AnimationAdapter getAnimationListener();

        public boolean onBack();
    }

    public interface IListener {
        void onBackFinished();
    }
}
