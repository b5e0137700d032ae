package us.renbenix.mix.toolkit.utils;

/**
 * the image classifier pass the image data to jni, and get back result .
 */
public class ImageClassifier {

    static {
        // Loads when the class is first initialized. If the library is missing, that first use
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("image_classifier");

    }

    /**
     * to init the model
     */
    public static native int init(final String usage);


    /**
     * get the array of score
     */
    public static native double[] getImageClass(final byte[] image_data, int size);

    /**
     * destroy the object
     */
    public static native void destroy();

}
