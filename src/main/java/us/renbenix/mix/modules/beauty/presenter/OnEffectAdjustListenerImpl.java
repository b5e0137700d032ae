/*
 * Keeps the beauty editor's on-screen preview in step with the user's effect adjustments. Each
 * adjustment callback writes the new parameter through the presenter and then asks the SDK manager
 * to redraw. For the effect type being edited, it first renders the effects that come before that
 * type into a base bitmap off the UI path. While that base is ready, later redraws apply only that
 * type and the ones after it, which keeps slider drags cheap. Renderer callbacks post messages to
 * a handler, which updates progress, toasts, the shared composite renderer and the caller's
 * listeners. Grouped changes are only recorded until the group ends, and tilt-shift drags render a
 * tilt-shift-only preview and then capture a mask.
 */
package us.renbenix.mix.modules.beauty.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renbenix.Camera360Lib.log.GLogger;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import us.renbenix.androidsdk.GLSurfaceViewRendererMethod;
import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.ParamCurveItem;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.effects.model.entity.param.ParamNoEffectItem;
import us.renbenix.mix.effects.model.entity.param.ParamVecItem;
import us.renbenix.mix.effects.model.entity.type.TiltShiftCircle;
import us.renbenix.mix.effects.model.entity.type.TiltShiftLine;
import us.renbenix.mix.renderer.EffectGroupRendererMethod;
import us.renbenix.mix.renderer.SDKManager;
import us.renbenix.mix.renderer.model.GLSurfaceViewCompositeRendererMethod;
import us.renbenix.mix.renderer.model.GetGLSurfaceViewBitmapRendererMethod;
import us.renbenix.mix.renderer.model.MakePhotoModel;
import us.renbenix.mix.renderer.model.TiltShiftMakePhotoModel;
import us.renbenix.mix.toolkit.utils.ToolUtils;
import us.renbenix.mix.widget.MixToast;

/**
 * Must be set up with init before any adjustment callback arrives, because rendering needs the
 * handler, the SDK manager and the composite renderer that init supplies.
 */
public class OnEffectAdjustListenerImpl implements OnEffectAdjustListener {
    private static final long MIN_MASK_SHOW_TIME = 400L;
    /**
     * What the what-codes mean: the first two report a finished or failed preview render, the
     * middle two report the base-bitmap task, and the last two report the tilt-shift mask capture;
     * MyHandler tells them apart by these values.
     */
    private static final int MSG_SHOW_PHOTO_FINISHED = 1001;
    private static final int MSG_SHOW_PHOTO_FAILED = 1002;
    private static final int MSG_OPT_BITMAP_FINSIHED = 1003;
    private static final int MSG_OPT_BITMAP_FAILED = 1004;
    private static final int MSG_TILT_SHIFT_MASK_FINISHED = 1005;
    private static final int MSG_TILT_SHIFT_MASK_FAILED = 1006;

    private BeautyPresenter mPresenter;
    /**
     * Set by move once a tilt-shift preview is drawn and cleared by stop, so a stop with no move
     * before it captures nothing.
     */
    private boolean mTiltShiftMoved = false;
    private IUiSinker mUiSinker;

    private Context mContext;
    private RenderController mRenderController;
    private SDKManager mSdkManager;
    /** 处理UI线程消息 */
    protected Handler mHandler;
    /** 和当前绘制相对应的原始bitmap */
    protected Bitmap mOrigBitmap;

    /**
     * Shared renderer that this class owns: its bitmap becomes the prepared base image once that
     * is ready, and the optimized path, move and the handler each replace its effect array.
     */
    private GLSurfaceViewCompositeRendererMethod mCompositeRendererMethod;

    /** 当前的调整tab索引，-1表示初始值或没有选择，其他值为Effect.Type的序号 */
    private int mCurrAdjustIndex;
    /** 用于标识一个task要处理生成的Bitmap的用途 */
    private String mPrepareBitmapTaskID;

    /** 准备绘制用的Bitmap状态 */
    private enum PrepareBitmapStatus {
        NOT_STARTED, RUNNING, FINISHED, FAILED
    }
    /**
     * Stays null until setSurfaceViewRenderMethod runs, and canOptimizeShowPhoto only accepts
     * FINISHED, so no optimized render can happen before then.
     */
    private PrepareBitmapStatus mPrepareBitmapStatus;

    /** 是否正处于组调整阻塞状态 */
    private boolean mInGroupBlock;

    /** 组调整中所有调整过的Effect类型 */
    private Set<Effect.Type> mGroupAdjustTypes;

    /**
     * UI hooks the owner supplies; the class checks it for null in several places, so it may be
     * absent for progress and undo updates.
     */
    public interface IUiSinker {
        void hideProgress();
        void showProgress();
        void onUndoStatusChanged();
        void onEffectChanged();
        void setAutoHideTextViewValue(float value);
        void hideAutoHideTextView();
    }

    /**
     * Only the index and group state are set here; the handler, bitmaps and renderer stay null
     * until init runs.
     */
    public OnEffectAdjustListenerImpl(BeautyPresenter presenter) {
        mPresenter = presenter;
        mCurrAdjustIndex = -1;
        mInGroupBlock = false;
        mGroupAdjustTypes = new HashSet<>();
    }

