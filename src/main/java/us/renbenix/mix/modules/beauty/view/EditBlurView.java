/*
 * Drives the tilt-shift blur bottom panel. The user picks none, circle, line or Gauss mode, sets a
 * strength on one seek bar and, for circle and line, picks one of five bokeh shapes; each change
 * goes to the BeautyPresenter and the OnEffectAdjustListener. The integer mTiltShiftMode (0 to 3)
 * is the shared state that most paths branch on: the enter*Mode methods switch it, and the
 * enter*ModeWithUndo variants first record a TiltshiftModeUndoOperation. Seek-bar drags, bokeh
 * taps and touch drags on the PGEditTiltShiftView overlay also push operations onto the
 * UndoManager, which replay snapshots through recoverSavedAdjustParam or resync the widgets
 * through updateUI. setPresenter and setEffectAdjustListener must run before setBlurValues, which
 * attaches the mask and overlay to the surface view and restores the current effect's mode, and
 * setUndoManager must run before any user edit; onBack detaches the mask and overlay again.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.ui.widget.SeekBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.data.EffectDataManager;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.effects.model.entity.param.ParamVecItem;
import us.renbenix.mix.effects.model.entity.type.TiltShift;
import us.renbenix.mix.effects.model.entity.type.TiltShiftCircle;
import us.renbenix.mix.effects.model.entity.type.TiltShiftGauss;
import us.renbenix.mix.effects.model.entity.type.TiltShiftLine;
import us.renbenix.mix.modules.beauty.BeautyController;
import us.renbenix.mix.modules.beauty.presenter.AdjustHelper;
import us.renbenix.mix.modules.beauty.presenter.AdjustItem;
import us.renbenix.mix.modules.beauty.presenter.AdjustItemKey;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.beauty.presenter.OnEffectAdjustListener;
import us.renbenix.mix.modules.beauty.undo.FloatAdjustUndoOperation;
import us.renbenix.mix.modules.beauty.undo.IUndoController;
import us.renbenix.mix.modules.beauty.undo.IntAdjustUndoOperation;
import us.renbenix.mix.modules.beauty.undo.UndoManager;
import us.renbenix.mix.modules.beauty.undo.UndoOperation;
import us.renbenix.mix.modules.beauty.undo.UndoOwner;
import us.renbenix.mix.modules.settings.login.view.AnimationAdapter;
import us.renbenix.mix.toolkit.utils.MathUtils;

/**
 * 修图模糊界面
 *
 */
public class EditBlurView extends RelativeLayout implements View.OnClickListener, IUndoController, TouchRelativeLayout.OnMenuChangeListener {

    /**
     * Minimum time in milliseconds that a captured mask bitmap stays visible before
     * TiltshiftMaskListener fades it out. It is used both as the threshold and to work out the
     * remaining delay.
     */
    private static final long MIN_MASK_SHOW_TIME = 300;

    // 0: none, 1: circle, 2: line, 3: gauss
    private int mTiltShiftMode = 0;
    /**
     * Source of parameter data (getAdjustItemData, getCurrentTiltShiftEffect) and target of
     * setEffectParams. It is used without null checks in the mode-entry methods, updateUI and
     * setBlurValues, so setPresenter has to come first.
     */
    private BeautyPresenter mPresenter;

    /**
     * One listener per tilt-shift type, so that the strength key and the percent-to-value
     * conversion match the mode. Only one of them is attached to mTiltShiftSeekBar at a time;
     * enter*Mode and updateUI swap them.
     */
    private SeekBar.OnSeekChangeListener mOnCircleChangeListener = new SeekBarListener(AdjustHelper.TiltShiftType.Circle);
    private SeekBar.OnSeekChangeListener mOnLineChangeListener = new SeekBarListener(AdjustHelper.TiltShiftType.Line);
    private SeekBar.OnSeekChangeListener mOnGaussChangeListener = new SeekBarListener(AdjustHelper.TiltShiftType.Gauss);
    /**
     * Receives live seek previews, bokeh changes, effect preparation and clearing, and undo-status
     * refreshes. It is dereferenced directly in most paths, so it must be set before any mode is
     * entered.
     */
    private OnEffectAdjustListener mEffectAdjustListener;

    /**
     * Told through enableResetView whether the reset control should be enabled. It may stay null,
     * in which case enableResetView does nothing.
     */
    private BeautyController.OnResetCheckListener mOnChangeControlListener;

    /**
     * Inflated panel layout. The end of hide's animation sets it to null, after which
     * updateAdjustWidget skips the title views.
     */
    private View mRootView;
    /**
     * Shared undo stack. Every operation here is added with a null first argument, and canUndo,
     * canRedo, undo and redo query with null as well.
     */
    private UndoManager mUndoMgr;

    /**
     * 景深 tilt-shift 中使用的控件
     */
    private ViewGroup mTiltShiftReset;
    /**
     * Mode buttons for circle, line and Gauss. onClick routes their taps to the matching
     * enter*ModeWithUndo.
     */
    private ViewGroup tiltShiftCircleLayout;
    private ViewGroup tiltShiftLineLayout;
    private ViewGroup tiltShiftGaussLayout;
    /**
     * Mode icons in the order circle, line, Gauss, so list index i stands for mode i+1;
     * selectModeView relies on that offset.
     */
    private List<ImageView> mModeViews;
    /**
     * Single strength seek bar shared by all three modes; its listener is swapped per mode.
     */
    private SeekBar mTiltShiftSeekBar;
    /**
     * Shows the seek value as an integer. Tapping it returns the seek bar to the default of 30.
     */
    private TextView mTitleShiftValue;
    /**
     * Sized and centred over the effect area inside the surface view; it shows a captured mask
     * bitmap while the effect re-renders after a touch drag.
     */
    private ImageView mMaskImageView;


    /**
     * 景深 bokeh 中使用的控件
     */
    private List<ImageView> mBokehViews;
    /**
     * Built from TiltShift.BOKEH_NAMES. Its size bounds the loop in selectBokehViewByType, which
     * indexes mBokehViews with the same index.
     */
    private List<String> mBokehNames;

    public EditBlurView(Context context) {
        this(context, null);
    }

    public EditBlurView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, and init builds the child views, so the panel is laid out as
     * soon as it is constructed.
     */
    public EditBlurView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Decimal label text; callers pass either a truncated or a rounded seek value.
     */
    private static String int2String(int index) {
        return String.valueOf(index);
    }

    /**
     * Forwards the enabled state of the reset control to the listener if one is set.
     */
    private void enableResetView(boolean enable) {
        if (mOnChangeControlListener != null) {
            mOnChangeControlListener.onResetCheck(enable);
        }
    }

    /**
     * Handles one tilt-shift type's strength. It records the value at drag start, previews every
     * change, and on release adds one float undo operation only if the displayed value moved.
     */
    private class SeekBarListener implements SeekBar.OnSeekChangeListener {
        /**
         * Strong-parameter key for this type, resolved once in the constructor.
         */
        AdjustItemKey mItem;
        /**
         * Converted and displayed values from drag start; they become the "old" side of the undo
         * operation built in onSeekStopped.
         */
        float mPrevActualValue;
        float mPrevDisplayValue;

        AdjustHelper.TiltShiftType mTiltShiftType;

        public SeekBarListener(AdjustHelper.TiltShiftType type) {
            mTiltShiftType = type;
            mItem = AdjustHelper.getTiltShiftAdjustItemKey(type,
                    AdjustHelper.TiltShiftParam.Strong);
        }

        /**
         * Seek percent to effect value. Gauss uses convertTiltshiftPercent2Gauss and circle and
         * line share convertTiltshiftPercent2FValue, so each listener needs its own type.
         */
        private float convertTiltshiftPercent2Value(float percent) {
            return mTiltShiftType == AdjustHelper.TiltShiftType.Gauss ? MathUtils.convertTiltshiftPercent2Gauss(percent) : MathUtils.convertTiltshiftPercent2FValue(percent);
        }

