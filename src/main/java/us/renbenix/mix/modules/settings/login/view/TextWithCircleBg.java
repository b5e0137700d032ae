/*
 * Draws a text view with a transparent background and a thin grey rounded-rectangle outline behind
 * its text. Every constructor runs init to set the colours and stroke paint, and onDraw paints the
 * outline before TextView draws the text.
 */
package us.renbenix.mix.modules.settings.login.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextWithCircleBg extends TextView {

    private String mPromptText = null;

    private Paint mCirclePaint;

    private Rect mRect;

    public TextWithCircleBg(Context context) {
        super(context);
        init();
    }

    public TextWithCircleBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextWithCircleBg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundColor(0);
        setTextColor(0xFF747474);
        mCirclePaint = new Paint();
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(0xCC4D4D4D);
        mRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = mCirclePaint;
        // Spans x from 1 to width-1 and y from 0 to height-1, so the hairline stroke stays inside
        // the view; a 100x40 view gives 1..99 by 0..39.
        Rect rect = new Rect(1, 0, getWidth() -1, getHeight() -1);
        RectF rectF = new RectF(rect);

        // Corner radius is 35 pixels on both axes whatever the view size.
        canvas.drawRoundRect(rectF, 35, 35, paint);

        // Called after the outline so the text is drawn on top of it.
        super.onDraw(canvas);
    }
}
