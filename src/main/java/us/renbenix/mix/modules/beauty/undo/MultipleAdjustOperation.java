package us.renbenix.mix.modules.beauty.undo;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.mix.effects.model.entity.param.ParamCurveItem;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.effects.model.entity.param.ParamItem;
import us.renbenix.mix.effects.model.entity.param.ParamVecItem;
import us.renbenix.mix.modules.beauty.CurveAdapter;
import us.renbenix.mix.modules.beauty.presenter.AdjustItemKey;
import us.renbenix.mix.modules.beauty.presenter.OnEffectAdjustListener;

/**
 * Several parameters changed in one step (a reset, a double tap that clears a range). Undo and
 * redo set every old or new parameter (float, vector or curve) through the effect listener inside
 * one group, so the photo renders once, then tell the view which values were applied. A curve
 * reset also restores or clears the curve's selected points.
 */
public class MultipleAdjustOperation<D> extends UndoOperation<D> {

    public interface ImultipleListener {
        void onMultipleItemChanged(List<Data> datas);
    }

    public interface CurveUpdateUIListener {
        /** Points and model are null when the curve goes back to its reset state. */
        void onUpdate(PointF[] selectedPoints, CurveAdapter.CurveItemModel selectedModel);
    }

    /** A parameter as it was applied. */
    public static class Data {
        public AdjustItemKey adjustItem;
        public ParamItem paramItem;

        Data(AdjustItemKey adjustItem, ParamItem paramItem) {
            this.adjustItem = adjustItem;
            this.paramItem = paramItem;
        }
    }

    /** Old and new state of one parameter, each kept as its own copy. */
    public static class ParamItemData {
        final AdjustItemKey mKey;
        final ParamItem mOldItem;
        final ParamItem mNewItem;

        public ParamItemData(AdjustItemKey key, ParamItem oldItem, ParamItem newItem) {
            mKey = key;
            mOldItem = copy(oldItem);
            mNewItem = copy(newItem);
        }

        /** The copy of the new state, which the caller may still change. */
        public ParamItem getNewParamItem() {
            return mNewItem;
        }

        private static ParamItem copy(ParamItem item) {
            try {
                return (ParamItem) item.clone();
            } catch (CloneNotSupportedException e) {
                return item;
            }
        }
    }

    private static final Parcelable.Creator<MultipleAdjustOperation> CREATOR = new DummyParcelableCreator<>();

    private final OnEffectAdjustListener mAdjustListener;
    private List<ParamItemData> mItems = new ArrayList<>();
    private ImultipleListener mMultipleListener;
    private CurveUpdateUIListener mCurveListener;
    private PointF[] mSelectedPoints;
    private CurveAdapter.CurveItemModel mSelectedModel;

    public MultipleAdjustOperation(UndoOwner owner, OnEffectAdjustListener listener) {
        super(owner);
        mAdjustListener = listener;
    }

    /** The third argument, which the double-tap resets pass, changes nothing. */
    public MultipleAdjustOperation(UndoOwner owner, OnEffectAdjustListener listener, int mode) {
        this(owner, listener);
    }

    public void addParamItemData(ParamItemData data) {
        mItems.add(data);
    }

    public void setParam(List<ParamItemData> items) {
        mItems = items;
    }

    public void setMultipleListener(ImultipleListener listener) {
        mMultipleListener = listener;
    }

    public void setCurveUpdateUIListener(CurveUpdateUIListener listener) {
        mCurveListener = listener;
    }

    /** The curve's selected points and model from before the change, given back on undo. */
    public void setCurveSelectedPoints(PointF[] points, CurveAdapter.CurveItemModel model) {
        mSelectedPoints = points;
        mSelectedModel = model;
    }

    @Override
    public void commit() {
    }

    @Override
    public void undo() {
        apply(true);
    }

    @Override
    public void redo() {
        apply(false);
    }

    private void apply(boolean old) {
        List<Data> datas = new ArrayList<>();
        mAdjustListener.onGroupChangeBegin();
        for (ParamItemData data : mItems) {
            ParamItem item = old ? data.mOldItem : data.mNewItem;
            if (item instanceof ParamFloatItem) {
                float value = ((ParamFloatItem) item).value;
                mAdjustListener.onSeekChanged(data.mKey, value, value);
            } else if (item instanceof ParamVecItem) {
                float[] values = ((ParamVecItem) item).getValues();
                for (int i = 0; i < values.length; i++) {
                    mAdjustListener.onSeekChanged(data.mKey, i, values[i], values[i]);
                }
            } else if (item instanceof ParamCurveItem) {
                ParamCurveItem curve = (ParamCurveItem) item;
                mAdjustListener.onStringItemChanged(data.mKey, curve.value, null, curve.uuid, null);
            }
            datas.add(new Data(data.mKey, item));
        }
        mAdjustListener.onGroupChangeEnd();
        if (mMultipleListener != null) {
            mMultipleListener.onMultipleItemChanged(datas);
        }
        if (mCurveListener != null) {
            mCurveListener.onUpdate(old ? copy(mSelectedPoints) : null, old ? mSelectedModel : null);
        }
    }

    /** The view keeps and moves the points it is given, so each undo hands out fresh ones. */
    private static PointF[] copy(PointF[] points) {
        if (points == null) {
            return null;
        }
        PointF[] result = new PointF[points.length];
        for (int i = 0; i < points.length; i++) {
            result[i] = points[i] == null ? null : new PointF(points[i].x, points[i].y);
        }
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
