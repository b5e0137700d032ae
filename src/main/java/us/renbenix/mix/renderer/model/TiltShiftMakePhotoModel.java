/*
 * Renders the tilt-shift effect through an EffectGroupRendererMethod in one of two modes held in
 * mMakeType. make sends the Gauss variant to makeForGauss first. Otherwise, preview mode applies
 * the mask command with its circle or line parameters and renders once. Picture mode renders a
 * blur pass, with an optional bokeh image from assets and a remapped strength, feeds that result
 * back as input, then renders a sharpen plus single-command pass. Every parameter is read from
 * getParamsMap() under keys built from fixed prefixes and suffixes, and setMakeType and
 * setRotateAngle must be called before make to affect it.
 */
package us.renbenix.mix.renderer.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.model.entity.type.TiltShift;
import us.renbenix.mix.effects.model.entity.type.TiltShiftCircle;
import us.renbenix.mix.effects.model.entity.type.TiltShiftGauss;
import us.renbenix.mix.renderer.EffectGroupRendererMethod;

public class TiltShiftMakePhotoModel extends MakePhotoModel {
    /**
     * 预览
     */
    public static final int MAKE_TYPE_PREVIEW = 0;
    /**
     * 拍照
     */
    public static final int MAKE_TYPE_PIC = 1;

    /**
     * Rotation in degrees, used only in picture mode when the first pass yields no bitmap; it is
     * reset to 0 once used, so each setRotateAngle call covers one such reload.
     */
    private int mRotateAngle;
    /**
     * Defaults to preview; for a value other than the two constants, make does nothing for
     * non-Gauss effects and returns true.
     */
    private int mMakeType = MAKE_TYPE_PREVIEW;