    /**
     * A null compositeRendererMethod is allowed, but setSurfaceViewRenderMethod must then be
     * called before any render, because initMethod and move read mCompositeRendererMethod.
     */
    public void init(Context context, RenderController renderController, SDKManager sdkManager,
                     IUiSinker uiSinker, GLSurfaceViewCompositeRendererMethod compositeRendererMethod) {
        mContext = context;
        mRenderController = renderController;
        mSdkManager = sdkManager;
        mUiSinker = uiSinker;
        // Handler() with no Looper binds to the calling thread's looper, so init has to run on the
        // thread that should receive render results. The weak reference keeps queued messages from
        // holding this object alive.
        mHandler = new MyHandler(new WeakReference<>(this));

        if (compositeRendererMethod != null) {
            setSurfaceViewRenderMethod(compositeRendererMethod);
        }
    }

    /**
     * Copies the bitmap, model array and view and show sizes from the given method into a new
     * method that only this class owns. It then resets the index and status, so the next
     * adjustment starts a new base-bitmap task.
     */
    public void setSurfaceViewRenderMethod(GLSurfaceViewCompositeRendererMethod method) {
        mOrigBitmap = method.getBitmap();
        mCompositeRendererMethod = new GLSurfaceViewCompositeRendererMethod();
        mCompositeRendererMethod.setBitmap(mOrigBitmap);
        mCompositeRendererMethod.setEffectModeArray(method.getMakePhotoModelArray());
        mCompositeRendererMethod.setShowParam(method.getViewSize(), method.getShowSize());

        mCurrAdjustIndex = -1;
        mPrepareBitmapStatus = PrepareBitmapStatus.NOT_STARTED;
    }

    /**
     * Only updates sizes on the current shared renderer; initMethod copies them from there
     * whenever it builds a new unoptimized method.
     */
    public void setShowParam(GLSurfaceViewRendererMethod.Size viewSize,
                             GLSurfaceViewRendererMethod.Size showSize) {
        mCompositeRendererMethod.setShowParam(viewSize, showSize);
    }

    /**
     * A base bitmap is prepared only when the adjusted type changes. For example, two drags on the
     * same slider start one task, and switching to another type starts a new one. Passing null
     * sets the index to -1, which turns optimization off without starting a task.
     */
    @Override
    public void onPrepareAdjust(Effect.Type effectType) {
        if (effectType == null) {
            mCurrAdjustIndex = -1;
        } else if (effectType.ordinal() != mCurrAdjustIndex) {
            mCurrAdjustIndex = effectType.ordinal();
            prepareBitmap2OptimizeRender();
        }
    }

    /**
     * Creates the presenter's model entry for this type on first use, so getAdjustItemData has
     * something to return.
     */
    @Override
    public void onSeekChanged(AdjustItemKey adjustKey, float newValue, float newDisplayValue) {
        if (mPresenter.isEmptyEffectModelEntry(adjustKey.effectType)) {
            mPresenter.initEffectModelEntry(adjustKey.effectType, adjustKey.effectKey);
        }

        AdjustItem item = mPresenter.getAdjustItemData(adjustKey);
        onSeekChanged(item, newValue, newDisplayValue);
    }

    @Override
    public void onSeekChanged(AdjustItem adjustItem, float newValue, float newDisplayValue) {
        // Inside a group, the type is only recorded: the base bitmap is not rebuilt and the index
        // is kept, so updateOptimizeShowPhotoFlag can compare them when the group ends.
        if (mInGroupBlock) {
            mGroupAdjustTypes.add(adjustItem.effectType);
        } else {
            onPrepareAdjust(adjustItem.effectType);
        }
        // Only these two parameter kinds are written; any other paramItem still reaches the render
        // and UI steps below, with no new value stored.
        if (adjustItem.paramItem instanceof ParamNoEffectItem) {
            mPresenter.setNoEffectParams(adjustItem, newValue);
        } else if (adjustItem.paramItem instanceof ParamFloatItem) {
            mPresenter.setEffectParams(adjustItem, newValue);
        }

        // Types that are cheap enough redraw on every drag step; the rest wait for onSeekStopped,
        // which renders with a progress bar.
        if (mPresenter.canShowPhotoRealTime(adjustItem.effectType) && !mInGroupBlock) {
            makePhoto();
        }

        if (!mInGroupBlock) {
            // Tilt-shift drags show no value text; every other type passes the display value on.
            if (!adjustItem.effectType.equals(Effect.Type.TiltShift)) {
                setAutoHideTextViewValue(newDisplayValue);
            }
            mUiSinker.onEffectChanged();
        }
    }

    /**
     * Unlike onSeekChanged, this does not create the model entry; it only looks up the item.
     */
    @Override
    public void onSeekStopped(AdjustItemKey adjustKey, float newValue, float newDisplayValue) {
        AdjustItem item = mPresenter.getAdjustItemData(adjustKey);
        onSeekStopped(item, newValue, newDisplayValue);
    }

