/*
 * Holds the change value set through Distortion and a total array of at least four doubles.
 * getBarrelDisortString formats them into an "Effect=BarrelDisort" command. setEffectValues must
 * be called before formatting.
 */
package us.renbenix.mix.effects.model.entity.type;

import java.util.Locale;

public class BarrelDisort implements Distortion {
    private float mChangeValue;
    private double[] mEffectTotal;

    @Override
    public void setChangeValue(float value) {
        mChangeValue = value;
    }

    @Override
    public float getChangeValues() {
        return mChangeValue;
    }

    public void setEffectValues(double[] total) {
        mEffectTotal = total;
    }

    /**
     * Locale.ENGLISH keeps the decimal point a dot in every locale, and %f prints six decimals per
     * value. Only the first four array elements are used; a shorter or unset array throws.
     */
    public String getBarrelDisortString() {
        return String.format(Locale.ENGLISH,
                "Effect=BarrelDisort;disortTotalParam=%f,%f,%f,%f",
                mEffectTotal[0], mEffectTotal[1], mEffectTotal[2], mEffectTotal[3]
        );
    }

    public static class FFactor {
        public static final int sMin = -100;
        public static final int sMax = 100;
        public static final int sDefault = 0;
        public static final float sMultiple = 333.3333f;
        public static final int sStep = 1;
    }
}
