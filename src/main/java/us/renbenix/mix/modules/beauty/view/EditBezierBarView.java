/*
 * Combines a Bezier curve editor, a horizontal input bar, a vertical output bar, a histogram and a
 * point readout into one panel sized to the screen width, and turns edits into undo operations.
 * Dragging a bar calls updateX or updateY, which move the bar, the curve point and the readout
 * together; releasing it, or changing a point on the curve, adds an undo operation and notifies
 * the effect listener. setUndoManger and setEffectAdjustListener must be called before any edit
 * ends, and setDefaultItem must be called before the methods that read the presenter. The output
 * bar is inverted: a bar value v stands for curve y = 255 - v.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.ui.widget.SeekBar;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.param.ParamCurveItem;
import us.renbenix.mix.modules.beauty.presenter.AdjustHelper;
import us.renbenix.mix.modules.beauty.presenter.AdjustItem;
import us.renbenix.mix.modules.beauty.presenter.AdjustItemKey;
import us.renbenix.mix.modules.beauty.presenter.BeautyPresenter;
import us.renbenix.mix.modules.beauty.presenter.OnEffectAdjustListener;
import us.renbenix.mix.modules.beauty.undo.MultipleAdjustOperation;
import us.renbenix.mix.modules.beauty.undo.UndoManager;
import us.renbenix.mix.modules.beauty.undo.UndoOperation;
import us.renbenix.mix.modules.beauty.undo.UndoOwner;
import us.renbenix.mix.toolkit.utils.UiUtils;

public class EditBezierBarView extends FrameLayout {
    private BezierView mBezierView;
    private CurveSeekBar mHBar;
    private CurveSeekBar mVBar;
    private HistogramView mHistogramView;
    private TextView mPointTextView;

    private UndoManager mUndoMgr;
    private UndoOwner mUndoOwner;

    /**
     * Last x and y shown in the readout; each update rewrites one and reuses the other.
     */
    private int mX;
    private int mY;

    private EditCurveView mEditCurveView;

    private BeautyPresenter mPresenter;
    private ParamCurveItem mSaveItem;
    private MultipleAdjustOperation.CurveUpdateUIListener mCurveUndoSelectedListener;

    private OnEffectAdjustListener mEffectAdjustListener;

    /**
     * Drives the curve's x from the horizontal bar: it follows the drag live and adds one undo
     * step per drag.
     */
    private SeekBar.OnSeekChangeListener mInputChangeListener = new SeekBar.OnSeekChangeListener() {
        // Bar value at the start of the drag, kept as the undo operation's old value.
        private float mStart;

        @Override
        public void onSeekStarted(float currentValue, float currDisplayValue) {
            mStart = currentValue;
        }

        @Override
        public void onSeekChanged(float currentValue, float currDisplayValue) {
            updateX(currentValue);
        }

        @Override
        public void onSeekStopped(float currentValue, float currDisplayValue) {
            // The undo step stores raw bar values, from the drag start to the release value, so
            // undo and redo can restore either end.
            BezierBarUndoOperation op = new BezierBarUndoOperation(mUndoOwner);
            op.setParam(true, mStart, currentValue);
            mUndoMgr.addUndoable(null, op);
            mEffectAdjustListener.onUndoStatusChanged();

            updateX(currentValue);
        }
    };

    /**
     * Drives the curve's y from the vertical bar, which runs opposite to curve y: a bar value of
     * 55 becomes updateY(200).
     */
    private SeekBar.OnSeekChangeListener mOutputChangeListener = new SeekBar.OnSeekChangeListener() {
        private float mStart;

        @Override
        public void onSeekStarted(float currentValue, float currDisplayValue) {
            mStart = currentValue;
        }

        @Override
        public void onSeekChanged(float currentValue, float currDisplayValue) {
            updateY(255 - currentValue);
        }

        @Override
        public void onSeekStopped(float currentValue, float currDisplayValue) {
            updateY(255 - currentValue);

            // The old and new values stay in bar space, and the undo operation applies 255 - value
            // itself when replaying them.
            BezierBarUndoOperation op = new BezierBarUndoOperation(mUndoOwner);
            op.setParam(false, mStart, currentValue);
            mUndoMgr.addUndoable(null, op);
            mEffectAdjustListener.onUndoStatusChanged();
        }
    };

    public EditBezierBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EditBezierBarView(Context context) {
        this(context, null);
    }

    public EditBezierBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout and sizes the curve, bars, histogram and readout from the screen width,
     * then wires the bar and curve listeners. It runs once per instance from the constructor.
     */
    private void init() {

        /**
         * init beizier and seek bar
         */
        View mRootView = View.inflate(getContext(), R.layout.edit_curve_bar_layout, null);
        addView(mRootView);

        mBezierView = (BezierView) mRootView.findViewById(R.id.curve_bezier);
        mHBar = (CurveSeekBar) mRootView.findViewById(R.id.curve_bar_h);
        mVBar = (CurveSeekBar) mRootView.findViewById(R.id.curve_bar_v);
        mHistogramView = (HistogramView) mRootView.findViewById(R.id.edit_curve_histogram);
        mPointTextView = (TextView) mRootView.findViewById(R.id.edit_light_room_text);


        // calc beizier and its background width size
        int length = (getResources().getDisplayMetrics().widthPixels / 2 - (int) UiUtils.dpToPixel(40)) * 2;

        ViewGroup.LayoutParams lp = mBezierView.getLayoutParams();
        lp.width = length;
        lp.height = length;
        mBezierView.setLayoutParams(lp);

        // adpter seek bar length to beizier background
        lp = mVBar.getLayoutParams();
        // The bars are 4 px shorter than the curve square they sit beside.
        lp.height = length - 4;
        mVBar.setLayoutParams(lp);
        // 1: vertical orientation
        mVBar.setOrientation(1);
        // Range 0 to 255 with step 1, the same range the curve coordinates use.
        mVBar.setSeekLength(0, 255, 1);
        mVBar.setOnSeekChangeListener(mOutputChangeListener);

        lp = mHBar.getLayoutParams();
        lp.width = length - 4;
        mHBar.setLayoutParams(lp);
        // 0: horizontal orientation
        mHBar.setOrientation(0);
        mHBar.setSeekLength(0, 255, 1);
        mHBar.setOnSeekChangeListener(mInputChangeListener);


        // The Paint serves only to produce the stroke width of 5 as a float, which the histogram
        // offsets below use.
        Paint paint = new Paint();
        paint.setStrokeWidth(5f);
        float stroke = paint.getStrokeWidth();
        // adapt HistogramView margin-left,margin-top and size
        RelativeLayout.LayoutParams lpHis = (RelativeLayout.LayoutParams) mHistogramView.getLayoutParams();
        // The histogram takes a quarter of the curve area left after BACKGROUND_WIDTH, minus 1.5
        // strokes (7.5 px). With length 840, that is (840 - BACKGROUND_WIDTH) / 4 - 7.5.
        lpHis.width = (int) ((length - BezierView.BACKGROUND_WIDTH) / 4.0f - 3 * stroke / 2);
        lpHis.height = (int) ((length - BezierView.BACKGROUND_WIDTH) / 4.0f - 3 * stroke / 2);
        // The margins are added to the ones set in the layout, which shifts the histogram past the
        // curve background and half a stroke.
        lpHis.topMargin += (BezierView.BACKGROUND_WIDTH + stroke / 2);
        lpHis.leftMargin += (BezierView.BACKGROUND_WIDTH + stroke / 2);
        mHistogramView.setLayoutParams(lpHis);

        // adapt TextView margin-left
        RelativeLayout.LayoutParams lpText = (RelativeLayout.LayoutParams) mPointTextView.getLayoutParams();
        lpText.leftMargin += (BezierView.BACKGROUND_WIDTH + stroke / 2);
        mPointTextView.setLayoutParams(lpText);

        // The curve reports each point edit with the point list and selected point from before and
        // after. They are stored unchanged in an undo operation so that undo can restore the
        // earlier list and selection.
        mBezierView.setUndoListener(new BezierView.BezierViewUndoListener() {
            @Override
            public void change(LinkedList<PointF> lastList,
                               PointF last, LinkedList<PointF> nowList, PointF now) {
                BezierPointUndoOperation op = new BezierPointUndoOperation(mUndoOwner);
                op.setParam(lastList, last, nowList, now);
                mUndoMgr.addUndoable(null, op);
                mEffectAdjustListener.onUndoStatusChanged();
            }
        });
    }

    /**
     * This and the getters below forward straight to the curve view.
     */
    public boolean isDefaultCurve() {
        return mBezierView.isDefaultCurve();
    }

    public boolean[] isDefaultCurves() {
        return mBezierView.isDefaultCurves();
    }

    public PointF getSelectedPoint() {
        return mBezierView.getSelectedPoint();
    }

    public LinkedList<PointF> getCurrentPointList() {
        return mBezierView.getCurrentPointList();
    }

    public String getCurrentUUID() {
        return mBezierView.getCurrentUUID();
    }

    public int[] getHistogramType() {
        return mBezierView.getHistogramType();
    }

    public int getIndex() {
        return mBezierView.getIndex();
    }

    public String getDefaultValue() {
        return mBezierView.getDefaultValue();
    }

    public String getDefaultUUID() {
        return mBezierView.getDefaultUUID();
    }

    public void reset() {
        mHistogramView.reset();
        mBezierView.reset();
    }

    /**
     * Loading a whole curve value hides both bars and the readout, because no single point is
     * being edited.
     */
    public void setCurveValue(String value, String uuid) {
        mBezierView.setCurveValue(value, uuid);
        mHBar.setVisibility(GONE);
        mVBar.setVisibility(GONE);
        mPointTextView.setVisibility(GONE);
    }

    public void setLastValues(int index, PointF pointf) {
        mBezierView.setLastValues(index, pointf);
    }

    /**
     * Keeps the presenter for later use and gives the curve view the color-curve parameter as its
     * default.
     */
    public void setDefaultItem(BeautyPresenter presenter) {
        mPresenter = presenter;
        AdjustItemKey item = AdjustHelper.getColorCurve();
        AdjustItem paramItem = mPresenter.getAdjustItemData(item);
        mBezierView.setDefaultItem(paramItem.paramItem);
    }

    /**
     * Takes a copy of the current color-curve parameter as the baseline for getTotalAdjustChanges.
     * If cloning fails, the earlier baseline, or null, is kept.
     */
    public void setOldSaveItem() {
        try {
            AdjustItemKey item = AdjustHelper.getColorCurve();
            AdjustItem paramItem = mPresenter.getAdjustItemData(item);
            mSaveItem = (ParamCurveItem) paramItem.paramItem.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public void setSelectedPoints(PointF[] p) {
        mBezierView.setSelectedPoints(p);
    }

    public void setLineIndex(int index) {
        mBezierView.setLineIndex(index);
    }

    public void onResetLine() {
        mBezierView.onResetLine();
    }

    public void onUndoLine(LinkedList<PointF> pointFList, PointF pointF, String uuid) {
        mBezierView.onUndoLine(pointFList, pointF, uuid);
    }

    public void setLineColor(int color) {
        mBezierView.setLineColor(color);
    }

    /**
     * Sets the horizontal bar, the curve x and the readout x to the same value. The readout
     * truncates it to an int.
     */
    public void updateX(float x) {
        mHBar.setDefaultValue(x);
        mBezierView.updateX(x);
        mX = (int) x;
        mPointTextView.setText(
                getResources().getString(R.string.edit_light_room_curve_value, mX, mY));
    }

    /**
     * y is in curve space. The bar and the readout show 255 - y, so updateY(200) puts the bar at
     * 55 and shows 55 as y.
     */
    public void updateY(float y) {
        mVBar.setDefaultValue(255 - y);
        mBezierView.updateY(y);
        mY = (int) (255 - y);
        mPointTextView.setText(
                getResources().getString(R.string.edit_light_room_curve_value, mX, mY));
    }

    /**
     * When shown, both bars are set to the given defaults and the horizontal bar is limited to
     * start..end. defaultY goes to the vertical bar unchanged, so callers pass it in bar space.
     * Hiding the bars clears the limit with -1, -1.
     */
    public void updateBar(boolean isShow, int start, int end, int defaultX, int defaultY) {
        if (isShow) {
            mHBar.setVisibility(VISIBLE);
            mVBar.setVisibility(VISIBLE);
            mHBar.setDefaultValue(defaultX);
            mHBar.setLimit(start, end);
            mVBar.setDefaultValue(defaultY);
        } else {
            mHBar.setVisibility(GONE);
            mVBar.setVisibility(GONE);
            mHBar.setLimit(-1, -1);
        }
    }

    public void setHistogramValues(float[] RGB, float[] Red, float[] Green, float[] Blue) {
        mHistogramView.setLineLut(RGB, Red, Green, Blue);
    }

    public void setOnLineChangedListener(BezierView.OnLineChangeListener listener) {
        mBezierView.setOnLineChangedListener(listener);
    }

    public void setUndoManger(UndoManager manger, UndoOwner owner) {
        mUndoMgr = manger;
        mUndoOwner = owner;
    }

    /**
     * x and y are stored even when the readout is hidden, so a later updateX or updateY shows the
     * right other coordinate.
     */
    public void setShowPointInfo(boolean isShow, int x, int y) {
        mX = x;
        mY = y;
        if (isShow) {
            mPointTextView.setVisibility(VISIBLE);
            mPointTextView.setText(
                    getResources().getString(R.string.edit_light_room_curve_value, mX, mY));
        } else {
            mPointTextView.setVisibility(GONE);
        }
    }

    public void setEffectAdjustListener(OnEffectAdjustListener listener) {
        mEffectAdjustListener = listener;
    }

    /**
     * Replaces the curve's point list and then its selected point. The point undo operation uses
     * this to restore either state.
     */
    public void updateBezierSelectedPoint(LinkedList<PointF> list, PointF pointF) {
        mBezierView.setLineList(list);
        mBezierView.setSelectedPoint(pointF);
    }

    /**
     * Undo step for one bar drag. It records which bar moved and its raw start and end values.
     * Replaying a y value applies 255 - value, so a stored 55 calls updateY(200) and puts the bar
     * back at 55.
     */
    public static class BezierBarUndoOperation
            extends UndoOperation<EditBezierBarView> {

        private boolean mIsX;
        private float mOldValue;
        private float mNewValue;

        public BezierBarUndoOperation(UndoOwner owner) {
            super(owner);
        }

        @Override
        public void commit() {
        }

        @Override
        public void undo() {
            EditBezierBarView v = getOwnerData();
            if (mIsX) {

                v.updateX(mOldValue);
            } else {
                v.updateY(255 - mOldValue);
            }
        }

        @Override
        public void redo() {
            EditBezierBarView v = getOwnerData();
            if (mIsX) {
                v.updateX(mNewValue);
            } else {
                v.updateY(255 - mNewValue);
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        private static final Parcelable.Creator<BezierBarUndoOperation> CREATOR
                = new UndoOperation.DummyParcelableCreator<>();

        /**
         * Must be called before the operation is added to the undo manager, because undo and redo
         * read these fields.
         */
        public void setParam(boolean isx, float oldValue, float newValue) {
            mIsX = isx;
            mOldValue = oldValue;
            mNewValue = newValue;
        }

    }

    /**
     * Undo step for a point edit on the curve. Undo restores the earlier list and selection, and
     * redo restores the later ones.
     */
    public static class BezierPointUndoOperation
            extends UndoOperation<EditBezierBarView> {

        private LinkedList<PointF> mOldList;
        private PointF mOldValue;
        private LinkedList<PointF> mNewList;
        private PointF mNewValue;

        public BezierPointUndoOperation(UndoOwner owner) {
            super(owner);
        }

        @Override
        public void commit() {

        }

        @Override
        public void undo() {
            EditBezierBarView v = getOwnerData();
            v.updateBezierSelectedPoint(mOldList, mOldValue);
        }

        @Override
        public void redo() {
            EditBezierBarView v = getOwnerData();
            v.updateBezierSelectedPoint(mNewList, mNewValue);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        private static final Parcelable.Creator<BezierPointUndoOperation> CREATOR
                = new UndoOperation.DummyParcelableCreator<>();

        public void setParam(LinkedList<PointF> lastList, PointF last,
                             LinkedList<PointF> nowList, PointF now) {
            mOldList = lastList;
            mOldValue = last;
            mNewList = nowList;
            mNewValue = now;
        }
    }

    /**
     * Returns at most one change: the color curve from the baseline taken by setOldSaveItem to its
     * current parameter. The list is empty when there is no baseline or when the two value strings
     * are equal.
     */
    public List<MultipleAdjustOperation.ParamItemData> getTotalAdjustChanges() {
        List<MultipleAdjustOperation.ParamItemData> list = new ArrayList<>();
        if (mSaveItem != null) {
            AdjustItemKey
                    itemKey = AdjustHelper.getColorCurve();
            AdjustItem newItem = mPresenter.getAdjustItemData(itemKey);
            ParamCurveItem newParamItem = (ParamCurveItem) newItem.paramItem;
            if (!mSaveItem.value.equals(newParamItem.value)) {
                list.add(new MultipleAdjustOperation.ParamItemData(itemKey, mSaveItem, newParamItem));
            }

        }
        return list;
    }

    /**
     * Adds an undo step whose new state is the curve's default value, then lets the listener
     * refresh its undo status.
     */
    public void onClearUndo() {
        UndoOperation<?> op = getResetUndoOperation();
        mUndoMgr.addUndoable(null, op);
        mEffectAdjustListener.onUndoStatusChanged();
    }

    /**
     * Builds the reset operation. The current parameter stays as the old state, and a clone with
     * value set to defaultValue becomes the new state. If cloning fails, the list stays empty.
     */
    private UndoOperation<?> getResetUndoOperation() {
        AdjustItemKey itemKey = AdjustHelper.getColorCurve();
        AdjustItem item = mPresenter.getAdjustItemData(itemKey);
        List<MultipleAdjustOperation.ParamItemData> list = new ArrayList<>();
        try {
            ParamCurveItem paramItem = (ParamCurveItem) item.paramItem.clone();
            paramItem.value = paramItem.defaultValue;
            list.add(new MultipleAdjustOperation.ParamItemData(itemKey, item.paramItem, paramItem));
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        MultipleAdjustOperation<EditSplitToneView>
                op = new MultipleAdjustOperation<>(mUndoOwner, mEffectAdjustListener);
        op.setParam(list);

        // Stores the selected points and curve model so that undo can restore the selection. This
        // needs setEditCurveView to have been called first.
        op.setCurveSelectedPoints(mBezierView.getSelectedPoints(), mEditCurveView.getSelectedModel());
        op.setCurveUpdateUIListener(mCurveUndoSelectedListener);
        return op;
    }

    public void setCurveUndoSelectedListener(MultipleAdjustOperation.CurveUpdateUIListener listener) {
        mCurveUndoSelectedListener = listener;
    }

    public String getCurveValue() {
        return mBezierView.getCurveValue();
    }

    public void setEditCurveView(EditCurveView editCurveView) {
        mEditCurveView = editCurveView;
    }
}
