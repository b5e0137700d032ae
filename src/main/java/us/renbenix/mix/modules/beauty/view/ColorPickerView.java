/*
 * Draws a hue-by-brightness gradient inside the padding and lets the user pick a colour from it by
 * touch. onDraw fixes the content size on its first pass, and getGradual builds the gradient
 * bitmap from that size once. Touches are clamped to the content area, move the ring marker and
 * report the pixel colour plus a 0–1 position whose y grows upward. setSelectedPoint takes the
 * same 0–1 position, which is applied on the next draw. The bitmap is recycled on detach and
 * rebuilt when next needed.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import us.renbenix.mix.R;

/**
 * 取色器
 *
 */
public class ColorPickerView extends View {

    private final int SELECTED_WIDTH = 20;
    private final int PAINT_WIDTH = 3;
    private Paint mPaint, mBitmapPaint, mRectPaint;
    private Bitmap mGradualChangeBitmap;
    private PointF mSelectPoint = new PointF();
    /**
     * Pending normalized selection from setSelectedPoint; -1 means none is waiting.
     */
    private float mPointX = -1, mPointY = -1;
    /**
     * Content size excluding padding, captured on the first onDraw; getGradual and getColor rely
     * on it being set.
     */
    private int mWidth = -1, mHeight = -1;
    private OnColorChangedListener mChangedListener;

    public interface OnColorChangedListener {
        void onColorChanged(int color, float xDelta, float yDelta);
    }

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setAlpha(150);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(PAINT_WIDTH);

        mRectPaint = new Paint();
        mRectPaint.setAntiAlias(true);
        mRectPaint.setStyle(Paint.Style.FILL);
        mRectPaint.setColor(getResources().getColor(R.color.app_theme_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mWidth == -1 || mHeight == -1) {
            mWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            mHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        }
        canvas.drawBitmap(getGradual(), null, new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom()), mBitmapPaint);
        if (mPointX != -1 && mPointY != -1) {
            // Converts the 0–1 position to pixels with y flipped so 0 is the bottom: with mWidth
            // 200, mHeight 100 and padding 10, (0.5, 0.25) lands at (110, 85).
            mSelectPoint.set(mPointX * mWidth + getPaddingLeft(), mHeight - mPointY * mHeight + getPaddingTop());
            mPointX = -1;
            mPointY = -1;
        }
        float x = mSelectPoint.x;
        float y = mSelectPoint.y;
        // The hue band runs red to red, so a ring overlapping one side edge is mirrored on the
        // other. With paddingLeft 10, paddingRight 10, width 220 and x 15, the copy is drawn at
        // 220 - 10 - 15 + 20 = 215.
        if (x <= getPaddingLeft() + SELECTED_WIDTH) {
            float rX = getPaddingLeft() + SELECTED_WIDTH - x;
            rX = getWidth() - getPaddingRight() - rX + SELECTED_WIDTH;
            canvas.drawCircle(rX, y, SELECTED_WIDTH, mPaint);
        } else if (x >= getWidth() - getPaddingRight() - SELECTED_WIDTH) {
            float lX = x - (getWidth() - getPaddingRight() - SELECTED_WIDTH);
            lX = getPaddingLeft() + lX - SELECTED_WIDTH;
            canvas.drawCircle(lX, y, SELECTED_WIDTH, mPaint);
        }
        canvas.drawCircle(x, y, SELECTED_WIDTH, mPaint);

        // Padding strips are painted in the theme colour after the rings, covering any part of a
        // ring that spills outside the gradient.
        canvas.drawRect(0, 0, getPaddingLeft(), getHeight(), mRectPaint);
        canvas.drawRect(0, 0, getWidth(), getPaddingTop(), mRectPaint);
        canvas.drawRect(getWidth() - getPaddingRight(), 0, getWidth(), getHeight(), mRectPaint);
        canvas.drawRect(0, getHeight() - getPaddingBottom(), getWidth(), getHeight(), mRectPaint);
    }

    private Bitmap getGradual() {
        if (mGradualChangeBitmap == null) {
            Paint rectPaint = new Paint();
            rectPaint.setStrokeWidth(1);
            mGradualChangeBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(mGradualChangeBitmap);
            int width = mGradualChangeBitmap.getWidth();
            int height = mGradualChangeBitmap.getHeight();

            int[] colors = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
            // A horizontal hue sweep is combined by SCREEN with a vertical white-to-black ramp,
            // which is white at the bottom and black at the top.
            Shader shader = new LinearGradient(0, height / 2, width, height / 2, colors, null, Shader.TileMode.REPEAT);

            LinearGradient shaderDown = new LinearGradient(width / 2, height, width / 2, 0,
                    Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            ComposeShader cshader = new ComposeShader(shader, shaderDown, PorterDuff.Mode.SCREEN);
            rectPaint.setShader(cshader);
            canvas.drawRect(0, 0, width, height, rectPaint);
        }
        return mGradualChangeBitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Clamps the touch into the content rectangle so the marker and the reported
                // position stay inside it.
                if (x >= mWidth + getPaddingLeft()) {
                    x = mWidth + getPaddingLeft();
                }
                if (y >= mHeight + getPaddingTop()) {
                    y = mHeight + getPaddingTop();
                }
                if (x < getPaddingLeft()) {
                    x = getPaddingLeft();
                }
                if (y < getPaddingTop()) {
                    y = getPaddingTop();
                }
                mSelectPoint.set(x, y);
                postInvalidate();
                if (mChangedListener != null) {
                    float xV = (x - getPaddingLeft()) / mWidth;
                    // Inverted to match setSelectedPoint, so passing xV and yV back restores this
                    // point.
                    float yV = 1 - (y - getPaddingTop()) / mHeight;
                    mChangedListener.onColorChanged(getColor(x, y), xV, yV);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning true for every action keeps MOVE events coming after DOWN.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mGradualChangeBitmap != null && !mGradualChangeBitmap.isRecycled()) {
            mGradualChangeBitmap.recycle();
        }
        // Nulled so getGradual builds a fresh bitmap if the view is attached and drawn again.
        mGradualChangeBitmap = null;
        super.onDetachedFromWindow();
    }

    private int getColor(float x, float y) {
        if (mGradualChangeBitmap == null) {
            mGradualChangeBitmap = getGradual();
        }
        int intX = (int) (x - getPaddingLeft());
        int intY = (int) (y - getPaddingTop());
        // A touch clamped to the right or bottom edge gives intX equal to mWidth, one past the
        // last pixel, so it is pulled back inside.
        if (intX >= mWidth) {
            intX = mWidth - 2;
        }
        if (intY >= mHeight) {
            intY = mHeight - 2;
        }
        if (intX < 0) {
            intX = 0;
        }
        if (intY < 0) {
            intY = 0;
        }
        return mGradualChangeBitmap.getPixel(intX, intY);
    }

    public int getOriginColor() {
        // getColor clamps (0, getHeight()) to pixel (0, mHeight - 2), sampling the bottom-left of
        // the gradient.
        return getColor(0, getHeight());
    }

    public void setSelectedPoint(float x, float y) {
        mPointX = x;
        mPointY = y;
        postInvalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener l) {
        mChangedListener = l;
    }
}
