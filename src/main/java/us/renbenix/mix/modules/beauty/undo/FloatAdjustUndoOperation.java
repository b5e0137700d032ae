package us.renbenix.mix.modules.beauty.undo;

import android.os.Parcel;
import android.os.Parcelable;

import us.renbenix.mix.modules.beauty.presenter.AdjustItemKey;
import us.renbenix.mix.modules.beauty.presenter.OnEffectAdjustListener;

/**
 * One slider change of a float parameter, or of component setIndex(i) of a vector parameter.
 * Undo and redo set the old or new value through the effect listener, render once, and tell the
 * view through IListener so its controls follow.
 */
public class FloatAdjustUndoOperation<D> extends UndoOperation<D> {

    public interface IListener {
        void onItemChanged(AdjustItemKey adjustItem, float newValue, float newDisplayValue);
    }

    private static final Parcelable.Creator<FloatAdjustUndoOperation> CREATOR = new DummyParcelableCreator<>();

    private OnEffectAdjustListener mAdjustListener;
    private IListener mListener;
    private AdjustItemKey mItem;
    private float mOldValue, mOldDisplayValue, mNewValue, mNewDisplayValue;
    private int mIndex = -1;

    public FloatAdjustUndoOperation(UndoOwner owner) {
        super(owner);
    }

    public void setParam(OnEffectAdjustListener listener, AdjustItemKey item, float oldValue, float oldDisplayValue,
                         float newValue, float newDisplayValue) {
        mAdjustListener = listener;
        mItem = item;
        mOldValue = oldValue;
        mOldDisplayValue = oldDisplayValue;
        mNewValue = newValue;
        mNewDisplayValue = newDisplayValue;
    }

    /** The vector component the value belongs to; without it the parameter is a float. */
    public void setIndex(int index) {
        mIndex = index;
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    @Override
    public void commit() {
    }

    @Override
    public void undo() {
        apply(mOldValue, mOldDisplayValue);
    }

    @Override
    public void redo() {
        apply(mNewValue, mNewDisplayValue);
    }

    private void apply(float value, float displayValue) {
        mAdjustListener.onGroupChangeBegin();
        if (mIndex < 0) {
            mAdjustListener.onSeekChanged(mItem, value, displayValue);
        } else {
            mAdjustListener.onSeekChanged(mItem, mIndex, value, displayValue);
        }
        mAdjustListener.onGroupChangeEnd();
        if (mListener != null) {
            mListener.onItemChanged(mItem, value, displayValue);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
