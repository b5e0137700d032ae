/*
 * Stand-in for the native library miximagekit that us.renbenix.androidsdk.MixNativeMethod loads.
 * calcPSCurve: points holds x,y pairs (0..255, sorted by x); the natural cubic spline through
 * them is evaluated at each level 0..255 into curve (256 floats), held flat outside the first and
 * last point and clamped to 0..255. Returns the number of points.
 */
#include <jni.h>

#define MAX_POINTS 64

JNIEXPORT jint JNICALL Java_us_renbenix_androidsdk_MixNativeMethod_calcPSCurve(JNIEnv *env, jclass cls,
        jintArray points, jfloatArray curve) {
    jint len = (*env)->GetArrayLength(env, points) / 2;
    jint xy[2 * MAX_POINTS];
    double x[MAX_POINTS], y[MAX_POINTS], m[MAX_POINTS], c[MAX_POINTS], d[MAX_POINTS];
    jfloat out[256];
    int n = len < MAX_POINTS ? len : MAX_POINTS;
    int i, k = 0;
    if (n < 1) {
        return 0;
    }
    (*env)->GetIntArrayRegion(env, points, 0, 2 * n, xy);
    for (i = 0; i < n; i++) {
        x[i] = xy[2 * i];
        y[i] = xy[2 * i + 1];
    }
    /* Second derivatives m[] of the natural spline (m[0] = m[n-1] = 0), by the tridiagonal sweep. */
    m[0] = m[n - 1] = 0;
    c[0] = d[0] = 0;
    for (i = 1; i < n - 1; i++) {
        double h0 = x[i] - x[i - 1], h1 = x[i + 1] - x[i];
        double b = 2 * (h0 + h1) - h0 * c[i - 1];
        c[i] = h1 / b;
        d[i] = (6 * ((y[i + 1] - y[i]) / h1 - (y[i] - y[i - 1]) / h0) - h0 * d[i - 1]) / b;
    }
    for (i = n - 2; i > 0; i--) {
        m[i] = d[i] - c[i] * m[i + 1];
    }
    for (i = 0; i < 256; i++) {
        double v;
        if (n == 1 || i <= x[0]) {
            v = y[0];
        } else if (i >= x[n - 1]) {
            v = y[n - 1];
        } else {
            double h, a, t;
            while (i > x[k + 1]) {
                k++;
            }
            h = x[k + 1] - x[k];
            a = (x[k + 1] - i) / h;
            t = (i - x[k]) / h;
            v = a * y[k] + t * y[k + 1] + ((a * a * a - a) * m[k] + (t * t * t - t) * m[k + 1]) * h * h / 6;
        }
        out[i] = (jfloat) (v < 0 ? 0 : v > 255 ? 255 : v);
    }
    (*env)->SetFloatArrayRegion(env, curve, 0, 256, out);
    return n;
}
