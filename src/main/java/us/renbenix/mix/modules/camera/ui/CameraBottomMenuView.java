/*
 * Binds the camera screen's bottom bar and forwards user input to an ICameraBottomMenuListener.
 * The bar holds a shutter button, a gallery thumbnail, a multi-shot button and a capture-mode
 * selector, all looked up once inflation ends. Shutter touches are split by drag distance: onTouch
 * records where the finger went down, and on release it reports either a move or a click. Flings
 * anywhere on the bar come through a GestureDetector. A shared-preferences flag gives the
 * multi-shot button a breathing animation until its first click. setListener must be called before
 * the shutter is touched, because the long-click and touch paths call the listener without a null
 * check.
 */
package us.renbenix.mix.modules.camera.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.camera.entity.Rotatable;
import us.renbenix.mix.toolkit.utils.ResourceHelper;

public class CameraBottomMenuView extends RelativeLayout implements Rotatable, View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {
    private ICameraBottomMenuListener mListener;
    private ImageButton               mShutterBtn;
    private ImageButton               mMultiShotBtn;
    private ThumbnailView             mThumbNailBtn;
    private CameraCaptureModeSelector mPictureModeSelector;
    private GestureDetector           mGestureDetector;
    /**
     * Zero marks "no down position recorded"; clearTouchValue sets it again after each release.
     */
    private float                     mTouchDownX     = 0;
    private float                     mTouchDownY     = 0;
    private float                     mTouchUpX       = 0;
    private float                     mTouchUpY       = 0;
    /**
     * Drag threshold in the shutter's own touch coordinates; a release beyond it on either axis
     * counts as a move rather than a click.
     */
    private static final float        MOVE_DISTANCE   = 100;

    public CameraBottomMenuView(Context context) {
        super(context);
    }

    public CameraBottomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ICameraBottomMenuListener l) {
        mListener = l;
    }

    @Override
    protected void onFinishInflate() {
        // Child ids are resolved by resource name through ResourceHelper, so the layout must
        // contain all four named views or the listener calls below fail.
        mShutterBtn = (ImageButton) findViewById(ResourceHelper.getId(getContext(), "shutter_btn"));
        mShutterBtn.setOnLongClickListener(this);
        mShutterBtn.setOnTouchListener(this);
        mThumbNailBtn = (ThumbnailView) findViewById(ResourceHelper.getId(getContext(), "thumbnail"));
        mThumbNailBtn.setOnClickListener(this);
        this.mMultiShotBtn = (ImageButton) findViewById(ResourceHelper.getId(getContext(), "multi_shot_btn"));
        mMultiShotBtn.setOnClickListener(this);
        this.mPictureModeSelector = (CameraCaptureModeSelector) findViewById(ResourceHelper.getId(getContext(),
                "selector_layout"));

        // If the flag is unset the button breathes and keeps its layout icon; after first use, the
        // icon instead shows the stored on/off state.
        SharedPreferences prefs = getContext().getSharedPreferences("PG_EDIT_SDK_DATA_INIT", Context.MODE_PRIVATE);
        boolean hasUsedMultiShot = prefs.getBoolean("has_used_multi_shot", false);
        if (!hasUsedMultiShot) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.composite_sdk_breathing);
            mMultiShotBtn.setAnimation(anim);
        } else {
            boolean isMultiShotEnable = prefs.getBoolean("is_multi_shot_enable", false);
            if (isMultiShotEnable) {
                mMultiShotBtn.setImageResource(R.drawable.composite_sdk_multi_shot_enable);
            } else {
                mMultiShotBtn.setImageResource(R.drawable.composite_sdk_multi_shot_disable);
            }
        }

        // Until this runs, onTouchEvent falls back to the default RelativeLayout handling.
        this.mGestureDetector = new GestureDetector(getContext(), this);
    }

    @Override
    public void setOrientation(int orientation, boolean animation) {
        this.mThumbNailBtn.setOrientation(orientation, animation);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped entirely while no listener is set, and the click flag below is not
        // persisted either.
        if (mListener != null) {
            if (v == this.mThumbNailBtn) {
                mListener.onGalleryEnterClick();
            }

            if (v == mMultiShotBtn) {
                SharedPreferences prefs = getContext().getSharedPreferences("PG_EDIT_SDK_DATA_INIT",
                        Context.MODE_PRIVATE);
                // commit writes synchronously, so the next inflation already sees the flag and
                // skips the breathing animation.
                prefs.edit().putBoolean("has_used_multi_shot", true).commit();
                mMultiShotBtn.clearAnimation();
                mListener.onMultiShotClick();
            }
        }
    }

    public void setThumbNail(Bitmap bitmap, boolean needAnim) {
        mThumbNailBtn.setThumb(bitmap, needAnim);
    }

    public void setThumbNail(Bitmap bitmap) {
        mThumbNailBtn.setThumb(bitmap, false);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press so no click follows it.
        mListener.onShutterBtnLongClick();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null) {
            return mGestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Trace: a down at (50, 200) and an up at (180, 210) give |130| > 100 with a nonzero down
        // x, so onShutterBtnMoving fires; an up at (90, 230) stays under 100 on both axes and
        // fires onShutterBtnClick. A down exactly at x 0 never counts as horizontal movement.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchDownX = event.getX();
            mTouchDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mTouchUpX = event.getX();
            mTouchUpY = event.getY();
            if ((Math.abs(mTouchUpX - mTouchDownX) > MOVE_DISTANCE && mTouchDownX != 0)
                    || (Math.abs(mTouchUpY - mTouchDownY) > MOVE_DISTANCE && mTouchDownY != 0)) {
                mListener.onShutterBtnMoving();
                clearTouchValue();
            } else {
                mListener.onShutterBtnClick();
                clearTouchValue();
            }
        } else {
            // Any other action, such as a move, is consumed here; down and up return false so the
            // button's own press and long-click handling still run.
            return true;
        }

        return false;
    }

    private void clearTouchValue() {
        mTouchDownX = 0;
        mTouchDownY = 0;
        mTouchUpX = 0;
        mTouchUpY = 0;
    }

    /**
     * Changes only the icon; the stored enable flag is not written here.
     */
    public void toggleMultiShot(boolean isMultiShotEnable) {
        if (isMultiShotEnable) {
            mMultiShotBtn.setImageResource(R.drawable.composite_sdk_multi_shot_enable);
        } else {
            mMultiShotBtn.setImageResource(R.drawable.composite_sdk_multi_shot_disable);
        }
    }

    public void selectPictureMode(int mode) {
        this.mPictureModeSelector.selectPictureMode(mode);
    }

    public void selectPictureMode(int mode, long animDuration) {
        this.mPictureModeSelector.selectPictureMode(mode, animDuration);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Every fling is forwarded whatever its direction or speed; the listener decides what it
        // means.
        if (this.mListener != null) {
            this.mListener.onBottomFling(e1, e2);
        }
        return true;
    }

    public void setMultiShotDisplay(boolean state) {
        mMultiShotBtn.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    public void hideAlbumEntrance() {
        if (mThumbNailBtn != null) {
            mThumbNailBtn.setVisibility(View.GONE);
        }

        if (this.mMultiShotBtn != null) {
            mMultiShotBtn.setVisibility(View.GONE);
        }
    }

    public interface ICameraBottomMenuListener {
        public void onGalleryEnterClick();

        public void onShutterBtnClick();

        public void onShutterBtnMoving();

        public void onShutterBtnLongClick();

        public void onMultiShotClick();

        public void onBottomFling(MotionEvent e1, MotionEvent e2);
    }
}
