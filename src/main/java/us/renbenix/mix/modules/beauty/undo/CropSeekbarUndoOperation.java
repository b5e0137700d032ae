package us.renbenix.mix.modules.beauty.undo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One drag of a crop or distortion slider (index names the slider). Undo and redo hand the old or
 * new value to IListener, which sets the slider and the image.
 */
public class CropSeekbarUndoOperation<D> extends UndoOperation<D> {

    public interface IListener {
        void onItemChanged(int adjustIndex, float newValue, float newDisplayValue);
    }

    private static final Parcelable.Creator<CropSeekbarUndoOperation> CREATOR = new DummyParcelableCreator<>();

    private IListener mListener;
    private int mIndex;
    private float mOldValue, mOldDisplayValue, mNewValue, mNewDisplayValue;

    public CropSeekbarUndoOperation(UndoOwner owner) {
        super(owner);
    }

    public void setParam(int index, float oldValue, float oldDisplayValue, float newValue, float newDisplayValue) {
        mIndex = index;
        mOldValue = oldValue;
        mOldDisplayValue = oldDisplayValue;
        mNewValue = newValue;
        mNewDisplayValue = newDisplayValue;
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    @Override
    public void commit() {
    }

    @Override
    public void undo() {
        mListener.onItemChanged(mIndex, mOldValue, mOldDisplayValue);
    }

    @Override
    public void redo() {
        mListener.onItemChanged(mIndex, mNewValue, mNewDisplayValue);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
