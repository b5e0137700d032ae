/*
 * Holds a crop region as four corner points in normalized 0..1 image coordinates, plus a rotation
 * angle in degrees, a horizontal mirror flag and the image aspect. Lengths and rotations are
 * computed with x multiplied by the aspect, and x is divided by it again when results are stored
 * back. A typical edit scales a copy of the corners about a pivot (ScaleAndFit, scale), or
 * rebuilds them from the current edge lengths with a new angle or mirror state (setNewAngle,
 * mirrorH). forceFit then shrinks and shifts the quad until its bounding box lies inside the unit
 * square.
 */
package us.renbenix.mix.modules.beauty;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.Locale;

import us.renbenix.mix.toolkit.utils.MathUtils;

/**
 * 使用4个角点表示的裁剪参数
 */

public class CropTable {
    /**
     * Always a CornerPoints object owned by this table; constructors and setValue fill it through
     * copyTo, and getCorners returns a separate object.
     */
    private PgCropComm.CornerPoints mCorners;
    /**
     * Degrees, as handed to Matrix.postRotate; this is an absolute angle, because
     * updateWithMirrorAndAngle rebuilds from an unrotated rectangle each time.
     */
    private float mAngle;
    private boolean mMirror;
    /**
     * Multiplier applied to x before distances or rotation; it must be non-zero, since x is later
     * divided by it.
     */
    private float mImageAspect;

    public enum DragPlace {
        idle,
        leftSide,
        rightSide,
        topSide,
        bottomSide,
        leftTopPoint,
        leftBottomPoint,
        rightTopPoint,
        rightBottomPoint,
    }

    /**
     * Argument order is top, left, bottom, right. The result is an axis-aligned rectangle with no
     * mirror and angle 0.
     */
    public CropTable(float top, float left, float bottom, float right, float aspect) {
        mMirror = false;
        mAngle = 0;
        mImageAspect = aspect;
        mCorners = new PgCropComm.CornerPoints();
        mCorners.tl.x = left;
        mCorners.tl.y = top;
        mCorners.tr.x = right;
        mCorners.tr.y = top;
        mCorners.bl.x = left;
        mCorners.bl.y = bottom;
        mCorners.br.x = right;
        mCorners.br.y = bottom;
    }

    public CropTable(PgCropComm.CornerPoints corners, boolean mirror, float angle, float aspect) {
        mCorners = new PgCropComm.CornerPoints();
        setValue(corners, mirror, angle, aspect);
    }

    public CropTable(CropTable rhs) {
        mCorners = new PgCropComm.CornerPoints();
        setValue(rhs);
    }

    public boolean equals(CropTable rhs) {
        if (this == rhs) {
            return true;
        }
        if (rhs == null) {
            return false;
        }
        // Angle and aspect match when MathUtils.isZero accepts their difference, so tiny float
        // drift still counts as equal; corners are compared by CornerPoints.equals.
        if (mMirror != rhs.mMirror
                || !MathUtils.isZero(this.mAngle - rhs.mAngle)
                || !MathUtils.isZero(this.mImageAspect - rhs.mImageAspect)
                || !mCorners.equals(rhs.mCorners)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "Angle=%.2f|aspect=%.4f|pts={%.5f:%.5f:%.5f:%.5f:%.5f:%.5f:%.5f:%.5f}",
                mAngle, mImageAspect,
                mCorners.tl.x, mCorners.tl.y,
                mCorners.tr.x, mCorners.tr.y,
                mCorners.bl.x, mCorners.bl.y,
                mCorners.br.x, mCorners.br.y
        );
    }

    // 取值范围都是 0:1000000
    public static boolean pointIsOutOfRange(PgCropComm.CornerPoint pt) {
        // Truncating to a millionth grid lets values off by under 1e-6 pass. For example,
        // 1.0000005 becomes 1000000, and -0.0000005 truncates to 0, so both count as in range.
        int x = (int) (pt.x * 1000000);
        int y = (int) (pt.y * 1000000);
        boolean out = x < 0 || x > 1000000 || y < 0 || y > 1000000;
        return out;
    }

    public static boolean anyPointOutOfRange(PgCropComm.CornerPoints pts) {
        return pointIsOutOfRange(pts.tl)
                || pointIsOutOfRange(pts.tr)
                || pointIsOutOfRange(pts.bl)
                || pointIsOutOfRange(pts.br);
    }

