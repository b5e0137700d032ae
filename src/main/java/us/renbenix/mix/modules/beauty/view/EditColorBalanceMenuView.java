/*
 * Runs a color-balance panel where the user picks one of three tonal ranges (the "ShadowColor",
 * "MiddleColor" and "HighlightColor" keys) and edits that range's three channel values with red,
 * green and blue seek bars. Each range keeps a UiData entry, keyed by param key, holding its views
 * and a cached "changed" flag, while the values themselves are read from the presenter and written
 * out through OnColorbalanceSeekBarChangeListener. Slider releases, range switches, double-tap
 * resets and full resets each push an operation onto the UndoManager, and the undo callbacks
 * re-read presenter values and refresh the markers and sliders. Setup order matters: setPresenter
 * and setmOnEffectAdjustListener, then init, then setColorBalanceValues, then setUndoManager.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.ui.widget.SeekBar;

import java.util.ArrayList;
import java.util.HashMap;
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
 * Clicks, menu callbacks, undo control and both undo listener interfaces are all served by this
 * one view.
 */
public class EditColorBalanceMenuView extends RelativeLayout implements View.OnClickListener,
        TouchRelativeLayout.OnMenuChangeListener,IUndoController,FloatAdjustUndoOperation.IListener,MultipleAdjustOperation.ImultipleListener{

    /**
     * Passed into every undo operation and told onUndoStatusChanged after each push;
     * setUndoManager calls it without a null check, so it must be set first.
     */
    private OnEffectAdjustListener mOnEffectAdjustListener;
    /**
     * Holds the stored values; each range's paramItem is cast to ParamVecItem and its first three
     * values are read.
     */
    private BeautyPresenter mPresenter;
    private View mRootView;
    private int mTitle;
    /**
     * Filled by setColorBalanceValues from AdjustHelper.getColorBalance; one UiData is built per
     * entry.
     */
    private List<AdjustItemKey> mAdjustItems;
    /**
     * Told whether any range is non-zero, so it can switch the reset control; a null listener is
     * skipped everywhere.
     */
    private BeautyController.OnResetCheckListener mOnChangeControlListener;
    /**
     * Same text as mViewOrder[1].
     */
    public static String MIDDLECOLOR = "MiddleColor";
    /**
     * The range whose values the sliders show and edit; only initColorbalanceView and clickItem
     * assign it.
     */
    private UiData mCurrentUiData;

    /**
     * Per-range UI state: buttonView carries the selected state, and bottomView is a marker shown
     * while isChange is true.
     */
    class UiData{
        public String key;
        public boolean isChange;
        public View buttonView;
        public View iconView;
        public View bottomView;
        public AdjustItemKey adjustItemKey;

        /**
         * Reads nothing from this instance; it just returns the argument's paramKey, and the outer
         * getKey relies on that.
         */
        public String getKey(AdjustItemKey adjustItemKey){
            return adjustItemKey.paramKey;
        }

        public void setKey(AdjustItemKey adjustItemKey){
            this.key = adjustItemKey.paramKey;
        }

        public boolean getChange(){
            return isChange;
        }

        /**
         * Recomputes the flag from the presenter, not from the sliders: values {0, 0, 0} give
         * false, {0, -5, 0} give true; only the first three values count.
         */
        public void updateChange(){
            ParamVecItem item = (ParamVecItem) mPresenter.getAdjustItemData(adjustItemKey).paramItem;
            float[] lastValues = item.getValues();
            isChange = lastValues[0] != 0 || lastValues[1] != 0 || lastValues[2] != 0;
        }

    }



    public EditColorBalanceMenuView(Context context) {
        this(context, null);
    }

    public EditColorBalanceMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * No views exist yet; init must inflate the layout before the panel can be used.
     */
    public EditColorBalanceMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run before setColorBalanceValues, because initColorbalanceView looks up every child in
     * mRootView.
     */
    public void init() {
        //先把所有的View都清掉,再重新填充布局
        removeAllViews();
        mRootView = null;
        mRootView = View.inflate(getContext(), R.layout.edit_third_menu_color_balance_stub, null);
        addView(mRootView);
    }

    /**
     * Left empty; clicks are handled by the listeners that initColorbalanceView attaches.
     */
    @Override
    public void onClick(View v) {


    }

    public void setOnColorbalanceSeekBarChangeListener(OnColorbalanceSeekBarChangeListener listener) {
        this.mColorbalanceChangeListener = listener;
    }

    private View mRedCircle;
    private View mGreenCircle;
    private View mBlueCircle;
    private TextView mRedValue;
    private TextView mGreenValue;
    private TextView mBlueValue;
    private SeekBar mRedBar;
    private SeekBar mGreenBar;
    private SeekBar mBlueBar;

    /**
     * Fixed mapping from param key to layout slot: index 0 is the shadow views, 1 the middle
     * views, 2 the highlight views.
     */
    private String[] mViewOrder = new String[] { "ShadowColor", "MiddleColor", "HighlightColor", };

    /**
     * A HashMap, so every loop over it visits ranges in no set order; none of the loops depend on
     * that order.
     */
    private Map<String,UiData> mUiDatas;
    private String mCurrentKey;

    private void initColorbalanceView() {

        View mTxtShadowColor = mRootView.findViewById(R.id.txt_shadow_color);
        View mTxtMiddleColor = mRootView.findViewById(R.id.txt_middle_color);
        View mTxtHighlightColor = mRootView.findViewById(R.id.txt_highlight_color);
        View mTxtShadowColorBottom = mRootView.findViewById(R.id.txt_shadow_color_bottom);
        View mTxtMiddleColorBottom = mRootView.findViewById(R.id.txt_middle_color_bottom);
        View mTxtHighlightColorBottom = mRootView.findViewById(R.id.txt_highlight_color_bottom);
        View txt_shadow_color_outside = mRootView.findViewById(R.id.txt_shadow_color_outside);
        View txt_middle_color_outside = mRootView.findViewById(R.id.txt_middle_color_outside);
        View txt_highlight_color_outside = mRootView.findViewById(R.id.txt_highlight_color_outside);

        mRedCircle = mRootView.findViewById(R.id.red_circle);
        mGreenCircle = mRootView.findViewById(R.id.green_circle);
        mBlueCircle = mRootView.findViewById(R.id.blue_circle);
        mRedValue = (TextView) mRootView.findViewById(R.id.red_value);
        mGreenValue = (TextView) mRootView.findViewById(R.id.green_value);
        mBlueValue = (TextView) mRootView.findViewById(R.id.blue_value);
        mRedBar = (SeekBar) mRootView.findViewById(R.id.red_seek_bar);
        mGreenBar = (SeekBar) mRootView.findViewById(R.id.green_seek_bar);
        mBlueBar = (SeekBar) mRootView.findViewById(R.id.blue_seek_bar);

        // Rebuilt from scratch on each call, so earlier UiData objects and their flags are
        // dropped.
        mUiDatas = new HashMap<String, UiData>();
        for(AdjustItemKey adjustItem:mAdjustItems){
            UiData uiData  = new UiData();
            uiData.key = uiData.getKey(adjustItem);
            uiData.adjustItemKey = adjustItem;

            if(mViewOrder[0].equals(uiData.key)) {
                uiData.buttonView = txt_shadow_color_outside;
                uiData.iconView = mTxtShadowColor;
                uiData.bottomView = mTxtShadowColorBottom;

            } else if(mViewOrder[1].equals(uiData.key)) {
                uiData.buttonView = txt_middle_color_outside;
                uiData.iconView = mTxtMiddleColor;
                uiData.bottomView = mTxtMiddleColorBottom;
            } else if(mViewOrder[2].equals(uiData.key)) {
                uiData.buttonView = txt_highlight_color_outside;
                uiData.iconView = mTxtHighlightColor;
                uiData.bottomView = mTxtHighlightColorBottom;
            }

            // Reads the stored values so that ranges edited before this panel opened already show
            // their marker.
            ParamVecItem item = (ParamVecItem) mPresenter.getAdjustItemData(adjustItem).paramItem;
            float[] lastValues = item.getValues();

            uiData.isChange = lastValues[0] != 0 || lastValues[1] != 0 || lastValues[2] != 0;
            // INVISIBLE rather than GONE keeps the marker's layout space, so nearby views don't
            // shift when it toggles.
            uiData.bottomView.setVisibility(uiData.isChange ? VISIBLE : INVISIBLE);
            mUiDatas.put(uiData.key,uiData);
        }


        mCurrentUiData = mUiDatas.get(mCurrentKey);
        mCurrentUiData.buttonView.setSelected(true);

        // Tapping a channel's circle or its number label sends that channel's slider back to 0
        // through setUndoValue.
        final OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mRedCircle || v == mRedValue){
                    mRedBar.setUndoValue(0);
                } else if (v == mGreenCircle || v == mGreenValue){
                    mGreenBar.setUndoValue(0);
                } else if (v == mBlueCircle || v == mBlueValue){
                    mBlueBar.setUndoValue(0);
                }
            }
        };

        mRedCircle.setOnClickListener(onClickListener);
        mRedValue.setOnClickListener(onClickListener);
        mGreenCircle.setOnClickListener(onClickListener);
        mGreenValue.setOnClickListener(onClickListener);
        mBlueCircle.setOnClickListener(onClickListener);
        mBlueValue.setOnClickListener(onClickListener);

        //ShadowColor  MiddleColor HighlightColor
        for(final Map.Entry<String,UiData> entry:mUiDatas.entrySet()){
            final UiData uiData = entry.getValue();

            uiData.buttonView.setOnClickListener(new OnClickListener() {
                // The last two tap times for this one button; a second tap within 500 ms of the
                // first counts as a double tap.
                private long[] mMultiplyClick = new long[2];
                @Override
                public void onClick(View v) {
                    // Double-tap detection. Starting from [0, 0], a tap at 10000 ms writes the
                    // last slot and shifts left, giving [10000, 10000]; a tap at 10300 is 300 ms
                    // later, within 500, so the reset runs.
                    if (uiData == mCurrentUiData && mCurrentUiData.isChange){//双击,如果当前有数据,重置
                        long curTime = SystemClock.uptimeMillis();
                        if (curTime - mMultiplyClick[0] > 500) {
                            mMultiplyClick[mMultiplyClick.length - 1] = curTime;
                            System.arraycopy(mMultiplyClick, 1, mMultiplyClick, 0, mMultiplyClick.length - 1);
                        } else {
                            // Clearing the stored time means a third quick tap starts a new pair
                            // instead of firing a second reset.
                            mMultiplyClick[0] = 0;
                            MultipleAdjustOperation<EditColorBalanceMenuView> operation = new MultipleAdjustOperation<EditColorBalanceMenuView>(mUndoOwner,mOnEffectAdjustListener,2);
                            AdjustItemKey adjustItemKey = mUiDatas.get(uiData.key).adjustItemKey;
                            ParamVecItem oldItem = (ParamVecItem) mPresenter.getAdjustItemData(adjustItemKey).paramItem;
                            // Built with the current item as both sides; the new side is then set
                            // to an all-zero array of the same length, which records the reset
                            // target.
                            MultipleAdjustOperation.ParamItemData paramItemData = new MultipleAdjustOperation.ParamItemData(uiData.adjustItemKey,oldItem,oldItem);
                            ParamVecItem newItem = (ParamVecItem) paramItemData.getNewParamItem();
                            newItem.setValues(new float[newItem.getValues().length]);
                            operation.addParamItemData(paramItemData);
                            operation.setMultipleListener(EditColorBalanceMenuView.this);
                            // Pushed before resetColorBlance changes anything, so the operation's
                            // old side holds the values from before the reset.
                            mUndoMgr.addUndoable(null,operation);
                            mOnEffectAdjustListener.onUndoStatusChanged();


                            resetColorBlance(uiData.key);
                            // The flag is cleared by hand; the marker and the reset control are
                            // then synced from it.
                            mCurrentUiData.isChange = false;
                            switchBalanceOptionChangedStatus();
                            changeControl(isColorBlanceChange());
                        }
                    } else if (uiData != mCurrentUiData){
                        UiData oldUiData = mCurrentUiData;
                        clickItem(uiData.key);
                        AdjustItemUndoOperation operation = new AdjustItemUndoOperation(mUndoOwner,oldUiData.key,uiData.key);
                        mUndoMgr.addUndoable(null,operation);
                        mOnEffectAdjustListener.onUndoStatusChanged();
                    }
                }
            });
        }
    }

    /**
     * Loads the key's values into the sliders first, while mCurrentUiData still points at the
     * previous range, then updates selection and the current pointers. Any other range that has a
     * change is made visible, and only the chosen button stays selected.
     */
    private void clickItem(String key){
        UiData uiData = mUiDatas.get(key);
        switchBalanceOptionDataStatus(key);
        for (Map.Entry<String,UiData> entry:mUiDatas.entrySet()){
            UiData data = entry.getValue();
            if(data != uiData){
                if(data.isChange && data.buttonView.getVisibility() != VISIBLE)
                    data.buttonView.setVisibility(VISIBLE);
                if(data.buttonView.isSelected())
                    data.buttonView.setSelected(false);
            } else {
               data.buttonView.setSelected(true);
            }
        }
        mCurrentKey = uiData.key;
        mCurrentUiData = uiData;
    }

    /**
     * Syncs each marker with its isChange flag, and only touches visibility when it actually
     * differs.
     */
    private void switchBalanceOptionChangedStatus() {
        for (Map.Entry<String, UiData> entry : mUiDatas.entrySet()) {
            UiData uiData = entry.getValue();

            if(uiData.isChange && uiData.bottomView.getVisibility() != VISIBLE){ //修改过
                uiData.bottomView.setVisibility(VISIBLE);
            } else if(uiData.isChange == false && uiData.bottomView.getVisibility() == VISIBLE) {//设置默认值
                uiData.bottomView.setVisibility(INVISIBLE);
            }


        }
    }

    /**
     * Reloads all three sliders from the presenter's stored values for key, inside a group
     * begin/end pair sent to the seek listener.
     */
    private void switchBalanceOptionDataStatus(String key) {

        AdjustItemKey adjustItemKey = mUiDatas.get(key).adjustItemKey;
        ParamVecItem item = (ParamVecItem) mPresenter.getAdjustItemData(adjustItemKey).paramItem;
        float[] lastValues = item.getValues();

        if(mColorbalanceChangeListener != null){
          mColorbalanceChangeListener.onGroupChangeBegin();
        }


        // Each bar is reset and set up again with the same bounds (-100, 100, 0, 1.0f) on every
        // reload.
        mRedBar.reset();
        mRedBar.setSeekLength(-100, 100, 0, 1.0f);
        mRedBar.setDrawMode(SeekBar.DrawMode.BITMAP);
        mRedBar.setLineDrable(R.drawable.edit_balance_slider_line_red);
        // The listener is removed while the value is set, so any callback from setValue reaches no
        // listener and neither the flags nor the undo history change.
        mRedBar.setOnSeekChangeListener(null);
        mRedBar.setValue(lastValues[0]);
        mRedBar.setOnSeekChangeListener(mRedChangeListener);
        // The label shows the rounded value: 12.6 becomes "13" and -0.4 becomes "0".
        mRedValue.setText(String.valueOf(Math.round(lastValues[0])));

        mGreenBar.reset();
        mGreenBar.setSeekLength(-100, 100, 0, 1.0f);
        mGreenBar.setDrawMode(SeekBar.DrawMode.BITMAP);
        mGreenBar.setLineDrable(R.drawable.edit_balance_slider_line_green);
        mGreenBar.setOnSeekChangeListener(null);
        mGreenBar.setValue(lastValues[1]);
        mGreenBar.setOnSeekChangeListener(mGreenChangeListener);
        mGreenValue.setText(String.valueOf(Math.round(lastValues[1])));

        mBlueBar.reset();
        mBlueBar.setSeekLength(-100, 100, 0, 1.0f);
        mBlueBar.setDrawMode(SeekBar.DrawMode.BITMAP);
        mBlueBar.setLineDrable(R.drawable.edit_balance_slider_line_blue);
        mBlueBar.setOnSeekChangeListener(null);
        mBlueBar.setValue(lastValues[2]);
        mBlueBar.setOnSeekChangeListener(mBlueChangeListener);
        mBlueValue.setText(String.valueOf(Math.round(lastValues[2])));


        if(mColorbalanceChangeListener != null){
            mColorbalanceChangeListener.onGroupChangeEnd();
        }
    }

    private OnColorbalanceSeekBarChangeListener mColorbalanceChangeListener;

    /**
     * Receives slider edits; index is the channel (0 red, 1 green, 2 blue, as the three slider
     * listeners pass it), and group begin/end brackets batched updates.
     */
    public interface OnColorbalanceSeekBarChangeListener {

        void onGroupChangeBegin();
        void onSeekChanged(AdjustItemKey adjustItem, int index, float currentValue, float currDisplayValue);
        void onSeekStopped(AdjustItemKey adjustItem, int index, float currentValue, float currDisplayValue);
        void onGroupChangeEnd();
    }



    /**
     * Red channel. The start values are kept so that a release can record a before/after undo
     * step.
     */
    private SeekBar.OnSeekChangeListener mRedChangeListener = new SeekBar.OnSeekChangeListener() {
        private float mPrevActualValue;
        private float mPrevDisplayValue;

        @Override
        public void onSeekStarted(float currentValue, float currDisplayValue) {
            mPrevActualValue = currentValue;
            mPrevDisplayValue = currDisplayValue;
        }

        @Override
        public void onSeekChanged(float currentValue, float currDisplayValue) {
            mRedValue.setText(String.valueOf(Math.round(currDisplayValue)));
            // The flag is taken from all three bars' live values, not from the presenter, so it
            // follows the drag at once.
            mCurrentUiData.isChange = mRedBar.getValue() != 0 || mBlueBar.getValue() != 0 ||mGreenBar.getValue() != 0;
            if(mColorbalanceChangeListener != null){
                mColorbalanceChangeListener.onSeekChanged(mCurrentUiData.adjustItemKey, 0,currentValue,currDisplayValue);
            }
            if(mOnChangeControlListener != null){
                mOnChangeControlListener.onResetCheck(isColorBlanceChange());
            }
            switchBalanceOptionChangedStatus();
            changeControl(isColorBlanceChange());
        }

        @Override
        public void onSeekStopped(float currentValue,float currDisplayValue) {
            // No undo step is recorded when a drag ends where it began, for example 20 to 35 and
            // back to 20.
            if (mPrevActualValue != currentValue) {
                // Records the range, the old and new raw and display values, and channel index 0;
                // setting this view as listener routes its undo and redo back to onItemChanged.
                FloatAdjustUndoOperation<EditColorBalanceMenuView> floatAdjustUndoOperation = new FloatAdjustUndoOperation<EditColorBalanceMenuView>(mUndoOwner);
                floatAdjustUndoOperation.setParam(mOnEffectAdjustListener,mCurrentUiData.adjustItemKey,mPrevActualValue,mPrevDisplayValue,currentValue,currDisplayValue);
                floatAdjustUndoOperation.setIndex(0);
                floatAdjustUndoOperation.setListener(EditColorBalanceMenuView.this);
                mUndoMgr.addUndoable(null,floatAdjustUndoOperation);
                mOnEffectAdjustListener.onUndoStatusChanged();

                if(mColorbalanceChangeListener != null){
                    mColorbalanceChangeListener.onSeekStopped(mCurrentUiData.adjustItemKey, 0,currentValue,currDisplayValue);
                }


            }
        }
    };

    /**
     * Green channel; the same flow as red, but with index 1 and mGreenValue.
     */
    private SeekBar.OnSeekChangeListener mGreenChangeListener = new SeekBar.OnSeekChangeListener() {
        private float mPrevActualValue;
        private float mPrevDisplayValue;

        @Override
        public void onSeekStarted(float currentValue, float currDisplayValue) {
            mPrevActualValue = currentValue;
            mPrevDisplayValue = currDisplayValue;
        }

        @Override
        public void onSeekChanged(float currentValue,float currDisplayValue) {
            mGreenValue.setText(String.valueOf(Math.round(currDisplayValue)));
            mCurrentUiData.isChange = mGreenBar.getValue() != 0 || mRedBar.getValue() != 0 ||mBlueBar.getValue() != 0;
            if(mColorbalanceChangeListener != null){
                mColorbalanceChangeListener.onSeekChanged(mCurrentUiData.adjustItemKey,1,currentValue,currDisplayValue);
            }
            if(mOnChangeControlListener != null){
                mOnChangeControlListener.onResetCheck(isColorBlanceChange());
            }
            switchBalanceOptionChangedStatus();
            changeControl(isColorBlanceChange());

        }

        @Override
        public void onSeekStopped(float currentValue,float currDisplayValue) {
            if (mPrevActualValue != currentValue) {
                FloatAdjustUndoOperation<EditColorBalanceMenuView> floatAdjustUndoOperation = new FloatAdjustUndoOperation<EditColorBalanceMenuView>(mUndoOwner);
                floatAdjustUndoOperation.setParam(mOnEffectAdjustListener,mCurrentUiData.adjustItemKey,mPrevActualValue,mPrevDisplayValue,currentValue,currDisplayValue);
                floatAdjustUndoOperation.setIndex(1);
                floatAdjustUndoOperation.setListener(EditColorBalanceMenuView.this);
                mUndoMgr.addUndoable(null,floatAdjustUndoOperation);
                mOnEffectAdjustListener.onUndoStatusChanged();

                if(mColorbalanceChangeListener != null){
                    mColorbalanceChangeListener.onSeekStopped(mCurrentUiData.adjustItemKey,1,currentValue,currDisplayValue);
                }

            }
        }
    };

    /**
     * Blue channel; the same flow as red, but with index 2 and mBlueValue.
     */
    private SeekBar.OnSeekChangeListener mBlueChangeListener = new SeekBar.OnSeekChangeListener() {

        private float mPrevActualValue;
        private float mPrevDisplayValue;

        @Override
        public void onSeekStarted(float currentValue,float currDisplayValue) {
            mPrevActualValue = currentValue;
            mPrevDisplayValue = currDisplayValue;
        }

        @Override
        public void onSeekChanged(float currentValue,float currDisplayValue) {
            mBlueValue.setText(String.valueOf(Math.round(currDisplayValue)));
            mCurrentUiData.isChange = mBlueBar.getValue() != 0 || mRedBar.getValue() != 0 ||mGreenBar.getValue() != 0;
            if(mColorbalanceChangeListener != null){
                mColorbalanceChangeListener.onSeekChanged(mCurrentUiData.adjustItemKey,2,currentValue,currDisplayValue);
            }
            if(mOnChangeControlListener != null){
                mOnChangeControlListener.onResetCheck(isColorBlanceChange());
            }
            switchBalanceOptionChangedStatus();
            changeControl(isColorBlanceChange());
        }

        @Override
        public void onSeekStopped(float currentValue,float currDisplayValue) {
            if (mPrevActualValue != currentValue) {
                FloatAdjustUndoOperation<EditColorBalanceMenuView> floatAdjustUndoOperation = new FloatAdjustUndoOperation<EditColorBalanceMenuView>(mUndoOwner);
                floatAdjustUndoOperation.setParam(mOnEffectAdjustListener,mCurrentUiData.adjustItemKey,mPrevActualValue,mPrevDisplayValue,currentValue,currDisplayValue);
                floatAdjustUndoOperation.setIndex(2);
                floatAdjustUndoOperation.setListener(EditColorBalanceMenuView.this);
                mUndoMgr.addUndoable(null,floatAdjustUndoOperation);
                mOnEffectAdjustListener.onUndoStatusChanged();

                if(mColorbalanceChangeListener != null){
                    mColorbalanceChangeListener.onSeekStopped(mCurrentUiData.adjustItemKey,2,currentValue,currDisplayValue);
                }

            }
        }
    };

    /**
     * Entry point that builds the panel for the given range. mCurrentKey is assigned first because
     * initColorbalanceView selects it.
     */
    public void setColorBalanceValues(String key) {
        mCurrentKey = key;
        mAdjustItems = AdjustHelper.getColorBalance();
        initColorbalanceView();
        switchBalanceOptionDataStatus(key);
        changeControl(isColorBlanceChange());
    }


    private UndoManager mUndoMgr;
    private UndoOwner mUndoOwner;
    /**
     * Tag used to get this view's UndoOwner from the manager.
     */
    private static final String UNDO_TAG = "colorBlance";

    /**
     * Needs mUiDatas, so it must run after setColorBalanceValues. It snapshots each range's values
     * only when mOldParams is empty, keeping the baseline from the first call.
     */
    public void setUndoManager(UndoManager undoMgr) {
        mUndoMgr = undoMgr;
        mUndoOwner = mUndoMgr.getOwner(UNDO_TAG, this);
        mOnEffectAdjustListener.onUndoStatusChanged();

        //存起本次参数修改前的数据.
        if(mOldParams.isEmpty()){

            for(Map.Entry<String,UiData> entry:mUiDatas.entrySet()){
                UiData uiData = entry.getValue();
                AdjustItem adjustItemData = mPresenter.getAdjustItemData(uiData.adjustItemKey);
                try {
                    // Cloned so that later edits leave the baseline unchanged; if cloning fails,
                    // that key gets no baseline and getTotalAdjustChanges skips it.
                    ParamVecItem paramVecItem = (ParamVecItem)adjustItemData.paramItem.clone();
                    mOldParams.put(entry.getKey(),paramVecItem);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 是否有修改 Item
     */
    private boolean isColorBlanceChange(){
        // Reads only the cached flags, so it is only as current as the last updateChange or slider
        // callback.
        boolean bRet = false;
        for (Map.Entry<String,UiData> entry:mUiDatas.entrySet()){
           UiData uiData = entry.getValue();
            if(uiData.isChange == true){
                bRet = true;
                break;
            }
        }
        return bRet;
    }


    /**
     * Sends onSeekStopped with value 0 and display value 1.0f for indices 0 through length - 2 of
     * the stored values, then reloads the sliders. If no seek listener is set, nothing happens,
     * including the reload.
     */
    public void resetColorBlance(String key) {
        AdjustItemKey adjustItem = mUiDatas.get(key).adjustItemKey;
        if(mColorbalanceChangeListener != null){
           mColorbalanceChangeListener.onGroupChangeBegin();
            ParamVecItem paramItem = (ParamVecItem) mPresenter.getAdjustItemData(adjustItem).paramItem;
            float[] lastValues = paramItem.getValues();
            for (int i = 0;i < lastValues.length - 1;i++){
                mColorbalanceChangeListener.onSeekStopped(adjustItem,i,0,1.0f);
            }
            mColorbalanceChangeListener.onGroupChangeEnd();
            switchBalanceOptionDataStatus(key);
        }
    }

    /**
     * Returns false and does nothing when no range is flagged. Otherwise it pushes one undo step
     * for all ranges and then zeroes them. This path calls the seek listener with no null check,
     * so it must be set before a reset.
     */
    public boolean resetAllColorBlance() {
        boolean bRet = false;

        if(isColorBlanceChange()){
            bRet = true;
            //add to UndoManager
            mUndoMgr.addUndoable(null,getResetOperation());
            mOnEffectAdjustListener.onUndoStatusChanged();
            //reset color balance
            mColorbalanceChangeListener.onGroupChangeBegin();
            for(AdjustItemKey item:mAdjustItems){
                ParamVecItem paramItem = (ParamVecItem) mPresenter.getAdjustItemData(item).paramItem;
                float[] lastValues = paramItem.getValues();
                for (int i = 0;i < lastValues.length - 1;i++){
                    mColorbalanceChangeListener.onSeekStopped(item,i,0,1.0f);
                }
            }
            mColorbalanceChangeListener.onGroupChangeEnd();

            if (mOnChangeControlListener != null) {
                mOnChangeControlListener.onResetCheck(false);
            }
            // Flags are cleared directly instead of re-read, since the presenter may not reflect
            // the zeroing yet.
            for (Map.Entry<String,UiData> entry:mUiDatas.entrySet()){
                entry.getValue().isChange = false;
            }
            switchBalanceOptionChangedStatus();
            switchBalanceOptionDataStatus(mCurrentUiData.key);
            changeControl(false);

        }
        return bRet;
    }

    /**
     * One entry per range: the old side is the current item and the new side is zeroed, so one
     * undo restores all three ranges together.
     */
    private UndoOperation getResetOperation(){
        MultipleAdjustOperation<EditColorBalanceMenuView> operation = new MultipleAdjustOperation<EditColorBalanceMenuView>(mUndoOwner, mOnEffectAdjustListener);
        operation.setMultipleListener(this);
        for (Map.Entry<String,UiData> entry:mUiDatas.entrySet()){
            UiData uiData = entry.getValue();
            ParamVecItem oldItem = (ParamVecItem) mPresenter.getAdjustItemData(uiData.adjustItemKey).paramItem;
            MultipleAdjustOperation.ParamItemData paramItemData = new MultipleAdjustOperation.ParamItemData(uiData.adjustItemKey,oldItem,oldItem);
            ParamVecItem newItem = (ParamVecItem) paramItemData.getNewParamItem();
            newItem.setValues(new float[newItem.getValues().length]);
            operation.addParamItemData(paramItemData);
        }
        operation.setMultipleListener(this);
        return operation;
    }




    /**
     * Baseline values per range key, taken in setUndoManager; LinkedHashMap keeps insertion order.
     */
    private LinkedHashMap<String,ParamVecItem> mOldParams = new LinkedHashMap<String,ParamVecItem>();

    /**
     * Lists each range whose first three values differ from its baseline. With baseline {0, 0, 0}
     * and current {0, 10, 0}, that range is included, paired with the presenter's current item.
     */
    public List<MultipleAdjustOperation.ParamItemData> getTotalAdjustChanges(){
        List<MultipleAdjustOperation.ParamItemData> list = new ArrayList<MultipleAdjustOperation.ParamItemData>();
        for (Map.Entry<String,UiData> entry:mUiDatas.entrySet()){
            UiData uiData = entry.getValue();
            ParamVecItem oldParam = mOldParams.get(entry.getKey());

            if(oldParam != null){
                ParamVecItem newParam = (ParamVecItem) mPresenter.getAdjustItemData(uiData.adjustItemKey).paramItem;
                float[] oldValue = oldParam.getValues();
                float[] newValue = newParam.getValues();
                if(oldValue[0] != newValue[0] || oldValue[1] != newValue[1] || oldValue[2] != newValue[2]){
                    MultipleAdjustOperation.ParamItemData paramItemData = new MultipleAdjustOperation.ParamItemData(uiData.adjustItemKey, oldParam, newParam);
                    list.add(paramItemData);
                }

            }
        }
        return list;
    }

    /**
     * After this the map is empty, so the next setUndoManager takes a fresh baseline.
     */
    public void resetAdjustChangeRecords(){
        mOldParams = new LinkedHashMap<String, ParamVecItem>();
    }

    /**
     * Slides in from one own-height below its final position over 300 ms.
     */
    public void show() {
        setVisibility(VISIBLE);
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
        anim.setDuration(300);
        anim.setAnimationListener(new AnimationAdapter() {
        });
        startAnimation(anim);
    }

    /**
     * Consumes every touch so that touches don't reach views behind the panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Becomes GONE right away, then starts a 300 ms slide down; when it ends, mRootView is
     * dropped, so init must run again before the panel is reused.
     */
    public void hide() {
        setVisibility(GONE);
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
        anim.setDuration(300);
        anim.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mRootView = null;//消除掉原有节点
            }
        });
        startAnimation(anim);
    }

    /**
     * Checks only this view's own visibility, unlike View.isShown, which also checks ancestors.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }


    public void setPresenter(BeautyPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * False until setUndoManager has supplied a manager.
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
     * Steps back one operation, and only when one exists.
     */
    @Override
    public void undo() {
        if(canUndo()){
            mUndoMgr.undo(null,1);
        }
    }

    @Override
    public void redo() {
        if(canRedo()){
            mUndoMgr.redo(null,1);
        }
    }

    public void setmOnEffectAdjustListener(OnEffectAdjustListener mOnEffectAdjustListener) {
        this.mOnEffectAdjustListener = mOnEffectAdjustListener;
    }

    /**
     * Called back from the slider undo operations; it re-reads the changed range from the
     * presenter, refreshes the markers and reloads the current range's sliders.
     */
    @Override
    public void onItemChanged(AdjustItemKey adjustItem,float newValue,float newDisplayValue) {
        UiData uiData = mUiDatas.get(getKey(adjustItem));
        uiData.updateChange();
        switchBalanceOptionChangedStatus();
        switchBalanceOptionDataStatus(mCurrentKey);
        changeControl(isColorBlanceChange());
    }

    /**
     * Same refresh as onItemChanged, for each range touched by a multi-item reset operation.
     */
    @Override
    public void onMultipleItemChanged(List<MultipleAdjustOperation.Data> datas) {
        for(MultipleAdjustOperation.Data data:datas){
            UiData uiData = mUiDatas.get(getKey(data.adjustItem));
            uiData.updateChange();
        }
        switchBalanceOptionChangedStatus();
        switchBalanceOptionDataStatus(mCurrentKey);
        changeControl(isColorBlanceChange());
    }


    @Override
    public int getTitle() {
        return mTitle;
    }

    @Override
    public AnimationAdapter getAnimationListener() {
        return null;
    }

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
     * Single place that reports change status to the reset-check listener.
     */
    private void changeControl(boolean status) {
        if (mOnChangeControlListener != null) {
            mOnChangeControlListener.onResetCheck(status);
        }
    }

    /**
     * Undo step for switching ranges: undo selects oldKey and redo selects newKey, and no
     * parameter values change.
     */
    static class AdjustItemUndoOperation extends UndoOperation<EditColorBalanceMenuView>{

        private String newKey;
        private String oldKey;


        public AdjustItemUndoOperation(UndoOwner owner, String oldKey,String newKey) {
            super(owner);
            this.newKey = newKey;
            this.oldKey = oldKey;
        }

        @Override
        public void undo() {
            EditColorBalanceMenuView ownerData = getOwnerData();
            ownerData.clickItem(oldKey);
            ownerData.switchBalanceOptionChangedStatus();
            ownerData.changeControl(ownerData.isColorBlanceChange());
        }

        @Override
        public void redo() {
            EditColorBalanceMenuView ownerData = getOwnerData();
            ownerData.clickItem(newKey);
            ownerData.switchBalanceOptionChangedStatus();
            ownerData.changeControl(ownerData.isColorBlanceChange());
        }

        @Override
        public void commit() {

        }

        /**
         * Uses the dummy creator, and writeToParcel writes nothing, so no state of this step is
         * parcelled.
         */
        private static final Parcelable.Creator<AdjustItemUndoOperation> CREATOR
                = new UndoOperation.DummyParcelableCreator<AdjustItemUndoOperation>();

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

    /**
     * Goes through mCurrentUiData, so it only works once initColorbalanceView has run; the result
     * is just adjustItemKey.paramKey.
     */
    public String getKey(AdjustItemKey adjustItemKey){
        return mCurrentUiData.getKey(adjustItemKey);
    }

    public String getCurrentKey(){
        return mCurrentKey;
    }



}
