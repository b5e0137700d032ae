/*
 * Interactive tone-curve editor that keeps four control-point curves (composite, red, green, blue)
 * and lets the user select, add, drag and remove points by touch. Each curve is a list of points
 * in a 0..255 space with y stored inverted, and mLinesPoint aliases whichever list mIndex chooses.
 * mSelectedPoint holds the chosen point's coordinates, and methods find the matching list element
 * by comparing against it. Drawing and hit-testing both pass the control points to
 * MixNativeMethod.calcPSCurve, which fills the shared 256-entry mDes table that is then read as
 * the curve's y for each x. Edits go out through OnLineChangeListener as a tagged string built by
 * buildParam, which parseValue reads back, and touch gestures report before-and-after snapshots to
 * BezierViewUndoListener for restoring through onUndoLine.
 */
package us.renbenix.mix.modules.beauty.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import us.renbenix.androidsdk.MixNativeMethod;
import us.renbenix.mix.effects.model.entity.param.ParamCurveItem;
import us.renbenix.mix.effects.model.entity.param.ParamItem;
import us.renbenix.mix.toolkit.utils.UiUtils;

/**
 * Curve space maps to pixels inside a border BACKGROUND_WIDTH wide on every side: pixel x =
 * BACKGROUND_WIDTH + cx / 255 * innerWidth, and likewise for y, so curve y 0 is the top edge and y
 * 255 the bottom.
 */
public class BezierView extends View {
    /**
     * Radius in pixels of each control-point circle, also used as the margin that keeps circles
     * inside the view.
     */
    private static final float POINT_WIDTH = UiUtils.dpToPixel(6);
    /**
     * Width of the dark frame band; the curve area is the view minus this band on every side.
     */
    public static final float BACKGROUND_WIDTH = UiUtils.dpToPixel(7);
    /**
     * Set on ACTION_DOWN when a point is picked or can be inserted; on ACTION_UP it decides
     * whether the undo listener hears about the gesture, then it is cleared.
     */
    private boolean mIsChange;
    /**
     * Copy of the selection as it was before the current gesture, passed to the undo listener as
     * the earlier state.
     */
    private PointF mLastPointF;
    /**
     * Copy of the current curve's points taken before the current gesture changed them, passed to
     * the undo listener as the earlier list.
     */
    private LinkedList<PointF> mLastPointList;
    private BezierViewUndoListener mUndoListener;

    /**
     * ARGB curve config item's index
     */
    public static final int LIGHT_ROOM_ARGB = 0;
    /**
     * R curve config item's index
     */
    public static final int LIGHT_ROOM_RED = 1;
    /**
     * G curve config item's index
     */
    public static final int LIGHT_ROOM_GREEN = 2;
    /**
     * B curve config item's index
     */
    public static final int LIGHT_ROOM_BLUE = 3;
    /**
     * 每条曲线最多的控制点数
     */
    public static final int MAX_POINT_COUNT = 9;

    /**
     * Pixel position of the last ACTION_DOWN; drag moves are ignored until the finger leaves the
     * touch slop around it.
     */
    private float mLastX;
    private float mLastY;
    /**
     * 控制点按x排序
     */
    private Comparator<PointF> mComparator = new Comparator<PointF>() {
        @Override
        public int compare(PointF lhs, PointF rhs) {
            // Orders points by ascending x; equal x yields 0, and because Collections.sort is
            // stable such points keep their existing order.
            return (lhs.x < rhs.x ? -1 : (lhs.x == rhs.x ? 0 : 1));
        }
    };
    /**
     * Cached view size in pixels, read in onDraw only while either value is still zero.
     */
    private float mHeight;
    private float mWidth;
    private Paint mLinePaint;
    private Paint mBackGroundPaint;
    private Paint mBackGroundLinePaint;
    /**
     * Grid line counts: x is the number of horizontal lines and y the number of vertical lines, so
     * 3 and 3 split the curve area into 4 by 4 cells.
     */
    private Point mBackgroundPoint = new Point(3, 3);

    /**
     * Output buffer of calcPSCurve, index = curve x 0..255, value = curve y; drawLines and
     * isTouchInLine overwrite it on each call.
     */
    private float[] mDes = new float[256];
    /**
     * Each list starts empty; the default straight curve is the pair (0,255) and (255,0), which
     * means output equals input once y is inverted.
     */
    private LinkedList<PointF> mARGBLinesPoint = new LinkedList<PointF>();
    private LinkedList<PointF> mRedLinesPoint = new LinkedList<PointF>();
    private LinkedList<PointF> mGreenLinesPoint = new LinkedList<PointF>();
    private LinkedList<PointF> mBlueLinesPoint = new LinkedList<PointF>();
    /**
     * Points to one of the four lists above, so edits through it change that channel's list
     * directly; stays null until a curve is chosen.
     */
    private LinkedList<PointF> mLinesPoint;
    /**
     * 当前选中的RGBA曲线点
     */
    private PointF mSelectedPoint;
    /**
     * 默认的曲线值
     */
    private String mDefaultValue;
    /**
     * 默认的UUID
     */
    private String mDefaultUUID;
    /**
     * 当前的UUID
     */
    private String mUUID;
    /**
     * ARGB最后选中的值
     */
    private PointF mAllSelectedPoint;
    /**
     * R最后选中的值
     */
    private PointF mRedSelectedPoint;
    /**
     * G最后选中的值
     */
    private PointF mGreenSelectedPoint;
    /**
     * B最后选中的值
     */
    private PointF mBlueSelectedPoint;

    /**
     * Number of entries read from mDes during hit-testing, one per curve x value.
     */
    private static final int MAX_COUNT = 256;

    /**
     * Minimum x gap between neighbouring control points; twice this value is the vertical
     * tolerance for touching the curve line.
     */
    private static final int WIDTH = 4;
    /**
     * 当前选中的line
     */
    private int mIndex = LIGHT_ROOM_ARGB;
    /**
     * Receives selection, curve-string and default-state updates after each edit.
     */
    private OnLineChangeListener mListener;

    public BezierView(Context context) {
        this(context, null);
    }

    public BezierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Renders in a software layer; the dashed paint starts as a copy of the white stroke paint and
     * draws 5 px dashes with 10 px gaps for the diagonal guide.
     */
    public BezierView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(5);

