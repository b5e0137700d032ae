/*
 * Wraps a native image renderer and feeds it a queue of render actions. Callers add actions with
 * renderAction, and getRenderMethod hands them out one at a time, remembering each until
 * onRenderActionFinished clears it. The status starts at CREATE and becomes DRAW once create() has
 * built the native renderer, or DESTROY when EGL setup fails or destroySDK is called. The queue
 * and current action are guarded by mMethodQueueLock, while status changes are signalled on
 * mNewTaskEvent and mInitedEvent.
 */
package us.renbenix.androidsdk;

import android.content.Context;

import com.renbenix.Camera360Lib.log.GLogger;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public class PGImageSDKEx {

    private static final String TAG = PGImageSDKEx.class.getSimpleName();

    /**
     * Status codes held in nSDKStatus; renderAction's first-call wait ends only on DRAW or
     * DESTROY.
     */
    public final static int SDK_STATUS_CREATE = 0x10000000;

    public final static int SDK_STATUS_DRAW = 0x10000001;

    public final static int SDK_STATUS_DESTROY = 0x10000002;

    public final static int SDK_STATUS_RELOAD = 0x10000003;

    private byte[] bShaderScript = null;

    private Context mContext;

    private String strKey;

    /**
     * Zero means no native renderer exists, either before create() or after destroy().
     */
    private long mRendererPointer = 0;

    private long mEGLPointer = 0;

    private AtomicInteger nSDKStatus = new AtomicInteger(SDK_STATUS_CREATE);

    private boolean bReload = false;

    private boolean bRunning = false;

    private PGGLThreadEx mThread = null;

    private LinkedList<PGRendererMethod> mMethodQueue = new LinkedList<PGRendererMethod>();

    private final Object mMethodQueueLock = new Object();

    /**
     * The action last handed out by getRenderMethod and not yet finished; cancelRenderAction flags
     * it so an action already in progress can be cancelled.
     */
    private PGRendererMethod mCurrMethod = null;

    private final Object mNewTaskEvent = new Object();

    private final Object mInitedEvent = new Object();


    public PGImageSDKEx(Context context, String RenderConfigKey, byte[] ShaderScript) {
        bShaderScript = ShaderScript;
        init(context, RenderConfigKey);
    }

    public void renderAction(PGRendererMethod action) {
        // Drops null actions, and once running drops every action after destroy() has reset the
        // renderer pointer to zero.
        if (action == null || (bRunning && (mRendererPointer == 0))) {
            return;
        }
        // Resets a cancel flag that a reused action may still carry from an earlier
        // cancelRenderAction.
        action.setCancelFlag(false);
        synchronized (mMethodQueueLock) {
            mMethodQueue.add(action);
        }
        // Notifies after the action is queued but outside the queue lock: the render thread
        // polls the queue while holding mNewTaskEvent, so nesting the locks here would deadlock.
        synchronized (mNewTaskEvent) {
            mNewTaskEvent.notify();
        }
        if (!bRunning) {
            mThread.run();
            // Wait until create() has set up the native renderer
            synchronized (mInitedEvent) {
                // Loops so a spurious wakeup cannot end the wait; an interrupt is only logged and
                // the wait resumes, so only the DRAW or DESTROY status ends it.
                while (nSDKStatus.get() != SDK_STATUS_DRAW && nSDKStatus.get() != SDK_STATUS_DESTROY) {
                    try {
                        mInitedEvent.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            bRunning = true;
        }
    }


    /**
     * Cancels queued and current work before setting DESTROY, then wakes the waiter on
     * mNewTaskEvent so it can see the new status instead of waiting for a task.
     */
    public void destroySDK() {
        cancelRenderAction();
        nSDKStatus.set(SDK_STATUS_DESTROY);
        synchronized (mNewTaskEvent) {
            mNewTaskEvent.notify();
        }
    }

    private void init(Context context, String renderConfigKey) {
        mContext = context;
        strKey = renderConfigKey;
        mThread = new PGGLThreadEx();
        mThread.setImageSDK(this);

    }

    public int getSDKStatus() {
        return nSDKStatus.get();
    }

    public void setSDKStatus(int status) {
        nSDKStatus.set(status);
    }

    public void create() {

        mRendererPointer = PGNativeMethod.createAndroidSDK(strKey, mContext, bShaderScript);

        // Sets the status and notifies under the same lock that renderAction waits on, so the
        // change cannot slip in between its status check and its wait.
        synchronized (mInitedEvent) {
            nSDKStatus.set(SDK_STATUS_DRAW);
            mInitedEvent.notifyAll();
        }

    }

    public void destroy() {
        PGNativeMethod.destroyAndroidSDK(mRendererPointer);
        mRendererPointer = 0;
    }

    public byte[] getResource() {
        return bShaderScript;
    }

    public void setResourceStatus(boolean isNeedReload) {
        bReload = isNeedReload;
    }

    public Object getNewTaskEvent() {
        return mNewTaskEvent;
    }

    public long getRenderPointer() {
        return mRendererPointer;
    }

    /**
     * Each call removes the head of the queue and returns null when the queue is empty; the result
     * becomes the current action until it is reported finished.
     */
    public PGRendererMethod getRenderMethod() {
        synchronized (mMethodQueueLock) {
            if (!mMethodQueue.isEmpty()) {
                mCurrMethod = mMethodQueue.pollFirst();
            } else {
                mCurrMethod = null;
            }
            return mCurrMethod;
        }
    }

    /**
     * Queued actions are discarded, but the running action is only flagged and must check its
     * cancel flag itself.
     */
    public void cancelRenderAction() {
        synchronized (mMethodQueueLock) {
            if (mCurrMethod != null) {
                mCurrMethod.setCancelFlag(true);
            }
            mMethodQueue.clear();
        }
    }

    public boolean createEGLDisplay() {
        mEGLPointer = PGNativeMethod.createEGLDisplay();
        if (mEGLPointer == 0) {
            // The render thread cannot go on, so release anyone waiting for create().
            synchronized (mInitedEvent) {
                nSDKStatus.set(SDK_STATUS_DESTROY);
                mInitedEvent.notifyAll();
            }
        }
        return mEGLPointer != 0;
    }

    public void releaseEGLDisplay() {
        // Skipped when createEGLDisplay failed and returned a zero handle.
        if (mEGLPointer != 0) {
            PGNativeMethod.destroyEGLDisplay(mEGLPointer);
        }
    }

    public boolean isDestroy() {
        return SDK_STATUS_DESTROY == nSDKStatus.get();
    }

    public void onRenderActionFinished(PGRendererMethod action) {
        synchronized (mMethodQueueLock) {
            // A mismatch is only logged; the current action is cleared either way, so hasTask can
            // report idle.
            if (action != mCurrMethod) {
                GLogger.e(TAG, "onRenderActionFinished, action mismatch!");
            }
            mCurrMethod = null;
        }
    }

    /**
     * True while an action is still queued, or has been handed out and not yet reported finished.
     */
    public boolean hasTask() {
        synchronized (mMethodQueueLock) {
            return !mMethodQueue.isEmpty() || mCurrMethod != null;
        }
    }


}
