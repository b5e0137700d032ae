/*
 * EditText with a clear icon in the right compound-drawable slot and a one-pixel line along its
 * bottom edge in place of a background. init loads the normal and pressed icons, makes the
 * background transparent, removes vertical padding and prepares the line paint.
 * setClearButtonEvent must be called separately to make the icon react to touches. Its handler
 * shows the pressed icon while a finger is down over it, empties the text on release there, and
 * puts back the normal icon when the gesture ends.
 */
package us.renbenix.mix.modules.settings.login.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import us.renbenix.mix.R;

public class EditTextWithFork extends EditText {
    private Rect mRect;
    private Paint mLinePaint;

    private Drawable mClear = null;
    private Drawable mClearPressed = null;

    public EditTextWithFork(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mClear = getResources().getDrawable(R.drawable.edittext_clear_default);
        mClearPressed = getResources().getDrawable(R.drawable.edittext_clear_press);

        // Compound drawables need bounds before setCompoundDrawables; here the bounds are the
        // intrinsic size, and the same width later sets the hit zone.
        mClear.setBounds(0, 0, mClear.getIntrinsicWidth(), mClear.getIntrinsicHeight());
        mClearPressed.setBounds(0, 0, mClearPressed.getIntrinsicWidth(), mClearPressed.getIntrinsicHeight());
        // Keeps the existing left, top and bottom drawables and puts the clear icon at index 2,
        // the right side.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mClear, getCompoundDrawables()[3]);
        // Set edittext transparent color
        setBackgroundColor(0x0);
        // Set edittext text color
        setTextColor(0xff999fa5);
        // Set edittext hint display color
        setHintTextColor(0xffdbdbdb);

        setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(0xffdadfe2);
        mRect = new Rect();
    }

    public void setClearButtonEvent() {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText et = EditTextWithFork.this;
                // Nothing happens when the right drawable slot is empty.
                if (et.getCompoundDrawables()[2] != null) {
                    // Hit zone is x greater than width minus right padding minus icon width; for
                    // example width 300, padding 10 and icon 24 give x > 266.
                    if (event.getX() > et.getWidth()
                            - et.getPaddingRight() - mClear.getIntrinsicWidth() && (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL)) {

                        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mClearPressed, getCompoundDrawables()[3]);
                    }

                    // Text is cleared only when the finger lifts inside the zone; sliding out
                    // before lifting keeps the text.
                    if (event.getAction() == MotionEvent.ACTION_UP && event.getX() > et.getWidth() - et

                            .getPaddingRight() - mClear.getIntrinsicWidth()) {
                        et.setText("");
                    }

                    // Inside the zone or not, the end of the gesture restores the normal icon.
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mClear, EditTextWithFork.this.getCompoundDrawables()[3]);
                    }
                }
                // Returning false lets EditText still handle the touch, so focus and cursor
                // placement keep working.
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = mLinePaint;
        Rect r = mRect;

        // The first text line's bounds give the horizontal extent; padding is added back on both
        // sides so the line spans the padded width.
        this.getLineBounds(0, r);
        canvas.drawLine(r.left - getPaddingLeft(), this.getHeight() - 1, r.right + getPaddingRight(), this.getHeight() - 1, paint);
        super.onDraw(canvas);
    }

}
