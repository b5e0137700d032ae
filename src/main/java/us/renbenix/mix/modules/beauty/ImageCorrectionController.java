/*
 * Keeps four correction parameters (stretch, left-right perspective, up-down perspective, barrel
 * distortion) and shares them with a preview renderer, a second renderer used for the reset icon,
 * and a full-size photo method. setInputPictureFromPath must run first: it loads a bitmap into
 * both renderers and creates the full-size method, which getBigMethod and setOnRenderListener
 * dereference. Each slider setter changes one parameter object and pushes it only to the preview
 * renderer. The full-size method receives the parameter objects when getBigMethod is called, while
 * cloneBigMethod builds a separate method from copies of the current values.
 */
package us.renbenix.mix.modules.beauty;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Locale;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.mix.effects.model.entity.type.BarrelDisort;
import us.renbenix.mix.effects.model.entity.type.Distortion;
import us.renbenix.mix.effects.model.entity.type.ImageCorrection;
import us.renbenix.mix.renderer.model.DisortCorrectBigPhotoMethod;
import us.renbenix.mix.renderer.model.GlSurfaceViewBitmapDisortCorrectMatrixMethod;
import us.renbenix.mix.toolkit.utils.MathUtils;
import us.renbenix.mix.toolkit.utils.ToolUtils;

public class ImageCorrectionController {
    /**
     * Only this renderer receives parameter updates; mResetMethod gets the same input but no
     * updates from this class.
     */
    private GlSurfaceViewBitmapDisortCorrectMatrixMethod mMethod; //用于UI显示

    private ImageCorrection mImageCorrectionUp;
    private ImageCorrection mImageCorrectionLeft;
    private ImageCorrection mImageCorrectionTraction;
    private BarrelDisort mBarrelDisort;

    private GlSurfaceViewBitmapDisortCorrectMatrixMethod mResetMethod;//重置图标

    private String mPath;
    private int mBitmapLongEdge;

    /**
     * -2 means no correction item is selected; the setter and getter only store the value and
     * check no range.
     */
    private int mDistortionIndex = -2;//校正的索引值,当没有选中任一校正项时为-2

    private DisortCorrectBigPhotoMethod mBigMethod;


    public ImageCorrectionController() {
        mImageCorrectionUp = new ImageCorrection();
        mImageCorrectionLeft = new ImageCorrection();
        mImageCorrectionTraction = new ImageCorrection();
        mBarrelDisort = new BarrelDisort();
        mMethod = new GlSurfaceViewBitmapDisortCorrectMatrixMethod();
        mResetMethod = new GlSurfaceViewBitmapDisortCorrectMatrixMethod();
    }

    /**
     * 初始化输入的照片
     */
    public void setInputPictureFromPath(String path, int bitmapLongEdge) {
        mPath = path;
        mBitmapLongEdge = bitmapLongEdge;
        // Both renderers receive the same Bitmap object, while the full-size method is built from
        // the path rather than the bitmap.
        Bitmap bitmap = ToolUtils.getBitmap(path, bitmapLongEdge);
        mMethod.setInputPictureFromBitmap(bitmap);
        mResetMethod.setInputPictureFromBitmap(bitmap);
        mBigMethod = new DisortCorrectBigPhotoMethod(mPath);
    }

    public void clearInputBitmap() {
        if (mMethod != null) {
            // Reloads both renderers from the path and long edge saved by setInputPictureFromPath.
            mMethod.setInputPictureFromPath(mPath, mBitmapLongEdge);
        }
        if (mResetMethod != null) {
            mResetMethod.setInputPictureFromPath(mPath, mBitmapLongEdge);
        }
    }

    /**
     * 设置复原监听
     */
    public void setDistortResetListener(GlSurfaceViewBitmapDisortCorrectMatrixMethod.RendererMethodActionListener listener) {
        mResetMethod.setRendererMethodActionListener(listener);
    }


    /**
     * 设置校正渲染监听
     */
    public void setDistortListener(GlSurfaceViewBitmapDisortCorrectMatrixMethod.RendererMethodActionListener listener) {
        mMethod.setRendererMethodActionListener(listener);
    }

    /**
     * 设置当前选中的校正项
     *
     * @param index -2：无参数调整
     */
    public void setDistortIndex(int index) {
        mDistortionIndex = index;
    }

    public int getDistortIndex() {
        return mDistortionIndex;
    }

    /**
     * 拉伸校正参数变化
     */
    public void setFStreTheta(float values) {
        // The same ImageCorrection instance is mutated on each call and then handed to the
        // renderer again.
        mImageCorrectionTraction.setChangeValue(values);
        mMethod.updateTraction(mImageCorrectionTraction);
    }

    /**
     * 左右透视校正参数变化
     */
    public void setFPersLRTheta(float values) {
        mImageCorrectionLeft.setChangeValue(values);
        mMethod.updateCorrectionLeft(mImageCorrectionLeft);
    }

    /**
     * 上下透视校正参数变化
     */
    public void setFPersUDTheta(float values) {
        mImageCorrectionUp.setChangeValue(values);
        mMethod.updateCorrectionUp(mImageCorrectionUp);
    }

