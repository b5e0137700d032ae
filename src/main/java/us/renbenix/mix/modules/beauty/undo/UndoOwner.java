package us.renbenix.mix.modules.beauty.undo;

/**
 * Who an undo operation belongs to: a tag unique in its UndoManager and the object (a view or
 * controller) that the operations act on through UndoOperation.getOwnerData().
 */
public class UndoOwner {
    final String mTag;
    Object mData;

    UndoOwner(String tag) {
        mTag = tag;
    }
}