    @Override
    public void onSeekStopped(AdjustItem adjustItem, float newValue, float newDisplayValue) {
        if (mInGroupBlock) {
            mGroupAdjustTypes.add(adjustItem.effectType);
        } else {
            onPrepareAdjust(adjustItem.effectType);
        }
        if (adjustItem.paramItem instanceof ParamNoEffectItem) {
            mPresenter.setNoEffectParams(adjustItem, newValue);
        } else if (adjustItem.paramItem instanceof ParamFloatItem) {
            mPresenter.setEffectParams(adjustItem, newValue);
        }

        // Real-time types have already been drawn during the drag, so a redraw happens here only
        // for the others, and only outside a group.
        if (!mInGroupBlock) {
            // 进度条停止滑动时不需要显示文字
            if (!mPresenter.canShowPhotoRealTime(adjustItem.effectType)) {
                hideAutoHideTextView();
                // Tilt-shift redraws without a progress bar; other non-real-time types show
                // progress until the render callback posts its result.
                if (adjustItem.effectType != Effect.Type.TiltShift) {
                    makePhotoWithProgressBar();
                } else {
                    makePhoto();
                }
            }
        }
    }

    @Override
    public void onSeekChanged(AdjustItemKey adjustKey, int index, float newValue,
                              float newDisplayValue) {
        if (mPresenter.isEmptyEffectModelEntry(adjustKey.effectType)) {
            mPresenter.initEffectModelEntry(adjustKey.effectType, adjustKey.effectKey);
        }

        AdjustItem item = mPresenter.getAdjustItemData(adjustKey);
        onSeekChanged(item, index, newValue, newDisplayValue);
    }

    @Override
    public void onSeekChanged(AdjustItem adjustItem, int index, float newValue,
                              float newDisplayValue) {
        if (mInGroupBlock) {
            mGroupAdjustTypes.add(adjustItem.effectType);
        } else {
            onPrepareAdjust(adjustItem.effectType);
        }
        // Vector parameters change one component at a time. For index 1, only values[1] becomes
        // newValue, and the whole array is sent back through setEffectParams.
        ParamVecItem item = (ParamVecItem) adjustItem.paramItem;
        float[] values = item.getValues();
        values[index] = newValue;
        mPresenter.setEffectParams(adjustItem, values);

        if (mPresenter.canShowPhotoRealTime(adjustItem.effectType) && !mInGroupBlock) {
            makePhoto();
        }
        if (!mInGroupBlock) {
            mUiSinker.onEffectChanged();
            setAutoHideTextViewValue(newDisplayValue);
        }
    }

    @Override
    public void onSeekStopped(AdjustItemKey adjustKey, int index, float newValue,
                              float newDisplayValue) {
        AdjustItem item = mPresenter.getAdjustItemData(adjustKey);
        onSeekStopped(item, index, newValue, newDisplayValue);
    }

    @Override
    public void onSeekStopped(AdjustItem adjustItem, int index, float newValue,
                              float newDisplayValue) {
        if (mInGroupBlock) {
            mGroupAdjustTypes.add(adjustItem.effectType);
        } else {
            onPrepareAdjust(adjustItem.effectType);
        }
        ParamVecItem item = (ParamVecItem) adjustItem.paramItem;
        float[] values = item.getValues();
        values[index] = newValue;
        mPresenter.setEffectParams(adjustItem, values);

        // Mirrors the scalar stop handler but has no tilt-shift branch: any type that does not
        // render in real time redraws here with a progress bar.
        if (!mPresenter.canShowPhotoRealTime(adjustItem.effectType) && !mInGroupBlock) {
            hideAutoHideTextView();
            makePhotoWithProgressBar();
        }
    }

    @Override
    public void onItemChanged(AdjustItemKey adjustKey, int newValue) {
        if (mPresenter.isEmptyEffectModelEntry(adjustKey.effectType)) {
            mPresenter.initEffectModelEntry(adjustKey.effectType, adjustKey.effectKey);
        }

        AdjustItem item = mPresenter.getAdjustItemData(adjustKey);
        onItemChanged(item, newValue);
    }

    @Override
    public void onItemChanged(AdjustItem adjustItem, int newValue) {
        // Only float items react to a discrete item choice; for any other paramItem the call does
        // nothing, including no group bookkeeping.
        if (adjustItem.paramItem instanceof ParamFloatItem) {
            if (mInGroupBlock) {
                mGroupAdjustTypes.add(adjustItem.effectType);
            } else {
                onPrepareAdjust(adjustItem.effectType);
            }
            mPresenter.setEffectParams(adjustItem, newValue, true);

            if (!mInGroupBlock) {
                mUiSinker.onEffectChanged();
                makePhoto();
            }
        }
    }

    @Override
    public void onStringItemChanged(AdjustItemKey adjustKey, String newValue, int[] types, String uuid,
            GLSurfaceViewCompositeRendererMethod.OnHistogramListener listener) {
        if (mPresenter.isEmptyEffectModelEntry(adjustKey.effectType)) {
            mPresenter.initEffectModelEntry(adjustKey.effectType, adjustKey.effectKey);
        }

        AdjustItem item = mPresenter.getAdjustItemData(adjustKey);
        onStringItemChanged(item, newValue, types, uuid, listener);
    }

    @Override
    public void onStringItemChanged(AdjustItem adjustItem, String newValue, int[] types, String uuid,
            GLSurfaceViewCompositeRendererMethod.OnHistogramListener listener) {
        // Curve edits are handled only for curve items. Outside a group, the render carries the
        // histogram listener and types, so the caller gets histogram data for the new curve.
        if (adjustItem.paramItem instanceof ParamCurveItem) {
            if (mInGroupBlock) {
                mGroupAdjustTypes.add(adjustItem.effectType);
            } else {
                onPrepareAdjust(adjustItem.effectType);
            }
            mPresenter.setEffectParams(adjustItem, newValue, uuid);

            if (!mInGroupBlock) {
                // Uses the histogram variant of makePhoto, which sets the listener after
                // initMethod has cleared it.
                makePhoto(listener, types);
                mUiSinker.onEffectChanged();
            }
        }
    }

