package us.renbenix.mix.modules.beauty.presenter;

import android.graphics.Bitmap;

import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.renderer.model.GLSurfaceViewCompositeRendererMethod;

/**
 * Callbacks from the adjustment UI into the code that applies and renders effects.
 */
public interface OnEffectAdjustListener {
    /**
     * 选择滤镜特效.
     *
     * @param effect          滤镜特效
     * @param renderListener  渲染回调接口
     */
    void onSelectCompositeEffect(final CompositeEffect effect, final RenderListener renderListener);

    /**
     * 选择滤镜特效，不更新UI
     *
     * @param effect          滤镜特效
     */
    void onSelectCompositeEffectNotUpdateUi(final CompositeEffect effect);

    void onSelectClonedCompositeEffect(final CompositeEffect effect, final RenderListener renderListener);

    /**
     * 停止Seek
     *
     * @param listener 获取BitmapMask的回调
     */
    void stop(TiltShiftListener listener);

    /**
     * Reports whether a requested render succeeded.
     */
    interface RenderListener {
        void onSuccessForGLSurfaceView();

        void onFailure();
    }

    /**
     * Used by stop(): besides success or failure, it also delivers the captured mask bitmap.
     */
    interface TiltShiftListener extends RenderListener {
        void onMaskBitmapCaptured(Bitmap bitmap);
    }

    /**
     * 清除Adjust操作
     *
     * @param adjustType 滤镜类型
     */
    void onClearEffect(Effect.Type adjustType, String id);

    /**
     * Key and item overloads sit side by side, so an implementation has to handle both forms.
     */
    void onItemChanged(AdjustItemKey key, int progressValue);

    void onItemChanged(AdjustItem item, int progressValue);

    void onSeekChanged(AdjustItemKey key, float value, float orgVal);

    void onSeekChanged(AdjustItemKey key, int i, float value, float orgVal);

    /**
     * Item对应的seek bar已经改变过(移动)
     * @param item
     * @param value 浮点值seek bar的当前位置
     */
    void onSeekChanged(AdjustItem item, float value, float orgVal);

    void onSeekChanged(AdjustItem item, int i, float value, float orgVal);

    /**
     * The seek bar was released: the value is applied to the item's param and rendered; the
     * index forms set one component of a vector param.
     */
    void onSeekStopped(AdjustItemKey key, float value, float displayValue);

    void onSeekStopped(AdjustItemKey key, int i, float value, float displayValue);

    void onSeekStopped(AdjustItem item, float value, float displayValue);

    void onSeekStopped(AdjustItem item, int i, float value, float displayValue);

    void onStringItemChanged(AdjustItemKey key, String uniform, int[] valueArray, String effectString,
                             GLSurfaceViewCompositeRendererMethod.OnHistogramListener histogramListener);

    void onStringItemChanged(AdjustItem item, String uniform, int[] valueArray, final String effect,
                             GLSurfaceViewCompositeRendererMethod.OnHistogramListener histogramListener);

    /**
     * 撤销状态改变时调用
     */
    void onUndoStatusChanged();


    /**
     * 移动提示
     */
    void move();



    void showProgress();

    /**
     * Pairs with showProgress().
     */
    void hideProgress(boolean vibrator);

    /**
     * 滤镜裁决开始调用.
     *
     */
    void onGroupChangeBegin();

    /**
     * 滤镜裁决结束调用.
     */
    void onGroupChangeEnd();

    void onPrepareAdjust(final Effect.Type type);
}
