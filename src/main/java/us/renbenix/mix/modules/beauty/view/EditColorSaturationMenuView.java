/*
 * Bottom panel for per-color hue, saturation and lightness adjustment: a row of eight color
 * swatches picks one adjust item, and three seek bars edit the three float values that mPresenter
 * holds for it. Bar drags are forwarded to OnSaturationSeekBarChangeListener under component keys
 * 0, 1 and 2. Finished drags, swatch switches and resets are pushed as undo operations onto a
 * shared UndoManager, whose callbacks (onItemChanged, onMultipleItemChanged,
 * AdjustItemUndoOperation) reload the bars. init must run before setColorSaturationValues, which
 * builds the swatches from mRootView, and setPresenter and setmOnEffectAdjustListener must come
 * before both setColorSaturationValues and setUndoManager. A swatch shows a changed mark when any
 * of its three values is non-zero, and the reset-check listener is told whether any swatch is
 * still changed.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.ui.widget.SeekBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.param.ParamVecItem;
import us.renbenix.mix.modules.beauty.BeautyController;
import us.renbenix.mix.modules.beauty.presenter.AdjustHelper;
import us.renbenix.mix.modules.beauty.presenter.AdjustItem;
import us.renbenix.mix.modules.beauty.presenter.AdjustItemKey;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.beauty.presenter.OnEffectAdjustListener;
import us.renbenix.mix.modules.beauty.undo.FloatAdjustUndoOperation;
import us.renbenix.mix.modules.beauty.undo.IUndoController;
import us.renbenix.mix.modules.beauty.undo.MultipleAdjustOperation;
import us.renbenix.mix.modules.beauty.undo.UndoManager;
import us.renbenix.mix.modules.beauty.undo.UndoOperation;
import us.renbenix.mix.modules.beauty.undo.UndoOwner;
import us.renbenix.mix.modules.settings.login.view.AnimationAdapter;

/**
 * Also acts as its own undo controller, and receives the refresh callbacks of the float and
 * multiple adjust undo operations it creates.
 */