    @Override
    public void onClearEffect(Effect.Type effectType, String effectKey) {
        // 清除指定调整类型的参数
        onPrepareAdjust(effectType);
        // Tilt-shift has its own clearing call on the presenter; every other type is cleared by
        // type and key. Either way the preview redraws at once, even while a group is open.
        if (effectType == Effect.Type.TiltShift) {
            mPresenter.clearTiltShiftEffect();
        } else {
            mPresenter.clearEffect(effectType, effectKey);
        }
        mUiSinker.onEffectChanged();
        makePhoto();
    }

    /**
     * Calls must be paired with onGroupChangeEnd; the assert expresses that groups do not nest.
     */
    @Override
    public void onGroupChangeBegin() {
        // 开始组调整，清空已记录的调整类型
        assert (!mInGroupBlock);
        mInGroupBlock = true;
        mGroupAdjustTypes.clear();
    }

    @Override
    public void onGroupChangeEnd() {
        // 组调整结束时刷新显示
        if (mInGroupBlock) {
            // 组内有值更新，更新UI刷新时的参数
            if (!mGroupAdjustTypes.isEmpty()) {
                // At most one redraw for the whole group, and only if at least one callback
                // recorded a type; an empty group just closes.
                mUiSinker.onEffectChanged();
                // Must run before mInGroupBlock is cleared below, because the method checks that
                // flag and otherwise leaves the index untouched.
                updateOptimizeShowPhotoFlag();
                makePhoto();
            }
            mInGroupBlock = false;
        }
    }

    @Override
    public void onSelectCompositeEffect(CompositeEffect compositeEffect, RenderListener listener) {
        // 选择一个复合效果
        onPrepareAdjust(null);
        // A composite effect can change many types at once, so the index was reset to -1 just
        // before; this forces the full unoptimized render path.
        mPresenter.setCompositeEffect(mContext, compositeEffect);
        makePhotoWithProgressBar(listener);
        mUiSinker.onEffectChanged();
    }

    @Override
    public void onSelectCompositeEffectNotUpdateUi(CompositeEffect compositeEffect) {
        // 选择一个复合效果
        onPrepareAdjust(null);
        mPresenter.setCompositeEffect(mContext, compositeEffect);
        // Neither shows progress nor calls onEffectChanged. Its messages still set hasProgressBar,
        // so the handler will hide a progress indicator when the render completes or fails, and
        // they carry no outer listener.
        EffectGroupRendererMethod.RendererMethodActionListener innerListener =
                new EffectGroupRendererMethod.RendererMethodActionListener() {
                    @Override
                    public void success(Bitmap bitmap) {
                    }

                    @Override
                    public void fail() {
                        MakePhotoMsg msg = new MakePhotoMsg();
                        msg.hasProgressBar = true;
                        mHandler.obtainMessage(MSG_SHOW_PHOTO_FAILED, msg).sendToTarget();
                    }

                    @Override
                    public void successForGLSurfaceView() {
                        MakePhotoMsg msg = new MakePhotoMsg();
                        msg.hasProgressBar = true;
                        mHandler.obtainMessage(MSG_SHOW_PHOTO_FINISHED, msg).sendToTarget();
                    }
                };
        makePhoto(innerListener);
    }

    @Override
    public void onSelectClonedCompositeEffect(CompositeEffect compositeEffect,
                                              RenderListener listener) {
        // 选择一个复合效果
        onPrepareAdjust(null);
        // Same flow as onSelectCompositeEffect, but the presenter stores the composite through its
        // cloned-effect setter.
        mPresenter.setClonedCompositeEffect(mContext, compositeEffect);
        makePhotoWithProgressBar(listener);
        mUiSinker.onEffectChanged();
    }

