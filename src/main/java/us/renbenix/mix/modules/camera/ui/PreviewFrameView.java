/*
 * Covers everything outside a frame rectangle with opaque black and leaves the frame's inside
 * open. setFrameRect stores the new frame. When an earlier frame exists, it also starts two 200 ms
 * decelerating scrollers that carry the top and bottom edges from their old values to the new
 * ones. onDraw reads the scrollers on each frame and keeps invalidating until both have finished,
 * while the left and right edges jump at once. Nothing is drawn until the first frame is set.
 */
package us.renbenix.mix.modules.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import us.renbenix.mix.modules.camera.util.CMLogger;

public class PreviewFrameView extends View {
    private Paint backPaint = null;
    private RectF frameRect;
    private Rect cRect = new Rect();
    private Scroller mTopRectScroller;
    private Scroller mBottomRectScroller;

    private RectF getFrameRect() {
        return frameRect;
    }

    public void setFrameRect(RectF frameRect) {
        CMLogger.d("cx", "PreviewFrameView view:" + this.frameRect);
        setVisibility(VISIBLE);
        if (this.frameRect != null) {
            // Scroller works in whole pixels; for example, an old top of 100.4 and a new top of
            // 250.6 start at 100 and move by round(150.2) = 150.
            mTopRectScroller.startScroll(0,Math.round(this.frameRect.top),0,Math.round(frameRect.top-this.frameRect.top),200);
            mBottomRectScroller.startScroll(0,Math.round(this.frameRect.bottom),0,Math.round(frameRect.bottom - this.frameRect.bottom),200);
        }
        // The first call has no earlier frame, so it only stores the rectangle and starts no
        // animation.
        this.frameRect = frameRect;
        invalidate();
    }

    public PreviewFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PreviewFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreviewFrameView(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        RectF rect = getFrameRect();
        if (rect == null) {
            super.onDraw(canvas);
            return;
        }

        float top = rect.top;
        boolean needInvalidate = false;
        // When a scroller is idle, the stored edge of the rectangle is used.
        if(mTopRectScroller.computeScrollOffset()){
            top = mTopRectScroller.getCurrY();
            needInvalidate = true;
        }
        float bottom = rect.bottom;
        if(mBottomRectScroller.computeScrollOffset()){
            bottom = mBottomRectScroller.getCurrY();
            needInvalidate = true;
        }

        canvas.getClipBounds(cRect);
        Path path = new Path();

        // Fill everything outside the frame rect.
        path.addRect(cRect.left, cRect.top, cRect.right, cRect.bottom, Path.Direction.CW);
        // With the default winding fill, the clockwise outer rectangle and the counter-clockwise
        // inner one cancel inside the frame, so only the border area is filled.
        path.addRect(rect.left, top, rect.right, bottom, Path.Direction.CCW);
        canvas.drawPath(path, backPaint);
        super.onDraw(canvas);
        // Asks for another frame while either edge is still moving.
        if(needInvalidate){
            invalidate();
        }
    }


    /**
     * All three constructors call this, so both scrollers exist before setFrameRect or onDraw can
     * use them.
     */
    private void init() {
        backPaint = new Paint();
        backPaint.setColor(Color.BLACK);
        backPaint.setAntiAlias(true);
        backPaint.setStyle(Paint.Style.FILL);
        mTopRectScroller = new Scroller(getContext(), new DecelerateInterpolator());
        mBottomRectScroller = new Scroller(getContext(), new DecelerateInterpolator());
    }

}
