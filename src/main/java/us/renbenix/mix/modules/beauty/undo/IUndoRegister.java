package us.renbenix.mix.modules.beauty.undo;

/**
 * Where operations are recorded: hands out owners and takes new undo steps.
 */
public interface IUndoRegister {
    void addUndoable(CharSequence desp, UndoOperation<?> op);

    UndoOwner getOwner(String tag, Object tagData);
}
