package us.renbenix.mix.toolkit.utils;

public class MathUtils {

    /**
     * the argument value is 0 or not.
     * @param val
     * @return
     */
    public static boolean isZero(float val) {
        // Uses an absolute tolerance of 1e-6; NaN is never zero.
        return Math.abs(val) < 0.000001;
    }

    /**
     * the argument values are equals or not.
     * @param v1
     * @param v2
     * @return
     */
    public static boolean equals(float v1, float v2) {
        return isZero(v1 - v2);
    }

    /**
     * the argument values are equal or not
     * @param f
     * @param s
     * @return
     */
    public static boolean equals(float[] f, float[] s) {
        // The same reference, including both null, counts as equal; exactly one null does not.
        // Elements are compared with the same absolute tolerance.
        boolean result = true;
        if (f == s) {
            return result;
        }
        if (f == null || s == null) {
            return false;
        }
        if (f.length != s.length) {
            return false;
        } else {
            for(int i = 0; i < f.length; i++) {
                if (!isZero((f[i] - s[i]))) {
                    return false;
                }
            }
            return result;
        }
    }

    /**
     * convert the float value to the effect percent value
     *
     * @param value
     * @return
     */
    public static float convertTiltshiftFValue2Percent(float value) {
        // Maps 0.3..1.5 linearly onto 30..100, so 0.9 gives 65. convertTiltshiftPercent2FValue is
        // the inverse.
        return (value - 0.3f) / 1.2f * 70.0f + 30.0f;
    }

    /**
     * convert the effect percent value to the float value
     *
     * @param value
     * @return
     */
    public static float convertTiltshiftPercent2FValue(float value) {
        return (float) ((value - 30.0f) / 70.0f * 1.2 + 0.3);
    }

    /**
     * convert the gauss value to the effect percent value
     *
     * @param value
     * @return
     */
    public static float convertTiltshiftGauss2Percent(float value) {
        // Maps 1..5 linearly onto 30..100, so 3 gives 65. convertTiltshiftPercent2Gauss is the
        // inverse.
        return (value - 1.0f) / 4.0f * 70.0f + 30.0f;
    }

    /**
     * convert the effect percent value to the gauss value
     *
     * @param value
     * @return
     */
    public static float convertTiltshiftPercent2Gauss(float value) {
        return (float) ((value - 30.0f) / 70.0f * 4.0 + 1.0);
    }

    /**
     * normalize the angle to [0, 360)
     *
     * @param degree
     * @return
     */
    public static float normalizeAngle(float degree) {
        // Steps by 360 once per loop, so the run time grows with the magnitude. -30 gives 330, and
        // 720 gives 0.
        while (degree >= 360) {
            degree -= 360;
        }
        while (degree < 0) {
            degree += 360;
        }
        return degree;
    }

    /**
     * normalize the angle to [0, 360)
     *
     * @param degree
     * @return
     */
    public static int normalizeAngle(int degree) {
        while (degree >= 360) {
            degree -= 360;
        }
        while (degree < 0) {
            degree += 360;
        }
        return degree;
    }

    /**
     * 计算 A*x^2 + B*x，其中 B = 0.1，x > 0 时 A = 0.02，否则 A = -0.02
     *
     * @return
     */
    public static float convertCropSeekbarVal2Degree(float val) {
        // The function is odd in val: 10 gives 3 and -10 gives -3.
        return val > 0 ? 0.02f * val * val + 0.1f * val : -0.02f * val * val + 0.1f * val;
    }

    /**
     * 计算得到val的x
     *
     * @param val
     * @return
     */
    public static float convertCropDegree2SeekbarVal(float val) {
        // Solves a*x^2 + b*x - val = 0. This inverts convertCropSeekbarVal2Degree, so 3 gives 10
        // and -3 gives -10.
        float a = 0.02f;
        float b = 0.1f;
        float c = -val;
        if (val < 0) {
            a = -0.02f;
        }
        float deta = b * b - 4 * a * c;
        float sqrtDeta = (float) Math.sqrt(deta);
        return (-b + sqrtDeta) / (2 * a);
    }
}
