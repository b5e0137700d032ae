/*
 * An EditText that shows a clear icon at its right end and, once setClearButtonEvent has been
 * called, empties its text when a touch is released over that icon. init loads a normal and a
 * pressed drawable, installs the normal one as the right compound drawable and makes the
 * background transparent. While a touch is down or moving inside the icon zone, the listener shows
 * the pressed drawable. On release or cancel it puts the normal one back.
 */
package us.renbenix.mix.modules.settings.option.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import us.renbenix.mix.R;

public class EditTextWithFork extends EditText {

    /**
     * Normal clear icon; its intrinsic width also sets the width of the touch zone.
     */
    private Drawable mClear = null;
    private Drawable mClearPressed = null;
    private Rect mRect;

    public EditTextWithFork(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mClear = getResources().getDrawable(R.drawable.person_info_wrong_ic);
        mClearPressed = getResources().getDrawable(R.drawable.person_info_wrong_ic);
        //设置Bounds，否则看不见图片
        mClear.setBounds(0, 0, mClear.getIntrinsicWidth(), mClear.getIntrinsicHeight());
        mClearPressed.setBounds(0, 0, mClearPressed.getIntrinsicWidth(), mClearPressed.getIntrinsicHeight());
        // Index 2 is the right slot in left, top, right, bottom order, so any left, top and bottom
        // drawables already set are kept.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                mClear, getCompoundDrawables()[3]);
        setBackgroundColor(Color.TRANSPARENT);
        mRect = new Rect();
    }


    /**
     * Callers must invoke this; without it the icon is drawn but touches on it do nothing.
     */
    public void setClearButtonEvent() {
        // 设置EditText的事件
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Does nothing when the right drawable has been removed.
                if (getCompoundDrawables()[2] != null) {

                    // Zone is everything right of width minus right padding minus icon width, e.g.
                    // width 300, padding 10, icon 40 gives x > 250.
                    if (event.getX() > getWidth() - getPaddingRight() - mClear.getIntrinsicWidth()) {
                        if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
                            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                                    mClearPressed, getCompoundDrawables()[3]);
                        }
                    }

                    // Clearing happens on release inside the zone; any release or cancel puts the
                    // normal icon back.
                    if (event.getAction() == MotionEvent.ACTION_UP && event.getX() > getWidth() - getPaddingRight() - mClear.getIntrinsicWidth()) {
                        setText("");
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                                mClear, getCompoundDrawables()[3]);
                    }

                }
                // Returning false lets EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect r = mRect;
        // 得到第一行的边界
        getLineBounds(0, r);
        super.onDraw(canvas);
    }


}