    /**
     * Renders the effects that come before the current type into a base bitmap. When that
     * finishes, the handler installs it, and later redraws of this type only apply the remaining
     * effects.
     */
    protected void prepareBitmap2OptimizeRender() {
        MakePhotoModel[] effectModelArray = mPresenter.getEffectModelArray();
        MakePhotoModel[] filterBackModelArray = getModelArray2PrepareOptimize(effectModelArray);
        // A null filtered array means there is nothing to pre-render. The original bitmap becomes
        // the base at once and the status is FINISHED with no task. The fixed ID cannot equal any
        // listener's toString, so a callback still pending from an older task is ignored.
        if (filterBackModelArray == null) {
            mCompositeRendererMethod.setBitmap(mOrigBitmap);
            mPrepareBitmapStatus = PrepareBitmapStatus.FINISHED;
            mPrepareBitmapTaskID = "NullOptimizeTaskID";
        } else {
            // RUNNING makes canOptimizeShowPhoto fail until the handler sets FINISHED or FAILED,
            // so redraws meanwhile use the full path.
            mPrepareBitmapStatus = PrepareBitmapStatus.RUNNING;
            EffectGroupRendererMethod effectGroupRendererMethod
                    = new EffectGroupRendererMethod();

            effectGroupRendererMethod.setEffectModeArray(filterBackModelArray);
            effectGroupRendererMethod.setBitmap(mOrigBitmap);
            EffectGroupRendererMethod.RendererMethodActionListener innerListener =
                    new EffectGroupRendererMethod.RendererMethodActionListener() {
                @Override
                public void success(Bitmap bitmap) {
                    if ((mHandler != null)) {
                        // Inside the anonymous class, toString() is the listener's own identity
                        // string, the same value stored as the task ID below. Only the newest
                        // task's bitmap is posted, and a result from a task replaced by a later
                        // type switch is logged and dropped.
                        if (toString().equals(mPrepareBitmapTaskID)) {
                            mHandler.obtainMessage(MSG_OPT_BITMAP_FINSIHED, bitmap).sendToTarget();
                        } else {
                            GLogger.d("BAI", "not current task..., "
                                    + "taskID=" + mPrepareBitmapTaskID + ", curr=" + toString());
                        }
                    }
                }

                @Override
                public void fail() {
                    if (toString().equals(mPrepareBitmapTaskID)) {
                        mHandler.sendEmptyMessage(MSG_OPT_BITMAP_FAILED);
                    } else {
                        GLogger.d("BAI", "not current task...");
                    }
                }

                @Override
                public void successForGLSurfaceView() {
                }
            };
            effectGroupRendererMethod.setRendererMethodActionListener(innerListener);
            effectGroupRendererMethod.setCleanColorFlag(false);
            // The ID is stored before makePhoto is started, so the check in a callback already has
            // the ID it compares against.
            mPrepareBitmapTaskID = innerListener.toString();
            mSdkManager.makePhoto(effectGroupRendererMethod);
        }
    }

    /**
     * Picks the render method for the next redraw. When optimization is allowed, it reuses the
     * shared renderer, which holds the prepared base bitmap, and loads only the current type and
     * those after it. Otherwise it builds a new method from the original bitmap with every model
     * except no-effect ones.
     */
    private GLSurfaceViewCompositeRendererMethod initMethod() {
        // 根据当前状态尝试优化渲染性能
        GLSurfaceViewCompositeRendererMethod method = mCompositeRendererMethod;

        if (canOptimizeShowPhoto()) {
            MakePhotoModel[] effectModelArray = mPresenter.getEffectModelArray();
            MakePhotoModel[] filterFrontModelArray = getModelArrayAfterOptimized(effectModelArray);
            method.setEffectModeArray(filterFrontModelArray);
        } else {
            method = new GLSurfaceViewCompositeRendererMethod();
            method.setBitmap(mOrigBitmap);
            method.setShowParam(mCompositeRendererMethod.getViewSize(),
                    mCompositeRendererMethod.getShowSize());
            MakePhotoModel[] effectModelArray = mPresenter.getEffectModelArray();
            MakePhotoModel[] model = ToolUtils.filterNoEffectModel(effectModelArray);
            method.setEffectModeArray(model);
        }

        // Clears any histogram listener left on the reused shared method; only the curve path sets
        // one again after this returns.
        method.setOnHistogramListener(null, null);
        return method;
    }

    /**
     * While the SDK reports that its action is resumed, the method is shown right away. Otherwise
     * the render controller keeps it to run on resume, so a change made while paused is not lost.
     */
    protected void makePhoto(EffectGroupRendererMethod.RendererMethodActionListener listener) {
        GLSurfaceViewCompositeRendererMethod method = initMethod();
        method.setRendererMethodActionListener(listener);
        if (mSdkManager.isActionResume()) {
            mSdkManager.showPhoto(method);
        } else {
            mRenderController.setOnResumeRenderMethod(method);
        }
    }

    /**
     * Same dispatch as the listener variant, but the method gets a histogram request instead of a
     * completion listener.
     */
    private void makePhoto(GLSurfaceViewCompositeRendererMethod.OnHistogramListener listener,
                           int[] type) {
        GLSurfaceViewCompositeRendererMethod method = initMethod();
        method.setOnHistogramListener(type, listener);
        if (mSdkManager.isActionResume()) {
            mSdkManager.showPhoto(method);
        } else {
            mRenderController.setOnResumeRenderMethod(method);
        }
    }

    /**
     * All three conditions must hold: a real type is selected (index not -1), its base bitmap is
     * FINISHED, and the type is not tilt-shift. Tilt-shift always renders on the full path, even
     * though a base task is started for it.
     */
    private boolean canOptimizeShowPhoto() {
        return (mCurrAdjustIndex != Effect.Type.TiltShift.ordinal())
                && mPrepareBitmapStatus == PrepareBitmapStatus.FINISHED
                                && (mCurrAdjustIndex != -1);
    }

    /**
     * Example: before the group the index was Contrast's ordinal. If the group touched only
     * Contrast, the base still fits and optimization is kept. If it touched Contrast and
     * Brightness, or only Brightness, the index becomes -1 and the next redraw uses the full path.
     */
    private void updateOptimizeShowPhotoFlag() {
        // 在处理组内调整时，如果指定的Effect组内只有1个，且和组前调整的相同，则仍然可以使用优化渲染
        if (mInGroupBlock) {
            boolean optimize = true;
            int size = mGroupAdjustTypes.size();
            // With exactly one recorded type, the loop runs once and only checks whether that type
            // matches the current index.
            if (size == 1) {
                for (Effect.Type type : mGroupAdjustTypes) {
                    if (type.ordinal() != mCurrAdjustIndex) {
                        optimize = false;
                        break;
                    }
                }
            } else if (size > 1) {
                optimize = false;
            }
            if (!optimize) {
                mCurrAdjustIndex = -1;
            }
        }
    }

