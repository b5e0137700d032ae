/*
 * Mutable width-and-height pair with value equality, parsing from text or a camera size, and
 * copying.
 */
package us.renbenix.mix.modules.camera.entity;

import android.hardware.Camera;
import android.util.Log;

public class SizeInfo implements Cloneable {
    private static final String TAG = SizeInfo.class.getSimpleName();
    protected int width = 0;
    protected int height = 0;

    public SizeInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }


    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getMaxLength() {
        return width > height ? width : height;
    }

    public int getMinLength() {
        return width > height ? height : width;
    }

    /**
     * Splits at the first lowercase 'x', so "1920x1080" gives 1920 by 1080. Null input, or text
     * without 'x', returns null, and the second case is logged. A non-numeric part, as in "1920x",
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static SizeInfo parseSize(String size) {
        SizeInfo info = null;
        if (size != null) {
            int pos = size.indexOf('x');
            if (pos != -1) {
                String width = size.substring(0, pos);
                String height = size.substring(pos + 1);
                info = new SizeInfo(Integer.parseInt(width), Integer.parseInt(height));
            } else {
                Log.e(TAG, "Invalid size parameter string=" + size);
            }
        }
        return info;
    }

    public static SizeInfo parseSize(Camera.Size size) {
        return size == null ? null : new SizeInfo(size.width, size.height);
    }

    /**
     * Sizes compare equal by width and height in order, so 1920x1080 never equals 1080x1920.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SizeInfo)) return false;

        SizeInfo sizeInfo = (SizeInfo) o;

        if (height != sizeInfo.height) return false;
        if (width != sizeInfo.width) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines both sides, for example 1920x1080 hashes to 31*1920+1080 = 60600, consistent
        // with equals.
        int result = width;
        result = 31 * result + height;
        return result;
    }

    /**
     * Rejects null and any zero or negative side.
     */
    public static boolean isValidSize(SizeInfo size) {
        return size != null && size.getHeight() > 0 && size.getWidth() > 0;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    /**
     * The shallow clone is fully independent because both fields are ints; the fallback rebuilds
     * an object from the same values.
     */
    public SizeInfo makeCopy() {
        SizeInfo info;
        try {
            info = (SizeInfo) clone();
        } catch (CloneNotSupportedException e) {
            info = new SizeInfo(width, height);
        }
        return info;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