    /**
     * 桶形畸变参数变化
     */
    public void setBarrelDisortParam(float values) {
        mBarrelDisort.setChangeValue(values);
        mMethod.updateBarrelDisort(mBarrelDisort);
    }


    /**
     * 重置效果
     */
    public void resetEffect() {
        // Only the four values are zeroed; no update method of mMethod is called here, so the
        // preview is not sent the zeros by this method.
        mImageCorrectionTraction.setChangeValue(0f);
        mImageCorrectionLeft.setChangeValue(0f);
        mImageCorrectionUp.setChangeValue(0f);
        mBarrelDisort.setChangeValue(0f);
    }

    /**
     * 获取当前参数设置
     *
     * @return FSTrHe:FPesLRTh:FPesUDTh:FBDisParam
     */
    public String getCurrentEffectSetting() {
        // The order is stretch, left-right, up-down, barrel, and Locale.ENGLISH forces a '.'
        // decimal point. For example, values 0.5, -1.234, 0, 0 give "0.50:-1.23:0.00:0.00".
        return String.format(Locale.ENGLISH, "%.2f:%.2f:%.2f:%.2f",
                mImageCorrectionTraction.getChangeValues(),
                mImageCorrectionLeft.getChangeValues(),
                mImageCorrectionUp.getChangeValues(),
                mBarrelDisort.getChangeValues());
    }

    /**
     * 是否有调整
     */
    public boolean hasAdjustment() {
        // True as soon as any one value is non-zero by MathUtils.isZero; right after resetEffect
        // it is false.
        return !MathUtils.isZero(mImageCorrectionTraction.getChangeValues()) ||
                !MathUtils.isZero(mImageCorrectionLeft.getChangeValues()) ||
                !MathUtils.isZero(mImageCorrectionUp.getChangeValues()) ||
                !MathUtils.isZero(mBarrelDisort.getChangeValues());
    }

    /**
     * 获取效果
     */
    public ArrayList<Distortion> getDistortionEffect() {
        // Same order as getCurrentEffectSetting; the list holds the live parameter objects, so
        // later setter calls change what it contains.
        ArrayList<Distortion> disortions = new ArrayList<>();
        disortions.add(mImageCorrectionTraction);
        disortions.add(mImageCorrectionLeft);
        disortions.add(mImageCorrectionUp);
        disortions.add(mBarrelDisort);
        return disortions;
    }

    /**
     * 获取当前校正参数值
     */
    public ArrayList<Float> getDistortionValues() {
        // Unlike getDistortionEffect, this is a snapshot of boxed values that later setter calls
        // do not change.
        ArrayList<Float> values = new ArrayList<>();
        values.add(mImageCorrectionTraction.getChangeValues());
        values.add(mImageCorrectionLeft.getChangeValues());
        values.add(mImageCorrectionUp.getChangeValues());
        values.add(mBarrelDisort.getChangeValues());
        return values;
    }

    /**
     * UI显示
     */
    public PGRendererMethod getMethod() {
        return mMethod;
    }

    /**
     * 重置按钮图标
     */
    public PGRendererMethod getResetMethod() {
        return mResetMethod;
    }

    /**
     * 大图处理
     */
    public DisortCorrectBigPhotoMethod getBigMethod() {
        // Hands over the current parameter objects before returning; mBigMethod is null until
        // setInputPictureFromPath runs, and calling it on null throws NullPointerException.
        mBigMethod.setImageCorrectionEffect(mImageCorrectionTraction, mImageCorrectionLeft, mImageCorrectionUp);
        mBigMethod.setBarrelDisort(mBarrelDisort);
        return mBigMethod;
    }

    /**
     * 根据当前校正设置获取大图处理的方法实例
     */
    public DisortCorrectBigPhotoMethod cloneBigMethod() {
        // The locals shadow the fields, so this. reads the controller's values, and the new
        // objects receive copies of those values. Later slider changes therefore do not reach the
        // clone.
        DisortCorrectBigPhotoMethod bigMethod = new DisortCorrectBigPhotoMethod(mPath);
        ImageCorrection mImageCorrectionUp = new ImageCorrection();
        ImageCorrection mImageCorrectionLeft = new ImageCorrection();
        ImageCorrection mImageCorrectionTraction = new ImageCorrection();
        BarrelDisort mBarrelDisort = new BarrelDisort();
        mImageCorrectionUp.setChangeValue(this.mImageCorrectionUp.getChangeValues());
        mImageCorrectionLeft.setChangeValue(this.mImageCorrectionLeft.getChangeValues());
        mImageCorrectionTraction.setChangeValue(this.mImageCorrectionTraction.getChangeValues());
        mBarrelDisort.setChangeValue(this.mBarrelDisort.getChangeValues());
        bigMethod.setImageCorrectionEffect(mImageCorrectionTraction, mImageCorrectionLeft, mImageCorrectionUp);
        bigMethod.setBarrelDisort(mBarrelDisort);
        return bigMethod;
    }

    /**
     * 设置大图处理监听器
     */
    public void setOnRenderListener(DisortCorrectBigPhotoMethod.RendererActionListener listener) {
        // The listener is attached to the current mBigMethod only; a later setInputPictureFromPath
        // creates a new method without it, so the listener must be set again.
        mBigMethod.setRendererActionListener(listener);
    }
}