    private void makePhoto() {
        makePhoto((EffectGroupRendererMethod.RendererMethodActionListener) null);
    }

    private void makePhotoWithProgressBar() {
        makePhotoWithProgressBar((OnEffectAdjustListener.RenderListener) null);
    }

    /**
     * Wraps the caller's listener so that results go through the handler with hasProgressBar set,
     * which lets the handler hide the progress it showed here.
     */
    private void makePhotoWithProgressBar(final OnEffectAdjustListener.RenderListener outerListener) {
        EffectGroupRendererMethod.RendererMethodActionListener listener
                = new EffectGroupRendererMethod.RendererMethodActionListener() {
            @Override
            public void success(Bitmap bitmap) {
            }

            @Override
            public void fail() {
                MakePhotoMsg msg = new MakePhotoMsg();
                msg.listener = outerListener;
                msg.hasProgressBar = true;
                mHandler.obtainMessage(MSG_SHOW_PHOTO_FAILED, msg).sendToTarget();
            }

            @Override
            public void successForGLSurfaceView() {
                MakePhotoMsg msg = new MakePhotoMsg();
                msg.listener = outerListener;
                msg.hasProgressBar = true;
                mHandler.obtainMessage(MSG_SHOW_PHOTO_FINISHED, msg).sendToTarget();
            }
        };
        // Progress is shown only when the render will run now. A render deferred to resume shows
        // no progress, but its result message will still ask the handler to hide progress.
        if (mSdkManager.isActionResume() && (mUiSinker != null)) {
            mUiSinker.showProgress();
        }
        makePhoto(listener);
    }

    /**
     * Same result forwarding as the progress variant, but no progress is shown and the handler is
     * told not to hide any; the tilt-shift mask flow uses it.
     */
    private void makePhotoWithoutProgressBar(final OnEffectAdjustListener.RenderListener outerListener) {
        EffectGroupRendererMethod.RendererMethodActionListener listener
                = new EffectGroupRendererMethod.RendererMethodActionListener() {
            @Override
            public void success(Bitmap bitmap) {
            }

            @Override
            public void fail() {
                MakePhotoMsg msg = new MakePhotoMsg();
                msg.listener = outerListener;
                msg.hasProgressBar = false;
                mHandler.obtainMessage(MSG_SHOW_PHOTO_FAILED, msg).sendToTarget();
            }

            @Override
            public void successForGLSurfaceView() {
                MakePhotoMsg msg = new MakePhotoMsg();
                msg.listener = outerListener;
                msg.hasProgressBar = false;
                mHandler.obtainMessage(MSG_SHOW_PHOTO_FINISHED, msg).sendToTarget();
            }
        };
        makePhoto(listener);
    }

    private void setAutoHideTextViewValue(float value) {
    }

    private void hideAutoHideTextView() {
    }

    /**
     * Builds the model set for the base bitmap from the full per-type array that the presenter
     * keeps.
     */
    private MakePhotoModel[] getModelArray2PrepareOptimize(MakePhotoModel[] fullModelArray) {
        // 先提取到当前调整项之前的数据，生成原始底片
        MakePhotoModel[] modelArray;
        // For tilt-shift, the filter is given a set holding only the tilt-shift ordinal. For any
        // other type, it gets the range 0 to index-1. For index 3 that is ordinals 0 through 2,
        // and for index 0 the range ends at -1.
        if (mCurrAdjustIndex == Effect.Type.TiltShift.ordinal()) {
            HashSet<Integer> set = new HashSet<>();
            set.add(mCurrAdjustIndex);       // 分离移轴效果
            modelArray = MakePhotoModel.getNewMakePhotoModelArrayWithFilter(fullModelArray, set);
        } else {
            // Default-valued entries are then cleared, so a prefix that holds only defaults
            // behaves as empty.
            modelArray = MakePhotoModel.getNewMakePhotoModelArrayWithFilter(fullModelArray,
                    0, mCurrAdjustIndex - 1);          // 可能会得到全默认，清默认值后等同于全空
        }
        ToolUtils.clearDefEffect(modelArray);
        return modelArray;
    }

    /**
     * Complement of the prepare step: the models from the current index to the last Effect.Type
     * ordinal, which are drawn over the base on each optimized redraw.
     */
    private MakePhotoModel[] getModelArrayAfterOptimized(MakePhotoModel[] fullModelArray) {
        // 提取到当前调整项之后的数据，包括当前调整项数据
        MakePhotoModel[] modelArray;
        if (mCurrAdjustIndex == Effect.Type.TiltShift.ordinal()) {
            // For tilt-shift, a new array sized to every Effect.Type holds only the tilt-shift
            // model, with every other slot left null.
            modelArray = new MakePhotoModel[Effect.Type.values().length];
            modelArray[mCurrAdjustIndex] = fullModelArray[mCurrAdjustIndex];
        } else {
            // Example with index 3: ordinals 3 through values().length-1 are kept, so the type
            // being dragged is always part of the live render.
            modelArray = MakePhotoModel.getMakePhotoModelArrayWithFilter(fullModelArray,
                    mCurrAdjustIndex, Effect.Type.values().length - 1);
        }
        ToolUtils.clearDefEffect(modelArray);
        return modelArray;
    }