    // 得到包围多个点的最小矩形
    public static RectF getOuterRect(PgCropComm.CornerPoints corners) {
        // Left and top are the smallest x and y of the four corners, and right and bottom the
        // largest. For example, a diamond tl(0.5,0.1), tr(0.9,0.5), br(0.5,0.9), bl(0.1,0.5) gives
        // the rect (0.1,0.1,0.9,0.9).
        float minx = Math.min(corners.tl.x, corners.tr.x);
        minx = Math.min(minx, corners.bl.x);
        minx = Math.min(minx, corners.br.x);
        float miny = Math.min(corners.tl.y, corners.tr.y);
        miny = Math.min(miny, corners.bl.y);
        miny = Math.min(miny, corners.br.y);

        float maxx = Math.max(corners.tl.x, corners.tr.x);
        maxx = Math.max(maxx, corners.bl.x);
        maxx = Math.max(maxx, corners.br.x);
        float maxy = Math.max(corners.tl.y, corners.tr.y);
        maxy = Math.max(maxy, corners.bl.y);
        maxy = Math.max(maxy, corners.br.y);

        return new RectF(minx, miny, maxx, maxy);
    }

    public static float distance(PgCropComm.CornerPoint from, PgCropComm.CornerPoint to) {
        // Plain Euclidean distance; callers that want aspect-corrected lengths scale x themselves
        // first.
        return (float) Math.sqrt((to.x - from.x) * (to.x - from.x) + (to.y - from.y) * (to.y - from.y));
    }

    /**
     * @param origTable 要求origTable原样不动
     */
    public static float calcScaleToFitMinThreshold(CropTable origTable,
                                                   float rectWidth, float rectHeight, float maxImageScale
            , float imageOrigShowWidth, float imageOrigShowHeight) {
        // mindistw and mindisth are the shortest top and right edge lengths, in aspect-scaled
        // units, that the crop may have at the largest image zoom. If either edge is already
        // longer, no scaling is needed and 1 is returned.
        float imageAspect = origTable.getImageAspect();
        final float mindistw = rectWidth * imageAspect / (imageOrigShowWidth * maxImageScale);
        final float mindisth = rectHeight / (imageOrigShowHeight * maxImageScale);
        float tltrdist = origTable.getTlTrCornersDistance();
        float trbrdist = origTable.getTrBrCornersDistance();
        if (tltrdist > mindistw || trbrdist > mindisth) {
            return 1.0f;
        }

        float afterScale = 1.0f;
        // Otherwise the smaller ratio is returned. Example: aspect 1, rect 100x100, shown image
        // 500x500, maxImageScale 2 gives minimums of 0.1; edges 0.05 and 0.08 give ratios 2 and
        // 1.25, so 1.25 is returned. A zero-length edge yields an infinite ratio, and Math.min
        // then takes the other one.
        float hscale = mindistw / tltrdist;
        final float vscale = mindisth / trbrdist;
        afterScale = Math.min(hscale, vscale);
        return afterScale;
    }

    /**
     * The pivot is the part opposite the dragged side or corner, so that opposite part stays fixed
     * while the rest scales. For example, leftSide pivots on the midpoint of tr and br, and
     * leftBottomPoint on tr; idle uses the midpoint of the tl–br diagonal.
     */
    public static CropTable ScaleAndFit(CropTable origTable, DragPlace dragPlace, float scale) {
        PgCropComm.CornerPoints pts = origTable.getCorners();
        PgCropComm.CornerPoint pivot = new PgCropComm.CornerPoint();
        switch (dragPlace) {
            case idle:
                pivot.x = (pts.tl.x + pts.br.x) / 2;
                pivot.y = (pts.tl.y + pts.br.y) / 2;
                break;
            case leftSide: {
                pivot.x = (pts.tr.x + pts.br.x) / 2;
                pivot.y = (pts.tr.y + pts.br.y) / 2;
            }
            break;
            case rightSide: {
                pivot.x = (pts.tl.x + pts.bl.x) / 2;
                pivot.y = (pts.tl.y + pts.bl.y) / 2;
            }
            break;
            case topSide: {
                pivot.x = (pts.bl.x + pts.br.x) / 2;
                pivot.y = (pts.bl.y + pts.br.y) / 2;
            }
            break;
            case bottomSide: {
                pivot.x = (pts.tl.x + pts.tr.x) / 2;
                pivot.y = (pts.tl.y + pts.tr.y) / 2;
            }
            break;
            case leftTopPoint: {
                pivot.x = pts.br.x;
                pivot.y = pts.br.y;
            }
            break;
            case leftBottomPoint: {
                pivot.x = pts.tr.x;
                pivot.y = pts.tr.y;
            }
            break;
            case rightTopPoint: {
                pivot.x = pts.bl.x;
                pivot.y = pts.bl.y;
            }
            break;
            case rightBottomPoint: {
                pivot.x = pts.tl.x;
                pivot.y = pts.tl.y;
            }
            break;
        }
        return ScaleAndFit(origTable, pivot, scale);
    }

