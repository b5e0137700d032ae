/*
 * Draws four overlaid filled curves (luminance, red, green, blue) from 256-entry float tables on a
 * translucent black background. setLineLut stores the tables and each one's maximum, then
 * invalidates. onDraw resamples each table across the padded width and scales it by its maximum so
 * that the peak reaches the top. Each curve uses alpha 150, so overlapping channels stay visible.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 直方图视图
 */
public class HistogramView extends View {
    static final int MAX_COUNT = 256;
    private float[] mArgb = new float[MAX_COUNT];
    private float[] mRed = new float[MAX_COUNT];
    private float[] mGreen = new float[MAX_COUNT];
    private float[] mBlue = new float[MAX_COUNT];
    /**
     * The per-channel maximum that the curve heights are divided by. It is 0 while the default
     * all-zero tables are in place, which draws flat curves on the bottom edge.
     */
    private float mArgbMax = 0;
    private float mRedMax = 0;
    private float mGreenMax = 0;
    private float mBlueMax = 0;
    private Paint mPaint;
    private float mLeft;
    private float mRight;
    private float mBottom;
    private float mHeight;
    private float mWidth;
    private Path mPath = new Path();

    public HistogramView(Context context) {
        super(context);
        init();
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Software rendering is used for the path drawing.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Semi-transparent black is painted behind the curves on every frame.
        canvas.drawColor(Color.parseColor("#4C000000"));

        // The padded bounds are measured on the first draw where both sizes are non-zero and are
        // kept after that.
        if (mWidth == 0 || mHeight == 0) {
            mLeft = getPaddingLeft();
            float top = getPaddingTop();
            mRight = getWidth() - getPaddingRight();
            mBottom = getHeight() - getPaddingBottom();
            mHeight = mBottom - top;
            mWidth = mRight - mLeft;
        }

        // A channel set to null by reset or setLineLut is skipped, so after reset only the
        // background is drawn.
        if (mArgb != null) {
            mPaint.setColor(Color.WHITE);
            mPaint.setAlpha(150);
            drawLine(mArgb, mArgbMax, canvas);
        }

        if (mRed != null) {
            mPaint.setColor(Color.RED);
            mPaint.setAlpha(150);
            drawLine(mRed, mRedMax, canvas);
        }

        if (mGreen != null) {
            mPaint.setColor(Color.GREEN);
            mPaint.setAlpha(150);
            drawLine(mGreen, mGreenMax, canvas);
        }

        if (mBlue != null) {
            mPaint.setColor(Color.BLUE);
            mPaint.setAlpha(150);
            drawLine(mBlue, mBlueMax, canvas);
        }
    }

    /**
     * Builds a closed path for one channel: it starts at the bottom-left, adds one point per pixel
     * column, and ends at the bottom-right, so the area under the curve is filled.
     */
    private void drawLine(float[] value, float max, Canvas canvas) {
        canvas.save();

        mPath.reset();
        mPath.moveTo(mLeft, mBottom);
        for (int j = 0; j <= mWidth; j++) {
            // Maps column j onto a fractional table index from 0 to 255. For example, with mWidth
            // 510 and j = 1, i = 0.5 and pos = (value[0] + value[1]) / 2.
            double i = (double) j / mWidth * 255;

            float pos;
            // isZero tests i itself, so only the first column takes this path; other integer
            // indexes interpolate between equal floor and ceil entries and give the same result.
            if (isZero(i)) {
                pos = value[(int) i];
            } else {
                float left = value[(int) Math.floor(i)];
                float right = value[(int) Math.ceil(i)];

                float offset = right - left;
                float fraction = (float) (i - Math.floor(i));
                pos = left + offset * fraction;
            }

            // The value is normalised by the channel maximum and flipped so that larger counts
            // rise toward the top; a zero maximum keeps the whole line on mBottom.
            mPath.lineTo(mLeft + j, mBottom - (max == 0 ? 0 : pos / max) * mHeight);
        }

        mPath.lineTo(mRight, mBottom);
        mPath.close();
        canvas.drawPath(mPath, mPaint);

        canvas.restore();
    }

    private boolean isZero(double val) {
        return Math.abs(val) < 10E-8;
    }

    /**
     * 参数为256个元素的浮点数组
     *
     * @param RGB   RGB
     * @param Red   Red
     * @param Green Green
     * @param Blue  Blue
     */
    public void setLineLut(float[] RGB, float[] Red,
                           float[] Green, float[] Blue) {
        mArgb = RGB;
        mArgbMax = 0;
        if (mArgb != null) {
            for (float aMArgb : mArgb) {
                if (mArgbMax < aMArgb) {
                    mArgbMax = aMArgb;
                }
            }
        }
        mRed = Red;
        mRedMax = 0;
        if (mRed != null) {
            for (float aMRed : mRed) {
                if (mRedMax < aMRed) {
                    mRedMax = aMRed;
                }
            }
        }
        mGreen = Green;
        mGreenMax = 0;
        if (mGreen != null) {
            for (float aMGreen : mGreen) {
                if (mGreenMax < aMGreen) {
                    mGreenMax = aMGreen;
                }
            }
        }
        mBlue = Blue;
        mBlueMax = 0;
        if (mBlue != null) {
            for (float aMBlue : mBlue) {
                if (mBlueMax < aMBlue) {
                    mBlueMax = aMBlue;
                }
            }
        }
        invalidate();
    }

    /**
     * The references are cleared without an invalidate; the change shows at the next redraw.
     */
    public void reset() {
        mArgb = null;
        mRed = null;
        mGreen = null;
        mBlue = null;
    }


}
