/*
 * Drives a curve-editing panel with four channel buttons (RGB, red, green, blue) and a horizontal
 * list of preset curves read from the effect database. The panel changes an externally supplied
 * EditBezierBarView and reports choices to listeners. Every user change of channel, preset or line
 * reset is pushed to an UndoManager as an UndoOperation. Those operations later call back into the
 * private undo* methods through getOwnerData. mSelectedLine, mSelectedModel, mSelectedModelIndex
 * and mLineChanges hold the shared selection state. setBezierBarView, setUndoManger and
 * setAdjustListener must be called before the user taps anything, because the click handlers use
 * those fields without null checks.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.EffectDatabaseHelper;
import us.renbenix.mix.effects.model.entity.Curve;
import us.renbenix.mix.effects.model.entity.param.ParamCurveItem;
import us.renbenix.mix.modules.beauty.CurveAdapter;
import us.renbenix.mix.modules.beauty.MyAnimator;
import us.renbenix.mix.modules.beauty.presenter.AdjustItem;
import us.renbenix.mix.modules.beauty.presenter.OnEffectAdjustListener;
import us.renbenix.mix.modules.beauty.undo.UndoManager;
import us.renbenix.mix.modules.beauty.undo.UndoOperation;
import us.renbenix.mix.modules.beauty.undo.UndoOwner;
import us.renbenix.mix.modules.camera.util.ApiHelper;
import us.renbenix.mix.toolkit.utils.ToolUtils;

public class EditCurveView extends RelativeLayout{
    private DoubleClickLayout mRGBViewLayout, mRedViewLayout, mGreenViewLayout, mBlueViewLayout;
    private EditBezierBarView mBezierBarView;
    private RecyclerView mRecycleView;
    private LinearLayoutManager mLayoutManager;
    private CurveAdapter mCurveAdapter;
    /**
     * The same index chooses the button in selectView, the flag slot in mLineChanges and the value
     * passed to EditBezierBarView.setLineIndex.
     */
    private int mSelectedLine = 0; // 0, 1, 2, 3 对应 RGB, red, green, blue
    /**
     * Adapter position of mSelectedModel, used for notifyItemChanged. reset sets it to -1, and
     * onChange then finds it again by curve key.
     */
    private int mSelectedModelIndex;
    /**
     * The preset whose isShowScrollView flag this view manages. It is null when no preset is
     * selected.
     */
    private CurveAdapter.CurveItemModel mSelectedModel;
    private LightRoomOnCurveItemClickListener mCurveItemClickListener;
    private LightRoomOnClickListener mListener;
    /**
     * One flag per line, in mSelectedLine order. It is null until setChangeLines is called and
     * again after reset. The double-click reset only fires when the flag for the current line is
     * false.
     */
    private boolean[] mLineChanges;
    private OnEffectAdjustListener mEffectAdjustListener;

    /**
     * Both undo fields are set by setUndoManger. Every selection handler calls
     * mUndoMgr.addUndoable without a null check.
     */
    private UndoManager mUndoMgr;
    private UndoOwner mUndoOwner;

    /**
     * onRGB/onRed/onGreen/onBlue fire only after the selected line has actually changed.
     * onResetLine fires when the already selected line is double-clicked while its mLineChanges
     * flag is false.
     */
    public interface LightRoomOnClickListener {
        public void onRGB();
        public void onRed();
        public void onGreen();
        public void onBlue();
        public void onResetLine();
    }

    /**
     * Receives the curve value and key of the preset that was tapped.
     */
    public interface LightRoomOnCurveItemClickListener {
        public void onClick(String value, String curveKey);
    }

    public EditCurveView(Context context) {
        this(context, null);
    }

    public EditCurveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The adapter is only rebound when the bitmap UUID differs from the one it holds, or when it
     * holds none. Repeated calls for the same image therefore skip a full notifyDataSetChanged.
     */
    public void setEditBitmap(Bitmap bitmap, String bitmapUUID) {
        String oldUUID = mCurveAdapter.getCurrentBitmaUUID();
        if (oldUUID == null || !oldUUID.equals(bitmapUUID)) {
            mCurveAdapter.setEditBitmap(bitmap, bitmapUUID);
            mCurveAdapter.notifyDataSetChanged();
        }
    }

    public void setAdjustListener(OnEffectAdjustListener listener) {
        mEffectAdjustListener = listener;
    }

    /**
     * Wires four channel buttons that differ only in index, circle colour and listener callback,
     * then builds the preset list. Runs from every constructor.
     */
    private void init() {

        inflate(getContext(), R.layout.edit_bottom_menu_lightroom_layout, this);
        mRGBViewLayout = (DoubleClickLayout) findViewById(R.id.edit_light_room_rgb_layout);
        ((FrameItemRectView) mRGBViewLayout.getChildAt(0)).setCircleColor(Color.parseColor("#d9d9d9"));
        mRGBViewLayout.setOnDoubleClickListner(new DoubleClickLayout.OnDoubleClickListner() {
            @Override
            public void onSingleClick(View v) {
                // Acts only when switching to a different line. The old and new indices are put
                // into the undo entry before mSelectedLine changes, so undo can restore the
                // previous line.
                if (mSelectedLine != 0) {
                    // Undo operation
                    CurveLineSelectedUndoOperation op = new CurveLineSelectedUndoOperation(mUndoOwner);
                    op.setParam(mSelectedLine, 0);
                    mUndoMgr.addUndoable(null, op);

                    mSelectedLine = 0;
                    selectView(0);
                    if (mListener != null) {
                        mListener.onRGB();
                    }
                }
            }

            @Override
            public void onDoubleClick(View v) {
                // Double-clicking the line that is already selected resets it. Before onResetLine
                // runs, the bar's points, selected point and UUID are snapshotted so undo can
                // restore them. Nothing is recorded if mListener is null or mLineChanges has not
                // been set.
                if (mSelectedLine == 0 && mLineChanges != null && !mLineChanges[0] && mListener != null) {
                    // Undo operation
                    CurveLineOnClickUndoOperation op = new CurveLineOnClickUndoOperation(mUndoOwner);
                    op.setParam(mBezierBarView.getCurrentPointList(),
                            mBezierBarView.getSelectedPoint(), mBezierBarView.getCurrentUUID());
                    mUndoMgr.addUndoable(null, op);
                    mListener.onResetLine();
                } else if (mSelectedLine != 0) {
                    // Undo operation
                    CurveLineSelectedUndoOperation op = new CurveLineSelectedUndoOperation(mUndoOwner);
                    // A double-click on a line that is not selected behaves exactly like the
                    // single-click path.
                    op.setParam(mSelectedLine, 0);
                    mUndoMgr.addUndoable(null, op);
                    mSelectedLine = 0;
                    selectView(0);
                    if (mListener != null) {
                        mListener.onRGB();
                    }
                }
            }
        });
        mRedViewLayout = (DoubleClickLayout) findViewById(R.id.edit_light_room_red_layout);
        ((FrameItemRectView) mRedViewLayout.getChildAt(0)).setCircleColor(Color.parseColor("#d24444"));
        mRedViewLayout.setOnDoubleClickListner(new DoubleClickLayout.OnDoubleClickListner() {
            @Override
            public void onSingleClick(View v) {
                // Same single-click pattern as the RGB button, with index 1 and onRed.
                if (mSelectedLine != 1) {
                    // Undo operation
                    CurveLineSelectedUndoOperation op = new CurveLineSelectedUndoOperation(mUndoOwner);
                    op.setParam(mSelectedLine, 1);
                    mUndoMgr.addUndoable(null, op);

                    mSelectedLine = 1;
                    selectView(1);
                    if (mListener != null) {
                        mListener.onRed();
                    }
                }
            }

            @Override
            public void onDoubleClick(View v) {
                // Reset path for the red line. It reads mLineChanges[1], so the array needs at
                // least two entries once set.
                if (mSelectedLine == 1 && mLineChanges != null && !mLineChanges[1] && mListener != null) {
                    // Undo operation
                    CurveLineOnClickUndoOperation op = new CurveLineOnClickUndoOperation(mUndoOwner);
                    op.setParam(mBezierBarView.getCurrentPointList(),
                            mBezierBarView.getSelectedPoint(), mBezierBarView.getCurrentUUID());
                    mUndoMgr.addUndoable(null, op);

                    mListener.onResetLine();
                } else if (mSelectedLine != 1) {
                    // Undo operation
                    CurveLineSelectedUndoOperation op = new CurveLineSelectedUndoOperation(mUndoOwner);
                    op.setParam(mSelectedLine, 1);
                    mUndoMgr.addUndoable(null, op);

                    mSelectedLine = 1;
                    selectView(1);
                    if (mListener != null) {
                        mListener.onRed();
                    }
                }
            }
        });
        mGreenViewLayout = (DoubleClickLayout) findViewById(R.id.edit_light_room_green_layout);
        ((FrameItemRectView) mGreenViewLayout.getChildAt(0)).setCircleColor(Color.parseColor("#4ea552"));
        mGreenViewLayout.setOnDoubleClickListner(new DoubleClickLayout.OnDoubleClickListner() {
            @Override
            public void onSingleClick(View v) {
                // Same single-click pattern with index 2 and onGreen.
                if (mSelectedLine != 2) {
                    // Undo operation
                    CurveLineSelectedUndoOperation op = new CurveLineSelectedUndoOperation(mUndoOwner);
                    op.setParam(mSelectedLine, 2);
                    mUndoMgr.addUndoable(null, op);

                    mSelectedLine = 2;
                    selectView(2);
                    if (mListener != null) {
                        mListener.onGreen();
                    }
                }
            }

            @Override
            public void onDoubleClick(View v) {
                // Reset path for the green line, guarded by mLineChanges[2].
                if (mSelectedLine == 2 && mLineChanges != null && !mLineChanges[2] && mListener != null) {
                    // Undo operation
                    CurveLineOnClickUndoOperation op = new CurveLineOnClickUndoOperation(mUndoOwner);
                    op.setParam(mBezierBarView.getCurrentPointList(),
                            mBezierBarView.getSelectedPoint(), mBezierBarView.getCurrentUUID());
                    mUndoMgr.addUndoable(null, op);

                    mListener.onResetLine();
                } else if (mSelectedLine != 2) {
                    // Undo operation
                    CurveLineSelectedUndoOperation op = new CurveLineSelectedUndoOperation(mUndoOwner);
                    op.setParam(mSelectedLine, 2);
                    mUndoMgr.addUndoable(null, op);

                    mSelectedLine = 2;
                    selectView(2);
                    if (mListener != null) {
                        mListener.onGreen();
                    }
                }
            }
        });
        mBlueViewLayout = (DoubleClickLayout) findViewById(R.id.edit_light_room_blue_layout);
        ((FrameItemRectView) mBlueViewLayout.getChildAt(0)).setCircleColor(Color.parseColor("#4585c4"));
        mBlueViewLayout.setOnDoubleClickListner(new DoubleClickLayout.OnDoubleClickListner() {
            @Override
            public void onSingleClick(View v) {
                // Same single-click pattern with index 3 and onBlue.
                if (mSelectedLine != 3) {
                    // Undo operation
                    CurveLineSelectedUndoOperation op = new CurveLineSelectedUndoOperation(mUndoOwner);
                    op.setParam(mSelectedLine, 3);
                    mUndoMgr.addUndoable(null, op);

                    mSelectedLine = 3;
                    selectView(3);
                    if (mListener != null) {
                        mListener.onBlue();
                    }
                }
            }

            @Override
            public void onDoubleClick(View v) {
                // Reset path for the blue line. It reads mLineChanges[3], so the array needs four
                // entries once set.
                if (mSelectedLine == 3 && mLineChanges != null && !mLineChanges[3] && mListener != null) {
                    // Undo operation
                    CurveLineOnClickUndoOperation op = new CurveLineOnClickUndoOperation(mUndoOwner);
                    op.setParam(mBezierBarView.getCurrentPointList(),
                            mBezierBarView.getSelectedPoint(), mBezierBarView.getCurrentUUID());
                    mUndoMgr.addUndoable(null, op);

                    mListener.onResetLine();
                } else if (mSelectedLine != 3) {
                    // Undo operation
                    CurveLineSelectedUndoOperation op = new CurveLineSelectedUndoOperation(mUndoOwner);
                    op.setParam(mSelectedLine, 3);
                    mUndoMgr.addUndoable(null, op);

                    mSelectedLine = 3;
                    selectView(3);
                    if (mListener != null) {
                        mListener.onBlue();
                    }
                }
            }
        });

        mRecycleView = (RecyclerView) findViewById(R.id.edit_curve_recycle_view);
        mLayoutManager = new LinearLayoutManager(getContext());
        // Presets scroll sideways. mLayoutManager is kept so later code can position items with
        // scrollToPositionWithOffset.
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycleView.setLayoutManager(mLayoutManager);
        if (ApiHelper.AFTER_JELLY_BEAN_MR1) {
            // The custom item animator is only installed when ApiHelper.AFTER_JELLY_BEAN_MR1 is
            // true. Otherwise the RecyclerView keeps its default animator.
            mRecycleView.setItemAnimator(new MyAnimator());
        }
        mCurveAdapter = new CurveAdapter();
        mCurveAdapter.setContext(getContext());
        // The preset list is loaded with a synchronous database query while the view is being
        // constructed.
        mCurveAdapter.setCompositeList(getCurveList());
        mCurveAdapter.setOnCurveClick(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ToolUtils.isFastDoubleClick(400)) {
                    return;
                }

                // Tapping the preset that is already highlighted does nothing and records no undo
                // entry.
                if (mSelectedModel != null && mSelectedModel == v.getTag() && mSelectedModel.isShowScrollView) {
                    return;
                }
                // The previous preset's highlight is cleared before the tapped one is marked.
                if (mSelectedModel != null) {
                    mSelectedModel.isShowScrollView = false;
                    mCurveAdapter.notifyItemChanged(mSelectedModelIndex);
                }
                CurveAdapter.CurveItemModel model = (CurveAdapter.CurveItemModel) v.getTag();
                model.isShowScrollView = true;

                // Undo operation begin
                // Old Curve model
                CurveAdapter.CurveItemModel oldItem = getCurrentCurveModel();
                // Old Curve Model selected position
                int oldIndex = mSelectedModelIndex;
                // Old line selected position
                int oldSelectedLine = mSelectedLine;
                // Undo save position selected
                int position = mRecycleView.getChildAdapterPosition(v);
                // oldItem, oldIndex and oldSelectedLine were captured above, before these fields
                // change. oldItem therefore holds the bar's current curve value together with the
                // previous preset's key.
                mSelectedModelIndex = position;
                mSelectedModel = model;
                mCurveAdapter.notifyItemChanged(mSelectedModelIndex);

                // deal the situation when the curve item not in ScreenWidth, then scroll the CurveList to right position
                int screenWidth = mCurveAdapter.getScreenWidth();
                int itemWidth = mCurveAdapter.getItemWidth();
                int cuOffset = mLayoutManager.getDecoratedLeft(v);
                // right end
                if (screenWidth - cuOffset < itemWidth * 2) {
                    mLayoutManager.scrollToPositionWithOffset(position, screenWidth - itemWidth * 2);
                } else if (cuOffset < itemWidth) {
                    mLayoutManager.scrollToPositionWithOffset(position, itemWidth);
                }

                mSelectedLine = 0; // always back to the RGB line

                // The RGB button is highlighted before the listener applies the new preset. The
                // undo entry below records 0 as the new line.
                selectView(mSelectedLine);
                if (mCurveItemClickListener != null) {
                    mCurveItemClickListener.onClick(model.curve.value, model.curve.key);
                }

                // New Curve Model
                CurveAdapter.CurveItemModel newItem = getCurrentCurveModel();

                // Undo operation end
                CurveSelectedUndoOperation op = new CurveSelectedUndoOperation(mUndoOwner);
                // newItem is read after the listener call, so it holds whatever curve value
                // mBezierBarView has at that point, paired with the new preset's key.
                op.setParam(oldItem, oldIndex, oldSelectedLine, newItem, position, 0);
                mUndoMgr.addUndoable(null, op);
                // mEffectAdjustListener is called without a null check here. The channel-button
                // handlers never call it.
                mEffectAdjustListener.onUndoStatusChanged();
            }
        });
        mRecycleView.setAdapter(mCurveAdapter);

        selectView(mSelectedLine);
    }

    /**
     * Builds a detached snapshot of the current curve. The value comes from the bar, and the key
     * from the selected preset, or stays unset if there is none. isShowScrollView is true only if
     * the bar still equals the preset's stored value, for example when no point has been dragged
     * since the preset was chosen.
     */
    private CurveAdapter.CurveItemModel getCurrentCurveModel() {
        CurveAdapter.CurveItemModel model = new CurveAdapter.CurveItemModel();
        model.isShowScrollView = false;
        Curve curve = new Curve();
        curve.value = mBezierBarView.getCurveValue();
        if (mSelectedModel != null && mSelectedModel.curve != null) {
            curve.key = mSelectedModel.curve.key;
            if (curve.value.equals(mSelectedModel.curve.value)) {
                model.isShowScrollView = true;
            }
        }
        model.curve = curve;
        return model;
    }

    /**
     * Applies a snapshot produced by getCurrentCurveModel. An empty key means no preset was
     * selected, so the highlight is cleared and only the raw curve value is applied. Otherwise the
     * adapter's own model is found again by key, because the snapshot is a separate object.
     */
    private void undoCurveItemSelected(CurveAdapter.CurveItemModel model, int position, final int line) {
        if (TextUtils.isEmpty(model.curve.key)) {
            if (mSelectedModel != null) {
                mSelectedModel.isShowScrollView = false;
                mCurveAdapter.notifyItemChanged(mSelectedModelIndex);
            }
            mSelectedModel = null;
            // A null key is passed to the bar in this branch. mSelectedModelIndex is left
            // unchanged.
            mBezierBarView.setCurveValue(model.curve.value, null);
            if (line != mSelectedLine) {
                undoLineSelected(line);
            }

        } else {
            if (mSelectedModel != null) {
                mSelectedModel.isShowScrollView = false;
                mCurveAdapter.notifyItemChanged(mSelectedModelIndex);
            }
            mSelectedModel = mCurveAdapter.getModelByKey(model.curve.key);
            mSelectedModelIndex = position;
            mBezierBarView.setCurveValue(model.curve.value, model.curve.key);
            // The list is scrolled to the restored position using the adapter's view offset.
            mLayoutManager.scrollToPositionWithOffset(position, mCurveAdapter.getViewOff());
            // The line is restored 100 ms later. When it runs, the target line is compared with
            // mSelectedLine at that moment, not at the time of posting.
            mRecycleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (line != mSelectedLine) {
                        undoLineSelected(line);
                    }
                }
            }, 100);
        }
    }

    /**
     * Unlike the button handlers, this neither records an undo entry nor notifies mListener. It
     * pushes the line index and colour straight into the bar. For an index outside 0..3, every
     * button is cleared and the bar is not touched.
     */
    private void undoLineSelected(int position) {
        mSelectedLine = position;

        selectView(position);

        switch (position) {
            case 0:
                mBezierBarView.setLineIndex(0);
                mBezierBarView.setLineColor(Color.WHITE);
                break;
            case 1:
                mBezierBarView.setLineIndex(1);
                mBezierBarView.setLineColor(Color.RED);
                break;
            case 2:
                mBezierBarView.setLineIndex(2);
                mBezierBarView.setLineColor(Color.GREEN);
                break;
            case 3:
                mBezierBarView.setLineIndex(3);
                mBezierBarView.setLineColor(Color.BLUE);
                break;
        }
    }

    /**
     * Clears the preset selection and the per-line flags. A double-click reset then stays disabled
     * until setChangeLines is called again.
     */
    public void reset() {
        if (mSelectedModel != null) {
            mSelectedModel.isShowScrollView = false;
            mCurveAdapter.notifyItemChanged(mSelectedModelIndex);
        }
        mSelectedModel = null;
        mSelectedModelIndex = -1;
        mLineChanges = null;
    }

    /**
     * isClick true repeats the reset, which is the redo case. false restores the snapshot points,
     * selected point and UUID, which is the undo case.
     */
    private void undoLineOnClick(boolean isClick, LinkedList<PointF> pointFList, PointF pointF, String uuid) {
        if (isClick) {
            mBezierBarView.onResetLine();
        } else {
            mBezierBarView.onUndoLine(pointFList, pointF, uuid);
        }
    }

    public void setOnCLickListener(LightRoomOnClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Must be called before any selection tap, since undo entries are created on every change.
     */
    public void setUndoManger(UndoManager manger, UndoOwner owner) {
        mUndoMgr = manger;
        mUndoOwner = owner;
    }

    /**
     * The bar is owned elsewhere. This view only drives it and reads snapshots from it.
     */
    public void setBezierBarView(EditBezierBarView v) {
        mBezierBarView = v;
    }

    /**
     * All four buttons are unselected first, so at most one stays selected. An index outside 0..3
     * leaves none selected.
     */
    private void selectView(int index) {
        unSelectView(mRGBViewLayout);
        unSelectView(mRedViewLayout);
        unSelectView(mGreenViewLayout);
        unSelectView(mBlueViewLayout);
        switch (index) {
            case 0:
                selectView(mRGBViewLayout);
                break;
            case 1:
                selectView(mRedViewLayout);
                break;
            case 2:
                selectView(mGreenViewLayout);
                break;
            case 3:
                selectView(mBlueViewLayout);
                break;
        }
    }

    private void selectView(ViewGroup view) {
        FrameItemRectView imageView = (FrameItemRectView) view.getChildAt(0);
        imageView.onSelected();
    }

    private void unSelectView(ViewGroup view) {
        FrameItemRectView imageView = (FrameItemRectView) view.getChildAt(0);
        imageView.onUnSelected();
    }

    /**
     * itemKey.paramItem must be a ParamCurveItem, because it is cast without a check. An empty
     * uuid skips preselection.
     */
    public void setDefaultCurve(AdjustItem itemKey) {
        if (itemKey == null || mCurveAdapter == null) {
            return;
        }
        ParamCurveItem item = (ParamCurveItem) itemKey.paramItem;
        if (TextUtils.isEmpty(item.uuid)) {
            return;
        }

        // 选中与当前曲线值相同的列表项
        String value = item.value;
        List<CurveAdapter.CurveItemModel> list = mCurveAdapter.getList();
        if (list == null) {
            return;
        }

        int size = list.size();
        // The loop does not stop at the first match. If several presets share the value, each is
        // flagged, and the last one becomes mSelectedModel and mSelectedModelIndex.
        for (int i = 0; i < size; i++) {
            CurveAdapter.CurveItemModel model = list.get(i);
            if (model.curve.value.equals(value)) {
                mLayoutManager.scrollToPositionWithOffset(i, mCurveAdapter.getViewOff());
                model.isShowScrollView = true;
                mSelectedModel = model;
                mSelectedModelIndex = i;
                mCurveAdapter.notifyItemChanged(i);
            }
        }
    }


    /**
     * Shows or hides child 1 of a channel layout, the view next to its FrameItemRectView.
     */
    private void updateTextViewDrawables(ViewGroup view, boolean show) {
        View bottomView = view.getChildAt(1);
        if (!show) {
            bottomView.setVisibility(GONE);
        } else {
            bottomView.setVisibility(VISIBLE);
        }
    }

    /**
     * Returning true consumes every touch that reaches this view, so it is not passed on to views
     * behind the panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Called with the bar's current curve value. The highlight stays on only while that value
     * equals the preset's stored value. The adapter is notified only when the flag flips.
     */
    public void onChange(String value) {
        if (mSelectedModel != null) {
            boolean isNotChange = mSelectedModel.curve.value.equals(value);
            if (mSelectedModel.isShowScrollView != isNotChange) {
                mSelectedModel.isShowScrollView = isNotChange;
                // After reset followed by setSelectedModel, the index is -1, so the model's
                // position is found by matching curve keys. If no key matches, the index stays -1.
                if (mSelectedModelIndex == -1) {
                    List<CurveAdapter.CurveItemModel> list = mCurveAdapter.getList();
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        if (list.get(i).curve.key.equals(mSelectedModel.curve.key)) {
                            mSelectedModelIndex = i;
                            break;
                        }
                    }
                }
                mCurveAdapter.notifyItemChanged(mSelectedModelIndex);
            }
        }
    }

    /**
     * Only this view's own visibility is checked, not whether its ancestors are visible or whether
     * it is attached.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

    /**
     * The array itself is kept, not a copy. Each flag is inverted before it is passed on. For
     * {true, false, true, true}, only the red button's child 1 is made visible. Entries past index
     * 3 are ignored by setChangeLine.
     */
    public void setChangeLines(boolean[] isChange) {
        mLineChanges = isChange;
        for (int i = 0; i < isChange.length; i++) {
            setChangeLine(i, !isChange[i]);
        }
    }

    /**
     * The second argument is used as "show child 1", not as a change flag.
     */
    public void setChangeLine(int index, boolean isChange) {
        switch (index) {
            case 0:
                updateTextViewDrawables(mRGBViewLayout, isChange);
                break;
            case 1:
                updateTextViewDrawables(mRedViewLayout, isChange);
                break;
            case 2:
                updateTextViewDrawables(mGreenViewLayout, isChange);
                break;
            case 3:
                updateTextViewDrawables(mBlueViewLayout, isChange);
                break;
        }
    }

    /**
     * Reads the effect_color_curve table, using columns 1, 2, 4 and 5 as key, value, name1 and
     * name2. On an exception the trace is printed and whatever rows were read so far are returned.
     * The cursor, database and helper are always closed in finally.
     */
    private List<CurveAdapter.CurveItemModel> getCurveList() {
        List<CurveAdapter.CurveItemModel> list = new ArrayList<>();
        EffectDatabaseHelper helper = new EffectDatabaseHelper(getContext(), EffectDatabaseHelper.DB_NAME, null, EffectDatabaseHelper.VERSION);
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            cursor = db.rawQuery("select * from effect_color_curve", null);
            while (cursor.moveToNext()) {
                Curve curve = new Curve();
                curve.key = cursor.getString(1);
                curve.value = cursor.getString(2);
                curve.name1 = cursor.getString(4);
                curve.name2 = cursor.getString(5);
                CurveAdapter.CurveItemModel model = new CurveAdapter.CurveItemModel();
                model.isShowScrollView = false;
                model.curve = curve;
                list.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
            helper.close();
        }
        return list;
    }

    public void setOnCurveItemClickListener(LightRoomOnCurveItemClickListener listener) {
        this.mCurveItemClickListener = listener;
    }

    /**
     * Only replaces the reference. The index and the adapter highlight are left as they are.
     */
    public void setSelectedModel(CurveAdapter.CurveItemModel selectedModel) {
        this.mSelectedModel = selectedModel;
    }

    public CurveAdapter.CurveItemModel getSelectedModel() {
        return this.mSelectedModel;
    }

    /**
     * Undo operation while curve item selected
     */
    public static class CurveSelectedUndoOperation extends UndoOperation<EditCurveView> {
        /**
         * Snapshots from getCurrentCurveModel, taken before and after a preset tap, each with its
         * list position and line.
         */
        CurveAdapter.CurveItemModel mOldModel;
        CurveAdapter.CurveItemModel mNewModel;
        int mOldPosition;
        int mNewPosition;

        int mOldLine;
        int mNewLine;

        public CurveSelectedUndoOperation(UndoOwner owner) {
            super(owner);
        }

        /**
         * The creator and writeToParcel are placeholders, and writeToParcel writes nothing. This
         * undo state therefore exists only in memory.
         */
        private static final Parcelable.Creator<CurveSelectedUndoOperation> CREATOR
                    = new DummyParcelableCreator<CurveSelectedUndoOperation>();

        @Override
        public void commit() {

        }

        @Override
        public void undo() {
            EditCurveView controller = getOwnerData();
            // undo and redo both go through undoCurveItemSelected, differing only in which
            // snapshot, position and line they pass.
            controller.undoCurveItemSelected(mOldModel, mOldPosition, mOldLine);
        }

        @Override
        public void redo() {
            EditCurveView controller = getOwnerData();
            controller.undoCurveItemSelected(mNewModel, mNewPosition, mNewLine);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public void setParam(CurveAdapter.CurveItemModel oldItem, int oldPosition, int oldLine, CurveAdapter.CurveItemModel newItem, int newPosition, int newLine) {
            mOldModel = oldItem;
            mOldPosition = oldPosition;
            mOldLine = oldLine;

            mNewModel = newItem;
            mNewPosition = newPosition;
            mNewLine = newLine;
        }
    }

    /**
     * Undo operation while line selected
     */
    public static class CurveLineSelectedUndoOperation extends UndoOperation<EditCurveView> {
        /**
         * Line indices from before and after a channel button tap, in the 0..3 order of
         * mSelectedLine.
         */
        int mOldLinePosition;
        int mNewLinePosition;

        public CurveLineSelectedUndoOperation(UndoOwner owner) {
            super(owner);
        }

        private static final Parcelable.Creator<CurveLineSelectedUndoOperation> CREATOR
                    = new DummyParcelableCreator<CurveLineSelectedUndoOperation>();

        @Override
        public void commit() {

        }

        @Override
        public void undo() {
            EditCurveView controller = getOwnerData();
            // Restores the earlier line without notifying mListener or adding another undo entry.
            controller.undoLineSelected(mOldLinePosition);
        }

        @Override
        public void redo() {
            EditCurveView controller = getOwnerData();
            controller.undoLineSelected(mNewLinePosition);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public void setParam(int oldPosition, int newPosition) {
            mOldLinePosition = oldPosition;
            mNewLinePosition = newPosition;
        }
    }

    /**
     * Undo operation while line selected and click reset button
     */
    public static class CurveLineOnClickUndoOperation extends UndoOperation<EditCurveView> {
        /**
         * The bar's point list, selected point and UUID as they were just before a double-click
         * reset.
         */
        LinkedList<PointF> mOldPointFList;
        PointF mOldPointF;
        String mOldUUID;

        public CurveLineOnClickUndoOperation(UndoOwner owner) {
            super(owner);
        }

        private static final Parcelable.Creator<CurveLineOnClickUndoOperation> CREATOR
                    = new DummyParcelableCreator<CurveLineOnClickUndoOperation>();

        @Override
        public void commit() {

        }

        @Override
        public void undo() {
            EditCurveView controller = getOwnerData();
            // Fresh PointF copies are handed to the bar on each undo. The stored snapshot stays
            // unchanged across repeated undo/redo cycles.
            LinkedList<PointF> tempList = new LinkedList<> ();
            for (PointF p : mOldPointFList) {
                tempList.add(new PointF(p.x, p.y));
            }
            controller.undoLineOnClick(false, tempList,
                    mOldPointF == null ? null : new PointF(mOldPointF.x, mOldPointF.y), mOldUUID);
        }

        @Override
        public void redo() {
            EditCurveView controller = getOwnerData();
            // Redo does not need the snapshot. It simply resets the line again.
            controller.undoLineOnClick(true, null, null, null);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        /**
         * Keeps the references it is given. Copying happens only in undo.
         */
        public void setParam(LinkedList<PointF> list, PointF p, String uuid) {
            mOldPointFList = list;
            mOldPointF = p;
            mOldUUID = uuid;
        }
    }
}
