/*
 * Base for the save-and-share screens' fragments: it finds the host activity's ISaveShareListener
 * and state, and declares show, dismiss, refresh and key hooks that each screen overrides, with a
 * tag telling which request is being served.
 */
package us.renbenix.mix.modules.saveshare;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

public abstract class BaseFragment extends Fragment {

    public static final int SHOW_SHARE_FILTER = 20001;
    private ISaveShareListener mSaveShareListenerImpl;
    private ISaveShareListener.State mState;

    /**
     * Resolved lazily from the host activity and cached; if the activity doesn't implement
     * ISaveShareListener, null is returned and the lookup runs again on the next call.
     */
    public ISaveShareListener getSaveShareListenerImpl() {
        if (mSaveShareListenerImpl == null) {
            Activity activity = getActivity();
            if (activity instanceof ISaveShareListener) {
                mSaveShareListenerImpl = (ISaveShareListener)activity;
            }
        }
        return mSaveShareListenerImpl;
    }

    /**
     * Cached after the first non-null result, so later calls return that same State object instead
     * of asking the activity again.
     */
    public ISaveShareListener.State getState() {
        if (mState == null) {
            Activity activity = getActivity();
            if (activity instanceof ISaveShareListener) {
                mState = ((ISaveShareListener)activity).getState();
            }
        }
        return mState;
    }
    /**
     * 隐藏fragment
     */
    public abstract  void dismiss(FragmentManager fragmentManager, int tag);
    /**
     * 显示fragment
     */
    public abstract  void  show(FragmentManager fragmentManager, int tag);
    /**
     * 刷新ui
     */
    public void updateUI(int tag){}

    /**
     * Only valid once the fragment's view exists; before then getView() returns null and this
     * throws.
     */
    public View findViewById(int resId){
        return getView().findViewById(resId);
    }
    protected void bindView(){}
    protected void initData(){}

    /**
     * The defaults report the key as unhandled, so the caller keeps its own handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, int tag){
        return false;
    }
    public boolean onKeyUp(int keyCode, KeyEvent event, int tag){
        return false;
    }
}
