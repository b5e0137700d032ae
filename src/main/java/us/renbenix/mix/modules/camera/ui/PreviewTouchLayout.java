package us.renbenix.mix.modules.camera.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import us.renbenix.mix.modules.camera.entity.SizeInfo;

/**
 * Lies over the whole screen above the camera preview. It places the capture frame (square or
 * 3:4) between the top and bottom menus, darkens the preview outside it through a
 * PreviewFrameView child, and passes its touches to a gesture listener.
 */
public class PreviewTouchLayout extends FrameLayout {
    private final PreviewFrameView mFrameView;
    private GestureDetector mGestureDetector;
    private final Point mPreviewLeftTop = new Point();
    private final RectF mScaleFrameRect = new RectF(0, 0, 1, 1);

    public PreviewTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFrameView = new PreviewFrameView(context);
        addView(mFrameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setGestureListener(GestureDetector.OnGestureListener listener) {
        mGestureDetector = new GestureDetector(getContext(), listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector != null && mGestureDetector.onTouchEvent(event);
    }

    /**
     * screen: the screen; scaled: the preview as shown; topHeight, bottomHeight: the menus;
     * ratio: frame width / height (1 square, 0.75 for 3:4). The preview sits where the camera
     * fragment puts it: centred between the menus, or pushed up under the top menu when it is
     * taller than that space. The frame spans the preview's width, centred between the menus and
     * kept inside the preview.
     */
    public void setAllSize(SizeInfo screen, SizeInfo scaled, int topHeight, int bottomHeight, float ratio) {
        int space = screen.getHeight() - topHeight - bottomHeight;
        int overflow = scaled.getHeight() - space;
        int previewTop = overflow < topHeight ? (int) (topHeight - overflow / 2f)
                : (screen.getHeight() - scaled.getHeight()) / 2;
        int previewLeft = (screen.getWidth() - scaled.getWidth()) / 2;
        mPreviewLeftTop.set(previewLeft, previewTop);

        float frameHeight = Math.min(scaled.getWidth() / ratio, scaled.getHeight());
        float frameTop = topHeight + (space - frameHeight) / 2f;
        frameTop = Math.max(previewTop, Math.min(frameTop, previewTop + scaled.getHeight() - frameHeight));
        mScaleFrameRect.set(0, (frameTop - previewTop) / scaled.getHeight(),
                1, (frameTop + frameHeight - previewTop) / scaled.getHeight());
        mFrameView.setFrameRect(new RectF(previewLeft, frameTop,
                previewLeft + scaled.getWidth(), frameTop + frameHeight));
    }

    /**
     * The capture frame as fractions (0..1) of the preview's width and height.
     */
    public RectF getFinalPicScaleFrameRect() {
        return new RectF(mScaleFrameRect);
    }

    /**
     * The preview's top-left corner in this layout.
     */
    public Point getTouchViewLeftPoint() {
        return new Point(mPreviewLeftTop);
    }
}
