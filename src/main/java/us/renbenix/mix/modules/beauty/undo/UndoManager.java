package us.renbenix.mix.modules.beauty.undo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The editor's undo history: a stack of undo steps and a stack of redo steps, each step a list of
 * operations. Undo takes the newest step of the given owners (all owners for null), undoes its
 * operations last to first and moves it to the redo stack; redo replays first to last and moves
 * it back. Recording a new step drops the redo stack. Steps may be recorded from a worker thread.
 */
public class UndoManager {
    private final HashMap<String, UndoOwner> mOwners = new HashMap<>();
    private final ArrayList<ArrayList<UndoOperation<?>>> mUndos = new ArrayList<>();
    private final ArrayList<ArrayList<UndoOperation<?>>> mRedos = new ArrayList<>();

    /** One owner per tag; the data given last is what its operations act on. */
    public synchronized UndoOwner getOwner(String tag, Object data) {
        UndoOwner owner = mOwners.get(tag);
        if (owner == null) {
            owner = new UndoOwner(tag);
            mOwners.put(tag, owner);
        }
        owner.mData = data;
        return owner;
    }

    /** Records op as a new undo step. The label is not shown anywhere. */
    public synchronized void addUndoable(CharSequence label, UndoOperation<?> op) {
        op.commit();
        ArrayList<UndoOperation<?>> step = new ArrayList<>();
        step.add(op);
        mUndos.add(step);
        mRedos.clear();
    }

    /**
     * Adds no step: undoOp joins the newest undo step (undone first, redone last) and redoOp the
     * newest redo step (undone last). With an empty stack there is nothing to join.
     */
    public synchronized void insertMergeableUndoable(UndoOperation<?> undoOp, UndoOperation<?> redoOp) {
        if (!mUndos.isEmpty()) {
            undoOp.commit();
            mUndos.get(mUndos.size() - 1).add(undoOp);
        }
        if (!mRedos.isEmpty()) {
            redoOp.commit();
            mRedos.get(mRedos.size() - 1).add(0, redoOp);
        }
    }

    /** Undoes up to count steps of the owners and returns how many were undone. */
    public synchronized int undo(UndoOwner[] owners, int count) {
        return move(mUndos, mRedos, owners, count, true);
    }

    /** Redoes up to count steps of the owners and returns how many were redone. */
    public synchronized int redo(UndoOwner[] owners, int count) {
        return move(mRedos, mUndos, owners, count, false);
    }

    public synchronized int countUndos(UndoOwner[] owners) {
        return count(mUndos, owners);
    }

    public synchronized int countRedos(UndoOwner[] owners) {
        return count(mRedos, owners);
    }

    private int move(ArrayList<ArrayList<UndoOperation<?>>> from, ArrayList<ArrayList<UndoOperation<?>>> to,
                     UndoOwner[] owners, int count, boolean undo) {
        int done = 0;
        for (int i = from.size() - 1; i >= 0 && done < count; i--) {
            ArrayList<UndoOperation<?>> step = from.get(i);
            if (!matches(step, owners)) {
                continue;
            }
            from.remove(i);
            int n = step.size();
            for (int j = 0; j < n; j++) {
                if (undo) {
                    step.get(n - 1 - j).undo();
                } else {
                    step.get(j).redo();
                }
            }
            to.add(step);
            done++;
        }
        return done;
    }

    private static int count(ArrayList<ArrayList<UndoOperation<?>>> steps, UndoOwner[] owners) {
        int n = 0;
        for (ArrayList<UndoOperation<?>> step : steps) {
            if (matches(step, owners)) {
                n++;
            }
        }
        return n;
    }

    private static boolean matches(ArrayList<UndoOperation<?>> step, UndoOwner[] owners) {
        if (owners == null) {
            return true;
        }
        for (UndoOperation<?> op : step) {
            for (UndoOwner owner : owners) {
                if (op.mOwner == owner) {
                    return true;
                }
            }
        }
        return false;
    }
}