        @Override
        public void onSeekStarted(float currentValue, float currDisplayValue) {
            // Captures the starting point before any change, so that undo can return to it.
            mPrevActualValue = convertTiltshiftPercent2Value(currentValue);
            mPrevDisplayValue = currDisplayValue;
        }

        @Override
        public void onSeekChanged(float currentValue, float currDisplayValue) {
            // mScreenLayout comes from setBlurValues, so that call must have happened before any
            // drag. It is shown while dragging and hidden again on release.
            mScreenLayout.setVisibility(VISIBLE);
            float actualValue = convertTiltshiftPercent2Value(currentValue);
            // The (int) cast truncates, so a display value of 45.7 shows as 45.
            mTitleShiftValue.setText(int2String((int) currDisplayValue));
            // Live preview only; no undo entry is made while dragging.
            mEffectAdjustListener.onSeekChanged(mItem, actualValue, currDisplayValue);
        }

        @Override
        public void onSeekStopped(float currentValue, float currDisplayValue) {
            // The drag ends: the screen layout is hidden and the final value is converted once
            // more for the undo entry and the final callback.
            mScreenLayout.setVisibility(GONE);
            float actualValue = convertTiltshiftPercent2Value(currentValue);
            mTitleShiftValue.setText(int2String((int) currDisplayValue));
            // reset is only enabled for a strength above 0
            if (currentValue > 0) {
                enableResetView(true);
            }

            // Compares display values through MathUtils.equals. A drag that starts at 30 and ends
            // back at 30 records nothing; otherwise the operation keeps both actual and display
            // values for both ends and calls mUndoListener after replay, which runs updateUI.
            if ((!MathUtils.equals(currDisplayValue, mPrevDisplayValue))) {
                FloatAdjustUndoOperation<EditBlurView> op = new FloatAdjustUndoOperation<>(mUndoOwner);
                op.setParam(mEffectAdjustListener, mItem, mPrevActualValue, mPrevDisplayValue, actualValue, currDisplayValue);
                op.setListener(mUndoListener);
                mUndoMgr.addUndoable(null, op);
                mEffectAdjustListener.onUndoStatusChanged();
            }

            // Called whether or not an undo entry was made, so the effect always receives the
            // final value.
            mEffectAdjustListener.onSeekStopped(mItem, actualValue, currDisplayValue);
        }
    }