    @Override
    public boolean make(EffectGroupRendererMethod rendererMethod, EffectGroupRendererMethod.RendererMethodActionListener listener) {
        // Start mark for the interval logs below; each preview log gives the milliseconds since
        // the previous mark, and the picture log gives the total.
        long time1 = System.currentTimeMillis();
        TiltShift tiltShift = (TiltShift) getEffect();
        // Checked before the make type, so the Gauss variant renders the same way in preview and
        // picture mode.
        if (tiltShift.key.equals(TiltShiftGauss.class.getSimpleName())) {
            return makeForGauss(rendererMethod, listener);
        }
        if (mMakeType == MAKE_TYPE_PREVIEW) {
            long time2 = System.currentTimeMillis();
            GLogger.i("", getEffect().type + " preview1:" + (time2 - time1));
            // In preview the mask command is the whole chain, and the return value of this
            // setEffect is not checked, unlike the parameter calls after it.
            rendererMethod.setEffect("Effect=" + ((TiltShift) getEffect()).maskCmd);
            long time3 = System.currentTimeMillis();
            GLogger.i("", getEffect().type + " preview2:" + (time3 - time2));

            // The circle variant sets one shape parameter and any other key is treated as the line
            // variant with two; each model with key K and value V is sent as the single string
            // K=V.
            if (tiltShift.key.equals(TiltShiftCircle.class.getSimpleName())) {
                String keyCircle = "TiltShiftCircle_BBlurtiltShiftCircleParam";
                MakePhotoModel.ParamsModel paramsModelCircle = getParamsMap().get(keyCircle);
                if (!rendererMethod.setEffectParams(tiltShift.maskCmd, paramsModelCircle.getKey() + "=" + paramsModelCircle.getValue())) {
                    if (listener != null) listener.fail();
                    GLogger.i("", "setEffect fail,childEffect=" + paramsModelCircle.getEffectKey() + ",params=" + paramsModelCircle.getKey() + ",value=" + paramsModelCircle.getValue());
                    return false;
                }
            } else {
                String keyLine1 = "TiltShiftLine_BBlurtiltShiftLineParam1";
                String keyLine2 = "TiltShiftLine_BBlurtiltShiftLineParam2";
                MakePhotoModel.ParamsModel paramsModelLine1 = getParamsMap().get(keyLine1);
                MakePhotoModel.ParamsModel paramsModelLine2 = getParamsMap().get(keyLine2);
                if (!rendererMethod.setEffectParams(tiltShift.maskCmd, paramsModelLine1.getKey() + "=" + paramsModelLine1.getValue())) {
                    if (listener != null) listener.fail();
                    GLogger.i("", "setEffect fail,childEffect=" + paramsModelLine1.getEffectKey() + ",params=" + paramsModelLine1.getKey() + ",value=" + paramsModelLine1.getValue());
                    return false;
                }
                if (!rendererMethod.setEffectParams(tiltShift.maskCmd, paramsModelLine2.getKey() + "=" + paramsModelLine2.getValue())) {
                    if (listener != null) listener.fail();
                    GLogger.i("", "setEffect fail,childEffect=" + paramsModelLine1.getEffectKey() + ",params=" + paramsModelLine1.getKey() + ",value=" + paramsModelLine1.getValue());
                    return false;
                }
            }
            long time4 = System.currentTimeMillis();
            GLogger.i("", getEffect().type + " preview3:" + (time4 - time3));
            // Renders only after every parameter is set; a failure calls listener.fail and returns
            // false, and success returns without notifying the listener.
            if (!rendererMethod.make()) {
                if (listener != null) listener.fail();
                return false;
            }
            long time5 = System.currentTimeMillis();
            GLogger.i("", getEffect().type + " preview4:" + (time5 - time4));
            return true;
        }
        if (mMakeType == MAKE_TYPE_PIC) {
            //1.得到bokeh 图、model，设置参数，生成blur图
            String bokehName = getBokehName(tiltShift);
            // Step 1 picks the blur model by whether a bokeh image was found; an empty name, the
            // name none or a failed asset load falls back to noBokehBlurCmd.
            Bitmap bokehBitmap = getBokehIconBitmap(bokehName);
            String blurCmd;
            if (bokehBitmap == null) {
                blurCmd = tiltShift.noBokehBlurCmd;
            } else {
                blurCmd = tiltShift.blurCmd;
            }
            
            // On the device matched by MachineIsHongmi2 the _HONGMI suffix selects a separate
            // model, and because blurCmd is reused, every setEffectParams call below targets that
            // suffixed name.
            if (MachineIsHongmi2()) {
                blurCmd = blurCmd + "_HONGMI"; //红米2 使用专用 model
            }

            // Runs before setEffect, and its failure aborts the whole picture make.
            if (!rendererMethod.adjustImage(0, false, 0, null, false, false, 500, false)) {
                if (listener != null) listener.fail();
                return false;
            }

            if (!rendererMethod.setEffect("Effect=" + blurCmd)) {
                if (listener != null) listener.fail();
                return false;
            }

            //设置数值参数
            if (tiltShift.key.equals(TiltShiftCircle.class.getSimpleName())) {
                // In the picture path each circle parameter is applied only if its entry exists,
                // and a missing one is skipped.
                String childEffectBase = "TiltShiftCircle_BBlur";
                String paramsName1 = childEffectBase + "tiltShiftCircleParam";
                ParamsModel paramsModel1 = getParamsMap().get(paramsName1);
                if (paramsModel1 != null) {
                    if (!rendererMethod.setEffectParams(blurCmd, paramsModel1.getKey() + "=" + paramsModel1.getValue())) {
                        if (listener != null) listener.fail();
                        GLogger.i("", "setEffect fail,childEffect=" + paramsModel1.getEffectKey() + ",params=" + paramsModel1.getKey() + ",value=" + paramsModel1.getValue());
                        return false;
                    }
                }

                String paramsName2 = childEffectBase + "Strong";
                ParamsModel paramsModel2 = getParamsMap().get(paramsName2);
                if (paramsModel2 != null) {
                    // Strength is remapped and clamped to the range 0.3 to 1.5 by
                    // getRevisedValByStrongValue before it reaches the blur model.
                    String revisedVal = getRevisedValByStrongValue(paramsModel2.getValue());
                    if (!rendererMethod.setEffectParams(blurCmd, paramsModel2.getKey() + "=" + revisedVal)) {
                        if (listener != null) listener.fail();
                        GLogger.i("", "setEffect fail,childEffect=" + paramsModel2.getEffectKey() + ",params=" + paramsModel2.getKey() + ",value=" + revisedVal);
                        return false;
                    }
                }
            } else {
                String childEffectBase = "TiltShiftLine_BBlur";
                String paramsName1 = childEffectBase + "tiltShiftLineParam1";
                String paramsName2 = childEffectBase + "tiltShiftLineParam2";
                ParamsModel paramsModel1 = getParamsMap().get(paramsName1);
                ParamsModel paramsModel2 = getParamsMap().get(paramsName2);
                if (!rendererMethod.setEffectParams(blurCmd, paramsModel1.getKey() + "=" + paramsModel1.getValue())) {
                    if (listener != null) listener.fail();
                    GLogger.i("", "setEffect fail,childEffect=" + paramsModel1.getEffectKey() + ",params=" + paramsModel1.getKey() + ",value=" + paramsModel1.getValue());
                    return false;
                }

                if (!rendererMethod.setEffectParams(blurCmd, paramsModel2.getKey() + "=" + paramsModel2.getValue())) {
                    if (listener != null) listener.fail();
                    GLogger.i("", "setEffect fail,childEffect=" + paramsModel1.getEffectKey() + ",params=" + paramsModel1.getKey() + ",value=" + paramsModel1.getValue());
                    return false;
                }

                // Strength is handled as in the circle branch: it is optional and is remapped
                // before being sent.
                String paramNameStrong = childEffectBase + "Strong";
                ParamsModel paramModelStrong = getParamsMap().get(paramNameStrong);
                if (paramModelStrong != null) {
                    String revisedVal = getRevisedValByStrongValue(paramModelStrong.getValue());
                    if (!rendererMethod.setEffectParams(blurCmd, paramModelStrong.getKey() + "=" + revisedVal)) {
                        if (listener != null) listener.fail();
                        GLogger.i("", "setEffect fail,childEffect=" + paramModelStrong.getEffectKey() + ",params=" + paramModelStrong.getKey() + ",value=" + revisedVal);
                        return false;
                    }
                }
            }

            // The bokeh bitmap is bound to input index 8 only when one was loaded, so the
            // noBokehBlurCmd model runs without it.
            if (bokehBitmap != null) {
                rendererMethod.setImageFromBitmap(8, bokehBitmap);
            }

            if (!rendererMethod.make()) {
                if (listener != null) listener.fail();
                GLogger.i("", "make in step1 fail");
                return false;
            }

            //设置处理结果图做输入图
            rendererMethod.setResultImageToInput(1);
            // The step 1 result becomes input 1, the index getTextureIndex also returns. When
            // getBitmap gives null, the image is reloaded from getPath into input 0, first as a
            // regular image and then with the PNG loader, and it is rotated.
            Bitmap inputBitmap = rendererMethod.getBitmap();
            if (inputBitmap == null) {
                if (!rendererMethod.setImageFromPath(0, rendererMethod.getPath())) {
                    if (!rendererMethod.setSupportImageFromPNGPath(0, rendererMethod.getPath())) {
                        if (listener != null) listener.fail();
                        GLogger.i("", "setImageFromPath fail");
                        return false;
                    }
                }

                boolean isScaleWH = false;
                // A quarter turn swaps width and height, so only 90 and 270 set isScaleWH; 0 and
                // 180 keep the size.
                if (mRotateAngle == 90 || mRotateAngle == 270) {
                    isScaleWH = true;
                }

                if (!rendererMethod.adjustImage(0, isScaleWH, mRotateAngle, null, false, false, 0, false)) {
                    if (listener != null) listener.fail();
                    GLogger.i("", "adjustImage fail");
                    return false;
                }

                // Cleared so a later make does not rotate a reloaded image a second time.
                mRotateAngle = 0;//restore
            }

            //锐化
            if (!rendererMethod.setEffect("Effect=FastSharpen_AutoFit|Effect=" + tiltShift.singleCmd)) {
                if (listener != null) listener.fail();
                return false;
            }
            
            if (!rendererMethod.setEffectParams("FastSharpen_AutoFit", "sharpness=0.5;")) {
                if (listener != null) listener.fail();
                return false;
            }

            //设置模糊处理参数
            if (tiltShift.key.equals(TiltShiftCircle.class.getSimpleName())) {
                // These keys are built from singleCmd plus the same suffixes, so they match the
                // step 1 keys only when singleCmd equals the prefix used there.
                String key = tiltShift.singleCmd + "tiltShiftCircleParam";
                MakePhotoModel.ParamsModel paramsModel = getParamsMap().get(key);
                if (!rendererMethod.setEffectParams(tiltShift.singleCmd, paramsModel.getKey() + "=" + paramsModel.getValue())) {
                    if (listener != null) listener.fail();
                    GLogger.i("", "setEffect fail,childEffect=" + paramsModel.getEffectKey() + ",params=" + paramsModel.getKey() + ",value=" + paramsModel.getValue());
                    return false;
                }
            } else {
                String keyLine1 = tiltShift.singleCmd + "tiltShiftLineParam1";
                String keyLine2 = tiltShift.singleCmd + "tiltShiftLineParam2";
                MakePhotoModel.ParamsModel paramsModelLine1 = getParamsMap().get(keyLine1);
                MakePhotoModel.ParamsModel paramsModelLine2 = getParamsMap().get(keyLine2);
                if (!rendererMethod.setEffectParams(tiltShift.singleCmd, paramsModelLine1.getKey() + "=" + paramsModelLine1.getValue())) {
                    if (listener != null) listener.fail();
                    GLogger.i("", "setEffect fail,childEffect=" + paramsModelLine1.getEffectKey() + ",params=" + paramsModelLine1.getKey() + ",value=" + paramsModelLine1.getValue());
                    return false;
                }
                if (!rendererMethod.setEffectParams(tiltShift.singleCmd, paramsModelLine2.getKey() + "=" + paramsModelLine2.getValue())) {
                    if (listener != null) listener.fail();
                    GLogger.i("", "setEffect fail,childEffect=" + paramsModelLine1.getEffectKey() + ",params=" + paramsModelLine1.getKey() + ",value=" + paramsModelLine1.getValue());
                    return false;
                }
            }

            // This is the second render; on success the path logs the total time since time1 and
            // falls through to return true.
            if (!rendererMethod.make()) {
                if (listener != null) listener.fail();
                GLogger.i("", "make in step1 fail");
                return false;
            }

            long time2 = System.currentTimeMillis();
            GLogger.i("", getEffect().type + " picture:" + (time2 - time1));
        }
        return true;
    }

