/*
 * Draws one menu item as a filled rectangle that FrameMenuView selects and unselects through
 * FrameItemInterface. Selecting it adds a border in the select color, and marking it changed adds
 * a thin centred bar near the bottom. Each state setter stores its flag and calls postInvalidate
 * so that onDraw repaints from the stored fields. By default the item is measured as a square
 * whose side is its height.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import us.renbenix.mix.R;
import us.renbenix.mix.toolkit.utils.UiUtils;

/**
 * item项目矩形视图
 */
public class FrameItemRectView extends View implements FrameItemInterface {
    //最小高度
    protected static final int MIN_HIGHT = (int) UiUtils.dpToPixel(52);
    //边框宽度
    protected static final float STROKE_WIDTH = UiUtils.dpToPixel(2);
    //颜色
    protected int mColor = Color.RED;
    //选中颜色
    protected int mSelectColor = Color.WHITE;
    //是否选中
    protected boolean mIsSelected;
    //画笔
    protected Paint mPaint = new Paint();
    //是否是正方形
    protected boolean mIsSquare = true;
    //是否为改变后
    protected boolean mIsChanged;
    //线条颜色
    protected int mLineColor;

    /**
     * Width of the "changed" bar drawn by onDraw; set to 6dp in the constructor.
     */
    private float mLineWidth;

    /**
     * Height of the "changed" bar; set to 1dp in the constructor.
     */
    private float mLintHeight;


    public FrameItemRectView(Context context) {
        this(context, null);
    }

    public FrameItemRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameItemRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setAntiAlias(true);

        // The bar color comes from the theme's pressed color and is read once, at construction.
        mLineColor = getResources().getColor(R.color.app_theme_color_press);
        mLineWidth = UiUtils.dpToPixel(6);
        mLintHeight = UiUtils.dpToPixel(1);
    }

    /**
     * 设置圆颜色
     */
    public void setCircleColor(int color) {
        this.mColor = color;
        postInvalidate();
    }


    @Override
    public void onSelected() {
        mIsSelected = true;
        postInvalidate();
    }

    @Override
    public void onUnSelected() {
        mIsSelected = false;
        postInvalidate();
    }


    public void setOnChanged(boolean isChanged) {
        this.mIsChanged = isChanged;
        postInvalidate();
    }

    @Override
    public int getSelectedResId() {
        // Color.WHITE is the int -1, so the default select color maps to 0. Because -1 is always
        // mapped to 0, this method never returns -1, and FrameMenuView.onClick therefore treats
        // this item as selectable.
        return mSelectColor == -1 ? 0 : mSelectColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int hModel = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        int wModel = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);

        // Height is taken only when the parent gives an EXACTLY spec; AT_MOST and UNSPECIFIED both
        // fall back to 52dp.
        int h = hModel == MeasureSpec.EXACTLY ? hSize : MIN_HIGHT;
        // Square mode copies the height into the width and ignores the width spec. Otherwise the
        // width spec's size is used whatever its mode, so 52dp high gives 52dp wide by default.
        int w = mIsSquare ? h : wSize;
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        float w = getMeasuredWidth();
        float h = getMeasuredHeight();
        int l = getPaddingLeft();
        int t = getPaddingTop();
        int r = getPaddingRight();
        int b = getPaddingBottom();

        mPaint.setStyle(Paint.Style.FILL);

        //绘制边框
        if (mIsSelected) {
            // The full padded rectangle is painted in the select color, and the inset fill drawn
            // next covers all but a 2dp ring, so the border shows only while selected.
            mPaint.setColor(mSelectColor);
            canvas.drawRect(l, t, w - r, h - b, mPaint);
        }
        mPaint.setColor(mColor);
        // The fill is inset by STROKE_WIDTH on every side whether or not the item is selected, so
        // the item's size stays the same between states.
        canvas.drawRect(l + STROKE_WIDTH, t + STROKE_WIDTH, w - r - STROKE_WIDTH, h - b - STROKE_WIDTH, mPaint);
        if (mIsChanged) {
            mPaint.setColor(mLineColor);
            // The bar is horizontally centred and sits just above the bottom stroke, ignoring
            // padding. For example, with h = 52dp it spans 49dp to 50dp vertically and is 6dp wide
            // about w/2.
            canvas.drawRect((w - mLineWidth) / 2, h - STROKE_WIDTH - mLintHeight, (mLineWidth + w) / 2, h - STROKE_WIDTH, mPaint);
        }
        super.onDraw(canvas);
    }

    public boolean isIsSelected() {
        return mIsSelected;
    }

    public boolean isIsChanged() {
        return mIsChanged;
    }

    public void setSquare(boolean isSquare) {
        // No relayout is requested; the new mode applies at the next measure pass.
        this.mIsSquare = isSquare;
    }
}