public class EditColorSaturationMenuView extends RelativeLayout
        implements View.OnClickListener, TouchRelativeLayout.OnMenuChangeListener, IUndoController, FloatAdjustUndoOperation.IListener, MultipleAdjustOperation.ImultipleListener {

    /**
     * Name under which this view's undo owner is obtained from the UndoManager in setUndoManager.
     */
    private static final String UNDO_TAG = "color_saturation";

    //色彩饱和度数据

    private static final String[] LINE_COLORS = new String[] {"#d24444", "#e87a43", "#cec04e", "#4ea552", "#4fb6ab", "#4585c4", "#8b5db6", "#bf58ab"};

    /**
     * Row of color swatches. It stays null until the first setColorSaturationValues call, and that
     * null check decides whether the swatches are built and whether init inflates anything.
     */
    private FrameMenuView mSaturationMenuView;
    /**
     * Component 0 (hue) bar. Its track is drawn from two colors: the hues the current swatch maps
     * to at values -100 and 100.
     */
    private SeekBar mSaturationHUEBar;
    private TextView mSaturationHUETextView;
    private TextView mSaturationLightTextView;
    /**
     * Receives live and final bar values; component key 0 is hue, 1 is saturation, 2 is lightness.
     */
    private OnSaturationSeekBarChangeListener mSaturationChangeListener;
    /**
     * Adjust item keys in swatch order, from AdjustHelper; index i pairs with swatch i.
     */
    private List<AdjustItemKey> mSaturationItems;
    /**
     * Key of the swatch the bars are editing; it equals mSaturationItems.get(mSaturationIndex)
     * once a swatch is chosen.
     */
    private AdjustItemKey mCurrentAdjustKey;
    /**
     * Position, 0 to 7, of the swatch being edited.
     */
    private int mSaturationIndex;
    private View mSaturationHUEText;
    private SeekBar mSaturationSATBar;
    private TextView mSaturationSATTextView;
    private View mSaturationSATText;
    private SeekBar mSaturationLightBar;
    private View mSaturationLightText;
    /**
     * Set in setUndoManager. The drag listeners and reset paths push onto it without a null check,
     * so it must be set before the user can drag.
     */
    private UndoManager mUndoMgr;
    /**
     * Owner attached to every undo operation created here, so those operations can call back into
     * this view.
     */
    private UndoOwner mUndoOwner;                        //撤销容器

    /**
     * Links one swatch to its adjust key and position. Instances live in mUiDatas keyed by
     * paramKey. Because that map is a LinkedHashMap, iteration follows insertion order, which is
     * swatch order 0 to 7, and the layout pass relies on this to leave the last swatch without a
     * right margin.
     */
    class UiData{
        public AdjustItemKey adjustItemKey;
        public FrameItemRectView rectView;
        public int index;
    }

    /**
     * Resource value returned by getTitle and given by setTitle.
     */
    private int mTitle;
    private View mRootView;

    private OnEffectAdjustListener mOnEffectAdjustListener;
    private BeautyPresenter mPresenter;

    /**{ @link AdjustItemKey#paramKey } 对应 { @link UiData }*/
    private LinkedHashMap<String, UiData> mUiDatas = new LinkedHashMap<String, UiData>();
    /**
     * Told after each change whether any swatch still holds non-zero values.
     */
    private BeautyController.OnResetCheckListener mOnChangeControlListener;
    /**
     * Baseline clones of each swatch's parameters, keyed by paramKey. They are taken once in
     * setUndoManager and compared with current values by getTotalAdjustChanges.
     */
    private LinkedHashMap<String, ParamVecItem> mOldParams = new LinkedHashMap<String, ParamVecItem>();

    /**
     * Hue bar listener. All three bar listeners share one pattern: the start values are kept so
     * that, on stop, an undo step is recorded only if the actual value moved. The component index
     * passed on here is 0.
     */
    private SeekBar.OnSeekChangeListener mHueChangeListener = new SeekBar.OnSeekChangeListener() {

        // Values at drag start, which become the before side of the undo operation.
        private float mPrevActualValue;
        private float mPrevDisplayValue;

        @Override
        public void onSeekStarted(float currentValue, float currDisplayValue) {
            mPrevActualValue = currentValue;
            mPrevDisplayValue = currDisplayValue;
        }

        @Override
        public void onSeekChanged(float currentValue, float currDisplayValue) {
            int displayVal = Math.round(currDisplayValue);
            mSaturationHUETextView.setText(String.valueOf(displayVal));
            // Uses the bars' live values, so the swatch mark follows the drag before the presenter
            // stores anything.
            onSaturationValuesChanged(mSaturationIndex);
            if (mSaturationChangeListener != null) {
                mSaturationChangeListener.onSeekChanged(mCurrentAdjustKey, 0, currentValue, currDisplayValue);
            }
            if (mOnChangeControlListener != null) {
                mOnChangeControlListener.onResetCheck(isStaturationValuesChanged());
            }
            changeControl(isStaturationValuesChanged());
        }

        @Override
        public void onSeekStopped(float currentValue, float currDisplayValue) {
            // A drag that ends where it began records nothing and sends no onSeekStopped, so
            // releasing at the start value leaves the undo stack unchanged.
            if(mPrevActualValue != currentValue){
                FloatAdjustUndoOperation<EditColorSaturationMenuView> floatAdjustUndoOperation = new FloatAdjustUndoOperation<EditColorSaturationMenuView>(mUndoOwner);
                // Stores the key plus the before and after values, so that undo and redo can
                // replay them through mOnEffectAdjustListener.
                floatAdjustUndoOperation.setParam(mOnEffectAdjustListener,mCurrentAdjustKey,mPrevActualValue,mPrevDisplayValue,currentValue, currDisplayValue);
                // Index 0 matches the component key sent to the seek listener for the hue bar.
                floatAdjustUndoOperation.setIndex(0);
                // Lets the operation's undo or redo call onItemChanged here, which reloads the
                // bars.
                floatAdjustUndoOperation.setListener(EditColorSaturationMenuView.this);
                mUndoMgr.addUndoable(null,floatAdjustUndoOperation);
                mOnEffectAdjustListener.onUndoStatusChanged();
                if (mSaturationChangeListener != null) {
                    mSaturationChangeListener.onSeekStopped(mCurrentAdjustKey,0, currentValue, currDisplayValue);
                }
            }
        }
    };
    /**
     * Saturation bar listener; same flow as the hue listener, with component index 1.
     */
    private SeekBar.OnSeekChangeListener mSatChangeListener = new SeekBar.OnSeekChangeListener() {

        private float mPrevActualValue;
        private float mPrevDisplayValue;
        @Override
        public void onSeekStarted(float currentValue, float currDisplayValue) {
            mPrevActualValue = currentValue;
            mPrevDisplayValue = currDisplayValue;
        }

        @Override
        public void onSeekChanged(float currentValue, float currDisplayValue) {
            mSaturationSATTextView.setText(String.valueOf(Math.round(currDisplayValue)));
            onSaturationValuesChanged(mSaturationIndex);
            if (mSaturationChangeListener != null) {
                mSaturationChangeListener.onSeekChanged(mCurrentAdjustKey, 1, currentValue, currDisplayValue);
            }
            if (mOnChangeControlListener != null) {
                mOnChangeControlListener.onResetCheck(isStaturationValuesChanged());
            }
            changeControl(isStaturationValuesChanged());
        }

        @Override
        public void onSeekStopped(float currentValue, float currDisplayValue) {
            if(mPrevActualValue != currentValue){
                FloatAdjustUndoOperation<EditColorSaturationMenuView> floatAdjustUndoOperation = new FloatAdjustUndoOperation<EditColorSaturationMenuView>(mUndoOwner);
                floatAdjustUndoOperation.setParam(mOnEffectAdjustListener,mCurrentAdjustKey,mPrevActualValue,mPrevDisplayValue,currentValue, currDisplayValue);
                floatAdjustUndoOperation.setIndex(1);
                floatAdjustUndoOperation.setListener(EditColorSaturationMenuView.this);
                mUndoMgr.addUndoable(null,floatAdjustUndoOperation);
                mOnEffectAdjustListener.onUndoStatusChanged();
                if (mSaturationChangeListener != null) {
                    mSaturationChangeListener.onSeekStopped(mCurrentAdjustKey,1, currentValue, currDisplayValue);
                }
            }
        }
    };
    /**
     * Lightness bar listener; same flow, with component index 2.
     */
    private SeekBar.OnSeekChangeListener mLightChangeListener = new SeekBar.OnSeekChangeListener() {

        private float mPrevActualValue;
        private float mPrevDisplayValue;
        @Override
        public void onSeekStarted(float currentValue, float currDisplayValue) {
            mPrevActualValue = currentValue;
            mPrevDisplayValue = currDisplayValue;
        }

        @Override
        public void onSeekChanged(float currentValue, float currDisplayValue) {
            mSaturationLightTextView.setText(String.valueOf(Math.round(currDisplayValue)));
            onSaturationValuesChanged(mSaturationIndex);
            if (mSaturationChangeListener != null) {
                mSaturationChangeListener.onSeekChanged(mCurrentAdjustKey, 2, currentValue, currDisplayValue);
            }
            if (mOnChangeControlListener != null) {
                mOnChangeControlListener.onResetCheck(isStaturationValuesChanged());
            }
            changeControl(isStaturationValuesChanged());
        }

        @Override
        public void onSeekStopped(float currentValue, float currDisplayValue) {
            if(mPrevActualValue != currentValue){
                FloatAdjustUndoOperation<EditColorSaturationMenuView> floatAdjustUndoOperation = new FloatAdjustUndoOperation<EditColorSaturationMenuView>(mUndoOwner);
                floatAdjustUndoOperation.setParam(mOnEffectAdjustListener,mCurrentAdjustKey,mPrevActualValue,mPrevDisplayValue,currentValue, currDisplayValue);
                floatAdjustUndoOperation.setIndex(2);
                floatAdjustUndoOperation.setListener(EditColorSaturationMenuView.this);
                mUndoMgr.addUndoable(null,floatAdjustUndoOperation);
                mOnEffectAdjustListener.onUndoStatusChanged();
                if (mSaturationChangeListener != null) {
                    mSaturationChangeListener.onSeekStopped(mCurrentAdjustKey, 2, currentValue, currDisplayValue);
                }
            }
        }
    };
    /**
     * Builds an empty layout; the content is inflated only by init.
     */
    public EditColorSaturationMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates the panel layout into this view. It is guarded by mSaturationMenuView, which only
     * initSaturationView sets during the first setColorSaturationValues call. After that, init
     * leaves the existing content alone, even if hide has cleared mRootView.
     */
    public void init() {
        if (mSaturationMenuView == null) {
            // Clears any children, so repeated calls before setup never stack two copies of the
            // layout.
            removeAllViews();
            mRootView = null;
            mRootView = View.inflate(getContext(), R.layout.edit_third_menu_color_saturation_stub, null);
            addView(mRootView);
        }
    }

    /**
     * Looks up the swatch row, the three bars and their title and value labels inside mRootView,
     * and makes each label clickable so onClick can zero its bar. It needs init to have run,
     * because mRootView must be non-null.
     */
    private void initSaturationView() {
        mSaturationMenuView = (FrameMenuView) mRootView.findViewById(R.id.edit_saturation_menu);
        mSaturationHUEBar = (SeekBar) mRootView.findViewById(R.id.hue_seek_bar);
        mSaturationSATBar = (SeekBar) mRootView.findViewById(R.id.sat_seek_bar);
        mSaturationLightBar = (SeekBar) mRootView.findViewById(R.id.light_seek_bar);

        mSaturationHUETextView = (TextView) mRootView.findViewById(R.id.hue_value);
        mSaturationHUETextView.setOnClickListener(this);
        mSaturationSATTextView = (TextView) mRootView.findViewById(R.id.sat_value);
        mSaturationSATTextView.setOnClickListener(this);
        mSaturationLightTextView = (TextView) mRootView.findViewById(R.id.light_value);
        mSaturationLightTextView.setOnClickListener(this);

        mSaturationHUEText = mRootView.findViewById(R.id.hue_title);
        mSaturationHUEText.setOnClickListener(this);
        mSaturationSATText = mRootView.findViewById(R.id.sat_title);
        mSaturationSATText.setOnClickListener(this);
        mSaturationLightText = mRootView.findViewById(R.id.light_title);
        mSaturationLightText.setOnClickListener(this);

        mSaturationMenuView.setVisibility(View.VISIBLE);
    }

    /**
     * Consumes every touch that reaches the panel background, so it never passes through to views
     * behind the panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Tapping a bar's title or value label sets that bar back to 0 and reports 0.0 as a final
     * value for that component. No undo operation is added here.
     */
    @Override
    public void onClick(View v) {
        if (v == mSaturationHUEText || v == mSaturationHUETextView) {
            mSaturationHUEBar.setUndoValue(0);
            if (mSaturationChangeListener != null) {
                mSaturationChangeListener.onSeekStopped(mCurrentAdjustKey, 0, 0.0f, 1.0f);
            }
        } else if (v == mSaturationSATText || v == mSaturationSATTextView) {
            mSaturationSATBar.setUndoValue(0);
            if (mSaturationChangeListener != null) {
                mSaturationChangeListener.onSeekStopped(mCurrentAdjustKey, 1, 0.0f, 1.0f);
            }
        } else if (v == mSaturationLightText || v == mSaturationLightTextView) {
            mSaturationLightBar.setUndoValue(0);
            if (mSaturationChangeListener != null) {
                mSaturationChangeListener.onSeekStopped(mCurrentAdjustKey, 2, 0.0f, 1.0f);
            }
        }
    }

    //调整项按钮点击事件监听器
    public interface OnOkAndCancelListener {
        void onOkClick(Object... objs);

        void onCancelClick(Object... objs);

        void onResetClick(Object... objs);
    }

    public interface OnColorbalanceSeekBarChangeListener {
        void onGroupChangeBegin();

        void onGroupChangeEnd();

        void onSeekChanged(AdjustItemKey item, int key, float currentVal, float displayValue);

        void onSeekStopped(AdjustItemKey item, int key, float currentVal, float displayValue);
    }

    /**
     * Receives every value change of the bars. onGroupChangeBegin and onGroupChangeEnd bracket
     * batches, such as a swatch switch or a reset, during which several onSeekStopped calls may
     * arrive.
     */
    public interface OnSaturationSeekBarChangeListener {
        void onGroupChangeBegin();

        void onGroupChangeEnd();

        void onSeekStopped(AdjustItemKey item, int key, float currentVal, float displayValue);

        void onSeekChanged(AdjustItemKey item, int key, float currentVal, float displayValue);
    }

    /**
     * Makes the panel visible and slides it up from one full height of its own below into place,
     * over 300 ms.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        Animation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        anim.setDuration(300);
        anim.setAnimationListener(new AnimationAdapter() {
        });
        startAnimation(anim);
    }

    /**
     * Hides at once, then runs the slide-down. The end of the animation drops mRootView, while the
     * child views found earlier stay referenced.
     */
    public void hide() {
        setVisibility(View.GONE);
        Animation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        anim.setDuration(300);
        anim.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mRootView = null;
            }
        });
        startAnimation(anim);
    }

    /**
     * Checks only this view's own visibility, unlike View.isShown, which also requires every
     * ancestor to be visible.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == View.VISIBLE;
    }

    public void setOnOkListener(OnOkAndCancelListener l) {

    }

    /**
     * Must be set before resetAllSaturation, which calls it without checking; the other paths skip
     * it when it is null.
     */
    public void setOnSaturationSeekBarChangeListener(OnSaturationSeekBarChangeListener l) {
        mSaturationChangeListener = l;
    }

    /**
     * 色彩饱和度功能数据设置
     */
    public void setColorSaturationValues(final int defaultValue) {
        // Loads the panel for swatch defaultValue. The first call also builds the swatches, so
        // init and setPresenter must come first, and mSaturationItems must have at least as many
        // entries as LINE_COLORS. Each call then configures the bars, re-arms the swatch click
        // handler and ends with clickItem(defaultValue).
        if (mSaturationMenuView == null) {
            initSaturationView();
            mSaturationItems = AdjustHelper.getColorSaturation();
            mSaturationMenuView.removeAllViews();
            // One swatch per LINE_COLORS entry, eight in all; entry i gives swatch i its circle
            // color and pairs with mSaturationItems.get(i).
            for (int i = 0; i < LINE_COLORS.length; i++) {
                final FrameItemRectView view = (FrameItemRectView) View.inflate(getContext(), R.layout.edit_saturation_menu_item, null);
                view.setSquare(false);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
                view.setCircleColor(Color.parseColor(LINE_COLORS[i]));
                ParamVecItem item = (ParamVecItem) getAdjustItem(i).paramItem;
                float[] lastValues = item.getValues();
                // Swatches that already hold a non-zero value on any component start with the
                // changed mark, for example values [0, 15, 0].
                if (lastValues[0] != 0 || lastValues[1] != 0 || lastValues[2] != 0) {
                    view.setOnChanged(true);
                }
                mSaturationMenuView.addView(view);
                UiData uiData = new UiData();
                uiData.index = i;
                uiData.adjustItemKey = mSaturationItems.get(i);
                uiData.rectView = view;

                // Keyed by paramKey so that undo callbacks, which know only the key, can find the
                // swatch.
                mUiDatas.put(uiData.adjustItemKey.paramKey, uiData);
            }
            mSaturationMenuView.setVisibility(View.VISIBLE);
            // Posted so that the swatches have been measured, because their heights are needed to
            // size them.
            mSaturationMenuView.post(new Runnable() {

                @Override
                public void run() {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int itemWidth = 0;
                    int margin = 0;
                    int index = 0;
                    int width = dm.widthPixels;
                    for (Map.Entry<String, UiData> entry : mUiDatas.entrySet()) {
                        index++;
                        UiData uiData = entry.getValue();
                        View view = uiData.rectView;
                        // Sizes are worked out once, from the first swatch: each swatch is made as
                        // wide as its content height, and the spare width is split evenly into the
                        // gaps. For example, with 1000 px usable and 8 swatches of 100 px, margin
                        // = (1000 - 800) / 7 = 28 px, rounded down by integer division.
                        if (itemWidth == 0) {
                            int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSaturationMenuView.getLayoutParams();
                            // Usable width is the screen width minus the row's own margins and
                            // padding.
                            width = width - params.rightMargin - params.leftMargin - mSaturationMenuView.getPaddingLeft() - mSaturationMenuView.getPaddingRight();
                            itemWidth = height;
                            margin = (width - mUiDatas.size() * itemWidth) / (mUiDatas.size() - 1);
                        }
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.width = itemWidth;
                        // index counts from 1, so every swatch except the last gets the right
                        // margin.
                        if (index < mUiDatas.size()) {
                            layoutParams.rightMargin = margin;
                        }
                        view.setLayoutParams(layoutParams);
                    }

                    mSaturationMenuView.requestLayout();
                }
            });
        }

        // Sets the current swatch before any bar is configured, because the bar listeners read
        // mSaturationIndex and mCurrentAdjustKey.
        mSaturationIndex = defaultValue;
        mCurrentAdjustKey = mSaturationItems.get(mSaturationIndex);
        ParamVecItem item = (ParamVecItem) getAdjustItem(defaultValue).paramItem;
        float[] lastValues = item.getValues();

        // End colors of the hue track: the hues this swatch maps to at values -100 and 100. See
        // getHug for worked numbers.
        int[] valueSeekLeft = hsvToRgb(mSaturationIndex, -100);
        int[] valueSeekRight = hsvToRgb(mSaturationIndex, 100);

        // HUE
        mSaturationHUEBar.reset();
        // The listener is detached while the stored value is loaded, so callbacks raised by
        // setValue cannot reach this view's listeners. It is re-attached afterwards.
        mSaturationHUEBar.setOnSeekChangeListener(null);
        // All three components range from -100 to 100, with 0 as the neutral value.
        mSaturationHUEBar.setSeekLength(-100, 100, 0, 1.0f);
        mSaturationHUEBar.setValue(lastValues[0]);
        mSaturationHUEBar.setDrawMode(SeekBar.DrawMode.SHADER);
        mSaturationHUEBar.setLineClors(new int[]{Color.argb(0xFF, valueSeekLeft[0], valueSeekLeft[1], valueSeekLeft[2]), Color.argb(0xFF, valueSeekRight[0], valueSeekRight[1], valueSeekRight[2])});
        mSaturationHUEBar.setOnSeekChangeListener(mHueChangeListener);
        mSaturationHUETextView.setText(String.valueOf(Math.round(lastValues[0])));

        // SAT
        mSaturationSATBar.reset();
        mSaturationSATBar.setOnSeekChangeListener(null);
        mSaturationSATBar.setSeekLength(-100, 100, 0, 1.0f);
        mSaturationSATBar.setValue(lastValues[1]);
        mSaturationSATBar.setDrawMode(SeekBar.DrawMode.BITMAP);
        // Uses swatch 0's saturation track here; clickItem at the end of this method sets the
        // track for defaultValue.
        mSaturationSATBar.setLineDrable(getSatDrableId(0));
        mSaturationSATBar.setOnSeekChangeListener(mSatChangeListener);
        mSaturationSATTextView.setText(String.valueOf(Math.round(lastValues[1])));

        // Light
        mSaturationLightBar.reset();
        mSaturationLightBar.setOnSeekChangeListener(null);
        mSaturationLightBar.setSeekLength(-100, 100, 0, 1.0f);
        mSaturationLightBar.setDrawMode(SeekBar.DrawMode.BITMAP);

        mSaturationLightBar.setValue(lastValues[2]);
        mSaturationLightBar.setLineDrable(R.drawable.edit_saturation_slider_line_lignt);
        mSaturationLightBar.setOnSeekChangeListener(mLightChangeListener);
        mSaturationLightTextView.setText(String.valueOf(Math.round(lastValues[2])));

        if (lastValues[0] != 0 || lastValues[1] != 0 || lastValues[2] == 0) {
        } else {
        }
        // Swatch taps. Tapping another swatch records a switch undo step and loads that swatch.
        // Tapping the current swatch while it is marked changed zeroes it, but only on a double
        // tap, where the second tap comes within 500 ms of the first.
        FrameMenuView.OnItemClickListener listener = new FrameMenuView.OnItemClickListener() {
            // Time of the tap that opened the double-tap window. Index 0 holds it, and index 1 is
            // scratch space for the shift.
            private long[] mMuitlplyClick = new long[2];

            @Override
            public void onItemClickBegin(boolean fromModel) {

            }

            @Override
            public void onItemClick(final View view, int lastPosition, int position, boolean fromModel) {
                if (mSaturationIndex == position && ((FrameItemRectView) view).isIsChanged()) {
                    long curTime = SystemClock.uptimeMillis();
                    // On a first tap, or one too long after the last, the time is stored in the
                    // last slot and shifted into slot 0, so with two slots, slot 0 becomes
                    // curTime. For example, with taps at 1000 ms and 1300 ms, the first stores
                    // 1000 and the second passes (300 <= 500) and resets.
                    if (curTime - mMuitlplyClick[0] > 500) {
                        int length = mMuitlplyClick.length;
                        mMuitlplyClick[length - 1] = curTime;
                        System.arraycopy(mMuitlplyClick, 1, mMuitlplyClick, 0, length - 1);
                        return;
                    }
                    // Cleared so that a third quick tap opens a new window instead of resetting
                    // again.
                    mMuitlplyClick[0] = 0;

                    // Undo step for the reset: it holds the swatch's current parameters as the old
                    // side and zeros as the new side.
                    MultipleAdjustOperation<EditColorSaturationMenuView> operation = new MultipleAdjustOperation<EditColorSaturationMenuView>(mUndoOwner, mOnEffectAdjustListener, 2);

                    AdjustItemKey adjustItemKey = mCurrentAdjustKey;

                    ParamVecItem oldItem = (ParamVecItem) mPresenter.getAdjustItemData(adjustItemKey).paramItem;
                    MultipleAdjustOperation.ParamItemData paramItemData = new MultipleAdjustOperation.ParamItemData(adjustItemKey, oldItem, oldItem);
                    ParamVecItem newItem = (ParamVecItem) paramItemData.getNewParamItem();
                    float[] values = newItem.getValues();
                    // A fresh float array of the same length, which Java fills with zeros, becomes
                    // the new values.
                    values = new float[values.length];
                    newItem.setValues(values);
                    operation.addParamItemData(paramItemData);

                    operation.setMultipleListener(EditColorSaturationMenuView.this);
                    mUndoMgr.addUndoable(null, operation);
                    mOnEffectAdjustListener.onUndoStatusChanged();

                    // The undo step is recorded before resetSaturation sends the zero values to
                    // the listener.
                    resetSaturation();
                    changeControl(isStaturationValuesChanged());

                } else if (mSaturationIndex != position) {
                    // Records the switch as oldKey = current and newKey = tapped, so undo returns
                    // the bars to the previous swatch.
                    AdjustItemUndoOperation operation = new AdjustItemUndoOperation(mUndoOwner, mSaturationIndex, position);
                    mUndoMgr.addUndoable(null, operation);
                    mOnEffectAdjustListener.onUndoStatusChanged();
                    clickItem(position);
                }
            }

            @Override
            public void onItemClickEnd(boolean fromModel) {

            }
        };
        // The handler is removed now and re-attached only in the posted runnable after
        // setSelectItem. The programmatic selection therefore runs with no handler attached and
        // records no undo step.
        mSaturationMenuView.setOnItemClickListener(null);

        if (mOnChangeControlListener != null) {
            mOnChangeControlListener.onResetCheck(isStaturationValuesChanged());
        }
        changeControl(isStaturationValuesChanged());

        mSaturationMenuView.post(new Runnable() {
            @Override
            public void run() {
                mSaturationMenuView.setSelectItem(defaultValue);
                mSaturationMenuView.setOnItemClickListener(listener);
            }
        });
        // Loads the bars for defaultValue again through the common path, which also brackets the
        // change in group callbacks and refreshes the swatch mark.
        clickItem(defaultValue);
    }

    /**
     * Attaches the shared undo stack; mOnEffectAdjustListener must already be set. The first call
     * after the swatches exist clones each swatch's parameters into mOldParams as the baseline for
     * getTotalAdjustChanges. Later calls keep that baseline until resetAdjustChangeRecords empties
     * it.
     */
    public void setUndoManager(UndoManager undoMgr) {
        this.mUndoMgr = undoMgr;
        mUndoOwner = mUndoMgr.getOwner(UNDO_TAG, this);
        mOnEffectAdjustListener.onUndoStatusChanged();

        // If this runs before the swatches exist, mUiDatas is empty, nothing is cloned, and a
        // later call takes the snapshot.
        if (mOldParams.isEmpty()) {
            for (Map.Entry<String, UiData> entry : mUiDatas.entrySet()) {
                UiData uiData = entry.getValue();

                AdjustItem adjustItemData = mPresenter.getAdjustItemData(uiData.adjustItemKey);
                try {
                    ParamVecItem paramVecItem = (ParamVecItem) adjustItemData.paramItem.clone();
                    mOldParams.put(entry.getKey(), paramVecItem);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Makes position the current swatch and loads its three stored values into the bars, with each
     * listener detached during setValue. It does not change the swatch highlight; selectedItem
     * does that. The light bar keeps the line drawable set in setColorSaturationValues.
     */
    private void clickItem(final int position) {
        mCurrentAdjustKey = mSaturationItems.get(position);
        mSaturationIndex = position;
        ParamVecItem item = (ParamVecItem) getAdjustItem(position).paramItem;
        float[] lastValues = item.getValues();


        int[] valueSeekLeft = hsvToRgb(mSaturationIndex, -100);
        int[] valueSeekRight = hsvToRgb(mSaturationIndex, 100);


        // Begin and end bracket the reload so the listener can treat it as one group.
        if (mSaturationChangeListener != null) {
            mSaturationChangeListener.onGroupChangeBegin();
        }
        // HUE
        mSaturationHUEBar.reset();
        mSaturationHUEBar.setSeekLength(-100, 100, 0, 1.0f);
        mSaturationHUEBar.setOnSeekChangeListener(null);
        mSaturationHUEBar.setValue(lastValues[0]);
        mSaturationHUEBar.setDrawMode(SeekBar.DrawMode.SHADER);
        mSaturationHUEBar.setLineClors(new int[]{Color.argb(0xFF, valueSeekLeft[0], valueSeekLeft[1], valueSeekLeft[2]), Color.argb(0xFF, valueSeekRight[0], valueSeekRight[1], valueSeekRight[2])});
        mSaturationHUEBar.setOnSeekChangeListener(mHueChangeListener);
        mSaturationHUETextView.setText(String.valueOf(Math.round(lastValues[0])));
        // SAT
        mSaturationSATBar.reset();
        mSaturationSATBar.setSeekLength(-100, 100, 0, 1.0f);
        mSaturationSATBar.setOnSeekChangeListener(null);
        mSaturationSATBar.setValue(lastValues[1]);
        mSaturationSATBar.setDrawMode(SeekBar.DrawMode.BITMAP);

        mSaturationSATBar.setLineDrable(getSatDrableId(position));
        mSaturationSATBar.setOnSeekChangeListener(mSatChangeListener);
        mSaturationSATTextView.setText(String.valueOf(Math.round(lastValues[1])));
        // Light
        mSaturationLightBar.reset();
        mSaturationLightBar.setSeekLength(-100, 100, 0, 1.0f);
        mSaturationLightBar.setOnSeekChangeListener(null);
        mSaturationSATBar.setDrawMode(SeekBar.DrawMode.BITMAP);

        mSaturationLightBar.setValue(lastValues[2]);
        mSaturationLightBar.setOnSeekChangeListener(mLightChangeListener);
        mSaturationLightTextView.setText(String.valueOf(Math.round(lastValues[2])));

        // Syncs the swatch's changed mark with the bar values just loaded.
        onSaturationValuesChanged(position);

        if (mSaturationChangeListener != null) {
            mSaturationChangeListener.onGroupChangeEnd();
        }
    }

    /**
     * Highlights only the swatch at position, un-highlights all the others and scrolls the row to
     * it. It is used by the undo paths, where no tap moved the selection.
     */
    private void selectedItem(int position) {
        for (Map.Entry<String, UiData> entry : mUiDatas.entrySet()) {
            UiData uiData = entry.getValue();
            if (uiData.index == position) {
                uiData.rectView.onSelected();
            } else {
                uiData.rectView.onUnSelected();
            }
        }
        mSaturationMenuView.scrollPosition(position, 0);
    }

    /**
     * Sets or clears the mark on the swatch at index from the bars' live values. The mark is
     * cleared only when all three bars read 0 and set otherwise, and the view is touched only when
     * its state would change.
     */
    private void onSaturationValuesChanged(int index) {
        FrameItemRectView view = (FrameItemRectView) mSaturationMenuView.getChildView(index);

        if (mSaturationHUEBar.getValue() == 0
                && mSaturationSATBar.getValue() == 0
                && mSaturationLightBar.getValue() == 0) {
            if (view.isIsChanged()) {
                view.setOnChanged(false);
            }
        } else if (!view.isIsChanged()) {
            view.setOnChanged(true);
        }

    }

    /**
     * Sets the mark for the swatch with this paramKey from its stored values. It never clears a
     * mark, so an all-zero swatch keeps whatever state it had.
     */
    private void onSaturationValuesChanged(String key) {
        UiData uiData = mUiDatas.get(key);

        float[] lastValues = ((ParamVecItem) getAdjustItem(uiData.adjustItemKey).paramItem).getValues();
        if (lastValues[0] != 0
                || lastValues[1] != 0
                || lastValues[2] != 0) {
            if (!uiData.rectView.isIsChanged()) {
                uiData.rectView.setOnChanged(true);
            }
        }
    }

    /**
     * Returns true as soon as any swatch has a non-zero stored value on one of its first three
     * components. Returns false when all are zero or when mSaturationItems is empty.
     */
    private boolean isStaturationValuesChanged() {
        boolean isChage = false;
        for (AdjustItemKey item : mSaturationItems) {
            float[] lastValues = ((ParamVecItem) getAdjustItem(item).paramItem).getValues();
            if (lastValues[0] != 0
                    || lastValues[1] != 0
                    || lastValues[2] != 0) {
                isChage = true;
                break;
            }
        }
        return isChage;
    }

    /**
     * Zeroes the current swatch when a seek listener is set and its stored values are not all
     * zero. It records no undo step itself; the double-tap path adds one before calling it.
     */
    public void resetSaturation() {
        if (mSaturationChangeListener != null) {
            AdjustItemKey item = mSaturationItems.get(mSaturationIndex);
            ParamVecItem paramItem = (ParamVecItem) getAdjustItem(item).paramItem;
            float[] lastValues = paramItem.getValues();
            for (int i = 0; i < lastValues.length; i++) {
                // At the first non-zero component, every component is sent as 0 inside one group,
                // then the bars, labels and mark are reset and the scan stops. For example, values
                // [0, 25, 0] send stops for keys 0, 1 and 2, while all-zero values send nothing.
                if (lastValues[i] != 0) {
                    mSaturationChangeListener.onGroupChangeBegin();
                    for (i = 0; i < lastValues.length; i++) {
                        mSaturationChangeListener.onSeekStopped(item, i, 0.0f, 1.0f);
                    }
                    mSaturationChangeListener.onGroupChangeEnd();

                    mSaturationHUEBar.setDefaultValue(0.0f);
                    mSaturationHUETextView.setText(String.valueOf(0));

                    mSaturationSATBar.setDefaultValue(0.0f);
                    mSaturationSATTextView.setText(String.valueOf(0));
                    mSaturationLightBar.setDefaultValue(0.0f);
                    mSaturationLightTextView.setText(String.valueOf(0));

                    FrameItemRectView view = (FrameItemRectView) mSaturationMenuView.getChildView(mSaturationIndex);
                    view.setOnChanged(false);
                    break;

                }
            }
        }
    }

    /**
     * If any swatch is non-zero, zeroes every swatch and returns true; otherwise changes nothing
     * and returns false. One undo step covering all changed swatches is pushed before the zeros
     * are sent. Each component of each swatch, changed or not, is then sent as 0 inside one group.
     */
    public boolean resetAllSaturation() {
        boolean isChage = false;
        if (isStaturationValuesChanged()) {
            isChage = true;
            mUndoMgr.addUndoable(null, getResetOperation());
            mOnEffectAdjustListener.onUndoStatusChanged();

            mSaturationChangeListener.onGroupChangeBegin();

            for (AdjustItemKey item : mSaturationItems) {
                ParamVecItem paramItem = (ParamVecItem) getAdjustItem(item).paramItem;
                float[] lastValues = paramItem.getValues();
                for (int i = 0; i < lastValues.length; i++) {
                    mSaturationChangeListener.onSeekStopped(item, i, 0.0f, 1.0f);

                }

            }
            mSaturationChangeListener.onGroupChangeEnd();

            mSaturationHUEBar.setDefaultValue(0.0f);
            mSaturationHUETextView.setText(String.valueOf(0));

            mSaturationSATBar.setDefaultValue(0.0f);
            mSaturationSATTextView.setText(String.valueOf(0));
            mSaturationLightBar.setDefaultValue(0.0f);
            mSaturationLightTextView.setText(String.valueOf(0));

            // All swatch marks are cleared and the reset check is told false, since no non-zero
            // values are left.
            int l = mSaturationMenuView.getChildViewCount();
            for (int i = 0; i < l; i++) {
                FrameItemRectView view = (FrameItemRectView) mSaturationMenuView.getChildView(i);
                view.setOnChanged(false);
            }

            if (mOnChangeControlListener != null) {
                mOnChangeControlListener.onResetCheck(false);
            }
            changeControl(false);
        }
        return isChage;
    }

    /**
     * Builds one undo step that holds, for each swatch with a non-zero component, its current
     * parameters as the old side and a zero-filled array as the new side. Swatches that are all
     * zero are left out.
     */
    private UndoOperation getResetOperation() {
        MultipleAdjustOperation<EditColorSaturationMenuView> operation = new MultipleAdjustOperation<EditColorSaturationMenuView>(mUndoOwner, mOnEffectAdjustListener, 2);
        for (AdjustItemKey item : mSaturationItems) {
            ParamVecItem paramItem = (ParamVecItem) getAdjustItem(item).paramItem;
            float[] lastValues = paramItem.getValues();
            boolean isChage = false;
            for (float value : lastValues) {
                if (value != 0) {
                    isChage = true;
                    break;
                }
            }
            if (isChage) {
                ParamVecItem oldItem = (ParamVecItem) mPresenter.getAdjustItemData(item).paramItem;
                MultipleAdjustOperation.ParamItemData paramItemData = new MultipleAdjustOperation.ParamItemData(item, oldItem, oldItem);
                ParamVecItem newItem = (ParamVecItem) paramItemData.getNewParamItem();
                float[] values = newItem.getValues();
                values = new float[values.length];
                newItem.setValues(values);
                operation.addParamItemData(paramItemData);
            }
        }
        operation.setMultipleListener(EditColorSaturationMenuView.this);
        return operation;
    }




    /**
     * Lists the swatches whose first three values now differ from the baseline taken in
     * setUndoManager, pairing the baseline clone with the presenter's current item. Swatches
     * without a baseline are skipped, so the list is empty until a snapshot exists.
     */
    public List<MultipleAdjustOperation.ParamItemData> getTotalAdjustChanges() {
        List<MultipleAdjustOperation.ParamItemData> list = new ArrayList<MultipleAdjustOperation.ParamItemData>();
        for (Map.Entry<String, UiData> entry : mUiDatas.entrySet()) {
            UiData uiData = entry.getValue();
            ParamVecItem oldParam = mOldParams.get(entry.getKey());
            if (null != oldParam) {
                ParamVecItem newParam = (ParamVecItem) mPresenter.getAdjustItemData(uiData.adjustItemKey).paramItem;
                float[] oldValue = oldParam.getValues();
                float[] newValue = newParam.getValues();
                if (!(oldValue[0] == newValue[0] && oldValue[1] == newValue[1] && oldValue[2] == newValue[2])) {
                    MultipleAdjustOperation.ParamItemData paramItemData = new MultipleAdjustOperation.ParamItemData(uiData.adjustItemKey, oldParam, newParam);
                    list.add(paramItemData);
                }
            }
        }
        return list;
    }

    /**
     * Drops the baseline; the next setUndoManager call takes a new one from the current values.
     */
    public void resetAdjustChangeRecords() {
        mOldParams = new LinkedHashMap<String, ParamVecItem>();
    }

    public EditColorSaturationMenuView(Context context) {
        this(context, null);
    }

    public EditColorSaturationMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both checks count the manager's undo or redo entries, passing null for the owner argument.
     * Both are false while no manager is set.
     */
    @Override
    public boolean canUndo() {
        return mUndoMgr != null && mUndoMgr.countUndos(null) > 0;
    }

    @Override
    public boolean canRedo() {
        return mUndoMgr != null && mUndoMgr.countRedos(null) > 0;
    }

    /**
     * Steps back one entry at a time, and does nothing when there is nothing to undo or no manager
     * is set.
     */
    @Override
    public void undo() {
        if (canUndo()) {
            mUndoMgr.undo(null, 1);
        }
    }

    @Override
    public void redo() {
        if (canRedo()) {
            mUndoMgr.redo(null, 1);
        }
    }

    /**
     * Called after a single bar value is undone or redone. It switches to and highlights the
     * swatch named by paramKey so the bars show the restored value. The value arguments are not
     * used, because the bars read the stored values.
     */
    @Override
    public void onItemChanged(AdjustItemKey paramKey, float actualValue, float displayValue) {
        UiData uiData = mUiDatas.get(paramKey.paramKey);
        int index = uiData.index;
        clickItem(index);
        selectedItem(index);
        changeControl(isStaturationValuesChanged());
    }

    /**
     * Called after a reset step is undone or redone. It reloads the current swatch, then sets the
     * mark on each affected swatch that is left non-zero. Marks are cleared here only for the
     * current swatch, through clickItem.
     */
    @Override
    public void onMultipleItemChanged(List<MultipleAdjustOperation.Data> datas) {
        clickItem(mSaturationIndex);
        changeControl(isStaturationValuesChanged());
        for (MultipleAdjustOperation.Data data : datas) {
            onSaturationValuesChanged(data.adjustItem.paramKey);
        }
    }


    /**
     * 色彩饱和度功能
     */
    private int getSatDrableId(int position) {
        // Returns the saturation track drawable for swatch positions 0 to 7, in the same order as
        // the swatches; any other position returns -1.
        int drableId = -1;
        switch (position) {
            case 0:
                drableId = R.drawable.edit_saturation_slider_line_red_sat;
                break;
            case 1:
                drableId = R.drawable.edit_saturation_slider_line_orange_sat;
                break;
            case 2:
                drableId = R.drawable.edit_saturation_slider_line_yellow_sat;
                break;
            case 3:
                drableId = R.drawable.edit_saturation_slider_line_green_sat;
                break;
            case 4:
                drableId = R.drawable.edit_saturation_slider_line_cyan_sat;
                break;
            case 5:
                drableId = R.drawable.edit_saturation_slider_line_blue_sat;
                break;
            case 6:
                drableId = R.drawable.edit_saturation_slider_line_purple_sat;
                break;
            case 7:
                drableId = R.drawable.edit_saturation_slider_line_magenta_sat;
                break;
            default:
                break;
        }
        return drableId;
    }

    /**
     * Converts a hue angle in degrees to RGB with saturation and value fixed at 1, so p is always
     * 0 and the s == 0 branch never runs. The angle is split into a 60-degree sector i and a
     * fraction f. For example, 330 gives h = 5.5, i = 5 and f = 0.5, which falls to the default
     * case with r = 1, g = 0, b = 0.5, rounding to (255, 0, 128).
     */
    private int[] hsvToRgb(int iHueAngle) {
        int[] rgb = new int[3];

        float h = (float) iHueAngle;
        float s = 1.0f;
        float v = 1.0f;
        float r, g, b;
        if (s == 0.0) {
            r = g = b = v;
        } else {
            h = (float) (h / 60.0);
            int i = (int) (h);
            float f = h - (float) i;
            float p = v * (1 - s);
            float q = v * (1 - s * f);
            float t = v * (1 - (1 - f) * s);
            switch (i) {
                case 0:
                    r = v;
                    g = t;
                    b = p;
                    break;
                case 1:
                    r = q;
                    g = v;
                    b = p;
                    break;
                case 2:
                    r = p;
                    g = v;
                    b = t;
                    break;
                case 3:
                    r = p;
                    g = q;
                    b = v;
                    break;
                case 4:
                    r = t;
                    g = p;
                    b = v;
                    break;
                default:
                    r = v;
                    g = p;
                    b = q;
                    break;
            }
            GLogger.d("KAI", " iHueAngle=" + iHueAngle + " h=" + h + " i=" + i + " f=" + f + " p=" + p + " q=" + q + " t=" + t + " r=" + r + " g=" + g + " b=" + b);
        }

        // Each channel is clamped to 0..1 and scaled to 0..255.
        rgb[0] = Math.round(clamp(r, 0.f, 1.f) * 255); // Red
        rgb[1] = Math.round(clamp(g, 0.f, 1.f) * 255); // Green
        rgb[2] = Math.round(clamp(b, 0.f, 1.f) * 255); // Blue

        return rgb;
    }

    /**
     * Limits val to [min, max]. The min check comes first, so the result is max whenever val
     * exceeds max.
     */
    private float clamp(float val, float min, float max) {
        val = (val < min) ? min : val;
        val = (val > max) ? max : val;

        return val;
    }

    /**
     * 8个色值的枚举定义
     */
    enum EditColor {
        /**
         * Start and end hue, in degrees, that a swatch's hue value sweeps. An end below its start,
         * as in RED(330, 30), means the range wraps past 0.
         */
        RED(330, 30), ORANGE(330, 60), YELLOW(0, 100), GREEN(60, 180), CYAN(160, 200), BLUE(180, 330), PURPLE(260, 340), MAGENTA(310, 350);
        public int mMin;
        public int mMax;

        private EditColor(int min, int max) {
            mMin = min;
            mMax = max;
        }
    }

    /**
     * Maps a swatch position and a 0..1 ratio to a hue angle by linear interpolation over that
     * swatch's EditColor range. Ranges that cross 0 are unwrapped by adding 360, and the result is
     * wrapped back with % 360. For example, RED at ratio 0 gives 330; at ratio 1, max 30 becomes
     * 390, the span is 60, and (60 + 330) % 360 = 30. ORANGE at 0.5 gives 45 + 330 = 375, so 15.
     * Positions outside 0..7 give 0.
     */
    private int getHug(int position, float radio) {
        int maxValue = 0;
        int minValue = 0;
        switch (position) {
            case 0:
                maxValue = EditColor.RED.mMax;
                minValue = EditColor.RED.mMin;
                break;
            case 1:
                maxValue = EditColor.ORANGE.mMax;
                minValue = EditColor.ORANGE.mMin;
                break;
            case 2:
                maxValue = EditColor.YELLOW.mMax;
                minValue = EditColor.YELLOW.mMin;
                break;
            case 3:
                maxValue = EditColor.GREEN.mMax;
                minValue = EditColor.GREEN.mMin;
                break;
            case 4:
                maxValue = EditColor.CYAN.mMax;
                minValue = EditColor.CYAN.mMin;
                break;
            case 5:
                maxValue = EditColor.BLUE.mMax;
                minValue = EditColor.BLUE.mMin;
                break;
            case 6:
                maxValue = EditColor.PURPLE.mMax;
                minValue = EditColor.PURPLE.mMin;
                break;
            case 7:
                maxValue = EditColor.MAGENTA.mMax;
                minValue = EditColor.MAGENTA.mMin;
                break;
            default:
                break;

        }
        if (maxValue < minValue) {
            maxValue = maxValue + 360;
        }

        int tempValue = maxValue - minValue;

        float finalValue = (tempValue * radio + minValue) % 360;

        return Math.round(finalValue);
    }

    /**
     * Maps a bar value from -100..100 to a 0..1 ratio: -100 gives 0, 0 gives 0.5 and 100 gives 1.
     */
    private float getRadio(float value) {
        return (100 + value) / (float) (200);
    }

    /**
     * Returns the RGB of the hue that swatch position shows at this bar value. For example,
     * position 0 at 100 gives hue 30, so i = 0 and f = 0.5, giving (255, 128, 0).
     */
    private int[] hsvToRgb(int position, float value) {
        return hsvToRgb(getHug(position, getRadio(value)));
    }

    /**
     * Both lookups ask mPresenter on every call, so setPresenter must have been called first.
     */
    private AdjustItem getAdjustItem(AdjustItemKey adjustItemKey) {
        return mPresenter.getAdjustItemData(adjustItemKey);
    }

    private AdjustItem getAdjustItem(int i) {
        return mPresenter.getAdjustItemData(mSaturationItems.get(i));
    }


    public void setPresenter(BeautyPresenter presenter) {
        this.mPresenter = presenter;
    }

    public void setmOnEffectAdjustListener(OnEffectAdjustListener mOnEffectAdjustListener) {
        this.mOnEffectAdjustListener = mOnEffectAdjustListener;
    }

    /**
     * Undo step for switching swatches: undo reloads and highlights oldKey, and redo does the same
     * for newKey. It carries no values, and its commit and parcel hooks do nothing.
     */
    static class AdjustItemUndoOperation extends UndoOperation<EditColorSaturationMenuView> {

        private static final Parcelable.Creator<AdjustItemUndoOperation> CREATOR
                = new UndoOperation.DummyParcelableCreator<AdjustItemUndoOperation>();

        private int newKey;
        private int oldKey;

        public AdjustItemUndoOperation(UndoOwner owner, int oldKey, int newKey) {
            super(owner);
            this.newKey = newKey;
            this.oldKey = oldKey;
        }

        public void commit() {
        }

        public void undo() {
            EditColorSaturationMenuView ownerData = getOwnerData();
            ownerData.clickItem(oldKey);
            ownerData.selectedItem(oldKey);
        }

        public void redo() {
            EditColorSaturationMenuView ownerData = getOwnerData();
            ownerData.clickItem(newKey);
            ownerData.selectedItem(newKey);
        }


        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    @Override
    public int getTitle() {
        return mTitle;
    }

    @Override
    public AnimationAdapter getAnimationListener() {
        return null;
    }

    /**
     * Always reports the back press as handled.
     */
    @Override
    public boolean onBack() {
        return true;
    }



    public void setTitle(int title) {
        mTitle = title;
    }

    public void setOnResetCheckListener(BeautyController.OnResetCheckListener onResetCheckListener) {
        this.mOnChangeControlListener = onResetCheckListener;
    }

    /**
     * Forwards the any-changed state to the reset-check listener when one is set.
     */
    private void changeControl(boolean status) {
        if (mOnChangeControlListener != null) {
            mOnChangeControlListener.onResetCheck(status);
        }
    }

    /**
     * Position of the swatch currently loaded into the bars.
     */
    public int getSaturationSeleted() {
        return mSaturationIndex;
    }



}
