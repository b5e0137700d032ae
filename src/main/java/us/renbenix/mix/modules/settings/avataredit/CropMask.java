/*
 * Draws an overlay over the image: a centered square as wide as the view, with translucent black
 * bands above and below it and a 1-pixel white outline. It records its measured size and laid-out
 * position so that getRectF can report that square in the parent's coordinates. CropImageView uses
 * that square to turn the image matrix into crop fractions.
 */
package us.renbenix.mix.modules.settings.avataredit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropMask extends ImageView {

    private Paint mMaskPaint;
    private Paint mBorderPaint;
    private int mTop = 0;
    private int mLeft = 0;
    private int mBottom = 0;
    private int mWidth = 0;
    private int mHeight = 0;

    public CropMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mMaskPaint = new Paint();
        this.mMaskPaint.setColor(0x99000000);
        this.mBorderPaint = new Paint();
        this.mBorderPaint.setColor(0xffffffff);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.mWidth = getMeasuredWidth();
        this.mHeight = getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.mLeft = getLeft();
        this.mTop = getTop();
        this.mBottom = getBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int topAreaTop = 0;
        // The bands split the leftover height evenly; for example, a 1080x1920 view has bands
        // 0..420 and 1500..1920 around the square 420..1500.
        int topAreaBottom = (this.mHeight - this.mWidth) / 2;

        int bottomAreaTop = (this.mHeight - this.mWidth) / 2 + mWidth;
        int bottomAreaBottom = this.mHeight;

        // 裁剪框四周的边框线
        int line = 1;
        canvas.drawRect(0, topAreaBottom, mWidth, topAreaBottom + line, this.mBorderPaint);
        canvas.drawRect(0, topAreaBottom, line, bottomAreaTop, this.mBorderPaint);
        canvas.drawRect(mWidth - line, topAreaBottom, mWidth, bottomAreaTop, this.mBorderPaint);
        canvas.drawRect(0, bottomAreaTop - line, mWidth, bottomAreaTop, this.mBorderPaint);

        canvas.drawRect(0, topAreaTop, mWidth, topAreaBottom, this.mMaskPaint);

        canvas.drawRect(0, bottomAreaTop, mWidth, bottomAreaBottom, this.mMaskPaint);

    }

    /**
     * Adds the view's left and top so the square is in the parent's coordinates, matching the
     * image matrix translation.
     */
    public RectF getRectF() {
        return new RectF(mLeft, mTop + (this.mHeight - this.mWidth) / 2,
                mLeft + mWidth, mTop + (this.mHeight - this.mWidth) / 2 + mWidth);
    }

}
