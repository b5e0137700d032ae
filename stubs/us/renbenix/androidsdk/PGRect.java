/*
 * Stand-in for the render SDK's PGRect: a crop rectangle given by two corners, in fractions of
 * the image's width and height.
 */
package us.renbenix.androidsdk;

public class PGRect {
    private float mX1;
    private float mY1;
    private float mX2;
    private float mY2;

    public PGRect(float x1, float y1, float x2, float y2) {
        mX1 = x1;
        mY1 = y1;
        mX2 = x2;
        mY2 = y2;
    }

    public float getX_1() {
        return mX1;
    }

    public float getY_1() {
        return mY1;
    }

    public float getX_2() {
        return mX2;
    }

    public float getY_2() {
        return mY2;
    }

    public void setX_2(float x2) {
        mX2 = x2;
    }

    public void setY_2(float y2) {
        mY2 = y2;
    }
}