    // 以pivot为中心缩放角点，结果为新表，并强制适配到0..1范围
    public static CropTable ScaleAndFit(CropTable origTable, PgCropComm.CornerPoint pivot, float afterScale) {
        // pts is the object returned by getCorners, not origTable's field. Each corner moves to
        // pivot + (corner − pivot) × afterScale; for example, pivot (0.5,0.5), tl (0.4,0.4) and
        // scale 1.25 give (0.375,0.375).
        PgCropComm.CornerPoints pts = origTable.getCorners();
        pts.tl.x = pivot.x + (pts.tl.x - pivot.x) * afterScale;
        pts.tl.y = pivot.y + (pts.tl.y - pivot.y) * afterScale;
        pts.tr.x = pivot.x + (pts.tr.x - pivot.x) * afterScale;
        pts.tr.y = pivot.y + (pts.tr.y - pivot.y) * afterScale;
        pts.bl.x = pivot.x + (pts.bl.x - pivot.x) * afterScale;
        pts.bl.y = pivot.y + (pts.bl.y - pivot.y) * afterScale;
        pts.br.x = pivot.x + (pts.br.x - pivot.x) * afterScale;
        pts.br.y = pivot.y + (pts.br.y - pivot.y) * afterScale;
        // The new table keeps origTable's mirror, angle and aspect. forceFit can then shrink or
        // shift the result, so the requested scale is not guaranteed when it would leave 0..1.
        CropTable retTable = new CropTable(pts, origTable.isMirror(), origTable.getAngle(), origTable.getImageAspect());
        retTable.forceFit();
        return retTable;
    }

    public void setValue(CropTable rhs) {
        mAngle = rhs.mAngle;
        mImageAspect = rhs.mImageAspect;
        mMirror = rhs.mMirror;
        rhs.mCorners.copyTo(mCorners);
    }

    /**
     * Keeps the current mirror flag and replaces the other three values.
     */
    public void setValue(PgCropComm.CornerPoints pts, float angle, float aspect) {
        setValue(pts, mMirror, angle, aspect);
    }

    public void setValue(PgCropComm.CornerPoints pts, boolean mirror, float angle, float aspect) {
        pts.copyTo(mCorners);
        mMirror = mirror;
        mAngle = angle;
        mImageAspect = aspect;
    }

    public float getImageAspect() {
        return mImageAspect;
    }

    public boolean isMirror() {
        return mMirror;
    }

    public float getAngle() {
        return mAngle;
    }

    /**
     * Only tl and br are copied, into a new object.
     */
    public PgCropComm.TlBrCorners getTlBrCorners() {
        PgCropComm.TlBrCorners corners = new PgCropComm.TlBrCorners();
        corners.tl.x = mCorners.tl.x;
        corners.tl.y = mCorners.tl.y;
        corners.br.x = mCorners.br.x;
        corners.br.y = mCorners.br.y;
        return corners;
    }

    /**
     * Length of the top edge with x scaled by the aspect. For example, aspect 2, tl(0.2,0.3) and
     * tr(0.6,0.3) give 0.8.
     */
    public float getTlTrCornersDistance() {
        PgCropComm.CornerPoint tl = new PgCropComm.CornerPoint(mCorners.tl);
        PgCropComm.CornerPoint tr = new PgCropComm.CornerPoint(mCorners.tr);
        tl.x *= mImageAspect;
        tr.x *= mImageAspect;
        return CropTable.distance(tl, tr);
    }

