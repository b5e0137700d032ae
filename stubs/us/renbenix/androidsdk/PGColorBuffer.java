/*
 * Stand-in for the render SDK's PGColorBuffer: a made picture read back as ARGB pixels.
 */
package us.renbenix.androidsdk;

public class PGColorBuffer {
    private final int[] mColors;
    private final int mWidth;
    private final int mHeight;

    public PGColorBuffer(int[] colors, int width, int height) {
        mColors = colors;
        mWidth = width;
        mHeight = height;
    }

    public int[] getColorBuffer() {
        return mColors;
    }

    public int getImageWidth() {
        return mWidth;
    }

    public int getImageHeight() {
        return mHeight;
    }
}