    /**
     * Gauss blur for both modes builds one DynamicGaussBlur effect string from the sigma parameter
     * and renders once. Sigma stays 1.0 when the entry is missing or not a number. It returns true
     * only if setEffect and make both succeed; on either failure listener.fail runs once, and make
     * is not tried after a failed setEffect.
     */
    private boolean makeForGauss(EffectGroupRendererMethod rendererMethod, EffectGroupRendererMethod.RendererMethodActionListener listener) {
        boolean success = false;
        float sigma = 1.0f;
        String key = "DynamicGaussBlursigma";
        MakePhotoModel.ParamsModel paramsModel = getParamsMap().get(key);
        if(paramsModel != null) {
            try{
                sigma = Float.valueOf(paramsModel.getValue());
            }catch (NumberFormatException e) {
            }
        }
        // Locale.ENGLISH keeps a dot as the decimal separator, and only two decimals are kept; for
        // example, sigma 1.5 gives <Sigma>1.50</Sigma>.
        String effectStr = String.format(Locale.ENGLISH, "DynamicGaussBlur;guassFrame=<StandLength>500</StandLength><BlurRadius>0</BlurRadius><Sigma>%.2f</Sigma>", sigma);
        if (!rendererMethod.setEffect("Effect=" + effectStr)) {
            if (listener != null) listener.fail();
        } else if (!rendererMethod.make()) {
            if (listener != null) listener.fail();
        } else {
            success = true;
        }
        return success;
    }

