/*
 * Callback contract through which a save-and-share screen asks its host to save the filter, react
 * to share item clicks, go back to the album, show or dismiss a BaseFragment by id, and read
 * shared state flags.
 */
package us.renbenix.mix.modules.saveshare;

import android.view.View;

/**
 * Description : SaveAndShare Listener interface
 */
public interface ISaveShareListener {
    public Object onSaveFilter();

    public void onShareItemClick(View view, int type, Object params);

    public void onGoBackAlbum();

    public State getState();

    public void show(BaseFragment fragment, int id);

    public void dismiss(BaseFragment fragment, int id);


    /**
     * Public mutable flags with no synchronization, each false until set.
     */
    class State {
        public boolean mPEditState;
        public boolean mIsUpdateFilter; // 是否更新滤镜
        public boolean mPIsSaved; // P图是否保存成功
        public boolean mIsSavedFailed; // 保存是否失败
        public boolean mFIsSaved;
        public boolean mIsShareSquare; // 是否分享到广场
    }
}