    /**
     * Clears children before inflating, so a repeated call replaces the layout instead of stacking
     * a second one. The mask view and the tilt-shift overlay are created here but only attached to
     * the surface view in setBlurValues.
     */
    public void init() {
        this.removeAllViews();
        mRootView = null;
        mRootView = inflate(getContext(), R.layout.edit_bottom_menu_tilt_layout, null);
        this.addView(mRootView);

        mTiltShiftReset = (ViewGroup) mRootView.findViewById(R.id.tilt_shift_none_layout);
        mTiltShiftReset.setOnClickListener(this);
        tiltShiftCircleLayout = (ViewGroup) mRootView.findViewById(R.id.tilt_shift_circle_layout);
        tiltShiftLineLayout = (ViewGroup) mRootView.findViewById(R.id.tilt_shift_line_layout);
        tiltShiftGaussLayout = (ViewGroup) mRootView.findViewById(R.id.tilt_shift_gauss_layout);
        tiltShiftCircleLayout.setOnClickListener(this);
        tiltShiftLineLayout.setOnClickListener(this);
        tiltShiftGaussLayout.setOnClickListener(this);
        mModeViews = new ArrayList<>();
        mModeViews.add((ImageView) mRootView.findViewById(R.id.tilt_shift_circle));
        mModeViews.add((ImageView) mRootView.findViewById(R.id.tilt_shift_line));
        mModeViews.add((ImageView) mRootView.findViewById(R.id.tilt_shift_gauss));

        mTiltShiftSeekBar = (SeekBar) mRootView.findViewById(R.id.tilt_shift_seek_bar);
        mTiltShiftSeekBar.setSeekLength(30, 100, 30, 1f);
        // 30 is the default strength, matching the label text below, both tap handlers and
        // enterResetTiltMode.
        mTiltShiftSeekBar.setValue(30);
        mTitleShiftValue = (TextView) mRootView.findViewById(R.id.tilt_value);
        mTitleShiftValue.setText(int2String(30));
        // Tapping the value label or the strength title calls setUndoValue(30), taking the seek
        // bar back to the same default of 30.
        mTitleShiftValue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTiltShiftSeekBar.setUndoValue(30);
            }
        });
        View tiltTitleView = mRootView.findViewById(R.id.tilt_title);
        tiltTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTiltShiftSeekBar.setUndoValue(30);
            }
        });

        // Created once per init and attached to the surface view later, in setBlurValues.
        mMaskImageView = new ImageView(getContext());

        mTiltShiftView = new PGEditTiltShiftView(getContext());
        /**
         *实例化Bokeh
         */
        mBokehNames = Arrays.asList(TiltShift.BOKEH_NAMES);
        mBokehViews = new ArrayList<>();
        mBokehViews.add((ImageView) mRootView.findViewById(R.id.blur_none));
        mBokehViews.add((ImageView) mRootView.findViewById(R.id.blur_circle));
        mBokehViews.add((ImageView) mRootView.findViewById(R.id.blur_heart));
        mBokehViews.add((ImageView) mRootView.findViewById(R.id.blur_star));
        mBokehViews.add((ImageView) mRootView.findViewById(R.id.blur_polygon));
        // Bokeh taps arrive at onClick, which matches them by membership in mBokehViews.
        for (ImageView view : mBokehViews) {
            view.setOnClickListener(this);
        }
    }

    /**
     *  更新UI
     * */
    public void updateUI() {
        // Re-reads the current mode's bokeh and strength from the presenter, reapplies them and
        // moves the widgets to match. UndoListener calls this after a seek or bokeh operation is
        // replayed, and mode undo calls it after restoring from reset. In mode 0 nothing happens.
        if (mTiltShiftMode == 1) {
            AdjustItemKey bokehKey = AdjustHelper.getTiltShiftAdjustItemKey(AdjustHelper.TiltShiftType.Circle,
                    AdjustHelper.TiltShiftParam.Boken);
            AdjustItem bokehData = mPresenter.getAdjustItemData(bokehKey);
            float bokehValue = ((ParamFloatItem) bokehData.paramItem).value;
            // The bokeh value is rounded to an int before it is reapplied, since it is stored as a
            // float.
            mPresenter.setEffectParams(bokehData, Math.round(bokehValue), true);

            AdjustItemKey strongKey = AdjustHelper.getTiltShiftAdjustItemKey(AdjustHelper.TiltShiftType.Circle,
                    AdjustHelper.TiltShiftParam.Strong);
            AdjustItem strongData = mPresenter.getAdjustItemData(strongKey);
            float strongVal = ((ParamFloatItem) strongData.paramItem).value;
            mPresenter.setEffectParams(strongData, strongVal);
            mTiltShiftMode = 1;
            for (ImageView view : mBokehViews) {
                view.setOnClickListener(null);
            }
            // Highlights the bokeh view whose index equals the rounded stored type, for example 2
            // for heart.
            selectBokehViewByType(Math.round(((ParamFloatItem) bokehData.paramItem).value));
            for (ImageView view : mBokehViews) {
                view.setOnClickListener(this);
            }
            // Strength is converted back to a percent for the seek bar. The listener is detached
            // around setValue so that whatever callback setValue may fire does not reach
            // SeekBarListener and record an undo entry.
            float seekbarVal = MathUtils.convertTiltshiftFValue2Percent(strongVal);
            mTiltShiftSeekBar.setOnSeekChangeListener(null);
            mTiltShiftSeekBar.setValue(seekbarVal);
            mTitleShiftValue.setText(int2String(Math.round(seekbarVal)));
            mTiltShiftSeekBar.setOnSeekChangeListener(mOnCircleChangeListener);
        } else if (mTiltShiftMode == 2) {
            AdjustItemKey bokehKey = AdjustHelper.getTiltShiftAdjustItemKey(AdjustHelper.TiltShiftType.Line,
                    AdjustHelper.TiltShiftParam.Boken);
            AdjustItem bokehData = mPresenter.getAdjustItemData(bokehKey);
            float bokehValue = ((ParamFloatItem) bokehData.paramItem).value;
            mPresenter.setEffectParams(bokehData, Math.round(bokehValue), true);

            AdjustItemKey strongKey = AdjustHelper.getTiltShiftAdjustItemKey(AdjustHelper.TiltShiftType.Line,
                    AdjustHelper.TiltShiftParam.Strong);
            AdjustItem strongData = mPresenter.getAdjustItemData(strongKey);
            float strongVal = ((ParamFloatItem) strongData.paramItem).value;
            mPresenter.setEffectParams(strongData, strongVal);
            mTiltShiftMode = 2;
            for (ImageView view : mBokehViews) {
                view.setOnClickListener(null);
            }
            selectBokehViewByType(Math.round(((ParamFloatItem) bokehData.paramItem).value));
            for (ImageView view : mBokehViews) {
                view.setOnClickListener(this);
            }

            float seekbarVal = MathUtils.convertTiltshiftFValue2Percent(strongVal);
            mTiltShiftSeekBar.setOnSeekChangeListener(null);
            mTiltShiftSeekBar.setValue(seekbarVal);
            mTitleShiftValue.setText(int2String(Math.round(seekbarVal)));
            mTiltShiftSeekBar.setOnSeekChangeListener(mOnLineChangeListener);

        } else if (mTiltShiftMode == 3) {
            AdjustItemKey strongKey = AdjustHelper.getTiltShiftAdjustItemKey(AdjustHelper.TiltShiftType.Gauss,
                    AdjustHelper.TiltShiftParam.Strong);
            AdjustItem strongData = mPresenter.getAdjustItemData(strongKey);
            float strongVal = ((ParamFloatItem) strongData.paramItem).value;
            mPresenter.setEffectParams(strongData, strongVal);

            float seekbarVal = MathUtils.convertTiltshiftGauss2Percent(strongVal);
            mTiltShiftSeekBar.setOnSeekChangeListener(null);
            mTiltShiftSeekBar.setValue(seekbarVal);
            mTitleShiftValue.setText(int2String(Math.round(seekbarVal)));
            mTiltShiftSeekBar.setOnSeekChangeListener(mOnGaussChangeListener);
        }

    }

    /**
     * Consumes every touch on the panel, so touches on its empty areas stop here instead of
     * falling through to views beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Mode taps go through the undo-recording variants with isFrom1stLevelMenu false. Anything
     * else is treated as a bokeh tap only if it is one of the five bokeh views.
     */
    @Override
    public void onClick(View v) {
        if (v == mTiltShiftReset) {
            enterResetModeWithUndo();
        } else if (v == tiltShiftCircleLayout) {
            enterCircleModeWithUndo(false);
        } else if (v == tiltShiftLineLayout) {
            enterLineModeWithUndo(false);
        } else if (v == tiltShiftGaussLayout) {
            enterGaussModeWithUndo(false);
        } else if (v instanceof ImageView && mBokehViews.contains(v)) {
            onClickBokehView(v);
        }
    }

    /**
     * The selected index becomes the bokeh type; for example, tapping the heart view (index 2)
     * gives bokehType 2 and deselects the other four. The highlight changes before any key lookup.
     */
    private void onClickBokehView(View view) {
        int bokehType = 0;
        for (int i = 0; i < mBokehViews.size(); i++) {
            View v = mBokehViews.get(i);
            boolean selected = (v == view);
            v.setSelected(selected);
            if (selected)
                bokehType = i;
        }

        // get tilt-shift type
        AdjustHelper.TiltShiftType type=null;
        // Only circle and line carry a bokeh parameter; in modes 0 and 3 type stays null and is
        // passed on as it is.
        if (mTiltShiftMode == 1) {
            type = AdjustHelper.TiltShiftType.Circle;
        } else if (mTiltShiftMode == 2) {
            type = AdjustHelper.TiltShiftType.Line;
        }
        AdjustItemKey item = AdjustHelper.getTiltShiftAdjustItemKey(type, AdjustHelper.TiltShiftParam.Boken);
        // When no key comes back, the highlight has still moved but nothing is recorded or
        // applied.
        if (item != null) {
            AdjustItem bokehData = mPresenter.getAdjustItemData(item);
            // The old value is read before onItemChanged applies the new type, so the int undo
            // operation stores the previous type (rounded) and the new one.
            float oldValue = ((ParamFloatItem) bokehData.paramItem).value;

            IntAdjustUndoOperation<EditBlurView> op = new IntAdjustUndoOperation<EditBlurView>(mUndoOwner);
            op.setParam(mEffectAdjustListener, item, Math.round(oldValue), bokehType);
            op.setListener(mUndoListener);
            mUndoMgr.addUndoable(null, op);
            // Undo status is refreshed first; onItemChanged then applies the new bokeh type to the
            // effect.
            if (mEffectAdjustListener != null) {
                mEffectAdjustListener.onUndoStatusChanged();
                mEffectAdjustListener.onItemChanged(item, bokehType);
            }
        }
    }

    /**
     * Selects exactly the view at bokehType; for example, 3 selects only the star. A type outside
     * 0 to 4 leaves every view deselected.
     */
    private void selectBokehViewByType(int bokehType) {
        for (int i = 0; i < mBokehNames.size(); i++) {
            boolean selected = (i == bokehType);
            mBokehViews.get(i).setSelected(selected);
        }
    }

    /**
     * Converts mode 1..3 to index 0..2; mode 0 gives -1, so no icon is selected. For example,
     * selectModeView(2) highlights only the line icon.
     */
    private void selectModeView(int tiltType) {
        int modeType = tiltType - 1;
        for (int i = 0; i < mModeViews.size(); i++) {
            mModeViews.get(i).setSelected(i == modeType);
        }
    }

    /**
     * Visibility is set first so that the slide-in, which starts one full height below and ends in
     * place over 300 ms, is drawn. The adapter overrides nothing.
     */
    public void show() {
        setVisibility(View.VISIBLE);

        // bottom in
        Animation bottomIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        bottomIn.setDuration(300);
        bottomIn.setAnimationListener(new AnimationAdapter() {

        });
        startAnimation(bottomIn);
    }

    /**
     * The panel goes GONE at once while a 300 ms slide-down animation is started; at its end
     * mRootView is dropped.
     */
    public void hide() {
        setVisibility(View.GONE);

        // bottom out
        Animation bottomOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        bottomOut.setDuration(300);
        bottomOut.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mRootView = null;
            }
        });
        startAnimation(bottomOut);
    }

    /**
     * Stores the listener that enableResetView notifies.
     */
    public void setOnResetCheckListener(BeautyController.OnResetCheckListener listener) {
        mOnChangeControlListener = listener;
    }

    /**
     * Must be set before setBlurValues or any mode change, since those paths call it without null
     * checks.
     */
    public void setEffectAdjustListener(OnEffectAdjustListener mEffectAdjustListener) {
        this.mEffectAdjustListener = mEffectAdjustListener;
    }

    /**
     * Must be set before setBlurValues, which reads the current tilt-shift effect from it.
     */
    public void setPresenter(BeautyPresenter mPresenter) {
        this.mPresenter = mPresenter;
    }

    /*filter blur*/
    private PGEditTiltShiftView mTiltShiftView;
    /**
     * Host container that the mask and the tilt-shift overlay are added to; supplied by
     * setBlurValues and used by onBack to detach them.
     */
    private ComparePGGLSurfaceView mComparePGGLSurfaceView;
    /**
     * Shown during seek drags and hidden on release; supplied by setBlurValues.
     */
    private View mScreenLayout;

    //设置模糊值
    public void setBlurValues(
            ComparePGGLSurfaceView pgglSurfaceView,
            View screenLayout,
            int effectWidth,
            int effectHeight) {
        // Creates the listener that seek and bokeh undo operations notify. It reaches this view
        // only through a WeakReference and does nothing once the view has been collected.
        mUndoListener = new UndoListener(this);

        mComparePGGLSurfaceView = pgglSurfaceView;
        mScreenLayout = screenLayout;
        // The mask gets the effect area's size and is centred in the surface view; for example, a
        // 1080x720 effect gets a 1080x720 mask in the middle.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(effectWidth, effectHeight);
        lp.addRule(CENTER_IN_PARENT);
        mMaskImageView.setLayoutParams(lp);

        // The overlay receives both the surface size and the effect size. The circle starts at the
        // effect centre using integer division, so 1080x720 gives (540, 360).
        mTiltShiftView.setWidthHeight(mComparePGGLSurfaceView.getWidth(), mComparePGGLSurfaceView.getHeight(), effectWidth, effectHeight);
        mTiltShiftView.setCircleInitPos(effectWidth / 2, effectHeight / 2);

        // addView fails for a child that already has a parent, so the mask and the overlay are
        // removed first. This lets setBlurValues be called more than once.
        if (mComparePGGLSurfaceView != null) {
            mComparePGGLSurfaceView.removeView(mMaskImageView);
            mComparePGGLSurfaceView.removeView(mTiltShiftView);
        }
        mComparePGGLSurfaceView.addView(mMaskImageView);
        mComparePGGLSurfaceView.addView(mTiltShiftView);

        // restore the previous effect state
        mTiltShiftMode = 0;
        // mTiltShiftMode was zeroed just above so that the enter*Mode guard passes even if the
        // panel was last in the same mode. The effect key is matched against the simple class
        // names with isFrom1stLevelMenu set to true; a key matching none of the three leaves mode
        // 0 without clearing anything.
        Effect currEffect = mPresenter.getCurrentTiltShiftEffect();
        if (currEffect == null) {
            enterResetTiltMode();
        } else if (currEffect.key.equals(TiltShiftCircle.class.getSimpleName())) {
            enterCircleMode(true);
        } else if (currEffect.key.equals(TiltShiftLine.class.getSimpleName())) {
            enterLineMode(true);
        } else if (currEffect.key.equals(TiltShiftGauss.class.getSimpleName())) {
            enterGaussMode(true);
        }
    }

    /**
     * Unlike View.isShown, this checks only this view's own visibility and ignores its ancestors.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Snapshot of the circle effect: rounded bokeh type, strength, and the vector parameters of
     * its BBlur and Single parts. getCurrentAdjustParam clones the vectors, so later edits to the
     * effect do not change a stored snapshot.
     */
    static class TiltShiftCircleAdjustParam {
        private int bokehType;
        private float strongValue;
        private float[] blurValue;
        private float[] singleValue;

        /**
         * An overload rather than an override of Object.equals, so collections and Objects.equals
         * do not use it.
         */
        boolean equals(TiltShiftCircleAdjustParam rhs) {
            if (this == rhs)
                return true;
            if (rhs == null)
                return false;
            if (bokehType != rhs.bokehType)
                return false;
            if (!MathUtils.equals(strongValue, rhs.strongValue))
                return false;
            if (!MathUtils.equals(blurValue, rhs.blurValue))
                return false;
            if (!MathUtils.equals(singleValue, rhs.singleValue))
                return false;
            return true;
        }
    }

    /**
     * Snapshot of the line effect. It has two vectors each for the BBlur and Single parts, named
     * by the 1 and 2 suffixes.
     */
    static class TiltShiftLineAdjustParam {
        private int bokehType;
        private float strongValue;
        private float[] blurValue1;
        private float[] blurValue2;
        private float[] singleValue1;
        private float[] singleValue2;

        boolean equals(TiltShiftLineAdjustParam rhs) {
            if (this == rhs)
                return true;
            if (rhs == null)
                return false;
            if (bokehType != rhs.bokehType)
                return false;
            if (!MathUtils.equals(strongValue, rhs.strongValue))
                return false;
            if (!MathUtils.equals(blurValue1, rhs.blurValue1))
                return false;
            if (!MathUtils.equals(blurValue2, rhs.blurValue2))
                return false;
            if (!MathUtils.equals(singleValue1, rhs.singleValue1))
                return false;
            if (!MathUtils.equals(singleValue2, rhs.singleValue2))
                return false;
            return true;
        }
    }

    /**
     * Snapshot of the Gauss effect, which has only its strength, read from the DynamicGaussBlur
     * sigma parameter.
     */
    static class TiltShiftGaussAdjustParam {
        private float strongValue;

        boolean equals(TiltShiftGaussAdjustParam rhs) {
            if (this == rhs)
                return true;
            if (rhs == null)
                return false;

            return MathUtils.equals(strongValue, rhs.strongValue);
        }
    }

    /**
     * Full tilt-shift state: the active mode plus snapshots of all three effects.
     * recoverSavedAdjustParam applies the active one live and writes the other two back into their
     * stored effects.
     */
    static class TiltShiftAdjustParam {
        int mode;
        TiltShiftCircleAdjustParam circleParam;
        TiltShiftLineAdjustParam lineParam;
        TiltShiftGaussAdjustParam gaussParam;

        /**
         * Compares only the sub-snapshot of the active mode. For example, two mode-1 snapshots
         * that differ only in Gauss strength are equal, and two mode-0 snapshots are always equal.
         */
        boolean equals(TiltShiftAdjustParam rhs) {
            if (this == rhs)
                return true;
            if (rhs == null)
                return false;

            if (mode != rhs.mode)
                return false;

            if (mode == 1) {
                if (circleParam == null) {
                    if (rhs.circleParam != null)
                        return false;
                } else {
                    if (!circleParam.equals(rhs.circleParam))
                        return false;
                }
            } else if (mode == 2) {
                if (lineParam == null) {
                    if (rhs.lineParam != null)
                        return false;
                } else {
                    if (!lineParam.equals(rhs.lineParam))
                        return false;
                }
            } else if (mode == 3) {
                if (gaussParam == null) {
                    if (rhs.gaussParam != null)
                        return false;
                } else {
                    if (!gaussParam.equals(rhs.gaussParam))
                        return false;
                }
            }
            return true;
        }
    }

    /**
     * The live parameter objects of an effect. Writing through them changes the stored effect
     * directly, which the recover* methods rely on.
     */
    static class TiltShiftCircleParamItems {
        ParamFloatItem bokehItem;
        ParamFloatItem strongItem;
        ParamVecItem blurItem;
        ParamVecItem singleItem;
    }

    static class TiltShiftLineParamItems {
        ParamFloatItem bokehItem;
        ParamFloatItem strongItem;
        ParamVecItem blurItem1;
        ParamVecItem blurItem2;
        ParamVecItem singleItem1;
        ParamVecItem singleItem2;
    }

    static class TiltShiftGaussParamItems {
        ParamFloatItem strongItem;
    }

    /**
     * Looks up each parameter by name and sub-effect. Strong and bokehType come from the BBlur
     * part, and tiltShiftCircleParam is read from both the BBlur and the Single parts.
     */
    private static TiltShiftCircleParamItems getTiltShiftCircleParamItems(Effect effect) {
        TiltShiftCircleParamItems paramItems = new TiltShiftCircleParamItems();
        paramItems.strongItem = (ParamFloatItem) effect.getParamItem("Strong", "TiltShiftCircle_BBlur");
        paramItems.bokehItem = (ParamFloatItem) effect.getParamItem("bokehType", "TiltShiftCircle_BBlur");
        paramItems.blurItem = (ParamVecItem) effect.getParamItem("tiltShiftCircleParam", "TiltShiftCircle_BBlur");
        paramItems.singleItem = (ParamVecItem) effect.getParamItem("tiltShiftCircleParam", "TiltShiftCircle_Single");
        return paramItems;
    }

    /**
     * Same layout as for circle, but with two line parameters, each read from both the BBlur and
     * the Single parts.
     */
    private static TiltShiftLineParamItems getTiltShiftLineParamItems(Effect effect) {
        TiltShiftLineParamItems paramItems = new TiltShiftLineParamItems();
        paramItems.strongItem = (ParamFloatItem) effect.getParamItem("Strong", "TiltShiftLine_BBlur");
        paramItems.bokehItem = (ParamFloatItem) effect.getParamItem("bokehType", "TiltShiftLine_BBlur");
        paramItems.blurItem1 = (ParamVecItem) effect.getParamItem("tiltShiftLineParam1", "TiltShiftLine_BBlur");
        paramItems.blurItem2 = (ParamVecItem) effect.getParamItem("tiltShiftLineParam2", "TiltShiftLine_BBlur");
        paramItems.singleItem1 = (ParamVecItem) effect.getParamItem("tiltShiftLineParam1", "TiltShiftLine_Single");
        paramItems.singleItem2 = (ParamVecItem) effect.getParamItem("tiltShiftLineParam2", "TiltShiftLine_Single");
        return paramItems;
    }

    /**
     * The Gauss strength is the "sigma" parameter of the DynamicGaussBlur part.
     */
    private static TiltShiftGaussParamItems getTiltShiftGaussParamItems(Effect effect) {
        TiltShiftGaussParamItems paramItems = new TiltShiftGaussParamItems();
        paramItems.strongItem = (ParamFloatItem) effect.getParamItem("sigma", "DynamicGaussBlur");
        return paramItems;
    }

    /**
     * Builds a snapshot: the mode comes from the key of the presenter's current effect, while all
     * three effects' parameters are read from EffectDataManager whatever the mode is. A key
     * matching none of the three leaves mode at its default 0. Enter-reset undo and touch undo use
     * the snapshot as their restore point.
     */
    private TiltShiftAdjustParam getCurrentAdjustParam() {
        TiltShiftAdjustParam adjustParam = new TiltShiftAdjustParam();
        Effect eft;
        eft = mPresenter.getCurrentTiltShiftEffect();
        if (eft == null) {
            adjustParam.mode = 0;
        } else {
            if (eft.key.equals(TiltShiftCircle.class.getSimpleName())) {
                adjustParam.mode = 1;
            } else if (eft.key.equals(TiltShiftLine.class.getSimpleName())) {
                adjustParam.mode = 2;
            } else if (eft.key.equals(TiltShiftGauss.class.getSimpleName())) {
                adjustParam.mode = 3;
            }
        }


        Effect circleEffect = EffectDataManager.getInstance().getEffectOnly(TiltShiftCircle.class.getSimpleName());
        TiltShiftCircleParamItems circleItems = getTiltShiftCircleParamItems(circleEffect);

        TiltShiftCircleAdjustParam circleParam = new TiltShiftCircleAdjustParam();
        // Vectors are cloned so that the snapshot does not share arrays with the live parameters.
        circleParam.blurValue = circleItems.blurItem.getValues().clone();
        circleParam.singleValue = circleItems.singleItem.getValues().clone();
        circleParam.strongValue = circleItems.strongItem.value;
        circleParam.bokehType = Math.round(circleItems.bokehItem.value);

        Effect lineEffect = EffectDataManager.getInstance().getEffectOnly(TiltShiftLine.class.getSimpleName());
        TiltShiftLineParamItems lineItems = getTiltShiftLineParamItems(lineEffect);

        TiltShiftLineAdjustParam lineParam = new TiltShiftLineAdjustParam();
        lineParam.strongValue = lineItems.strongItem.value;
        lineParam.bokehType = Math.round(lineItems.bokehItem.value);
        lineParam.blurValue1 = lineItems.blurItem1.getValues().clone();
        lineParam.blurValue2 = lineItems.blurItem2.getValues().clone();
        lineParam.singleValue1 = lineItems.singleItem1.getValues().clone();
        lineParam.singleValue2 = lineItems.singleItem2.getValues().clone();

        Effect gaussEffect = EffectDataManager.getInstance().getEffectOnly(TiltShiftGauss.class.getSimpleName());
        TiltShiftGaussParamItems gaussItems = getTiltShiftGaussParamItems(gaussEffect);

        TiltShiftGaussAdjustParam gaussParam = new TiltShiftGaussAdjustParam();
        gaussParam.strongValue = gaussItems.strongItem.value;

        adjustParam.circleParam = circleParam;
        adjustParam.lineParam = lineParam;
        adjustParam.gaussParam = gaussParam;
        return adjustParam;
    }

    /**
     * Writes a saved line snapshot straight into the stored line effect, without presenter calls,
     * so it holds that state the next time line mode is entered. The int bokeh type is widened
     * back to float.
     */
    private void recoverLineEffect(TiltShiftLineAdjustParam savedLineParam) {
        Effect lineEffect = EffectDataManager.getInstance().getEffectOnly(TiltShiftLine.class.getSimpleName());
        TiltShiftLineParamItems lineItems = getTiltShiftLineParamItems(lineEffect);
        lineItems.strongItem.value = savedLineParam.strongValue;
        lineItems.bokehItem.value = savedLineParam.bokehType;
        lineItems.blurItem1.setValues(savedLineParam.blurValue1);
        lineItems.blurItem2.setValues(savedLineParam.blurValue2);
        lineItems.singleItem1.setValues(savedLineParam.singleValue1);
        lineItems.singleItem2.setValues(savedLineParam.singleValue2);
    }

    /**
     * The same direct write-back for the circle effect.
     */
    private void recoverCircleEffect(TiltShiftCircleAdjustParam savedCircleParam) {
        Effect circleEffect = EffectDataManager.getInstance().getEffectOnly(TiltShiftCircle.class.getSimpleName());
        TiltShiftCircleParamItems circleItems = getTiltShiftCircleParamItems(circleEffect);
        circleItems.bokehItem.value = savedCircleParam.bokehType;
        circleItems.strongItem.value = savedCircleParam.strongValue;
        circleItems.blurItem.setValues(savedCircleParam.blurValue);
        circleItems.singleItem.setValues(savedCircleParam.singleValue);
    }

    /**
     * The same direct write-back for the Gauss strength.
     */
    private void recoverGaussEffect(TiltShiftGaussAdjustParam savedGaussParam) {
        Effect gaussEffect = EffectDataManager.getInstance().getEffectOnly(TiltShiftGauss.class.getSimpleName());
        TiltShiftGaussParamItems gaussItems = getTiltShiftGaussParamItems(gaussEffect);
        gaussItems.strongItem.value = savedGaussParam.strongValue;
    }

    /**
     * A null snapshot does nothing. For modes 1 to 3, the two inactive effects are restored
     * silently first, then the active effect is initialised through the presenter and its saved
     * values are applied; mode 0 clears the effect. mTiltShiftMode and the widgets are not touched
     * here.
     */
    public void recoverSavedAdjustParam(TiltShiftAdjustParam adjusts) {
        if (adjusts == null) {
            return;
        }

        AdjustItem adjustItem = new AdjustItem();
        TiltShiftCircleAdjustParam savedCircleParam = adjusts.circleParam;
        TiltShiftLineAdjustParam savedLineParam = adjusts.lineParam;
        TiltShiftGaussAdjustParam savedGaussParam = adjusts.gaussParam;
        // One AdjustItem is reused by swapping paramItem between calls. Strength and both vectors
        // go through setEffectParams, and the bokeh type goes last through onItemChanged.
        if (adjusts.mode == 1) {
            recoverLineEffect(savedLineParam);
            recoverGaussEffect(savedGaussParam);

            mPresenter.initEffectModelEntry(Effect.Type.TiltShift, TiltShiftCircle.class.getSimpleName());
            mEffectAdjustListener.onPrepareAdjust(Effect.Type.TiltShift);
            Effect effect = EffectDataManager.getInstance().getEffect(TiltShiftCircle.class.getSimpleName());
            TiltShiftCircleParamItems circleItems = getTiltShiftCircleParamItems(effect);

            adjustItem.effectType = Effect.Type.TiltShift;
            adjustItem.paramItem = circleItems.strongItem;
            mPresenter.setEffectParams(adjustItem, savedCircleParam.strongValue);
            adjustItem.paramItem = circleItems.blurItem;
            mPresenter.setEffectParams(adjustItem, savedCircleParam.blurValue);
            adjustItem.paramItem = circleItems.singleItem;
            mPresenter.setEffectParams(adjustItem, savedCircleParam.singleValue);
            adjustItem.paramItem = circleItems.bokehItem;
            mEffectAdjustListener.onItemChanged(adjustItem, savedCircleParam.bokehType);
        } else if (adjusts.mode == 2) {
            recoverCircleEffect(savedCircleParam);
            recoverGaussEffect(savedGaussParam);

            mPresenter.initEffectModelEntry(Effect.Type.TiltShift, TiltShiftLine.class.getSimpleName());
            mEffectAdjustListener.onPrepareAdjust(Effect.Type.TiltShift);
            Effect effect = EffectDataManager.getInstance().getEffect(TiltShiftLine.class.getSimpleName());
            mPresenter.setMakePhotoModel(effect);
            TiltShiftLineParamItems lineItems = getTiltShiftLineParamItems(effect);

            adjustItem.effectType = Effect.Type.TiltShift;
            adjustItem.paramItem = lineItems.strongItem;
            mPresenter.setEffectParams(adjustItem, savedLineParam.strongValue);
            adjustItem.paramItem = lineItems.blurItem1;
            mPresenter.setEffectParams(adjustItem, savedLineParam.blurValue1);
            adjustItem.paramItem = lineItems.blurItem2;
            mPresenter.setEffectParams(adjustItem, savedLineParam.blurValue2);
            adjustItem.paramItem = lineItems.singleItem1;
            mPresenter.setEffectParams(adjustItem, savedLineParam.singleValue1);
            adjustItem.paramItem = lineItems.singleItem2;
            mPresenter.setEffectParams(adjustItem, savedLineParam.singleValue2);
            adjustItem.paramItem = lineItems.bokehItem;
            mEffectAdjustListener.onItemChanged(adjustItem, savedLineParam.bokehType);
        } else if (adjusts.mode == 3) {
            recoverCircleEffect(savedCircleParam);
            recoverLineEffect(savedLineParam);

            mPresenter.initEffectModelEntry(Effect.Type.TiltShift, TiltShiftGauss.class.getSimpleName());
            mEffectAdjustListener.onPrepareAdjust(Effect.Type.TiltShift);
            Effect effect = EffectDataManager.getInstance().getEffect(TiltShiftGauss.class.getSimpleName());
            TiltShiftGaussParamItems gaussItems = getTiltShiftGaussParamItems(effect);

            adjustItem.effectType = Effect.Type.TiltShift;
            adjustItem.paramItem = gaussItems.strongItem;
            mEffectAdjustListener.onGroupChangeBegin();
            mEffectAdjustListener.onSeekChanged(adjustItem, savedGaussParam.strongValue, MathUtils.convertTiltshiftGauss2Percent(savedGaussParam.strongValue));
            mEffectAdjustListener.onGroupChangeEnd();
        } else {
            mEffectAdjustListener.onClearEffect(Effect.Type.TiltShift, null);
        }
    }

    /**
     * Callback with a single onBack; setOnBackListener stores it in mOnBackListener.
     */
    public interface OnBackListener {
        void onBack();
    }

    /**
     * Undo operation holding two full snapshots: undo restores the old one and redo the new one
     * through recoverSavedAdjustParam. commit and writeToParcel do nothing, and CREATOR is a
     * DummyParcelableCreator, so no state is parcelled.
     */
    private static class TiltshiftFirstLevelUndoOperation extends UndoOperation<EditBlurView> {
        private static final Parcelable.Creator<TiltshiftFirstLevelUndoOperation> CREATOR =
                new UndoOperation.DummyParcelableCreator<>();

        TiltShiftAdjustParam mOldAdjustParam;
        TiltShiftAdjustParam mNewAdjustParam;

        public TiltshiftFirstLevelUndoOperation(UndoOwner owner) {
            super(owner);
        }


        public void commit() {
        }

        public void undo() {
            EditBlurView data = getOwnerData();
            data.recoverSavedAdjustParam(mOldAdjustParam);
        }

        public void redo() {
            EditBlurView data = getOwnerData();
            data.recoverSavedAdjustParam(mNewAdjustParam);
        }

        public void writeToParcel(Parcel dest, int flags) {
        }

        public void setParam(TiltShiftAdjustParam oldAdjustParam, TiltShiftAdjustParam newAdjustParam) {
            mOldAdjustParam = oldAdjustParam;
            mNewAdjustParam = newAdjustParam;
        }


    }

    /**
     * Detaches the overlay and the mask from the surface view and releases the mask bitmap. A
     * later setBlurValues can attach both again. It always reports the back press as handled.
     */
    @Override
    public boolean onBack() {
        if (mComparePGGLSurfaceView != null && mTiltShiftView != null) {
            mComparePGGLSurfaceView.removeView(mTiltShiftView);
        }

        if (mComparePGGLSurfaceView != null && mMaskImageView != null) {
            mComparePGGLSurfaceView.removeView(mMaskImageView);
        }

        // release the mask bitmap
        if (mMaskImageView != null) {
            mMaskImageView.setImageBitmap(null);
        }

        return true;
    }

    /* touch tilt shift */
    private static class TiltshiftTouchUndoOperation extends UndoOperation<EditBlurView> {
        private static final Parcelable.Creator<TiltshiftTouchUndoOperation> CREATOR =
                new UndoOperation.DummyParcelableCreator<>();

        /**
         * Snapshots from the start and end of a touch drag on the overlay, recorded by
         * TiltShiftViewListenerImpl.stop. Undo and redo restore them through
         * recoverSavedAdjustParam only, without calling updateUI.
         */
        TiltShiftAdjustParam mOldAdjustParam;
        TiltShiftAdjustParam mNewAdjustParam;

        public TiltshiftTouchUndoOperation(UndoOwner owner) {
            super(owner);
        }


        public void commit() {
        }

        public void undo() {
            EditBlurView data = getOwnerData();
            data.recoverSavedAdjustParam(mOldAdjustParam);
        }

        public void redo() {
            EditBlurView data = getOwnerData();
            data.recoverSavedAdjustParam(mNewAdjustParam);
        }

        public void writeToParcel(Parcel dest, int flags) {
        }

        public void setParam(TiltShiftAdjustParam oldAdjustParam, TiltShiftAdjustParam newAdjustParam) {
            mOldAdjustParam = oldAdjustParam;
            mNewAdjustParam = newAdjustParam;
        }


    }

    /* undo operation */
    private static class TiltshiftModeUndoOperation extends UndoOperation<EditBlurView> {
        /**
         * Records a mode switch. Switches between modes are recorded with a null snapshot, while
         * switches to reset carry the snapshot taken just before clearing.
         */
        private static final Parcelable.Creator<TiltshiftModeUndoOperation> CREATOR =
                new UndoOperation.DummyParcelableCreator<>();

        int mOldMode;
        int mNewMode;
        TiltShiftAdjustParam mOldAdjustParam;

        public TiltshiftModeUndoOperation(UndoOwner owner) {
            super(owner);
        }


        public void commit() {
        }

        /**
         * Re-enters the old mode. When the undone step was a reset, enterResetTiltMode had cleared
         * the effect, so the saved snapshot is reapplied and the widgets are resynced. For
         * example, undoing circle to reset re-enters circle and then restores its strength, bokeh
         * and shape.
         */
        public void undo() {
            EditBlurView data = getOwnerData();
            data.enterTiltMode(mOldMode);
            if (mNewMode == 0) {
                data.recoverSavedAdjustParam(mOldAdjustParam);
                data.updateUI();
            }
        }

        /**
         * Redo only switches modes; redoing a reset clears the effect again through enterTiltMode.
         */
        public void redo() {
            EditBlurView data = getOwnerData();
            data.enterTiltMode(mNewMode);
        }

        public void writeToParcel(Parcel dest, int flags) {
        }

        /**
         * Old and new mode, plus the snapshot used only when newMode is 0.
         */
        public void setParam(int oldMode, int newMode, TiltShiftAdjustParam oldAdjustParam) {
            mOldMode = oldMode;
            mNewMode = newMode;
            mOldAdjustParam = oldAdjustParam;
        }


    }

    /**
     * Owner registered under "blur" in setUndoManager; every operation here is created with it so
     * that getOwnerData returns this view.
     */
    private UndoOwner mUndoOwner;
    /**
     * Created in setBlurValues and attached to the seek and bokeh undo operations.
     */
    private UndoListener mUndoListener;

    /**
     * Both callbacks ignore their arguments and resync the whole panel through updateUI.
     */
    private static class UndoListener
            implements IntAdjustUndoOperation.IListener, FloatAdjustUndoOperation.IListener {
        WeakReference<EditBlurView> mViewWptr;

        UndoListener(EditBlurView view) {
            mViewWptr = new WeakReference<EditBlurView>(view);
        }

        @Override
        public void onItemChanged(AdjustItemKey adjustItem, int newValue) {
            EditBlurView view = mViewWptr.get();
            if (view != null) {
                view.updateUI();
            }
        }

        @Override
        public void onItemChanged(AdjustItemKey adjustItem, float newValue, float newDisplayValue) {
            EditBlurView view = mViewWptr.get();
            if (view != null) {
                view.updateUI();
            }
        }
    }

    /**
     * Used by mode undo and redo. It records nothing, and any value other than 1 to 3 resets.
     */
    public void enterTiltMode(int newMode) {
        if (newMode == 1) {
            enterCircleMode(false);
        } else if (newMode == 2) {
            enterLineMode(false);
        } else if (newMode == 3) {
            enterGaussMode(false);
        } else {
            enterResetTiltMode();
        }
    }

    /**
     * Records the switch before entering, and only when the mode actually changes, so tapping the
     * active mode adds no undo entry.
     */
    private void enterCircleModeWithUndo(boolean isFrom1stLevelMenu) {
        if (mTiltShiftMode != 1) {
            TiltshiftModeUndoOperation op = new TiltshiftModeUndoOperation(mUndoOwner);
            op.setParam(mTiltShiftMode, 1, null);
            mUndoMgr.addUndoable(null, op);
            mEffectAdjustListener.onUndoStatusChanged();
            enterCircleMode(isFrom1stLevelMenu);
        }
    }

    /**
     * A no-op if circle is already active. The seek listener is detached first so that setValue
     * below does not feed SeekBarListener. The effect is initialised and prepared before its bokeh
     * and strength are read.
     */
    private void enterCircleMode(boolean isFrom1stLevelMenu) {
        if (mTiltShiftMode != 1) {
            enableResetView(true);
            mTiltShiftSeekBar.setOnSeekChangeListener(null);
            mTiltShiftView.setVisibility(VISIBLE);
            selectModeView(1);
            // This clears every bokeh selection; selectBokehViewByType below then sets the right
            // one, so the two calls must keep this order.
            updateAdjustWidget(true, true);


            mPresenter.initEffectModelEntry(Effect.Type.TiltShift, TiltShiftCircle.class.getSimpleName());
            mEffectAdjustListener.onPrepareAdjust(Effect.Type.TiltShift);

            AdjustItemKey bokehKey = AdjustHelper.getTiltShiftAdjustItemKey(AdjustHelper.TiltShiftType.Circle,
                    AdjustHelper.TiltShiftParam.Boken);
            AdjustItem bokehData = mPresenter.getAdjustItemData(bokehKey);
            float bokehValue = ((ParamFloatItem) bokehData.paramItem).value;
            mPresenter.setEffectParams(bokehData, Math.round(bokehValue), true);

            AdjustItemKey strongKey = AdjustHelper.getTiltShiftAdjustItemKey(AdjustHelper.TiltShiftType.Circle,
                    AdjustHelper.TiltShiftParam.Strong);
            AdjustItem strongData = mPresenter.getAdjustItemData(strongKey);
            float strongVal = ((ParamFloatItem) strongData.paramItem).value;
            mPresenter.setEffectParams(strongData, strongVal);
            // show bokeh
            mTiltShiftMode = 1;
            selectBokehViewByType(Math.round(((ParamFloatItem) bokehData.paramItem).value));
            float seekbarVal = MathUtils.convertTiltshiftFValue2Percent(strongVal);
            mTiltShiftSeekBar.setValue(seekbarVal);
            mTitleShiftValue.setText(int2String(Math.round(seekbarVal)));
            mTiltShiftSeekBar.setOnSeekChangeListener(mOnCircleChangeListener);

            // A fresh overlay listener on each entry means its saved start snapshot never carries
            // over from an earlier mode.
            mTiltShiftView.setTilfShiftViewListener(new TiltShiftViewListenerImpl());
            mTiltShiftView.initCircleTiltShift(mPresenter, isFrom1stLevelMenu);
        }
    }

    /**
     * Same recording as for circle, with target mode 2.
     */
    private void enterLineModeWithUndo(boolean isFrom1stLevelMenu) {
        if (mTiltShiftMode != 2) {
            TiltshiftModeUndoOperation op = new TiltshiftModeUndoOperation(mUndoOwner);
            op.setParam(mTiltShiftMode, 2, null);
            mUndoMgr.addUndoable(null, op);
            mEffectAdjustListener.onUndoStatusChanged();
            enterLineMode(isFrom1stLevelMenu);
        }
    }

    /**
     * The same sequence as enterCircleMode, using the Line keys, mOnLineChangeListener and
     * initLineTiltShift.
     */
    private void enterLineMode(boolean isFrom1stLevelMenu) {
        if (mTiltShiftMode != 2) {
            enableResetView(true);
            mTiltShiftSeekBar.setOnSeekChangeListener(null);
            mTiltShiftView.setVisibility(VISIBLE);
            selectModeView(2);
            updateAdjustWidget(true, true);

            mPresenter.initEffectModelEntry(Effect.Type.TiltShift, TiltShiftLine.class.getSimpleName());
            mEffectAdjustListener.onPrepareAdjust(Effect.Type.TiltShift);

            AdjustItemKey bokehKey = AdjustHelper.getTiltShiftAdjustItemKey(AdjustHelper.TiltShiftType.Line,
                    AdjustHelper.TiltShiftParam.Boken);
            AdjustItem bokehData = mPresenter.getAdjustItemData(bokehKey);
            float bokehValue = ((ParamFloatItem) bokehData.paramItem).value;
            mPresenter.setEffectParams(bokehData, Math.round(bokehValue), true);

            AdjustItemKey strongKey = AdjustHelper.getTiltShiftAdjustItemKey(AdjustHelper.TiltShiftType.Line,
                    AdjustHelper.TiltShiftParam.Strong);
            AdjustItem strongData = mPresenter.getAdjustItemData(strongKey);
            float strongVal = ((ParamFloatItem) strongData.paramItem).value;
            mPresenter.setEffectParams(strongData, strongVal);

            mTiltShiftMode = 2;
            selectBokehViewByType(Math.round(((ParamFloatItem) bokehData.paramItem).value));

            float seekbarVal = MathUtils.convertTiltshiftFValue2Percent(strongVal);
            mTiltShiftSeekBar.setValue(seekbarVal);
            mTitleShiftValue.setText(int2String(Math.round(seekbarVal)));
            mTiltShiftView.setTilfShiftViewListener(new TiltShiftViewListenerImpl());
            mTiltShiftSeekBar.setOnSeekChangeListener(mOnLineChangeListener);
            mTiltShiftView.initLineTiltShift(mPresenter, isFrom1stLevelMenu);
        }
    }

    /**
     * Same recording as for circle, with target mode 3.
     */
    private void enterGaussModeWithUndo(boolean isFrom1stLevelMenu) {
        if (mTiltShiftMode != 3) {
            TiltshiftModeUndoOperation op = new TiltshiftModeUndoOperation(mUndoOwner);
            op.setParam(mTiltShiftMode, 3, null);
            mUndoMgr.addUndoable(null, op);
            mEffectAdjustListener.onUndoStatusChanged();
            enterGaussMode(isFrom1stLevelMenu);
        }
    }

    /**
     * Gauss hides the overlay and disables bokeh. Its strength is pushed as one grouped seek
     * change rather than through setEffectParams.
     */
    private void enterGaussMode(boolean isFrom1stLevelMenu) {
        if (mTiltShiftMode != 3) {
            enableResetView(true);
            mTiltShiftSeekBar.setOnSeekChangeListener(null);
            mTiltShiftView.setVisibility(GONE);
            selectModeView(3);
            updateAdjustWidget(true, false);
            mPresenter.initEffectModelEntry(Effect.Type.TiltShift, TiltShiftGauss.class.getSimpleName());
            mEffectAdjustListener.onPrepareAdjust(Effect.Type.TiltShift);

            AdjustItemKey strongKey = AdjustHelper.getTiltShiftAdjustItemKey(AdjustHelper.TiltShiftType.Gauss,
                    AdjustHelper.TiltShiftParam.Strong);
            AdjustItem strongData = mPresenter.getAdjustItemData(strongKey);
            float strongVal = ((ParamFloatItem) strongData.paramItem).value;
            float seekbarVal = MathUtils.convertTiltshiftGauss2Percent(strongVal);

            mEffectAdjustListener.onGroupChangeBegin();
            mEffectAdjustListener.onSeekChanged(strongKey, strongVal, seekbarVal);
            mEffectAdjustListener.onGroupChangeEnd();

            mTiltShiftMode = 3;
            mTiltShiftSeekBar.setValue(seekbarVal);
            mTitleShiftValue.setText(int2String(Math.round(seekbarVal)));
            mTiltShiftSeekBar.setOnSeekChangeListener(mOnGaussChangeListener);
        }
    }

    /**
     * Returns true only if a mode was active. The snapshot is taken before clearing so that undo
     * can restore every effect's parameters.
     */
    public boolean enterResetModeWithUndo() {
        boolean changed = false;
        if (mTiltShiftMode != 0) {
            TiltShiftAdjustParam adjustParam = getCurrentAdjustParam();
            TiltshiftModeUndoOperation op = new TiltshiftModeUndoOperation(mUndoOwner);
            op.setParam(mTiltShiftMode, 0, adjustParam);
            mUndoMgr.addUndoable(null, op);
            mEffectAdjustListener.onUndoStatusChanged();

            enterResetTiltMode();

            changed = true;
        }

        return changed;
    }

    /**
     * Has no mode guard, so it also runs in mode 0. The seek listener is detached before
     * setValue(30), and the reset control is disabled because nothing is applied.
     */
    private void enterResetTiltMode() {
        enableResetView(false);
        mTiltShiftSeekBar.setOnSeekChangeListener(null);
        mTiltShiftSeekBar.setValue(30);
        mTitleShiftValue.setText(int2String(30));
        mTiltShiftView.setVisibility(GONE);
        mTiltShiftView.clearTiltShift();
        selectModeView(0);
        mTiltShiftMode = 0;
        mEffectAdjustListener.onClearEffect(Effect.Type.TiltShift, null);
        updateAdjustWidget(false, false);
    }

    /**
     * Registers this view as the owner data under "blur"; the undo operations read it back through
     * getOwnerData.
     */
    public void setUndoManager(UndoManager undoMgr) {
        mUndoMgr = undoMgr;
        mUndoOwner = mUndoMgr.getOwner("blur", this);
    }

    /**
     * Always deselects every bokeh view. The title views are updated only while mRootView still
     * exists.
     */
    private void updateAdjustWidget(boolean seekbarEnable, boolean bokehEnable) {
        mTiltShiftSeekBar.setEnabled(seekbarEnable);
        mTitleShiftValue.setEnabled(seekbarEnable);

        for (View view : mBokehViews) {
            view.setSelected(false);
            view.setEnabled(bokehEnable);
        }

        if (mRootView != null) {
            View v = mRootView.findViewById(R.id.bokeh_title);
            if (v != null) {
                v.setEnabled(bokehEnable);
            }

            v = mRootView.findViewById(R.id.tilt_title);
            if (v != null) {
                v.setEnabled(seekbarEnable);
            }
        }
    }

    /**
     * Bridges overlay touches to undo: start takes a snapshot, move forwards to the listener, and
     * stop records a touch operation and asks for a mask capture.
     */
    class TiltShiftViewListenerImpl implements PGEditTiltShiftView.TiltShiftViewListener {
        TiltShiftAdjustParam mSavedAdjustParam = null;

        @Override
        public void start() {
            mSavedAdjustParam = getCurrentAdjustParam();
        }

        @Override
        public void move() {
            mEffectAdjustListener.move();
        }

        @Override
        public void stop() {
            // If stop arrives without a start, there is no snapshot and no undo entry, but the
            // mask is still requested.
            if (mSavedAdjustParam != null) {
                TiltShiftAdjustParam currAdjustParam = getCurrentAdjustParam();
                TiltshiftTouchUndoOperation op = new TiltshiftTouchUndoOperation(mUndoOwner);
                op.setParam(mSavedAdjustParam, currAdjustParam);
                mUndoMgr.addUndoable(null, op);
                mEffectAdjustListener.onUndoStatusChanged();
            }

            // A new listener for each stop gives each capture its own start time.
            TiltshiftMaskListener listener = new TiltshiftMaskListener(mMaskImageView);
            mEffectAdjustListener.stop(listener);
        }
    }

    /**
     * Shows the captured mask bitmap until the surface view reports success, then fades it out
     * over 150 ms, keeping it visible for at least MIN_MASK_SHOW_TIME.
     */
    static class TiltshiftMaskListener implements OnEffectAdjustListener.TiltShiftListener {
        private ImageView mMaskImageView;

        private long mStartTime;

        TiltshiftMaskListener(ImageView maskImageView) {
            mMaskImageView = maskImageView;
        }

        @Override
        public void onMaskBitmapCaptured(Bitmap maskBitmap) {
            mMaskImageView.setImageBitmap(maskBitmap);
            mMaskImageView.setVisibility(VISIBLE);
            // The time the mask became visible; onSuccessForGLSurfaceView measures from it.
            mStartTime = System.currentTimeMillis();
        }

        @Override
        public void onSuccessForGLSurfaceView() {
            // If rendering finishes 120 ms after capture, the fade is delayed by 300 - 120 = 180
            // ms; at 300 ms or later it starts at once. If no capture came first, mStartTime is 0,
            // the elapsed time is huge and the fade runs immediately.
            long endTime = System.currentTimeMillis();
            if (endTime - mStartTime < MIN_MASK_SHOW_TIME) {
                mMaskImageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                        alphaAnimation.setDuration(150);
                        mMaskImageView.startAnimation(alphaAnimation);
                        mMaskImageView.setVisibility(GONE);
                    }
                }, MIN_MASK_SHOW_TIME - (endTime - mStartTime));
            } else {
                Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(150);
                mMaskImageView.startAnimation(alphaAnimation);
                mMaskImageView.setVisibility(GONE);
            }
        }

        /**
         * The mask is left as it is on failure.
         */
        @Override
        public void onFailure() {

        }
    }

    /**
     * False until setUndoManager has run or while no undo step exists.
     */
    @Override
    public boolean canUndo() {
        return (mUndoMgr != null && mUndoMgr.countUndos(null) > 0);
    }

    @Override
    public boolean canRedo() {
        return (mUndoMgr != null && mUndoMgr.countRedos(null) > 0);
    }

    /**
     * Steps back exactly one operation.
     */
    @Override
    public void undo() {
        if (canUndo()) {
            mUndoMgr.undo(null, 1);
        }

    }

    /**
     * Steps forward exactly one operation.
     */
    @Override
    public void redo() {
        if (canRedo()) {
            mUndoMgr.redo(null, 1);
        }
    }

    /**
     * String resource for the panel title.
     */
    @Override
    public int getTitle() {
        return R.string.edit_tilt_blur_title;
    }

    /**
     * No animation listener is supplied for this panel.
     */
    @Override
    public AnimationAdapter getAnimationListener() {
        return null;
    }

    /**
     * Set through setOnBackListener.
     */
    OnBackListener mOnBackListener;

    public void setOnBackListener(OnBackListener listener) {
        mOnBackListener = listener;
    }
}