    /**
     * Maps a strength string linearly inside 0.3 to 1.5 and clamps the result, using 0.3 for null
     * or non-numeric input. For example, 0.9 gives (0.9-0.3)/1.2*1.05+0.3 = 0.825 and 1.5 gives
     * about 1.35. Inputs below 0.3 clamp to 0.3, and inputs above about 1.67 clamp to 1.5.
     */
    private static String getRevisedValByStrongValue(String originalVal) {
        float standMinVal = 0.3f;
        float standMaxVal = 1.5f;
        float strongVal = 0.3f;
        if (originalVal != null) {
            try {
                strongVal = Float.valueOf(originalVal);
            } catch (NumberFormatException e) {
            }
        }

        float standRangeLen = standMaxVal - standMinVal;

        float revisedVal = (strongVal - standMinVal) / standRangeLen * 1.05f + standMinVal;
        revisedVal = Math.max(standMinVal, revisedVal);
        revisedVal = Math.min(standMaxVal, revisedVal);

        return String.valueOf(revisedVal);
    }

    /**
     * Opens the asset under newBlur/, decodes it with default options and then closes the stream;
     * an IOException on open or close is only printed.
     */
    private static Bitmap getAssetsBitmap(String filePath) {
        InputStream is = null;
        try {
            is = MainApplication.getAppContext().getAssets().open("newBlur/" + filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Returns null for an empty name or the name none; otherwise it loads bokeh_<name>.jpg, so the
     * name x resolves to newBlur/bokeh_x.jpg.
     */
    private static Bitmap getBokehIconBitmap(String bokehName) {
        Bitmap bokehBitmap = null;
        if (!TextUtils.isEmpty(bokehName) && !bokehName.equals("none")) {
            String assetPath = "bokeh_" + bokehName + ".jpg";
            bokehBitmap = getAssetsBitmap(assetPath);
        }
        return bokehBitmap;
    }

    private static boolean MachineIsHongmi2() {
        // Matches one exact brand and model pair from android.os.Build; because equals is called
        // on the constants, a null Build field gives false.
        return "Xiaomi".equals(Build.BRAND) && "2014813".equals(Build.MODEL);
    }

    /**
     * Reads the bokeh index from the circle or line key, rounds it and looks it up in
     * TiltShift.BOKEH_NAMES. A missing entry, unparsable text or an index outside the array falls
     * back to index 0; for example, 2.6 rounds to 3, while -1 becomes 0.
     */
    private String getBokehName(TiltShift tiltShift) {
        String key;
        if (tiltShift.key.equals(TiltShiftCircle.class.getSimpleName())) {
            key = "TiltShiftCircle_BBlurbokehType";
        } else {
            key = "TiltShiftLine_BBlurbokehType";
        }
        ParamsModel model = getParamsMap().get(key);
        int index = 0;
        if (model != null) {
            index = Math.round(floatFromString(model.getValue()));
        }
        if (index < 0 || index >= TiltShift.BOKEH_NAMES.length) {
            index = 0;
        }

        return TiltShift.BOKEH_NAMES[index];
    }

    /**
     * Returns 0 for null or non-numeric text, which leads getBokehName to index 0.
     */
    private static float floatFromString(String value) {
        float ret = 0f;
        if (value != null) {
            try{
                ret = Float.valueOf(value);
            } catch (NumberFormatException e) {
            }
        }
        return ret;
    }

    public void setRotateAngle(int rotateAngle) {
        mRotateAngle = rotateAngle;
    }

    public void setMakeType(int type) {
        mMakeType = type;
    }

    public int getMakeType() {
        return mMakeType;
    }

    /**
     * Only picture mode reports a texture, and only that mode runs the second render pass.
     */
    @Override
    public boolean hasTexture() {
        return mMakeType == MAKE_TYPE_PIC;
    }

    /**
     * Fixed at index 1, the same index that make passes to setResultImageToInput.
     */
    @Override
    public int getTextureIndex() {
        return 1;
    }
}
