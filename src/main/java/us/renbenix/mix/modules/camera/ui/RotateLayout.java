package us.renbenix.mix.modules.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import us.renbenix.mix.modules.camera.entity.Rotatable;

/**
 * Holds one child and turns it by the orientation (0, 90, 180, 270) counter-clockwise, so it
 * stays upright while the device turns; for 90 and 270 its width and height swap. The turn is
 * immediate.
 */
public class RotateLayout extends ViewGroup implements Rotatable {
    private int mOrientation;

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        View child = getChildAt(0);
        boolean swap = mOrientation % 180 != 0;
        measureChild(child, swap ? heightSpec : widthSpec, swap ? widthSpec : heightSpec);
        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        setMeasuredDimension(swap ? h : w, swap ? w : h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        // Centred, then turned about its centre, the child covers this layout.
        int left = (r - l - w) / 2;
        int top = (b - t - h) / 2;
        child.layout(left, top, left + w, top + h);
        child.setRotation(-mOrientation);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        orientation = (orientation % 360 + 360) % 360;
        if (mOrientation != orientation) {
            mOrientation = orientation;
            requestLayout();
        }
    }
}