    /**
     * Carries the caller's listener and whether progress was shown, so the handler knows whether
     * to hide it.
     */
    static class MakePhotoMsg {
        OnEffectAdjustListener.RenderListener listener;
        boolean hasProgressBar;
    }

    /**
     * Carries the captured mask bitmap, null on failure, and the tilt-shift listener from the
     * renderer callback to the handler.
     */
    static class TiltShiftMsg {
        Bitmap maskBitmap;
        OnEffectAdjustListener.TiltShiftListener listener;
    }

    /**
     * Receives results posted from renderer callbacks and applies them on the looper thread that
     * init ran on.
     */
    private static class MyHandler extends Handler {
        private WeakReference<OnEffectAdjustListenerImpl> mOuterPtr;

        MyHandler(WeakReference<OnEffectAdjustListenerImpl> outerPtr) {
            mOuterPtr = outerPtr;
        }
        @Override
        public void handleMessage(Message msg) {
            // Returns early once the outer object is gone, so stale messages do nothing.
            OnEffectAdjustListenerImpl outObj = mOuterPtr.get();
            if (outObj == null) {
                return;
            }
            // Installs the finished base: the shared renderer gets the models from the current
            // index onward, the prepared bitmap as its image and the original bitmap via
            // setOrigBitmap. The sizes are read before these setters and then set again.
            if (MSG_OPT_BITMAP_FINSIHED == msg.what) {	          // 底片处理完毕
                Bitmap bitmap = (Bitmap) msg.obj;
                MakePhotoModel[] effectModelArray = outObj.mPresenter.getEffectModelArray();
                MakePhotoModel[] filterFrontModelArray
                        = outObj.getModelArrayAfterOptimized(effectModelArray);
                /* 初始化render用于优化处理 */
                GLSurfaceViewRendererMethod.Size viewSize = outObj.mCompositeRendererMethod.getViewSize();
                GLSurfaceViewRendererMethod.Size showSize = outObj.mCompositeRendererMethod.getShowSize();
                outObj.mCompositeRendererMethod.setEffectModeArray(filterFrontModelArray);
                outObj.mCompositeRendererMethod.setBitmap(bitmap);
                outObj.mCompositeRendererMethod.setOrigBitmap(outObj.mOrigBitmap);
                outObj.mCompositeRendererMethod.setShowParam(viewSize, showSize);

                // From here canOptimizeShowPhoto can pass, so the next redraw of this type takes
                // the shorter path.
                outObj.mPrepareBitmapStatus = PrepareBitmapStatus.FINISHED;
            } else if (MSG_OPT_BITMAP_FAILED == msg.what) {        // 底片处理错误
                // FAILED makes every later redraw of this type use the full path until the type
                // changes and a new task starts.
                outObj.mPrepareBitmapStatus = PrepareBitmapStatus.FAILED;
            } else if (MSG_SHOW_PHOTO_FAILED == msg.what) {
                MakePhotoMsg obj = (MakePhotoMsg) msg.obj;
                if (obj.hasProgressBar && (outObj.mUiSinker != null)) {
                    outObj.mUiSinker.hideProgress();
                }
                // Every failed preview shows a retry toast, whether or not progress was shown and
                // whether or not a listener exists.
                MixToast.makeToast(outObj.mContext, R.string.make_fail_try_again,
                        Toast.LENGTH_SHORT).show();
                OnEffectAdjustListener.RenderListener outerListener = obj.listener;
                if (outerListener != null) {
                    outerListener.onFailure();
                }
            } else if (MSG_SHOW_PHOTO_FINISHED == msg.what) {
                MakePhotoMsg obj = (MakePhotoMsg) msg.obj;
                if (obj.hasProgressBar && (outObj.mUiSinker != null)) {
                    outObj.mUiSinker.hideProgress();
                }

                OnEffectAdjustListener.RenderListener outerListener = obj.listener;
                if (outerListener != null) {
                    outerListener.onSuccessForGLSurfaceView();
                }
            } else if (MSG_TILT_SHIFT_MASK_FINISHED == msg.what) {
                // The listener gets the mask first, then the full preview is redrawn without
                // progress. The tilt-shift listener is also passed on as the render listener, so
                // it hears that render's outcome too.
                TiltShiftMsg obj = (TiltShiftMsg) msg.obj;
                if (obj.listener != null) {
                    obj.listener.onMaskBitmapCaptured(obj.maskBitmap);
                }
                outObj.makePhotoWithoutProgressBar(obj.listener);
            } else if (MSG_TILT_SHIFT_MASK_FAILED == msg.what) {
                TiltShiftMsg obj = (TiltShiftMsg) msg.obj;
                if (obj.listener != null) {
                    obj.listener.onFailure();
                }
            }
        }
    }

