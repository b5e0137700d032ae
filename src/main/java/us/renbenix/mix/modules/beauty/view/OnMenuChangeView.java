/*
 * Serves as the parent of a second-level menu and answers TouchRelativeLayout's
 * OnMenuChangeListener queries with a stored title resource id, an AnimationAdapter and a back
 * decision. Callers supply these through the setters before TouchRelativeLayout asks for them as
 * its first child.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.mix.modules.settings.login.view.AnimationAdapter;

/**
 * 二级菜单父布局
 */
public class OnMenuChangeView extends RelativeLayout implements TouchRelativeLayout.OnMenuChangeListener {
    //标题
    private int mTitle;

    private OnBackListner mOnBackListner;

    //动画
    private AnimationAdapter mAnimationAdapter;


    public OnMenuChangeView(Context context) {
        super(context);
    }

    public OnMenuChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnMenuChangeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置标题
     */
    public void setTitle(int title) {
        // The value is stored as a resource id and returned unchanged by getTitle.
        this.mTitle = title;
    }

    /**
     * 获取标题资源id
     *
     * @return 资源id
     */
    @Override
    public int getTitle() {
        return mTitle;
    }


    public AnimationAdapter getAnimationListener() {
        return mAnimationAdapter;
    }

    @Override
    public boolean onBack() {
        GLogger.d("KAI","OnMenuChangeView onback");
        // With no listener, back is allowed, which lets TouchRelativeLayout go on to call
        // onBackFinished; otherwise the listener's answer decides.
        return mOnBackListner != null ? mOnBackListner.onBack() : true;
    }

    public void setAnimationAdapter(AnimationAdapter animationAdapter) {
        this.mAnimationAdapter = animationAdapter;
    }
    /**
     * A listener returning false blocks the back step.
     */
    public void setOnBackListner(OnBackListner mOnBackListner) {

        this.mOnBackListner = mOnBackListner;
    }

    public interface  OnBackListner{
        public boolean onBack();
    }
}
