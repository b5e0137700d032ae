package us.renbenix.mix.modules.beauty.undo;

/**
 * What the undo and redo buttons drive: the editor that is showing answers whether a step can be
 * undone or redone and takes it.
 */
public interface IUndoController {
    boolean canUndo();

    boolean canRedo();

    void undo();

    void redo();
}
