package us.renbenix.mix.modules.beauty.undo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recorded change that can undo and redo itself on its owner's data. commit() is called when
 * the operation is recorded.
 */
public abstract class UndoOperation<D> implements Parcelable {
    final UndoOwner mOwner;

    public UndoOperation(UndoOwner owner) {
        mOwner = owner;
    }

    /** The object the owner was last registered with. */
    @SuppressWarnings("unchecked")
    public D getOwnerData() {
        return (D) mOwner.mData;
    }

    public abstract void commit();

    public abstract void undo();

    public abstract void redo();

    @Override
    public int describeContents() {
        return 0;
    }

    /** Creator for operations that are never rebuilt from a parcel: it makes nothing. */
    public static class DummyParcelableCreator<T> implements Parcelable.Creator<T> {
        @Override
        public T createFromParcel(Parcel source) {
            return null;
        }

        @Override
        public T[] newArray(int size) {
            return null;
        }
    }
}
