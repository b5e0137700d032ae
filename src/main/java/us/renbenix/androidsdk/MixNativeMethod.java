/*
 * Loads the C++ runtime before the kit library and exposes one native curve call.
 */
package us.renbenix.androidsdk;

public class MixNativeMethod {
    static {
        System.loadLibrary("c++_shared");
		System.loadLibrary("miximagekit");
    }
    public static native int calcPSCurve(int[] lut,float[] parameter);
}
