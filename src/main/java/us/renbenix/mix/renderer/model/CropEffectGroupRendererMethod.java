/*
 * Effect-group renderer that adds an optional crop. A PGRect, if set, is applied as an image
 * adjustment once the parent has set the photo info. When no effect model is present, a normal
 * effect is rendered before the parent's own makePhoto runs.
 */
package us.renbenix.mix.renderer.model;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.androidsdk.PGRect;
import us.renbenix.mix.renderer.EffectGroupRendererMethod;

public class CropEffectGroupRendererMethod extends EffectGroupRendererMethod {
    private static final String TAG = CropEffectGroupRendererMethod.class.getSimpleName();
    protected PGRect mPGRect;

    @Override
    protected boolean setPhotoInfo() {
        // Succeeds when the parent succeeds and either no rect is set or the crop adjustment
        // succeeds; a failed adjust is only logged and returns false.
        boolean bSetSuccess = false;
        if (super.setPhotoInfo()) {
            if (mPGRect == null || adjustImage(0, false, 0, mPGRect, false, false, 0, true)) {
                bSetSuccess = true;
            } else {
                GLogger.i(TAG, "adjust is fail");
            }
        }
        return bSetSuccess;
    }

    @Override
    protected void makePhoto() {
        int count = mEffectModelArray.length, nullCount = 0;
        boolean bHaveModel = true;
        for (MakePhotoModel model : mEffectModelArray) {
            if (model == null) ++nullCount;
        }
        // An empty model array also counts as having no model, since both counts are 0. If the
        // normal effect or make fails, the listener gets fail and super.makePhoto is skipped.
        if (count == nullCount) bHaveModel = false;
        if (!bHaveModel) {
            if (!setEffect("Effect=Normal")) {
                if (mRendererMethodActionListener != null) {
                    mRendererMethodActionListener.fail();
                }
                GLogger.i(TAG, "setEffect Normal is fail");
                return;
            } else if (!make()) {
                if (mRendererMethodActionListener != null) {
                    mRendererMethodActionListener.fail();
                }
                GLogger.i(TAG, "make fail");
                return;
            }
        }
        super.makePhoto();
    }

    public void setPGRect(PGRect pgRect) {
        mPGRect = pgRect;
    }

    public PGRect getPGRect() {
        return mPGRect;
    }
}
