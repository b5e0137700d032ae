package us.renbenix.mix.modules.beauty.undo;

import android.os.Parcel;
import android.os.Parcelable;

import us.renbenix.mix.modules.beauty.presenter.AdjustItemKey;
import us.renbenix.mix.modules.beauty.presenter.OnEffectAdjustListener;

/**
 * One change of a parameter chosen as a whole number (such as the bokeh shape). Undo and redo
 * set the old or new number through the effect listener, which renders, and tell the view.
 */
public class IntAdjustUndoOperation<D> extends UndoOperation<D> {

    public interface IListener {
        void onItemChanged(AdjustItemKey adjustItem, int newValue);
    }

    private static final Parcelable.Creator<IntAdjustUndoOperation> CREATOR = new DummyParcelableCreator<>();

    private OnEffectAdjustListener mAdjustListener;
    private IListener mListener;
    private AdjustItemKey mItem;
    private int mOldValue, mNewValue;

    public IntAdjustUndoOperation(UndoOwner owner) {
        super(owner);
    }

    public void setParam(OnEffectAdjustListener listener, AdjustItemKey item, int oldValue, int newValue) {
        mAdjustListener = listener;
        mItem = item;
        mOldValue = oldValue;
        mNewValue = newValue;
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    @Override
    public void commit() {
    }

    @Override
    public void undo() {
        apply(mOldValue);
    }

    @Override
    public void redo() {
        apply(mNewValue);
    }

    private void apply(int value) {
        mAdjustListener.onItemChanged(mItem, value);
        if (mListener != null) {
            mListener.onItemChanged(mItem, value);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