        mBackGroundPaint = new Paint();
        mBackGroundPaint.setAntiAlias(true);
        mBackGroundPaint.setStyle(Paint.Style.FILL);
        mBackGroundPaint.setStrokeWidth(2);

        mBackGroundLinePaint = new Paint(mLinePaint);
        mBackGroundLinePaint.setColor(Color.parseColor("#BBFFFFFF"));
        mBackGroundLinePaint.setStrokeWidth(2);
        //路径效果设置
        DashPathEffect effects = new DashPathEffect(new float[]{5, 10}, 1);
        // The dash pattern alternates 5 px drawn and 10 px blank, starting 1 px into the pattern.
        mBackGroundLinePaint.setPathEffect(effects);

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is taken on the first draw and then kept, since later draws skip this branch
        // once both are non-zero.
        if (mWidth == 0 || mHeight == 0) {
            mHeight = getHeight();
            mWidth = getWidth();
        }
        // Nothing, not even the grid, is drawn until a curve has been chosen.
        if (mLinesPoint != null) {

            // In composite mode the three channel curves are drawn first as thin coloured lines;
            // drawLines skips any that are still the default straight line.
            if (mIndex == LIGHT_ROOM_ARGB) {
                mLinePaint.setStrokeWidth(2);
                mLinePaint.setColor(Color.RED);
                drawLines(canvas, mLinePaint, mRedLinesPoint, false);

                mLinePaint.setColor(Color.GREEN);
                drawLines(canvas, mLinePaint, mGreenLinesPoint, false);

                mLinePaint.setColor(Color.BLUE);
                drawLines(canvas, mLinePaint, mBlueLinesPoint, false);
                // Restores the stroke width and white colour the composite curve and later steps
                // expect.
                mLinePaint.setStrokeWidth(5);
                mLinePaint.setColor(Color.WHITE);

            }

            // The grid comes after the channel curves so its frame and guide lines are painted
            // over them.
            drawGrid(canvas, mBackGroundPaint, mBackgroundPoint.x, mBackgroundPoint.y);
            // Kept so the point outlines drawn below use the curve colour after the paint was
            // switched to translucent black.
            int color = mLinePaint.getColor();
            drawLines(canvas, mLinePaint, mLinesPoint, true);
            canvas.save();
            mLinePaint.setStyle(Paint.Style.FILL);
            mLinePaint.setColor(Color.parseColor("#99000000"));
            // SRC mode writes the translucent black straight into the pixels under each circle
            // instead of blending, hiding the curve line inside the point.
            mLinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            for (PointF point : mLinesPoint) {
                drawPointBG(canvas, mLinePaint, point);
            }
            canvas.restore();
            mLinePaint.setXfermode(null);
            mLinePaint.setColor(color);
            // Outlines in the curve colour; drawPoint may leave the paint in FILL style, so STROKE
            // is restored afterwards.
            for (PointF point : mLinesPoint) {
                drawPoint(canvas, mLinePaint, point);
            }
            mLinePaint.setColor(color);
            mLinePaint.setStyle(Paint.Style.STROKE);

        }
    }

    /**
     * 画背景
     */
    private void drawGrid(Canvas canvas, Paint paint, int v1, int v2) {
        // v1 is the count of horizontal guide lines and v2 the count of vertical ones, spaced
        // evenly inside the frame.
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#4C000000"));
        //画四周边
        canvas.drawRect(0, 0, mWidth, BACKGROUND_WIDTH, paint);
        canvas.drawRect(0, mHeight - BACKGROUND_WIDTH, mWidth, mHeight, paint);
        canvas.drawRect(0, BACKGROUND_WIDTH, BACKGROUND_WIDTH, mHeight - BACKGROUND_WIDTH, paint);
        canvas.drawRect(mWidth - BACKGROUND_WIDTH, BACKGROUND_WIDTH, mWidth, mHeight - BACKGROUND_WIDTH, paint);

        paint.setStrokeWidth(5);
        paint.setColor(Color.WHITE);
        //画四周直线
        float h = paint.getStrokeWidth() / 2;
        canvas.drawLine(BACKGROUND_WIDTH - h, BACKGROUND_WIDTH, mWidth - BACKGROUND_WIDTH + h, BACKGROUND_WIDTH, paint);
        canvas.drawLine(BACKGROUND_WIDTH - h, BACKGROUND_WIDTH + (mHeight - BACKGROUND_WIDTH * 2), mWidth - BACKGROUND_WIDTH + h, BACKGROUND_WIDTH + (mHeight - BACKGROUND_WIDTH * 2), paint);
        canvas.drawLine(BACKGROUND_WIDTH, BACKGROUND_WIDTH, BACKGROUND_WIDTH, mHeight - BACKGROUND_WIDTH, paint);
        canvas.drawLine(BACKGROUND_WIDTH + (mWidth - BACKGROUND_WIDTH * 2), BACKGROUND_WIDTH, BACKGROUND_WIDTH + (mWidth - BACKGROUND_WIDTH * 2), mHeight - BACKGROUND_WIDTH, paint);
        //画内边
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#BBFFFFFF"));

        //横线
        float t = (mHeight - BACKGROUND_WIDTH * 2) * 1F / (1 + v1);
        for (int i = 1; i < v1 + 1; i++) {
            canvas.drawLine(BACKGROUND_WIDTH, BACKGROUND_WIDTH + i * t, mWidth - BACKGROUND_WIDTH, BACKGROUND_WIDTH + i * t, paint);
        }
        //竖线
        t = (mWidth - BACKGROUND_WIDTH * 2) * 1F / (1 + v2);
        for (int i = 1; i < v2 + 1; i++) {
            canvas.drawLine(BACKGROUND_WIDTH + i * t, BACKGROUND_WIDTH, BACKGROUND_WIDTH + i * t, mHeight - BACKGROUND_WIDTH, paint);
        }
        //画线左下到右上
        canvas.drawLine(BACKGROUND_WIDTH, mHeight - BACKGROUND_WIDTH, mWidth - BACKGROUND_WIDTH, BACKGROUND_WIDTH, mBackGroundLinePaint);
    }

    /**
     * 画ARGB等线
     */
    private void drawLines(Canvas canvas, Paint paint, LinkedList<PointF> linesPoint, boolean isTouch) {
        // Needs at least two points; with fewer nothing is drawn.
        if (linesPoint != null
                && linesPoint.size() >= 2) {
            int size = linesPoint.size();
            // Background channel curves (isTouch false) that are still the default two-point line
            // are skipped so they do not cover the diagonal guide.
            if (!isTouch && size == 2 && linesPoint.get(0).x == 0 && linesPoint.get(0).y == 255
                    && linesPoint.get(1).x == 255 && linesPoint.get(1).y == 0) {
                return;
            }

            // Control points are passed as interleaved rounded x,y pairs, e.g. (0,255),(255,0)
            // becomes {0,255,255,0}.
            int[] in = new int[size * 2];
            int count = 0;
            for (PointF point : linesPoint) {
                in[count++] = Math.round(point.x);
                in[count++] = Math.round(point.y);
            }
            // Fills mDes with 256 curve y values, one per curve x, which the loop below samples.
            MixNativeMethod.calcPSCurve(in, mDes);
            Path mPath = new Path();
            PointF tempS = getViewToPointF(new PointF(0, mDes[0]));
            mPath.moveTo(BACKGROUND_WIDTH + tempS.x, BACKGROUND_WIDTH + tempS.y);

            float y;
            // One path vertex per pixel column of the curve area, from the left frame edge to the
            // right one inclusive.
            for (int i = 0; i <= mWidth - BACKGROUND_WIDTH * 2; i++) {
                // Converts the pixel column to a fractional curve x and interpolates linearly; for
                // an inner width of 510 px, column 3 gives a = 1.5 and y = mDes[1] + (mDes[2] -
                // mDes[1]) * 0.5, each divided by 255.
                double a = (((double) i) / (mWidth - BACKGROUND_WIDTH * 2) * 255);
                // At the first column a is effectively 0, so mDes[0] is read directly.
                if (isZero(a)) {
                    y = mDes[(int) (a)] / 255F;
                } else {
                    float temp = mDes[(int) (Math.floor(a))] / 255F;
                    y = temp + ((mDes[(int) (Math.ceil(a))] / 255F - temp) * (float) ((a - Math.floor(a))));
                }
                float x = BACKGROUND_WIDTH + i;
                // Scales the 0..1 value to the curve area height and shifts it below the top
                // frame.
                y = BACKGROUND_WIDTH + y * (mHeight - BACKGROUND_WIDTH * 2);

                mPath.lineTo(x, y);
            }
            canvas.drawPath(mPath, paint);
        }
    }

    /**
     * Treats values within 1e-7 of zero as zero, guarding the first sample against rounding noise.
     */
    private boolean isZero(double src) {
        if (Math.abs(src) < 1e-7) {
            return true;
        }
        return false;
    }

    /**
     * 画控制点背景
     */
    private void drawPointBG(Canvas canvas, Paint paint, PointF point) {
        // Circles are pushed inward when they would cross a view edge: if x - POINT_WIDTH <= 0, x
        // becomes POINT_WIDTH plus the stroke width, and the same is done at the right, top and
        // bottom.
        PointF temp = getViewToPointF(point);
        float x = temp.x + BACKGROUND_WIDTH;
        float y = temp.y + BACKGROUND_WIDTH;
        if (x - POINT_WIDTH <= 0) {
            x = POINT_WIDTH + paint.getStrokeWidth();
        }
        if (x + POINT_WIDTH >= mWidth) {
            x = (mWidth - POINT_WIDTH - paint.getStrokeWidth());
        }
        if (y - POINT_WIDTH <= 0) {
            y = POINT_WIDTH + paint.getStrokeWidth();
        }
        if (y + POINT_WIDTH >= mHeight) {
            y = (mHeight - POINT_WIDTH - paint.getStrokeWidth());
        }
        canvas.drawCircle(x, y, POINT_WIDTH, paint);
    }

    /**
     * 画控制点
     */
    private void drawPoint(Canvas canvas, Paint paint, PointF point) {
        // Uses the same edge clamp as drawPointBG so outline and background line up; the selected
        // point also gets a filled inner circle of radius POINT_WIDTH - 6.
        PointF temp = getViewToPointF(point);
        float x = temp.x + BACKGROUND_WIDTH;
        float y = temp.y + BACKGROUND_WIDTH;
        if (x - POINT_WIDTH <= 0) {
            x = POINT_WIDTH + paint.getStrokeWidth();
        }
        if (x + POINT_WIDTH >= mWidth) {
            x = (mWidth - POINT_WIDTH - paint.getStrokeWidth());
        }
        if (y - POINT_WIDTH <= 0) {
            y = POINT_WIDTH + paint.getStrokeWidth();
        }
        if (y + POINT_WIDTH >= mHeight) {
            y = (mHeight - POINT_WIDTH - paint.getStrokeWidth());
        }
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, POINT_WIDTH, paint);
        if (mSelectedPoint != null && pointEquals(mSelectedPoint, point)) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, POINT_WIDTH - 6, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a chosen curve, touches are not consumed.
        if (mLinesPoint == null) {

            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x, y;
                // Converts pixels to curve space; with an inner width of 510 px, a touch 255 px
                // right of the left frame gives x = 127.5.
                x = (event.getX() - BACKGROUND_WIDTH) / (mWidth - BACKGROUND_WIDTH * 2) * 255;
                y = (event.getY() - BACKGROUND_WIDTH) / (mHeight - BACKGROUND_WIDTH * 2) * 255;
                mLastX = event.getX();
                mLastY = event.getY();

                // Point hits are checked before line hits, so tapping near an existing point
                // selects it rather than inserting a new one.
                PointF temp = isTouchInPoint(x, y);
                if (temp != null) {
                    mIsChange = true;
                    // Snapshots the selection and list before the change so the undo listener gets
                    // the earlier state on ACTION_UP.
                    mLastPointF = mSelectedPoint == null ? null : new PointF(mSelectedPoint.x, mSelectedPoint.y);
                    mLastPointList = copyNewPoints(mLinesPoint);
                    // The selection is a copy, not the list element; later updates find the
                    // element by comparing coordinates.
                    mSelectedPoint = temp;
                    postInvalidate();
                    notifyPointSelected();
                } else {
                    PointF tempF = isTouchInLine(x, y);
                    if (tempF != null) {
                        // A change is recorded only when a point can still be inserted; at
                        // MAX_POINT_COUNT points insertPoint does nothing and only the selection
                        // notice is sent.
                        mIsChange = mLinesPoint.size() < MAX_POINT_COUNT;
                        insertPoint(tempF);
                        postInvalidate();
                        notifyPointSelected();
                    } else {
                        // Returning false on ACTION_DOWN means this view receives no further
                        // events of the gesture.
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSelectedPoint != null) {
                    // The slop is measured from the down position, because mLastX and mLastY are
                    // not updated during moves.
                    if (Math.abs(mLastX - event.getX()) < ViewConfiguration.getTouchSlop() &&
                            Math.abs(mLastY - event.getY()) < ViewConfiguration.getTouchSlop()) {
                        return true;
                    }
                    x = (event.getX() - BACKGROUND_WIDTH) / (mWidth - BACKGROUND_WIDTH * 2) * 255;
                    y = (event.getY() - BACKGROUND_WIDTH) / (mHeight - BACKGROUND_WIDTH * 2) * 255;
                    // Clamps the dragged position to the 0..255 curve range before it is applied.
                    x = x <= 0 ? 0 : x >= 255 ? 255 : x;
                    y = y <= 0 ? 0 : y >= 255 ? 255 : y;
                    updatePoint(x, y);
                    postInvalidate();
                } else {
                    return false;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastX = 0;
                mLastY = 0;
                // Reports the before snapshot and a fresh copy of the current list and selection
                // as one undoable step.
                if (mIsChange && mUndoListener != null) {
                    LinkedList<PointF> tempList = copyNewPoints(mLinesPoint);
                    mUndoListener.change(mLastPointList, mLastPointF, tempList, mSelectedPoint == null ? null : new PointF(mSelectedPoint.x, mSelectedPoint.y));
                }
                mIsChange = false;
                return true;

            default:
                return false;
        }
        return true;

    }

    /**
     * Converts curve coordinates to pixel offsets inside the frame; for an inner width of 510 px,
     * curve x 255 maps to 510 without the frame offset.
     */
    private PointF getViewToPointF(PointF point) {
        PointF temp = new PointF();
        temp.x = point.x / 255 * (mWidth - BACKGROUND_WIDTH * 2);
        temp.y = point.y / 255 * (mHeight - BACKGROUND_WIDTH * 2);
        return temp;
    }

    /**
     * 判断触摸点
     */
    private PointF isTouchInPoint(float x, float y) {
        PointF temp = null;
        for (PointF point : mLinesPoint) {
            // Hit box is ±12 curve units, not pixels, around each point; the first match in list
            // order wins and a copy is returned.
            if (point.x - 12 < x && x < point.x + 12
                    && point.y - 12 < y && y < point.y + 12) {
                temp = new PointF(point.x, point.y);
                break;
            }
        }
        return temp;
    }

    /**
     * 判断线
     */
    private PointF isTouchInLine(float x, float y) {

        // Recomputes the curve for the current points so the hit test uses the same table that is
        // drawn.
        int size = mLinesPoint.size();
        int[] in = new int[size * 2];
        int count = 0;
        for (PointF point : mLinesPoint) {
            in[count++] = Math.round(point.x);
            in[count++] = Math.round(point.y);
        }
        MixNativeMethod.calcPSCurve(in, mDes);
        PointF temp = null;
        // Only the column at the rounded touch x is tested; e.g. a touch at (99.6, 120) with
        // mDes[100] = 115 lies inside 112..128 and yields (100, 115). A rounded x outside 0..255
        // finds nothing.
        for (int i = 0; i < MAX_COUNT; i++) {
            if (Math.round(x) == i
                    && y - WIDTH * 2 < mDes[i] && mDes[i] < y + WIDTH * 2) {
                temp = new PointF(i, mDes[i]);
                break;
            }
        }
        return temp;
    }

    /**
     * 插入控制点
     */
    private void insertPoint(PointF temp) {
        // At MAX_POINT_COUNT points the call is ignored, leaving the selection and list untouched.
        if (mLinesPoint.size() < MAX_POINT_COUNT) {
            mLastPointF = mSelectedPoint == null ? null : new PointF(mSelectedPoint.x, mSelectedPoint.y);
            mLastPointList = copyNewPoints(mLinesPoint);
            mSelectedPoint = temp;
            // Here the selection and the new list element are the same object, so the sort below
            // keeps them in step.
            mLinesPoint.add(temp);
            Collections.sort(mLinesPoint, mComparator);
            // A hand-edited curve no longer matches any preset, so its UUID is cleared before
            // listeners are told.
            mUUID = null;
            if (mListener != null) {
                mListener.onLineChanged(buildParam(), mUUID);
                mListener.onDefault(isDefaultCurve());
            }
        }
    }

    /**
     * Deep copy, so snapshots stay unaffected by later edits to the live points.
     */
    private LinkedList<PointF> copyNewPoints(LinkedList<PointF> points) {
        LinkedList<PointF> temp = new LinkedList<PointF>();
        for (PointF point : points) {
            temp.add(new PointF(point.x, point.y));
        }
        return temp;
    }

    /**
     * 更新控制点
     */
    private void updatePoint(float x, float y) {
        // Finds the list element whose coordinates equal the selection; if none matches, nothing
        // is changed or reported.
        int index = -1;
        int size = mLinesPoint.size();
        for (int i = 0; i < size; i++) {
            if (pointEquals(mSelectedPoint, mLinesPoint.get(i))) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            PointF selectedP = mLinesPoint.get(index);
            // Both the element and the selection get the same rounded values so they keep matching
            // on the next move.
            selectedP.x = Math.round(x);
            selectedP.y = Math.round(y);
            mSelectedPoint.x = Math.round(x);
            mSelectedPoint.y = Math.round(y);
            //判断控制点是否应该移除
            if (mLinesPoint.size() > 2) {
                // With more than two points, a point that comes within WIDTH of a neighbour, or
                // passes it, is removed and the selection cleared; this keeps the list sorted by x
                // without re-sorting.
                if (index > 0 && index < size - 1) {
                    PointF temp1 = mLinesPoint.get(index + 1);
                    PointF temp2 = mLinesPoint.get(index - 1);
                    // Example: neighbours at x 100 and 200, dragging to x 197 gives 197 > 196, so
                    // the point is removed.
                    if (selectedP.x > temp1.x - WIDTH || selectedP.x < temp2.x + WIDTH) {
                        mLinesPoint.remove(selectedP);
                        mSelectedPoint = null;
                    }
                } else if (index == 0) {
                    PointF temp1 = mLinesPoint.get(index + 1);
                    if (selectedP.x > temp1.x - WIDTH) {
                        mLinesPoint.remove(selectedP);
                        mSelectedPoint = null;
                    }
                } else if (index == size - 1) {
                    PointF temp2 = mLinesPoint.get(index - 1);
                    if (selectedP.x < temp2.x + WIDTH) {
                        mLinesPoint.remove(selectedP);
                        mSelectedPoint = null;
                    }
                }
            } else if (mLinesPoint.size() == 2) {
                // With only two points nothing is removed; instead the moved point is held at
                // least WIDTH away, e.g. a first point dragged past a second at 255 stops at 251.
                if (index == 0) {
                    PointF temp = mLinesPoint.get(1);
                    if (selectedP.x + WIDTH >= temp.x) {
                        selectedP.x = temp.x - WIDTH;
                        mSelectedPoint.x = temp.x - WIDTH;
                    }
                } else if (index == 1) {
                    PointF temp = mLinesPoint.get(0);
                    if (selectedP.x - WIDTH <= temp.x) {
                        selectedP.x = temp.x + WIDTH;
                        mSelectedPoint.x = temp.x + WIDTH;
                    }
                }
            }
            // Any drag counts as a hand edit, so the preset UUID is dropped before listeners are
            // told.
            mUUID = null;
            if (mListener != null) {
                mListener.onLineChanged(buildParam(), mUUID);
                notifyPointSelected();
                mListener.onDefault(isDefaultCurve());
            }
        }
    }

    /**
     * 设置当前颜色
     */
    public void setLineColor(int lineColor) {
        // Changes the colour the current curve and its points are drawn with; it is not stored per
        // curve.
        mLinePaint.setColor(lineColor);
        postInvalidate();
    }

    public void reset() {

        // Expects a curve already chosen, since the current list is cleared first.
        mLinesPoint.clear();
        mARGBLinesPoint.clear();
        // Every channel goes back to the straight default line, which buildParam writes as
        // 0=0,255=255.
        mARGBLinesPoint.add(new PointF(0, 255));
        mARGBLinesPoint.add(new PointF(255, 0));
        mRedLinesPoint.clear();
        mRedLinesPoint.add(new PointF(0, 255));
        mRedLinesPoint.add(new PointF(255, 0));
        mGreenLinesPoint.clear();
        mGreenLinesPoint.add(new PointF(0, 255));
        mGreenLinesPoint.add(new PointF(255, 0));
        mBlueLinesPoint.clear();
        mBlueLinesPoint.add(new PointF(0, 255));
        mBlueLinesPoint.add(new PointF(255, 0));

        mSelectedPoint = null;
        mAllSelectedPoint = null;
        mRedSelectedPoint = null;
        mGreenSelectedPoint = null;
        mBlueSelectedPoint = null;

        mUUID = null;

        // Re-aliases mLinesPoint to the list matching mIndex; an unknown index leaves it as it
        // was.
        switch (mIndex) {
            case LIGHT_ROOM_ARGB:
                mLinesPoint = mARGBLinesPoint;
                break;
            case LIGHT_ROOM_RED:
                mLinesPoint = mRedLinesPoint;
                break;
            case LIGHT_ROOM_GREEN:
                mLinesPoint = mGreenLinesPoint;
                break;
            case LIGHT_ROOM_BLUE:
                mLinesPoint = mBlueLinesPoint;
                break;
            default:
                break;
        }

        postInvalidate();
        if (mListener != null) {
            mListener.onLineChanged(buildParam(), mUUID);
            notifyPointSelected();
            mListener.onDefault(isDefaultCurve());
        }

    }

    /**
     * 设置当前曲线选项
     */
    public void setLineIndex(int index) {
        // Saves a copy of the current selection under the curve being left, so returning to it
        // restores the chosen point.
        switch (mIndex) {
            case LIGHT_ROOM_ARGB:
                mAllSelectedPoint = mSelectedPoint == null ? null : new PointF(mSelectedPoint.x, mSelectedPoint.y);
                break;
            case LIGHT_ROOM_RED:
                mRedSelectedPoint = mSelectedPoint == null ? null : new PointF(mSelectedPoint.x, mSelectedPoint.y);
                break;
            case LIGHT_ROOM_GREEN:
                mGreenSelectedPoint = mSelectedPoint == null ? null : new PointF(mSelectedPoint.x, mSelectedPoint.y);
                break;
            case LIGHT_ROOM_BLUE:
                mBlueSelectedPoint = mSelectedPoint == null ? null : new PointF(mSelectedPoint.x, mSelectedPoint.y);
                break;
            default:
                break;
        }
        mIndex = index;
        // Switches the live list and restores the saved selection as a copy; an unknown index sets
        // mIndex but keeps the previous list.
        switch (index) {
            case LIGHT_ROOM_ARGB:
                mLinesPoint = mARGBLinesPoint;
                mSelectedPoint = mAllSelectedPoint == null ? null : new PointF(mAllSelectedPoint.x, mAllSelectedPoint.y);
                break;
            case LIGHT_ROOM_RED:
                mLinesPoint = mRedLinesPoint;
                mSelectedPoint = mRedSelectedPoint == null ? null : new PointF(mRedSelectedPoint.x, mRedSelectedPoint.y);
                break;
            case LIGHT_ROOM_GREEN:
                mLinesPoint = mGreenLinesPoint;
                mSelectedPoint = mGreenSelectedPoint == null ? null : new PointF(mGreenSelectedPoint.x, mGreenSelectedPoint.y);
                break;
            case LIGHT_ROOM_BLUE:
                mLinesPoint = mBlueLinesPoint;
                mSelectedPoint = mBlueSelectedPoint == null ? null : new PointF(mBlueSelectedPoint.x, mBlueSelectedPoint.y);
                break;
            default:
                break;
        }
        // A curve that was never filled gets the two default points so there is always something
        // to draw and edit.
        if (mLinesPoint.isEmpty()) {
            mLinesPoint.add(new PointF(0, 255));
            mLinesPoint.add(new PointF(255, 0));
        }
        postInvalidate();
        if (mListener != null) {
            mListener.onLineChanged(buildParam(), mUUID);
            notifyPointSelected();
            mListener.onDefault(isDefaultCurve());
        }
    }

    /**
     * 设置选择的listener
     */
    public void setOnLineChangedListener(OnLineChangeListener listener) {
        mListener = listener;
    }

    public void setUndoListener(BezierViewUndoListener listener) {
        mUndoListener = listener;
    }

    /**
     * Callbacks for selection changes, new curve strings and whether all curves are at their
     * defaults.
     */
    public interface OnLineChangeListener {
        /**
         * 曲线选中的点
         */
        void onSelectedPoint(boolean isSelectedPoint, int beginX, int endX, int x, int y);

        /**
         * 曲线改变
         */
        void onLineChanged(String param, String uuid);

        /**
         * 显示重置
         */
        void onDefault(boolean isReset);
    }

    /**
     * Receives the earlier and later point lists and selections of each touch gesture that changed
     * or selected points.
     */
    public interface BezierViewUndoListener {
        /**
         * last and lastPoint are the state before the gesture, newLast and newPoint the state
         * after; all are copies or null.
         */
        void change(LinkedList<PointF> last, PointF lastPoint, LinkedList<PointF> newLast, PointF newPoint);
    }

    /**
     * 构建可以应用的参数值
     */
    public String buildParam() {
        // Serialises all four curves, not just the current one, in R, G, B, A order.
        String axgb = getParamValue(mARGBLinesPoint);
        String ared = getParamValue(mRedLinesPoint);
        String agreen = getParamValue(mGreenLinesPoint);
        String ablue = getParamValue(mBlueLinesPoint);

        // Example: default curves everywhere give
        // "<R>0=0,255=255</R><G>0=0,255=255</G><B>0=0,255=255</B><A>0=0,255=255</A>".
        String value = "<R>" + ared + "</R><G>" + agreen + "</G><B>" + ablue + "</B><A>" + axgb + "</A>";
        return value;
    }

    /**
     * 得到参数的真实值
     */
    private String getParamValue(LinkedList<PointF> lines) {
        // Builds comma-separated x=value pairs in list order; an empty list gives an empty string.
        String temp = "";
        for (PointF point : lines) {
            // Stored y is inverted back to an output value, so point (128, 100) is written as
            // 128=155.
            temp += Math.round(point.x) + "=" + (255 - Math.round(point.y)) + ",";
        }
        // Drops the trailing comma left by the loop.
        if (!TextUtils.isEmpty(temp)) {
            temp = temp.substring(0, temp.length() - 1);
        }
        return temp;
    }

    /**
     * 保存上次的值
     */
    public void setLastValues(int index, PointF selectedPoint) {
        // Only stores index and selection; mLinesPoint is not switched and no listener or redraw
        // is triggered.
        mIndex = index;
        mSelectedPoint = selectedPoint;
        if (mSelectedPoint != null) {
            // Rounds the passed object in place, since the view keeps that same instance as its
            // selection.
            mSelectedPoint.x = Math.round(mSelectedPoint.x);
            mSelectedPoint.y = Math.round(mSelectedPoint.y);
        }
    }

    /**
     * 存储当前的曲线值
     */
    public void setLineList(LinkedList<PointF> pointFList) {
        // Replaces the contents of the current curve's list, which is also that channel's own
        // list, then sorts by x; nothing is redrawn or reported.
        mLinesPoint.clear();
        mLinesPoint.addAll(pointFList);

        Collections.sort(mLinesPoint, mComparator);

    }

    /**
     * 设置选中的控制点
     */
    public void setSelectedPoint(PointF mSelectedPoint) {
        // The given object is kept as is; it must have the coordinates of a list element for later
        // updates to find it.
        this.mSelectedPoint = mSelectedPoint;
        postInvalidate();
        notifyPointSelected();
        if (mListener != null) {
            mListener.onDefault(isDefaultCurve());
            mListener.onLineChanged(buildParam(), mUUID);
        }
    }

    /**
     * 获得默认的值
     */
    public String getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * 获得默认的UUID
     */
    public String getDefaultUUID() {
        return mDefaultUUID;
    }

    /**
     * The UUID of the preset curve shown, or null once the curve was edited by hand.
     */
    public String getCurrentUUID() {
        return mUUID;
    }

    /**
     * 得到当前曲线类型
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * 得到当前绘制类型
     */
    public int[] getHistogramType() {
        // One-hot array in ARGB, R, G, B order; e.g. the red curve gives {0,1,0,0}, and an unknown
        // index gives all zeros.
        int[] result = new int[]{0, 0, 0, 0};
        switch (mIndex) {
            case LIGHT_ROOM_ARGB:
                result[0] = 1;
                break;
            case LIGHT_ROOM_RED:
                result[1] = 1;
                break;
            case LIGHT_ROOM_GREEN:
                result[2] = 1;
                break;
            case LIGHT_ROOM_BLUE:
                result[3] = 1;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 判断是否选择了坐标点
     */
    public boolean isSelectedPoint() {
        return mSelectedPoint != null;
    }

    /**
     * 拿到附近两个点的坐标
     */
    private int[] getPointStartAndEnd(int[] result) {
        // Fills result with the x range the selected point may take: each neighbour's x moved
        // inward by WIDTH, or 0 and 255 at the ends. If the selection is not found, result is left
        // as passed.
        if (mLinesPoint != null && mSelectedPoint != null) {
            int size = mLinesPoint.size();
            for (int i = 0; i < size; i++) {
                if (pointEquals(mSelectedPoint, mLinesPoint.get(i))) {
                    PointF start = null;
                    PointF end = null;
                    if (i - 1 >= 0) {
                        start = mLinesPoint.get(i - 1);
                    }
                    if (i + 1 <= size - 1) {
                        end = mLinesPoint.get(i + 1);
                    }
                    if (start != null) {
                        // Example: neighbours at 64 and 192 give the range 68..188.
                        result[0] = Math.round(start.x + WIDTH);
                    } else {
                        result[0] = 0;
                    }
                    if (end != null) {
                        result[1] = Math.round(end.x - WIDTH);
                    } else {
                        result[1] = 255;
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 判断每条曲线是否是默认值
     */
    public boolean[] isDefaultCurves() {
        // Per-curve default flags in ARGB, R, G, B order, each true only for the two-point
        // straight line.
        boolean[] flag = new boolean[]{isChangeCurve(mARGBLinesPoint), isChangeCurve(mRedLinesPoint),
                isChangeCurve(mGreenLinesPoint), isChangeCurve(mBlueLinesPoint)};
        return flag;
    }

    /**
     * 判断所有的曲线是否是默认值
     */
    public boolean isDefaultCurve() {
        // True only when all four curves are the two-point straight line.
        boolean flag = isChangeCurve(mARGBLinesPoint) && isChangeCurve(mRedLinesPoint)
                && isChangeCurve(mGreenLinesPoint) && isChangeCurve(mBlueLinesPoint);
        return flag;
    }

    /**
     * 判断曲线是否是默认值
     */
    private boolean isChangeCurve(LinkedList<PointF> curveLine) {
        // Returns true only for exactly the points (0,255) then (255,0); null, empty, extra points
        // or other order give false.
        if (curveLine == null || curveLine.isEmpty()) {
            return false;
        } else if (curveLine.size() != 2) {
            return false;
        } else if (!pointEquals(curveLine.get(0), new PointF(0, 255))) {
            return false;
        } else if (!pointEquals(curveLine.get(1), new PointF(255, 0))) {
            return false;
        }
        return true;
    }

    /**
     * 得到当前选中的点
     */
    public PointF getSelectedPoint() {
        // Returns a copy so callers cannot move the live selection.
        return mSelectedPoint == null ? null : new PointF(mSelectedPoint.x, mSelectedPoint.y);
    }

    /**
     * 得到当前曲线控制点的副本
     */
    public LinkedList<PointF> getCurrentPointList() {
        // A deep copy, suitable as an undo snapshot of the current curve.
        return copyNewPoints(mLinesPoint);
    }

    /**
     * 得到各曲线选中的点
     */
    public PointF[] getSelectedPoints() {
        // Returns the stored per-curve selections themselves, in ARGB, R, G, B order.
        return new PointF[]{mAllSelectedPoint, mRedSelectedPoint, mGreenSelectedPoint, mBlueSelectedPoint};
    }

    /**
     * 设置各曲线选中的点
     */
    public void setSelectedPoints(PointF[] points) {
        // Expects at least four entries in ARGB, R, G, B order; the current curve's entry also
        // becomes the live selection, without redraw or notification.
        if (points != null) {
            mAllSelectedPoint = points[0];
            mRedSelectedPoint = points[1];
            mGreenSelectedPoint = points[2];
            mBlueSelectedPoint = points[3];
            switch (mIndex) {
                case LIGHT_ROOM_ARGB:
                    mSelectedPoint = mAllSelectedPoint;
                    break;
                case LIGHT_ROOM_RED:
                    mSelectedPoint = mRedSelectedPoint;
                    break;
                case LIGHT_ROOM_GREEN:
                    mSelectedPoint = mGreenSelectedPoint;
                    break;
                case LIGHT_ROOM_BLUE:
                    mSelectedPoint = mBlueSelectedPoint;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * For two non-null points it compares the exact float coordinates; when only one of them is
     * null it returns false.
     */
    public boolean pointEquals(PointF last, PointF newPoint) {
        if (last != null || newPoint == null) {
            if (newPoint != null || last == null) {
                return last.x == newPoint.x && last.y == newPoint.y;
            }
        }
        return false;
    }

    /**
     * Reports the allowed x range, the point's x and its output value 255 - y, or zeros when
     * nothing is selected.
     */
    private void notifyPointSelected() {
        if (mListener != null) {
            if (isSelectedPoint()) {
                int[] X = new int[2];
                getPointStartAndEnd(X);
                // Example: a selected point (128, 100) is reported with x 128 and y 155.
                mListener.onSelectedPoint(isSelectedPoint(), X[0], X[1], Math.round(mSelectedPoint.x), Math.round(255 - mSelectedPoint.y));
            } else {
                mListener.onSelectedPoint(isSelectedPoint(), 0, 0, 0, 0);
            }
        }
    }

    /**
     * 输入新的X
     */
    public void updateX(float x) {
        // Sets the selected point's x directly; unlike dragging, it neither rounds, clamps,
        // removes nor re-sorts.
        if (mLinesPoint != null && mSelectedPoint != null) {
            int size = mLinesPoint.size();
            for (int i = 0; i < size; i++) {
                if (pointEquals(mSelectedPoint, mLinesPoint.get(i))) {
                    PointF selectedP = mLinesPoint.get(i);
                    selectedP.x = x;
                    mSelectedPoint.x = x;
                    break;
                }
            }
            postInvalidate();
            mUUID = null;
            if (mListener != null) {
                mListener.onLineChanged(buildParam(), mUUID);
                mListener.onDefault(isDefaultCurve());
            }
        }
    }

    /**
     * 输入新的Y
     */
    public void updateY(float y) {
        // Sets the selected point's stored y directly, with no rounding or clamping.
        if (mLinesPoint != null && mSelectedPoint != null) {
            int size = mLinesPoint.size();
            for (int i = 0; i < size; i++) {
                if (pointEquals(mSelectedPoint, mLinesPoint.get(i))) {
                    PointF selectedP = mLinesPoint.get(i);
                    selectedP.y = (y);
                    mSelectedPoint.y = (y);
                    break;
                }
            }
            postInvalidate();
            mUUID = null;
            if (mListener != null) {
                mListener.onLineChanged(buildParam(), mUUID);
                mListener.onDefault(isDefaultCurve());
            }
        }
    }

    /**
     * 重置曲线
     */
    public void onResetLine() {
        // Only the current curve goes back to the straight line; the other three are unchanged.
        if (mLinesPoint != null) {

            mLinesPoint.clear();
            mLinesPoint.add(new PointF(0, 255));
            mLinesPoint.add(new PointF(255, 0));
        }
        mSelectedPoint = null;
        postInvalidate();

        mUUID = null;
        if (mListener != null) {
            mListener.onLineChanged(buildParam(), mUUID);
            notifyPointSelected();
            mListener.onDefault(isDefaultCurve());
        }
    }

    /**
     * undo
     */
    public void onUndoLine(LinkedList<PointF> pointFList, PointF pointF, String uuid) {
        // The given list becomes both the live list and the stored list of the current channel, so
        // buildParam serialises the restored points.
        mLinesPoint = pointFList;
        mSelectedPoint = pointF;
        mUUID = uuid;
        postInvalidate();
        // The restored selection is also saved as this curve's remembered selection.
        switch (mIndex) {
            case LIGHT_ROOM_ARGB:
                mAllSelectedPoint = mSelectedPoint;
                mARGBLinesPoint = mLinesPoint;
                break;
            case LIGHT_ROOM_RED:
                mRedSelectedPoint = mSelectedPoint;
                mRedLinesPoint = mLinesPoint;
                break;
            case LIGHT_ROOM_GREEN:
                mGreenSelectedPoint = mSelectedPoint;
                mGreenLinesPoint = mLinesPoint;
                break;
            case LIGHT_ROOM_BLUE:
                mBlueSelectedPoint = mSelectedPoint;
                mBlueLinesPoint = mLinesPoint;
                break;
            default:
                break;
        }

        if (mListener != null) {
            mListener.onLineChanged(buildParam(), mUUID);
            notifyPointSelected();
            mListener.onDefault(isDefaultCurve());
        }
    }

    /**
     * 拿到曲线值
     */
    public String getCurveValue() {
        // Same string as buildParam.
        return buildParam();
    }

    /**
     * 设置曲线值及UUID，并切换到ARGB曲线
     */
    public void setCurveValue(String value, String uuid) {
        // Clears all remembered selections and switches to the composite curve before parsing, so
        // parseValue aliases mLinesPoint to it.
        mSelectedPoint = null;
        mAllSelectedPoint = null;
        mRedSelectedPoint = null;
        mGreenSelectedPoint = null;
        mBlueSelectedPoint = null;
        mIndex = LIGHT_ROOM_ARGB;
        mUUID = uuid;
        parseValue(value);

        if (mListener != null) {
            mListener.onDefault(isDefaultCurve());
        }
    }

    /**
     * 设置默认值
     */
    public void setDefaultItem(ParamItem item) {
        if (item != null) {
            // The item must be a ParamCurveItem; its value and UUID become both the default and
            // the current state.
            String value = ((ParamCurveItem) item).value;
            String fixValue = "<R>0=0</R><G>0=0</G><B>0=0</B><A>0=0</A>";
            // A value where every channel is the single pair 0=0 is replaced by two-point straight
            // lines, and the replacement is written back into the item.
            if (fixValue.equals(value)) {
                value = "<R>0=0,255=255</R><G>0=0,255=255</G><B>0=0,255=255</B><A>0=0,255=255</A>";
                ((ParamCurveItem) item).value = value;
            }
            mDefaultValue = value;
            mDefaultUUID = ((ParamCurveItem) item).uuid;
            mUUID = ((ParamCurveItem) item).uuid;
            parseValue(value);
            //初始化显示
            notifyPointSelected();
            if (mListener != null) {
                mListener.onDefault(isDefaultCurve());
            }
        }
    }

    /**
     * 解析value值重置值
     */
    private void parseValue(String value) {
        // Takes the text between each tag pair; all four pairs must be present, otherwise the
        // substring indices are invalid and it throws.
        String RED = value.substring(value.indexOf("<R>") + "<R>".length(), value.indexOf("</R>"));
        String GREEN = value.substring(value.indexOf("<G>") + "<G>".length(), value.indexOf("</G>"));
        String BLUE = value.substring(value.indexOf("<B>") + "<B>".length(), value.indexOf("</B>"));
        String RGB = value.substring(value.indexOf("<A>") + "<A>".length(), value.indexOf("</A>"));

        splitString(RED, mRedLinesPoint);
        splitString(GREEN, mGreenLinesPoint);
        splitString(BLUE, mBlueLinesPoint);
        splitString(RGB, mARGBLinesPoint);

        // Re-aliases mLinesPoint and sets the matching line colour; the channel lists are filled
        // in place, so earlier aliases still see the new points.
        switch (mIndex) {
            case LIGHT_ROOM_ARGB:
                mLinePaint.setColor(Color.WHITE);
                mLinesPoint = mARGBLinesPoint;
                break;
            case LIGHT_ROOM_RED:
                mLinePaint.setColor(Color.RED);
                mLinesPoint = mRedLinesPoint;
                break;
            case LIGHT_ROOM_GREEN:
                mLinePaint.setColor(Color.GREEN);
                mLinesPoint = mGreenLinesPoint;
                break;
            case LIGHT_ROOM_BLUE:
                mLinePaint.setColor(Color.BLUE);
                mLinesPoint = mBlueLinesPoint;
                break;
            default:
                break;
        }
        postInvalidate();
        // Reports the parsed curve at once so listeners hold the same string the view now shows.
        if (mLinesPoint != null && mListener != null) {
            mListener.onLineChanged(buildParam(), mUUID);
        }
    }

    private void splitString(String color, LinkedList<PointF> colors) {
        // Clears the list and fills it in text order without sorting; each comma-separated part
        // must be a number=number pair.
        colors.clear();
        String[] arrays = color.split(",");
        for (String array : arrays) {
            String[] point = array.split("=");
            // Converts the output value back to the inverted stored y, so "128=155" becomes (128,
            // 100).
            PointF temp = new PointF(Float.parseFloat(point[0]), 255 - Float.parseFloat(point[1]));
            colors.add(temp);

        }
    }
}
