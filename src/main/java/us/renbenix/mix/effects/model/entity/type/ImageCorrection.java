/*
 * Holds a distortion's slider value and a transform array, and turns the array into an
 * ImageCorrection command string. setEffectValues must be called before the instance
 * getImageCorrectionString. Otherwise the array is null and the output falls back to
 * Effect=Normal. The nested classes only hold slider constants.
 */
package us.renbenix.mix.effects.model.entity.type;

import java.util.Locale;

public class ImageCorrection implements Distortion{
    /**
     * Slider bounds for a signed control: -100 to 100, default 0, step 1.
     */
    public static class FPersLRUDTheta {
        public static final int sDefault = 0;
        public static final int sMax = 100;
        public static final int sMin = -100;
        public static final float sMultiple = 286.53296f;
        public static final int sStep = 1;
    }

    /**
     * Same shape as above but one-sided: 0 to 100, default 0.
     */
    public static class FStreLRUDTheta {
        public static final int sDefault = 0;
        public static final int sMax = 100;
        public static final int sMin = 0;
        public static final float sMultiple = 142.85715f;
        public static final int sStep = 1;
    }
    private float mValues;
    private double[] mEffectValues;

    @Override
    public void setChangeValue(float value) {
        mValues = value;
    }

    //变换值
    public float getChangeValues() {
        return mValues;
    }

    public void setEffectValues(double[] values){
        mEffectValues = values;
    }

    /**
     * getImageCorrectionString 获取图片pos信息
     * @return ImageCorrectionString
     */
    public String getImageCorrectionString(){
        return getImageCorrectionString(mEffectValues);
    }

    /**
     * @param effectValues Correction参数
     */
    public static String getImageCorrectionString(double[] effectValues){
        // Only the first sixteen entries are used, and longer arrays have their extra entries
        // ignored. Shorter or null arrays give Effect=Normal.
        if (effectValues != null && effectValues.length >= 16) {
             // Locale.ENGLISH keeps the decimal separator a period whatever the device locale.
             // Each %f prints six decimals, so 1.0 becomes 1.000000.
             return String.format(Locale.ENGLISH,"Effect=ImageCorrection;transformMatrix=%f,%f,%f,%f,%f,%f,%f,%f,%f,%f,%f,%f,%f,%f,%f,%f",
                            effectValues[0],effectValues[1],effectValues[2],effectValues[3],
                            effectValues[4],effectValues[5],effectValues[6],effectValues[7],
                            effectValues[8],effectValues[9],effectValues[10],effectValues[11],
                            effectValues[12],effectValues[13],effectValues[14],effectValues[15]);
        }else{
            return "Effect=Normal";
        }

    }
}