    /**
     * Live tilt-shift preview while dragging. The shared renderer is loaded with an array whose
     * only entry is a tilt-shift model, and it is shown directly, with no resume check.
     */
    @Override
    public void move() {
        if (mPresenter.getCurrentTiltShiftEffect() != null) {
            mTiltShiftMoved = true;
            // Sized to every Effect.Type so the tilt-shift model sits at its ordinal slot and
            // every other type is skipped.
            MakePhotoModel[] effectModeArray = new MakePhotoModel[Effect.Type.values().length];
            TiltShiftMakePhotoModel model = new TiltShiftMakePhotoModel();
            model.setEffect(mPresenter.getCurrentTiltShiftEffect());
            model.setMakeType(0);
            if (mPresenter.getCurrentTiltShiftEffect()
                    .key.equals(TiltShiftCircle.class.getSimpleName())) {
                // The circle variant sends the first two items from the presenter's updateParam,
                // each as effect key, key and value.
                ParamVecItem[] paramVecItems = mPresenter
                        .updateParam(mPresenter.getCurrentTiltShiftEffect(),
                                "TiltShiftCircle_Single", "TiltShiftCircle_BBlur",
                                "tiltShiftCircleParam", 2);
                model.setParams(paramVecItems[0].effectKey, paramVecItems[0].key,
                        paramVecItems[0].value);
                model.setParams(paramVecItems[1].effectKey, paramVecItems[1].key,
                        paramVecItems[1].value);
            } else if (mPresenter.getCurrentTiltShiftEffect()
                    .key.equals(TiltShiftLine.class.getSimpleName())) {
                // The line variant calls updateParam twice, with different parameter names and
                // last arguments. It then sends the items in the order first call [0], second call
                // [0], first call [1], second call [1].
                ParamVecItem[] paramVecItems1 = mPresenter
                        .updateParam(mPresenter.getCurrentTiltShiftEffect(),
                                "TiltShiftLine_Single", "TiltShiftLine_BBlur",
                                "tiltShiftLineParam1", Integer.MAX_VALUE);
                ParamVecItem[] paramVecItems2 = mPresenter
                        .updateParam(mPresenter.getCurrentTiltShiftEffect(),
                                "TiltShiftLine_Single", "TiltShiftLine_BBlur",
                                "tiltShiftLineParam2", 1);
                model.setParams(paramVecItems1[0].effectKey, paramVecItems1[0].key,
                        paramVecItems1[0].value);
                model.setParams(paramVecItems2[0].effectKey, paramVecItems2[0].key,
                        paramVecItems2[0].value);
                model.setParams(paramVecItems1[1].effectKey, paramVecItems1[1].key,
                        paramVecItems1[1].value);
                model.setParams(paramVecItems2[1].effectKey, paramVecItems2[1].key,
                        paramVecItems2[1].value);

            } else {
                // A tilt-shift key that matches neither class name skips the render, but
                // mTiltShiftMoved is already true, so the next stop still captures the surface.
                return;
            }
            effectModeArray[Effect.Type.TiltShift.ordinal()] = model;
            mCompositeRendererMethod.setEffectModeArray(effectModeArray);
            mSdkManager.showPhoto(mCompositeRendererMethod);
        }
    }

    /**
     * After a drag, captures the current GL surface as the mask bitmap and hands it to the
     * handler, which passes it to the listener and then redraws the full preview.
     */
    @Override
    public void stop(final TiltShiftListener listener) {
        if (mTiltShiftMoved) {
            mTiltShiftMoved = false;
            // The capture method gets only the shared renderer's sizes; it needs no bitmap or
            // models of its own.
            GetGLSurfaceViewBitmapRendererMethod method =
                    new GetGLSurfaceViewBitmapRendererMethod();
            method.setShowParam(mCompositeRendererMethod.getViewSize(),
                    mCompositeRendererMethod.getShowSize());
            method.setRendererMethodActionListener(new EffectGroupRendererMethod
                            .RendererMethodActionListener() {
                            @Override
                            public void success(Bitmap bitmap) {
                                if ((mHandler != null)) {
                                    TiltShiftMsg msg = new TiltShiftMsg();
                                    msg.maskBitmap = bitmap;
                                    msg.listener = listener;
                                    mHandler.obtainMessage(MSG_TILT_SHIFT_MASK_FINISHED, msg)
                                            .sendToTarget();
                                }
                            }

                            @Override
                            public void fail() {
                                if (mHandler != null) {
                                    TiltShiftMsg msg = new TiltShiftMsg();
                                    msg.maskBitmap = null;
                                    msg.listener = listener;
                                    mHandler.obtainMessage(MSG_TILT_SHIFT_MASK_FAILED, msg)
                                            .sendToTarget();
                                }
                            }

                            @Override
                            public void successForGLSurfaceView() {
                            }
                        }
            );
            mSdkManager.showPhoto(method);
        }
    }

    @Override
    public void onUndoStatusChanged() {
        if (mUiSinker != null) {
            mUiSinker.onUndoStatusChanged();
        }
    }

    @Override
    public void showProgress() {
        if (mUiSinker != null) {
            mUiSinker.showProgress();
        }
    }

    /**
     * The effect-changed hook fires only after a successful operation; a failure just hides
     * progress.
     */
    @Override
    public void hideProgress(boolean success) {
        if (mUiSinker != null) {
            mUiSinker.hideProgress();
            if (success) {
                mUiSinker.onEffectChanged();
            }
        }
    }
}