    /**
     * Length of the right edge in the same aspect-scaled units as the top edge.
     */
    public float getTrBrCornersDistance() {
        PgCropComm.CornerPoint tr = new PgCropComm.CornerPoint(mCorners.tr);
        PgCropComm.CornerPoint br = new PgCropComm.CornerPoint(mCorners.br);
        tr.x *= mImageAspect;
        br.x *= mImageAspect;
        return CropTable.distance(tr, br);
    }

    /**
     * 水平镜像，并按镜像和角度重新计算角点
     */
    public void mirrorH() {
        // Mirroring reverses the sense of rotation, so the angle is negated before the corners are
        // rebuilt. No forceFit follows here, unlike setNewAngle.
        mAngle = -mAngle;
        mMirror = !mMirror;
        updateWithMirrorAndAngle();
    }

    /**
     * 设置新角度，重新计算角点后强制适配
     */
    public void setNewAngle(float newAngle) {
        // A rotated quad can leave the unit square, so forceFit is applied after the rebuild.
        mAngle = newAngle;
        updateWithMirrorAndAngle();
        forceFit();
    }

    /**
     * Rebuilds the corners from the current top and right edge lengths as an unrotated rectangle
     * centred on the midpoint of tl and br, then applies the mirror and mAngle. Any earlier
     * rotation is therefore replaced, not added to.
     */
    private void updateWithMirrorAndAngle() {
        PgCropComm.CornerPoint tl = new PgCropComm.CornerPoint(mCorners.tl);
        PgCropComm.CornerPoint tr = new PgCropComm.CornerPoint(mCorners.tr);
        PgCropComm.CornerPoint br = new PgCropComm.CornerPoint(mCorners.br);
        tl.x *= mImageAspect;
        tr.x *= mImageAspect;
        br.x *= mImageAspect;
        float cropWidth = distance(tl, tr);
        float cropHeight = distance(tr, br);
        float midx = (tl.x + br.x) / 2;
        float midy = (tl.y + br.y) / 2;
        float refl = midx - cropWidth / 2;
        float refr = refl + cropWidth;
        float reft = midy - cropHeight / 2;     // 不区分上下左右，就按照外边的层次的坐标系
        float refb = reft + cropHeight;
        float[] src = new float[]{
                refl, reft,
                refr, reft,
                refl, refb,
                refr, refb
        };

        // Points are mirrored first, then rotated about the rectangle centre; with the mirror off,
        // the matrix only rotates.
        Matrix mtx = new Matrix();
        if (mMirror) {      // 左右 镜像
            mtx.setScale(-1, 1);
            // Translating by tl.x+br.x, which equals 2·midx, turns x→−x into x→2·midx−x, a
            // reflection about the centre line. Example: midx 0.5 maps refl 0.3 to 0.7, so the
            // point stored in tl lands on the right edge.
            mtx.postTranslate(tl.x + br.x, 0);
        }
        mtx.postRotate(mAngle, (refl + refr) / 2, (reft + refb) / 2);
        float des[] = new float[8];
        mtx.mapPoints(des, 0, src, 0, 4);
        // Dividing x by the aspect returns the rotated points to normalized image coordinates.
        mCorners.tl.x = des[0] / mImageAspect;
        mCorners.tl.y = des[1];
        mCorners.tr.x = des[2] / mImageAspect;
        mCorners.tr.y = des[3];
        mCorners.bl.x = des[4] / mImageAspect;
        mCorners.bl.y = des[5];
        mCorners.br.x = des[6] / mImageAspect;
        mCorners.br.y = des[7];
    }


    public PgCropComm.CornerPoints getCorners() {
        PgCropComm.CornerPoints pts = new PgCropComm.CornerPoints();
        mCorners.copyTo(pts);
        return pts;
    }

