/*
 * Lays out a popup made of an anchor arrow and a content view at coordinates the caller supplies.
 * The arrow image is created in the constructor as child 0, and the first view added after it
 * becomes the content, captured in onMeasure from child index 1. The caller sets both top points
 * and then calls redraw, which requests a new layout. onLayout sets the arrow's top at the anchor
 * point with its centre on the point's x, and places the content directly below it, either centred
 * on the arrow or with its right edge at the content point's x.
 */
package us.renbenix.mix.modules.camera.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import us.renbenix.mix.toolkit.utils.ResourceHelper;

public class CameraMenuBarPopupView extends ViewGroup {
    @SuppressWarnings("unused")
    private static final String TAG = CameraMenuBarPopupView.class.getSimpleName();

    /**
     * Always child 0, since the constructors add it before any other child.
     */
    private ImageView           mAncorView          = null;                                  // 锚点
    /**
     * Set only during onMeasure, so onLayout relies on a measure pass having run with at least two
     * children.
     */
    private View                mContentView        = null;                                  // 弹出层

    private Point               mAncorTopPoint      = null;                                  // 锚点左上坐标点
    private Point               mContentTopPoint    = null;                               // 弹出层左上坐标点

    /**
     * True centres the content under the arrow; false right-aligns it to the content point's x.
     */
    private boolean             mAlignCenter        = false;

    public CameraMenuBarPopupView(Context context) {
        super(context);

        initCustomedChilds(context);
    }

    public CameraMenuBarPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initCustomedChilds(context);
    }

    public CameraMenuBarPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initCustomedChilds(context);
    }

    public void setAlign(boolean isCenter){
        mAlignCenter = isCenter;
    }

    /**
     * [重画一次]
     */
    public void redraw() {
        requestLayout();
    }

    /**
     * [设置锚点的左上坐标点]
     * @param point
     */
    public void setAncorTopPoint(Point point) {
        mAncorTopPoint = point;
    }

    /**
     * [设置内容的左上坐标点]
     * @param point
     */
    public void setContentTopPoint(Point point) {
        mContentTopPoint = point;
    }

    /**
     * [初始化自定义的子View]
     */
    @SuppressWarnings("deprecation")
    private void initCustomedChilds(Context context) {

        if (null == mAncorView) {
            LayoutParams vlParams = null;
            mAncorView = new ImageView(context);
            vlParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mAncorView.setImageResource(ResourceHelper.getDrawable(context,
                    "composite_sdk_camera_menubar_popup_ancor"));
            addView(mAncorView, vlParams);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 自定义布局不需要担心margin与padding的计算
        int count = 0;
        View child = null;
        LayoutParams lp = null;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Unbounded specs are rejected because the view takes its size straight from the parent's
        // spec, so it fails inside an unbounded parent such as a scroll container.
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new IllegalArgumentException("不合法的MeasureSpec mode");
        }

        count = getChildCount();
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);

            // 内容视图
            if (i == 1) {
                mContentView = child;
            }

            lp = child.getLayoutParams();

            // 让子元素自己测量自身内容，这里其实可以在子元素自己处理
            int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, 0, lp.width);
            int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }

        // 自己的测量尺寸就是它爹给予的尺寸
        setMeasuredDimension(widthSize, heightSize);
        // 调用父类
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // If either point is still null, no child is positioned on this pass.
        View abyChild = null;
        int atop = 0;
        int abottom = 0;
        int aleft = 0;
        int aright = 0;
        View cbyChild = null;
        int ctop = 0;
        int cbottom = 0;
        int cleft = 0;
        int cright = 0;

        // 有设置锚点的坐标点时，才可以排列
        if (null != mAncorTopPoint && null != mContentTopPoint) {
            // 设置锚点视图的位置
            atop = mAncorTopPoint.y;
            // Example: anchor point (300, 120) with a 40 x 20 arrow gives left 280, right 320,
            // bottom 140.
            abottom = atop + mAncorView.getMeasuredHeight();
            aleft = mAncorTopPoint.x - mAncorView.getMeasuredWidth() / 2;
            aright = aleft + mAncorView.getMeasuredWidth();

            // 设置内容视图的位置
            ctop = abottom;
            cbottom = ctop + mContentView.getMeasuredHeight();
            if(mAlignCenter){
                // Equals anchor x minus half the content width; with the arrow above and content
                // 200 wide, left is 280 - 100 + 20 = 200 and right 400.
                cleft = aleft - mContentView.getMeasuredWidth() / 2 + mAncorView.getMeasuredWidth()/2 ;
                cright = cleft +  mContentView.getMeasuredWidth();
            } else {
                cright = mContentTopPoint.x;
                cleft = cright - mContentView.getMeasuredWidth();
            }

            // 排列
            abyChild = mAncorView;
            abyChild.layout(aleft, atop, aright, abottom);

            cbyChild = mContentView;
            // Only the left edge is kept on screen: a left of -30 moves the content 30 right,
            // keeping its width; the right edge is not clamped.
            if (cleft < 0) {
                int travelW = Math.abs(cleft);
                cleft = 0;
                cright = cright + travelW;
            }
            cbyChild.layout(cleft, ctop, cright, cbottom);
        }
    }
}