    /**
     * The factor is inverted, so scale 2 pulls every corner halfway toward (px,py). Example: pivot
     * (0.5,0.5) moves tl (0.1,0.1) to (0.3,0.3). No range check or forceFit is done here.
     */
    public void scale(float scale, float px, float py) {
        scale = 1.0f / scale;
        float distx = (mCorners.tl.x - px) * scale;
        mCorners.tl.x = px + distx;
        float disty = (mCorners.tl.y - py) * scale;
        mCorners.tl.y = py + disty;

        distx = (mCorners.tr.x - px) * scale;
        mCorners.tr.x = px + distx;
        disty = (mCorners.tr.y - py) * scale;
        mCorners.tr.y = py + disty;

        distx = (mCorners.bl.x - px) * scale;
        mCorners.bl.x = px + distx;
        disty = (mCorners.bl.y - py) * scale;
        mCorners.bl.y = py + disty;

        distx = (mCorners.br.x - px) * scale;
        mCorners.br.x = px + distx;
        disty = (mCorners.br.y - py) * scale;
        mCorners.br.y = py + disty;
    }

    /**
     * 这是一个非常单纯的forceFit需求，在各个点越界之后，只能做常数scale和translate到满足限制之后
     */
    public void forceFit() {
        float minx = Math.min(mCorners.tl.x, mCorners.tr.x);
        minx = Math.min(minx, mCorners.bl.x);
        minx = Math.min(minx, mCorners.br.x);
        float miny = Math.min(mCorners.tl.y, mCorners.tr.y);
        miny = Math.min(miny, mCorners.bl.y);
        miny = Math.min(miny, mCorners.br.y);

        float maxx = Math.max(mCorners.tl.x, mCorners.tr.x);
        maxx = Math.max(maxx, mCorners.bl.x);
        maxx = Math.max(maxx, mCorners.br.x);
        float maxy = Math.max(mCorners.tl.y, mCorners.tr.y);
        maxy = Math.max(maxy, mCorners.bl.y);
        maxy = Math.max(maxy, mCorners.br.y);

        float width = maxx - minx;
        float height = maxy - miny;
        // The longer side of the bounding box decides whether the quad must shrink.
        float scale = Math.max(width, height);

        // 外框大于1，则必须压缩
        if (scale > 1) {
            // A uniform shrink about the box centre by 1/scale makes the longer side exactly 1 and
            // keeps the shape. Example: a 1.25×0.8 box shrinks by 0.8 to 1.0×0.64.
            float scale1 = 1.0f / scale;
            float midx = (minx + maxx) / 2;
            float midy = (miny + maxy) / 2;
            mCorners.tl.x = midx + (mCorners.tl.x - midx) * scale1;
            mCorners.tl.y = midy + (mCorners.tl.y - midy) * scale1;
            mCorners.tr.x = midx + (mCorners.tr.x - midx) * scale1;
            mCorners.tr.y = midy + (mCorners.tr.y - midy) * scale1;
            mCorners.bl.x = midx + (mCorners.bl.x - midx) * scale1;
            mCorners.bl.y = midy + (mCorners.bl.y - midy) * scale1;
            mCorners.br.x = midx + (mCorners.br.x - midx) * scale1;
            mCorners.br.y = midy + (mCorners.br.y - midy) * scale1;

            // The bounds are shrunk the same way so that the shift checks below test the new box.
            minx = midx + (minx - midx) * scale1;
            miny = midy + (miny - midy) * scale1;
            maxx = midx + (maxx - midx) * scale1;
            maxy = midy + (maxy - midy) * scale1;
        }

        // 外框确定了，检查是否越界
        if (minx < 0) {
            // Each shift moves all four corners by the overshoot; for example, minx −0.1 moves
            // every x right by 0.1. Because the box now spans at most 1, minx < 0 and maxx > 1
            // cannot both hold, and likewise for y.
            mCorners.tl.x -= minx;
            mCorners.tr.x -= minx;
            mCorners.bl.x -= minx;
            mCorners.br.x -= minx;
        }
        if (miny < 0) {
            mCorners.tl.y -= miny;
            mCorners.tr.y -= miny;
            mCorners.bl.y -= miny;
            mCorners.br.y -= miny;
        }
        if (maxx > 1.0) {
            mCorners.tl.x -= (maxx - 1.0);
            mCorners.tr.x -= (maxx - 1.0);
            mCorners.bl.x -= (maxx - 1.0);
            mCorners.br.x -= (maxx - 1.0);
        }
        if (maxy > 1.0) {
            mCorners.tl.y -= (maxy - 1.0);
            mCorners.tr.y -= (maxy - 1.0);
            mCorners.bl.y -= (maxy - 1.0);
            mCorners.br.y -= (maxy - 1.0);
        }
    }
}
