/*
 * Turns touch input on a PGGLSurfaceView into an android.graphics.Matrix that pans and zooms the
 * rendered image. MatrixTouchListener receives every touch event and updates the view's matrix for
 * one-finger drags and two-finger pinches. It then passes the event to a GestureDetector, whose
 * GestureListener may start a FlingRunnable driven by a Scroller. Each change goes through
 * setImageMatrix, which writes the matrix to the view, notifies the OnMatrixchangeListener and
 * calls renderAction. When fingers lift or a fling ends, resetMatrix animates the image back
 * within the allowed scale and position, while a Handler delivers long-press down and up
 * callbacks. The static mOldMatrix is shared by every instance and is saved and restored by the
 * public reset methods.
 */
package us.renbenix.androidsdk;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.mix.renderer.model.GLSurfaceViewNoMakeRendererMethod;

/**
 * All touch state lives in the inner MatrixTouchListener built by the constructor; the public
 * reset and remember methods here only forward to it.
 */
public class GLSurfaceViewMatrixListener{
    private static final int LONG_PRESS = 0;
    private static final int LONG_PRESS_UP = 1;
    /**
     * Milliseconds added to the first finger's down time; OnLongPressDown fires then unless a move
     * past the slop, a second finger or a lift has removed the message first.
     */
    private static final int LONGPRESS_TIMEOUT = 250;
    /**
     * Read once from the render method's show size on the first handled touch.
     */
    private float mImageWidth;
    private float mImageHeight;
    /**
     * The fling now running, if any; replaced on each accepted fling and cleared by cancelFling,
     * and FlingRunnable.run compares itself with it to know whether it is still current.
     */
    private FlingRunnable mCurrentFlingRunnable;
    private OnMatrixchangeListener mOnMatrixchangeListener;

    public interface OnMatrixchangeListener {
        void onMatrixchange(Matrix matrix);
    }

    /**
     * Static, so one saved matrix is shared by every GLSurfaceViewMatrixListener in the process;
     * rememberCurrentMatrix on one instance overwrites what resetOldMatrix on another will
     * restore.
     */
    private static final Matrix mOldMatrix = new Matrix();
    private OnSurfaceGestureListener mOnSurfaceGestureListener;

    /**
     * When true, onTouch returns true at once, so touches are consumed but drag, zoom, long press
     * and gesture detection are all skipped.
     */
    private boolean isStopTouch;

    /**
     * A copy obtained on each ACTION_DOWN and recycled before the next one; its down time
     * schedules the long press.
     */
    private MotionEvent mCurrentDownEvent;

    private OnSurfaceLongPressListener mOnSurfaceLongPressListener;

    /**
     * Baseline X scale. isZoomChanged compares with exact float equality, so drags only work once
     * the scale differs from it; checkRest and isScale use it as the bound for scaling back and
     * for flings.
     */
    private float mScale = 1.0f;
    public void setOnSurfaceGestureListener(OnSurfaceGestureListener onSurfaceGestureListener) {
        mOnSurfaceGestureListener = onSurfaceGestureListener;
    }

    public void setOnMatrixchangeListener(OnMatrixchangeListener onMatrixchangeListener) {
        this.mOnMatrixchangeListener = onMatrixchangeListener;
    }

    public void setStopTouch(boolean isStopTouch) {
        this.isStopTouch = isStopTouch;
    }

    /**
     * Saves the listener's last built matrix into the shared mOldMatrix, then restores the
     * identity mMatrix.
     */
    public void resetOrigMatrix(){
        mListener.resetOrigMatrix();
    }
    /**
     * Restores whatever rememberCurrentMatrix or initOldMatrix last stored, which may have come
     * from another instance because mOldMatrix is static.
     */
    public void resetOldMatrix() {
        mListener.resetOldMatrix();
    }

    public void rememberCurrentMatrix() {
        mListener.rememberCurrentMatrix();
    }

    public void initOldMatrix() {
        mListener.initOldMatrix();
    }

    public interface OnSurfaceGestureListener{

        void onDown();

        void onUp();
    }

    /**
     * When set, touches still fire the down, up and long-press callbacks and reach the gesture
     * detector, but no drag or pinch is started and the bounce on lift is skipped.
     */
    public void setOnlyLongPress(boolean isOnlyLongPress) {
        this.mIsOnlyLongPress = isOnlyLongPress;
    }

    /**
     * A new Matrix is the identity and this field is only read, so resetOrigMatrix and
     * initOldMatrix return to an unscaled, untranslated image.
     */
    private Matrix mMatrix = new Matrix();//初始化的Matrix

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this object; that thread must have one.
     */
    private final Handler mHandler = new GestureHandler();

    private class GestureHandler extends Handler {
        GestureHandler() {
            super();
        }

        GestureHandler(Handler handler) {
            super(handler.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // LONG_PRESS is posted at down time plus LONGPRESS_TIMEOUT and removed when the touch
            // becomes a move, a second finger or a lift; LONG_PRESS_UP is sent on every lift or
            // cancel, whether or not the long press fired.
            switch (msg.what) {
                case LONG_PRESS:
                    if(mOnSurfaceLongPressListener != null){
                        mOnSurfaceLongPressListener.OnLongPressDown();
                    }
                    break;
                case LONG_PRESS_UP:
                    if(mOnSurfaceLongPressListener != null){
                        mOnSurfaceLongPressListener.OnLongPressUp();
                    }
                    break;
                default:
                    // Only the two codes above are sent by this class; any other what value ends
                    // in this exception.
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    /**
     * Stops the scroller so the already posted FlingRunnable finds it finished, and drops the
     * reference so that runnable no longer counts as current and skips its bounce.
     */
    private void cancelFling() {
        if (mCurrentFlingRunnable != null) {
            mCurrentFlingRunnable.cancelFling();
            mCurrentFlingRunnable = null;
        }
    }

    private PGGLSurfaceView mPGGlSurfaceView;
    private MatrixTouchListener mListener;
    private GestureDetector mGestureDetector;
    private boolean mIsCanChangeMatrix = true;
    private boolean mIsOnlyLongPress = false;

    /**
     * Replaces any touch listener already on the view; the GestureDetector's listener shares the
     * same MatrixTouchListener, so flings and matrix edits see one state.
     */
    public GLSurfaceViewMatrixListener(PGGLSurfaceView pgglSurfaceView){
        mPGGlSurfaceView = pgglSurfaceView;
        mListener = new MatrixTouchListener();
        mPGGlSurfaceView.setOnTouchListener(mListener);
        mGestureDetector = new GestureDetector(pgglSurfaceView.getContext(),new GestureListener(mListener));
    }

    /**
     * Holds the drag or zoom mode, the working matrix mCurrentMatrix and the three animators;
     * every matrix it builds is applied through setImageMatrix.
     */
    public class MatrixTouchListener implements View.OnTouchListener {
        private static final int ANIM_SCALE_TIME = 100;
        private static final int ANIM_TRANSLATE_TIME = 200;
        /**
         * mMode starts at 0; ACTION_DOWN sets MODE_DRAG and a second finger sets MODE_ZOOM, which
         * stays until the next ACTION_DOWN, so the finger left after a pinch does not drag.
         */
        private static final int MODE_DRAG = 1;
        private static final int MODE_ZOOM = 2;
        private static final int MODE_UNABLE = 3;
        /**
         * Set from the system's scaled touch slop; both the start of a drag and a pinch distance
         * must exceed it.
         */
        private int mTouchSlop = 0;
        private boolean isInitWidth;
        private boolean isMoving;
        /**
         * Set by GestureListener.onFling and cleared by FlingRunnable or the next ACTION_DOWN;
         * while true, the lift does not call resetMatrix.
         */
        public boolean isFling;
        /**
         * mMaxScale is where pinch zoom starts slowing and what reset scales back to, while
         * checkMaxScale adds a hard limit of 3.5; mMinScale stops pinch shrinking below 0.5, and
         * mDobleClickScale is onDoubleClick's target when zoom is unchanged.
         */
        float mMaxScale = 3.0f;
        float mMinScale = 0.5f;
        float mDobleClickScale = 2.0f;
        private int mMode = 0;
        private float mStartDis;
        /**
         * Scratch matrix for every edit: loaded from the view's matrix, changed, then passed to
         * setImageMatrix, so between edits it holds the last matrix this listener applied.
         */
        private Matrix mCurrentMatrix = new Matrix();
        private PointF mStartPoint = new PointF();
        private PointF mZoomPoint = new PointF();
        /**
         * Each start method only starts its animator when the field is null or not running, so a
         * request during an animation is ignored unless the matching cancel method ran first.
         */
        ValueAnimator scaleAnimator,translateAnimator,scaleBackAnimator;
        public MatrixTouchListener() {
            mTouchSlop = ViewConfiguration.get(mPGGlSurfaceView.getContext()).getScaledTouchSlop();
            // Posting defers initData until the view's message queue runs it; initData only logs.
            mPGGlSurfaceView.post(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isConsume = true;
            // Without a render method there is no show size or corner to map, so the event is
            // returned as handled with no further work.
            if(isStopTouch || mPGGlSurfaceView.getCurrentRenderMethod() == null){
                return isConsume;
            }
            //初始化图片显示的宽高
            if(!isInitWidth){
                initWidthHeight();
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    isMoving = false;
                    if(mOnSurfaceGestureListener != null){
                        mOnSurfaceGestureListener.onDown();
                    }

                    // A new touch stops a running fling so the finger takes over at once, and
                    // clearing isFling lets this touch's lift bounce again.
                    if (isFling) {
                        cancelFling();
                        isFling = false;
                    }
                    // mCurrentDownEvent is an obtained copy, so the previous one is recycled
                    // before being replaced.
                    if (mCurrentDownEvent != null) {
                        mCurrentDownEvent.recycle();
                    }
                    mCurrentDownEvent = MotionEvent.obtain(event);
                    // Removing first keeps a single pending long press, timed from this down
                    // event.
                    mHandler.removeMessages(LONG_PRESS);
                    mHandler.sendEmptyMessageAtTime(LONG_PRESS, mCurrentDownEvent.getDownTime()
                            + LONGPRESS_TIMEOUT);

                    if(!mIsOnlyLongPress) {
                        mMode = MODE_DRAG;
                        // mStartPoint is the reference for the slop test and for each drag step,
                        // which advances it to the latest point.
                        mStartPoint.set(event.getX(), event.getY());

                    }

                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isMoving = false;
                    if(mOnSurfaceGestureListener != null){
                        mOnSurfaceGestureListener.onUp();
                    }
                    // LONG_PRESS_UP is sent on every lift or cancel, even if OnLongPressDown never
                    // fired.
                    mHandler.removeMessages(LONG_PRESS);
                    mHandler.sendEmptyMessage(LONG_PRESS_UP);


                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    isMoving = false;
                    mHandler.removeMessages(LONG_PRESS);
                    if (!mIsOnlyLongPress) {
                        // The start distance and pivot are taken once here; mZoomPoint stays at
                        // this midpoint for the whole pinch and is also the pivot reset uses when
                        // scaling back from above mMaxScale.
                        if (mMode != MODE_UNABLE) {
                            mMode = MODE_ZOOM;
                            mStartDis = distance(event);
                            mZoomPoint.set(getEventMidX(event), getEventMidY(event));
                        } else {
                            return isConsume;
                        }
                    }
                    break;
                // Mode is left unchanged, so after a pinch the remaining finger keeps MODE_ZOOM
                // and its moves stop in setZoomMatrix, which needs two pointers.
                case MotionEvent.ACTION_POINTER_UP:
                    isMoving = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mIsOnlyLongPress) {
                        if (mMode == MODE_ZOOM) {
                            setZoomMatrix(event);
                        } else if (mMode == MODE_DRAG) {
                            // Nothing moves until the finger leaves the slop around the down
                            // point, and the long press can still fire; with a slop of 24 px a
                            // move of (15, 15) is about 21.2 px and is ignored, while (20, 20) is
                            // about 28.3 px and starts the drag.
                            if (!isMoving) {
                                float dx = event.getX() - mStartPoint.x;
                                float dy = event.getY() - mStartPoint.y;
                                double sqrt = Math.sqrt(dx * dx + dy * dy);
                                if (sqrt > mTouchSlop) {
                                    mHandler.removeMessages(LONG_PRESS); // 移除长按事件状态改变回调
                                    setDragMatrix(event);
                                    isMoving = true;
                                }
                            } else {
                                setDragMatrix(event);
                            }
                        }
                    }

                    break;
                default:
                    isMoving = false;
                    break;
            }
            // The detector's result becomes the return value; its onDown returns true, so
            // ACTION_DOWN is reported as handled and the view keeps getting the rest of the
            // gesture.
            isConsume = mGestureDetector.onTouchEvent(event);
            // The lift is checked after the gesture detector, which sets isFling when it reports a
            // fling. While a fling runs the bounce is left to FlingRunnable, which calls
            // resetMatrix when the scroller finishes.
            int action = event.getActionMasked();
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    && !mIsOnlyLongPress && !isFling) {
                resetMatrix();
            }
            return isConsume;
        }

        private void initData() {
            GLogger.d("YANG", "initData");
        }

        /**
         * isInitWidth is never cleared in this class, so later changes to the show size are not
         * picked up here.
         */
        private void initWidthHeight() {
            mImageWidth = mPGGlSurfaceView.getCurrentRenderMethod().getShowSize().getWidth();
            mImageHeight = mPGGlSurfaceView.getCurrentRenderMethod().getShowSize().getHeight();
            isInitWidth = true;
        }

        /**
         * 产生拖拽效果
         */
        public void setDragMatrix(MotionEvent event) {
            //缩放改变的时候，可以拖动，否则不可以拖动
            if (isZoomChanged()) {
                // Each step is measured from the previous move, because mStartPoint is advanced
                // every time; moves to x 110 then 125 from a start of 100 give steps of 10 and 15.
                float dx = event.getX() - mStartPoint.x; // 得到x轴的移动距离
                float dy = event.getY() - mStartPoint.y; // 得到y轴的移动距离
                mStartPoint.set(event.getX(), event.getY());
                // 在没有移动之前的位置基础上进行移动
                mCurrentMatrix.set(getImageMatrix());
                float[] values = new float[9];
                mCurrentMatrix.getValues(values);
                // When the image leaves part of the view uncovered, each step is cut to a quarter,
                // giving resistance: a 40 px finger move shifts the image 10 px.
                if(!isImageFullView()){
                    dx = dx / 4;
                    dy = dy / 4;
                }
                mCurrentMatrix.postTranslate(dx, dy);
                setImageMatrix(mCurrentMatrix);
                printInfo();
            }
        }

        /**
         * 判断缩放级别是否是改变过的
         */
        private boolean isZoomChanged() {
            // Any scale other than exactly mScale, larger or smaller, counts as changed, so drags
            // also work after zooming out.
            float[] values = new float[9];
            getImageMatrix().getValues(values);
            // X轴缩放比例
            float scale = values[Matrix.MSCALE_X];
            return scale != mScale;
        }

        /**
         * 和当前矩阵对比，检验scale是否可以
         */
        private float checkMaxScale(float deltaScale, float[] values) {
            // Returns a factor to apply to the current matrix, not an absolute scale.
            float rangeMaxScale = 3.5f;
            float currentScale = values[Matrix.MSCALE_X];
            float totalScale = currentScale * deltaScale;
            // Hard clamp: current 3.0 and delta 1.25 would give 3.75, so delta becomes 3.5 / 3.0,
            // about 1.167; totalScale keeps the unclamped 3.75, so the damping branch below is
            // skipped in this case.
            if (totalScale > rangeMaxScale) { // 超过最大值
                deltaScale = rangeMaxScale / currentScale;
            }
            // Between mMaxScale and 3.5 only the growing part is damped, by the tenth power of the
            // overshoot ratio: current 2.8 and delta 1.2 give 3.36, ratio 1.12, 1.12^10 about
            // 3.106, so delta becomes 1 + 0.2 / 3.106, about 1.064.
            if (totalScale < rangeMaxScale && totalScale > mMaxScale) {
                // 超过mMaxScale后放大速度逐渐衰减
                float tatleScale = totalScale / mMaxScale;
                if (deltaScale > 1) {
                    float partScale = deltaScale - 1;
                    deltaScale = 1 + (float) (partScale / Math.pow(tatleScale, 10));
                }
            } else if (totalScale < mMinScale) { // 超过最小值
                deltaScale = 1;
            }
            return deltaScale;
        }

        /**
         * 缩放或位置超出范围时回弹
         */
        public void resetMatrix() {
            //检查缩放是否小于初始值
            if (checkRest()) {
                // Below the baseline, startScaleAinma rebuilds the matrix with setScale around the
                // view centre, which also drops any translation.
                startScaleAinma(getCurrentScale(), mScale);
            } else {
                //检查拖动的范围
                cancleTranslateAinma();
                // Any running translation is cancelled first because startTranslateAinma ignores
                // requests while its animator runs.
                reset();
            }
        }

        /**
         * Three cases: an image shorter than the view, one narrower than the view, or one covering
         * both; the first two only translate, the third may also scale back from above mMaxScale.
         */
        private void reset() {
            if (mPGGlSurfaceView == null || mPGGlSurfaceView.getCurrentRenderMethod() == null) {
                return;
            }

            // viewF is the view in its own coordinates; src is the shown image rectangle from the
            // render method's top-left corner and show size, and des is that rectangle after the
            // current matrix, as left, top, right, bottom.
            float[] viewF = new float[]{0,0,mPGGlSurfaceView.getWidth(),mPGGlSurfaceView.getHeight()};

            float[] src = new float[]{mPGGlSurfaceView.getCurrentRenderMethod().getTlCorner().x, mPGGlSurfaceView.getCurrentRenderMethod().getTlCorner().y, mPGGlSurfaceView.getCurrentRenderMethod().getTlCorner().x + mPGGlSurfaceView.getCurrentRenderMethod().getShowSize().getWidth(), mPGGlSurfaceView.getCurrentRenderMethod().getTlCorner().y + mPGGlSurfaceView.getCurrentRenderMethod().getShowSize().getHeight()};
            float[] des = new float[4];
            if(getImageMatrix() != null){
                getImageMatrix().mapPoints(des,src);
            } else {
                des = src;
            }
            float height = des[3] - des[1];//通过算法计算图片的高度
            float width = des[2] - des[0];//通过算法计算图片的宽度
            RectF rectImage = new RectF(des[0],des[1],des[2],des[3]);
            RectF rectView = new RectF(viewF[0],viewF[1],viewF[2],viewF[3]);
            float traX = 0;
            float traY = 0;
            // Shorter image: view height 1000, mapped height 600 and top 300 give topMargin 200
            // and traY -100, centring it; horizontally, an image edge lying inside the view is
            // moved out to the matching view edge.
            if (height < mPGGlSurfaceView.getHeight()) {
                GLogger.d("YANG", "image高度小于view高度");
                float topMargin = (mPGGlSurfaceView.getHeight() - height) / 2;
                traY = topMargin - des[1];
                if (des[2] < viewF[2]) {
                    traX = viewF[2] - des[2];
                    GLogger.d("YANG", "在左边");
                } else if (des[0] > viewF[0]) {
                    traX = viewF[0] - des[0];
                }
                startTranslateAinma(traX, traY);
            } else if (width < mPGGlSurfaceView.getWidth()) {
                GLogger.d("YANG", "image宽度小于view宽度");
                float leftMargin = (mPGGlSurfaceView.getWidth() - width) / 2;
                traX = leftMargin - des[0];
                if (des[1] > viewF[1]) {
                    traY = viewF[1] - des[1];
                    GLogger.d("YANG", "在上边");
                } else if (des[3] < viewF[3]) {
                    traY = viewF[3] - des[3];
                }
                startTranslateAinma(traX, traY);
            } else {
                // Both widths start equal, so unless the scale is above mMaxScale the scale-back
                // animation only translates.
                float srcWidth = rectImage.width();
                float desWidth = rectImage.width();
                // The target is the current matrix scaled back to mMaxScale around mZoomPoint,
                // e.g. a factor of 3.0 / 3.3, about 0.909, at scale 3.3; the shift is then worked
                // out for that scaled-back rectangle, which also becomes des.
                if(getCurrentScale() > mMaxScale){
                    //回弹到最大的矩阵
                    Matrix matrix = new Matrix(getImageMatrix());
                    matrix.postScale(mMaxScale / getCurrentScale(),mMaxScale / getCurrentScale(),mZoomPoint.x,mZoomPoint.y);
                    float[] zoomBackFloat = new float[4];
                    matrix.mapPoints(zoomBackFloat,src);
                    RectF rectBackImage = new RectF(zoomBackFloat[0],zoomBackFloat[1],zoomBackFloat[2],zoomBackFloat[3]);
                    desWidth = rectBackImage.width();
                    // intersect shrinks rectImage in place to its overlap with the scaled-back
                    // rectangle when they overlap; srcWidth was taken before this.
                    rectImage.intersect(rectBackImage);
                    des = zoomBackFloat;
                }
                Float[] tras = resetBack(rectImage,rectView,viewF,des);
                // Cancelling first lets the new scale-back begin, as startScaleBackAinma ignores
                // calls while its animator runs.
                cancleBackAinma();
                startScaleBackAinma(srcWidth,desWidth,tras[0],tras[1]);
            }
        }

        /**
         * Picks a correction from which view corners fall inside the image rectangle; each matched
         * case lines an image edge up with the matching view edge, and when the view lies fully
         * inside the image both shifts stay 0.
         */
        private Float[] resetBack(RectF rectImage, RectF rectView, float[] viewF, float[] des) {
            Float[] tras = new Float[2];
            float traX = 0;
            float traY = 0;
            //判断是否包含view
            if (!rectImage.contains(rectView)) {
                GLogger.d("YANG", "如果view的四个点不在image坐标内");
                //判断上面的点在矩形内，下面的点不在矩形内
                if (rectImage.contains(viewF[0], viewF[1]) && rectImage.contains(viewF[2], viewF[1])
                        && !rectImage.contains(viewF[0], viewF[3]) && !rectImage.contains(viewF[2], viewF[3])) {
                    // Only the top corners are inside, so the image bottom is above the view
                    // bottom; a view bottom of 1000 and an image bottom of 900 give traY 100.
                    traY = viewF[3] - des[3];
                    GLogger.d("YANG", "左上角和右上角");
                } else if (!rectImage.contains(viewF[0], viewF[1]) && rectImage.contains(viewF[2], viewF[1])
                        && !(rectImage.contains(viewF[0], viewF[3]) || rectImage.contains(viewF[2], viewF[3]))) {
                    traX = viewF[0] - des[0];
                    traY = viewF[3] - des[3];
                    GLogger.d("YANG", "包括右上角");
                } else if (!rectImage.contains(viewF[0], viewF[1]) && rectImage.contains(viewF[2], viewF[1])
                        && !rectImage.contains(viewF[0], viewF[3]) && rectImage.contains(viewF[2], viewF[3])) {
                    traX = (viewF[0]) - des[0];
                    GLogger.d("YANG", "包括右上角和右下角");
                } else if (!rectImage.contains(viewF[0], viewF[1]) && !rectImage.contains(viewF[2], viewF[1])
                        && !rectImage.contains(viewF[0], viewF[3]) && rectImage.contains(viewF[2], viewF[3])) {
                    traX = (viewF[0]) - des[0];
                    traY = (viewF[1]) - des[1];
                    GLogger.d("YANG", "包括右下角");
                } else if (!rectImage.contains(viewF[0], viewF[1]) && !rectImage.contains(viewF[2], viewF[1])
                        && rectImage.contains(viewF[0], viewF[3]) && rectImage.contains(viewF[2], viewF[3])) {
                    traX = 0;
                    traY = (viewF[1]) - des[1];
                    GLogger.d("YANG", "包括右下角和左下角");
                } else if (!rectImage.contains(viewF[0], viewF[1]) && !rectImage.contains(viewF[2], viewF[1])
                        && rectImage.contains(viewF[0], viewF[3]) && !rectImage.contains(viewF[2], viewF[3])) {
                    traX = (viewF[2]) - des[2];
                    traY = (viewF[1]) - des[1];
                    GLogger.d("YANG", "包括左下角");
                } else if (rectImage.contains(viewF[0], viewF[1]) && !rectImage.contains(viewF[2], viewF[1])
                        && rectImage.contains(viewF[0], viewF[3]) && !rectImage.contains(viewF[2], viewF[3])) {
                    traX = (viewF[2]) - des[2];
                    GLogger.d("YANG", "包括左下角和左上角");
                } else if (rectImage.contains(viewF[0], viewF[1]) && !rectImage.contains(viewF[2], viewF[1])
                        && !rectImage.contains(viewF[0], viewF[3]) && !rectImage.contains(viewF[2], viewF[3])) {
                    traX = (viewF[2]) - des[2];
                    traY = (viewF[3]) - des[3];
                    GLogger.d("YANG", "包括左上角");
                } else {
                    // With no view corner inside, the image edges are compared with the view's to
                    // tell which side it lies on; a position matching none of these cases leaves
                    // both shifts 0.
                    GLogger.d("YANG", "四个角都不包括");
                    if (des[0] <= viewF[0] && des[3] <= viewF[1] && des[2] >= viewF[2] && des[3] <= viewF[1]) {
                        traY = (viewF[3]) - des[3];
                        GLogger.d("YANG", "在view的正上方");
                    } else if (des[0] >= viewF[0] && des[3] <= viewF[3] && des[2] >= viewF[2] && des[3] <= viewF[3]) {
                        traX = (viewF[0]) - des[0];
                        traY = (viewF[3]) - des[3];
                        GLogger.d("YANG", "在view的右上角");
                    } else if (des[0] >= viewF[2] && des[1] <= viewF[1] && des[0] >= viewF[2] && des[3] >= viewF[3]) {
                        traX = (viewF[0]) - des[0];
                        GLogger.d("YANG", "在view的正右方");
                    } else if (des[0] >= viewF[0] && des[1] >= viewF[1] && des[2] >= viewF[2] && des[1] >= viewF[1]) {
                        traX = (viewF[0]) - des[0];
                        traY = (viewF[1]) - des[1];
                        GLogger.d("YANG", "在view的右下角");
                    } else if (des[0] <= viewF[0] && des[1] >= viewF[3] && des[2] >= viewF[2] && des[1] >= viewF[3]) {
                        traY = (viewF[1]) - des[1];
                        GLogger.d("YANG", "在view的正下方");
                    } else if (des[2] <= viewF[2] && des[1] >= viewF[1] && des[0] <= viewF[0] && des[3] >= viewF[3]) {
                        traX = (viewF[2]) - des[2];
                        traY = (viewF[1]) - des[1];
                        GLogger.d("YANG", "在view的左下角");
                    } else if (des[2] <= viewF[0] && des[1] <= viewF[1] && des[2] <= viewF[2] && des[3] >= viewF[3]) {
                        traX = (viewF[2]) - des[2];
                        GLogger.d("YANG", "在view的正左方");
                    } else if (des[2] <= viewF[2] && des[3] <= viewF[3] && des[0] <= viewF[0] && des[3] <= viewF[3]) {
                        traX = (viewF[2]) - des[2];
                        traY = (viewF[3]) - des[3];
                        GLogger.d("YANG", "在view的左上角");
                    }
                }
            }
            // Index 0 holds the X shift and index 1 the Y shift.
            tras[0] = traX;
            tras[1] = traY;
            return tras;
        }

        /**
         * 判断当前缩放是否小于初始缩放
         */
        private boolean checkRest() {
            float[] values = new float[9];
            getImageMatrix().getValues(values);
            // X轴缩放比例
            float scale = values[Matrix.MSCALE_X];
            // Strictly below: at exactly the baseline no scale animation starts and resetMatrix
            // goes on to the position check.
            return scale < mScale;
        }

        /**
         * 当两点放在屏幕上时候，计算出缩放比例
         */
        private void setZoomMatrix(MotionEvent event) {
            // 只有同时两个点按在屏幕上时候才开始计算比例
            if (event.getPointerCount() < 2) {
                return;
            }
            // Each move compares with the previous distance, so the ratio is the change since
            // then: fingers going from 200 px to 220 px apart give 1.1, and mStartDis becomes 220.
            float endDis = distance(event);// 结束距离
            // While the fingers are closer than the touch slop nothing changes, and mStartDis
            // keeps its last value.
            if (endDis > mTouchSlop) { // 两个手指的距离大于触摸阈值
                float scale = endDis / mStartDis;// 得到缩放倍数
                mStartDis = endDis; // 重置距离
                mCurrentMatrix.set(getImageMatrix());// 初始化Matrix
                float[] values = new float[9];
                mCurrentMatrix.getValues(values);

                // The factor is limited against the current matrix, so the limits hold for the
                // accumulated scale, not just this step.
                scale = checkMaxScale(scale, values);
                PointF centerF = getCenter(scale, values, event);

                mCurrentMatrix.postScale(scale, scale, centerF.x, centerF.y);// 调整缩放比例
                setImageMatrix(mCurrentMatrix);
                printInfo();
            }
        }

        /**
         * 得到缩放中心
         *
         * @return 中心点
         */
        private PointF getCenter(float scale, float[] values, MotionEvent event) {
            PointF pointF;
            float scaleX = values[Matrix.MSCALE_X] * scale;
            // When this step would leave the scale below mScale the pivot is the view centre, so
            // zooming out shrinks toward the middle; otherwise it is the midpoint captured when
            // the second finger went down, which does not follow the fingers.
            if (scaleX < mScale) {
                pointF = new PointF(mPGGlSurfaceView.getWidth() / 2, mPGGlSurfaceView.getHeight() / 2);

            } else {
                pointF = mZoomPoint;
            }

            return pointF;
        }

        /**
         * 获取两个触点的距离
         */
        private float distance(MotionEvent event) {
            // Uses pointer indices 0 and 1 only, so a third finger has no effect.
            float dx = event.getX(1) - event.getX(0);
            float dy = event.getY(1) - event.getY(0);
            // 使用勾股定理返回两点之间的距离
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        /**
         * Unchanged zoom goes to mDobleClickScale and any other zoom back to 1; both go through
         * startScaleAinma, which rebuilds the matrix as a pure scale about the view centre.
         */
        public void onDoubleClick(){
            float scale;
            if (isZoomChanged()) {
                scale = 1;
            } else {
                scale = mDobleClickScale;

            }
            startScaleAinma(getCurrentScale(),scale);
        }

        /**
         * Read from the view on every call; callers load it into mCurrentMatrix with set before
         * editing.
         */
        private Matrix getImageMatrix() {
            return mPGGlSurfaceView.getImageMatrix();

        }

        /**
         * 设置matrix
         */
        private void setImageMatrix(Matrix matrix) {
            // When mIsCanChangeMatrix is false the whole call is dropped: no view update, no
            // listener call and no render request.
            if (mIsCanChangeMatrix) {
                mPGGlSurfaceView.setMatrix(matrix);
                if(mOnMatrixchangeListener != null){
                    mOnMatrixchangeListener.onMatrixchange(matrix);
                }

                // The listener is told before renderAction runs; with no render method the matrix
                // is still set and the listener still called, but no render is requested.
                GLSurfaceViewRendererMethod method = mPGGlSurfaceView.getCurrentRenderMethod();
                if(method != null){
                    GLSurfaceViewNoMakeRendererMethod nomakeMethod = new GLSurfaceViewNoMakeRendererMethod();
                    nomakeMethod.setShowParam(method.getViewSize(),method.getShowSize());
                    mPGGlSurfaceView.renderAction(nomakeMethod);
                }
            }
        }

        /**
         * 得到两个手指的中点
         */
        private float getEventMidX(MotionEvent event) {
            // Midpoint of pointers 0 and 1; x values of 100 and 300 give 200.
            return (event.getX(1) + event.getX(0)) / 2;
        }

        /**
         * 得到两个手指的中点
         */
        private float getEventMidY(MotionEvent event) {
            return (event.getY(1) + event.getY(0)) / 2;
        }

        private void printInfo() {
            float[] values = new float[9];
            mPGGlSurfaceView.getImageMatrix().getValues(values);
        }

        /**
         * 重新设置图片矩阵为初始状态
         */
        public void resetOrigMatrix() {
            // Saves first, so resetOldMatrix can return to the state before this reset.
            rememberCurrentMatrix();
            mCurrentMatrix.set(mMatrix);
            setImageMatrix(mCurrentMatrix);
            GLogger.d("YANG", "GLSurfaceViewMatrixListener resetOrigMatrix");
        }

        public void resetOldMatrix() {
            mCurrentMatrix.set(mOldMatrix);
            setImageMatrix(mCurrentMatrix);
            GLogger.d("YANG", "GLSurfaceViewMatrixListener resetOldMatrix");
        }

        /**
         * Copies mCurrentMatrix, the last matrix this listener built, not a fresh read of the
         * view's matrix.
         */
        public void rememberCurrentMatrix() {
            GLogger.d("YANG", "GLSurfaceViewMatrixListener rememberCurrentMatrix");
            mOldMatrix.set(mCurrentMatrix);
        }

        public void initOldMatrix() {
            GLogger.d("YANG", "GLSurfaceViewMatrixListener initOldMatrix");
            mOldMatrix.set(mMatrix);
        }

        /**
         * Only MSCALE_X is read, so the scale comes from the X axis alone.
         */
        public float getCurrentScale(){
            float[] values = new float[9];
            getImageMatrix().getValues(values);
            // X轴缩放比例
            float scale = values[Matrix.MSCALE_X];
            return scale;
        }
        /**
         * Called by FlingRunnable each frame; the shift is relative to the view's matrix at that
         * moment.
         */
        public void setTraMatrix(float traX, float traY) {
            mCurrentMatrix.set(getImageMatrix());// 在没有移动之前的位置基础上进行移动
            mCurrentMatrix.postTranslate(traX, traY);
            setImageMatrix(mCurrentMatrix);
        }
        /**
         * True only in drag mode while zoomed above mScale; onFling uses it to decide whether to
         * fling.
         */
        public boolean isMove(){
            return mMode == MODE_DRAG&&isScale();
        }

        private boolean isScale() {
            float[] values = new float[9];
            getImageMatrix().getValues(values);
            // X轴缩放比例
            float scale = values[Matrix.MSCALE_X];
            return scale > mScale;
        }

        /**
         * Same mapping as reset: the shown image rectangle after the current matrix, in view
         * coordinates; it needs a current render method.
         */
        public RectF getImageMapRect(){
            float[] src = new float[]{mPGGlSurfaceView.getCurrentRenderMethod().getTlCorner().x, mPGGlSurfaceView.getCurrentRenderMethod().getTlCorner().y, mPGGlSurfaceView.getCurrentRenderMethod().getTlCorner().x + mPGGlSurfaceView.getCurrentRenderMethod().getShowSize().getWidth(), mPGGlSurfaceView.getCurrentRenderMethod().getTlCorner().y + mPGGlSurfaceView.getCurrentRenderMethod().getShowSize().getHeight()};
            float[] des = new float[4];
            if(getImageMatrix() != null){
                getImageMatrix().mapPoints(des,src);
            } else {
                des = src;
            }
            RectF rectImage = new RectF(des[0],des[1],des[2],des[3]);
            return rectImage;
        }

        public boolean isImageFullView(){
            RectF imgeRect = getImageMapRect();
            RectF viewRect = getViewRect();
            // False when both vertical edges of the image lie on the same side of the view's, or
            // both horizontal ones do: top -50 and bottom 950 against a view from 0 to 1000 leave
            // a strip at the bottom. A smaller image inside the view on both sides still gives
            // true.
            if (imgeRect.top < viewRect.top && imgeRect.bottom < viewRect.bottom
                    || imgeRect.top > viewRect.top && imgeRect.bottom > viewRect.bottom
                    || imgeRect.left < viewRect.left && imgeRect.right < viewRect.right
                    || imgeRect.left > viewRect.left && imgeRect.right > viewRect.right) {
                return false;
            }
            return true;

        }

        public RectF getViewRect() {
            float[] viewF = new float[]{0,0,mPGGlSurfaceView.getWidth(),mPGGlSurfaceView.getHeight()};
            RectF rectView = new RectF(viewF[0],viewF[1],viewF[2],viewF[3]);
            return rectView;
        }

        /**
         * Animates the absolute scale from start to end over 100 ms; each frame replaces the whole
         * matrix with setScale, so any translation is dropped and the image ends as a pure scale
         * about the view centre.
         */
        private void startScaleAinma(float start, float end) {
            if(scaleAnimator == null || !scaleAnimator.isRunning()) {
                GLogger.d("YANG", "startScaleAinma start=" + start + "  end=" + end);
                // The centre is fixed when the animation starts.
                final float cx = mPGGlSurfaceView.getWidth() / 2;
                final float cy = mPGGlSurfaceView.getHeight() / 2;
                scaleAnimator = ObjectAnimator.ofFloat(start, end);
                scaleAnimator.setDuration(ANIM_SCALE_TIME);
                scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        mCurrentMatrix.setScale(value, value, cx, cy);
                        setImageMatrix(mCurrentMatrix);
                    }
                });
                scaleAnimator.start();
            }
        }
        public void startTranslateAinma(final float traX, final float traY){
            if(translateAnimator == null || !translateAnimator.isRunning()) {
                // Requests with no shift on either axis start nothing.
                if ((traX != 0 || traY != 0)) {
                    GLogger.d("YANG", "startTranslateAinma traX=" + traX + "  traY=" + traY);
                    translateAnimator = ObjectAnimator.ofFloat(0, 1);
                    translateAnimator.setDuration(ANIM_TRANSLATE_TIME);
                    final float translateTax = traX;
                    final float translateTay = traY;
                    translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        float oldTraX = 0;
                        float oldTraY = 0;

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            float valueX = value * translateTax;
                            float valueY = value * translateTay;
                            // Each frame applies only the difference from the last frame's share,
                            // so the total equals the request: for traX 100 and animated values
                            // 0.3, 0.7 and 1.0 the frames shift 30, 40 and 30.
                            float currentTraX = valueX - oldTraX;
                            float currentTraY = valueY - oldTraY;
                            mCurrentMatrix.set(getImageMatrix());
                            mCurrentMatrix.postTranslate(currentTraX, currentTraY);// 在没有移动之前的位置基础上进行移动
                            setImageMatrix(mCurrentMatrix);
                            oldTraX = valueX;
                            oldTraY = valueY;
                        }
                    });
                    translateAnimator.start();
                }
            }
        }
        private void cancleTranslateAinma(){
            if(translateAnimator != null && translateAnimator.isRunning()){
                translateAnimator.cancel();
                translateAnimator = null;
            }
        }
        /**
         * The value runs from 1 to 0 over 200 ms; the width moves linearly from srcWidth to
         * desWidth while the shift is applied in pieces that add up to traX and traY.
         */
        public void startScaleBackAinma(float srcWidth, float desWidth, final float traX, final float traY) {
            if (scaleBackAnimator == null || !scaleBackAnimator.isRunning()) {
                // Nothing starts when neither width nor position would change.
                if (srcWidth != desWidth || traX != 0 || traY != 0) {
                    GLogger.d("YANG", "srcWidth=" + srcWidth + "  desWidth=" + desWidth + " traX=" + traX + " traY=" + traY);

                    scaleBackAnimator = ObjectAnimator.ofFloat(1, 0);
                    scaleBackAnimator.setDuration(ANIM_TRANSLATE_TIME);
                    final float srcWidthF = srcWidth;
                    final float desWidthF = desWidth;
                    final float translateTax = traX;
                    final float translateTay = traY;
                    scaleBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        // State kept across frames: the last width, the last remaining shift and
                        // the pivot, which starts at mZoomPoint and is moved with each shift so
                        // the scale stays centred on the same image point.
                        float oldWidth = srcWidthF;
                        float widthDvalue = srcWidthF - desWidthF;
                        float oldTraX = translateTax;
                        float oldTraY = translateTay;
                        float cx = mZoomPoint.x;
                        float cy = mZoomPoint.y;
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            float leaveWidthValue = (desWidthF + widthDvalue * value);
                            // Each frame scales by this frame's width over the last one's:
                            // srcWidth 3000, desWidth 2700 and value 0.5 give 2850, a factor of
                            // 0.95, and the factors multiply to desWidth / srcWidth at the end.
                            float currentScale = leaveWidthValue / oldWidth;
                            float leaveTraX = value * translateTax;
                            // oldTraX starts at the full shift and value falls to 0, so the steps
                            // sum to traX; traX 100 at values 0.6 and 0 gives steps of 40 and 60.
                            float currentTraX = oldTraX - leaveTraX;
                            float leaveTraY = value * traY;
                            float currentTraY = oldTraY - leaveTraY;
                            mCurrentMatrix.set(getImageMatrix());
                            mCurrentMatrix.postTranslate(currentTraX, currentTraY);// 在没有移动之前的位置基础上进行移动
                            cx += currentTraX;
                            cy += currentTraY;
                            // The shift is applied before the scale, with the pivot already moved
                            // by the same shift.
                            mCurrentMatrix.postScale(currentScale,currentScale,cx,cy);
                            setImageMatrix(mCurrentMatrix);
                            oldWidth = leaveWidthValue;
                            oldTraX = leaveTraX;
                            oldTraY = leaveTraY;
                        }
                    });
                    scaleBackAnimator.start();
                }
            }
        }

        /**
         * Cancels and clears only a running animator, so the next startScaleBackAinma call can
         * begin.
         */
        private void cancleBackAinma(){
            if(scaleBackAnimator != null && scaleBackAnimator.isRunning()){
                scaleBackAnimator.cancel();
                scaleBackAnimator = null;
            }
        }
    }

    /**
     * The callbacks are made by GestureHandler on the Looper it was bound to when this object was
     * built.
     */
    public void setOnSurfaceLongPressListener(OnSurfaceLongPressListener onSurfaceLongPressListener){
        this.mOnSurfaceLongPressListener = onSurfaceLongPressListener;
    }

    public interface OnSurfaceLongPressListener{
        void OnLongPressDown();
        void OnLongPressUp();
    }

    /**
     * Only onFling changes anything; the other overrides log, return true or keep the default
     * behaviour.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener{
        private final MatrixTouchListener listener;
        /**
         * Minimum travel in px on either axis from the gesture's down event to the fling's last
         * event.
         */
        private int minThreshold = 20;

        public GestureListener(MatrixTouchListener listener){
            this.listener = listener;
        }
        /**
         * Returning true makes the detector report the down as handled, and onTouch returns that
         * value.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            GLogger.d("YANG","onDown");
            return true;
        }

        /**
         * A double tap is reported as handled but does not change the matrix here.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            GLogger.d("YANG","onSingleTapUp");
            return super.onSingleTapUp(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are only taken in drag mode while zoomed above the baseline.
            boolean isFling = listener.isMove();
            if(isFling) {
                GLogger.d("YANG", "onFling onFling ");
                float startX = e1.getX();
                float endX = e2.getX();
                float startY = e1.getY();
                float endY = e2.getY();
                // A drag from (100, 100) to (115, 110) stays at or under 20 px on both axes and is
                // not flung.
                if ((Math.abs(endX - startX) > minThreshold) || (Math.abs(endY - startY) > minThreshold)) {
                    GLogger.d("YANG", "onFling onFling true");
                    // Set before onTouch checks isFling after the detector, which is what stops
                    // the bounce on this lift.
                    listener.isFling = true;
                    // The new runnable replaces mCurrentFlingRunnable; velocities are cut to ints
                    // for the Scroller.
                    mCurrentFlingRunnable = new FlingRunnable(mPGGlSurfaceView.getContext());
                    mCurrentFlingRunnable.fling(mPGGlSurfaceView.getWidth(), mPGGlSurfaceView.getHeight(), (int) velocityX,
                            (int) velocityY);
                    // Posted rather than run now, so the first step happens after onTouch has
                    // finished with this lift.
                    mPGGlSurfaceView.post(mCurrentFlingRunnable);
                }
            }
            // Returns the result of the mode and zoom test, even when the travel was too short to
            // fling.
            return isFling;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * A {@link Runnable} which calculates fling motion for the image
     * shown in {@code mPGGlSurfaceView}.
     */
    private class FlingRunnable implements Runnable {
        /**
         * The Scroller works in coordinates equal to the negated image left and top; run turns
         * each change of position into a matrix translation.
         */
        private final Scroller mScroller;
        /**
         * Last applied scroller position, so run can shift by the change since the previous frame.
         */
        private int mCurrentX, mCurrentY;

        public FlingRunnable(Context context) {
            mScroller = new Scroller(context);
        }

        /**
         * forceFinished stops the scroller; the already posted runnable stays queued.
         */
        public void cancelFling() {
            mScroller.forceFinished(true);
        }

        public void fling(int viewWidth, int viewHeight, int velocityX,
                          int velocityY) {
            RectF rect = mListener.getImageMapRect();
            RectF viewrect = mListener.getViewRect();

            if (rect == null||viewrect == null) {
                return;
            }

            // An image left of -500 gives startX 500.
            final int startX = Math.round(-rect.left);
            final int startY = Math.round(-rect.top);


            int minX, maxX, minY, maxY;
            // An axis scrolls only when the image is larger than the view and already overhangs
            // both sides; view width 1000 and an image from -500 to 1500 give startX 500, minX 0
            // and maxX 1000, so shifts from -500 (right edge at 1000) to +500 (left edge at 0).
            if (viewWidth < rect.width()) {
                if(rect.left < viewrect.left && rect.right > viewrect.right) {
                    minX = startX - Math.round(rect.right - viewrect.right);
                    maxX = startX - Math.round(rect.left - viewrect.left);
                } else {
                    // Otherwise the axis is pinned at its start, so the scroller cannot move the
                    // image along it.
                    minX = maxX = startX;
                }
            } else {
                minX = maxX = startX;
            }

            if (viewHeight < rect.height()) {
                if (rect.top < viewrect.top && rect.bottom > viewrect.bottom) {
                    minY = startY - Math.round(rect.bottom - viewrect.bottom);
                    maxY = startY - Math.round(rect.top - viewrect.top);
                } else {
                    minY = maxY = startY;
                }
            } else {
                minY = maxY = startY;
            }

            // Starting at the scroller start means the first frame shifts only by the fling's own
            // step.
            mCurrentX = startX;
            mCurrentY = startY;

            GLogger.d("YANG","fling. StartX:" + startX + " StartY:" + startY
                    + " MaxX:" + maxX + " MaxY:" + maxY + " minX:" + minX + " minY:" + minY
                    + " imagewidth:" + rect.width() + " viewWidth" + viewWidth);

            // When both starts already equal their maximum no fling starts; a new Scroller reports
            // finished, so run goes straight to the bounce.
            if (startX != maxX || startY != maxY) {
                mScroller.fling(startX, startY, velocityX, velocityY, minX,
                        maxX, minY, maxY);
            }
        }

        @Override
        public void run() {
            // After cancelFling(), forceFinished leaves the posted runnable to run once more and
            // see a finished scroller; it is then no longer current and returns without a bounce.
            if (mScroller.isFinished()) {
                if (mCurrentFlingRunnable == this) {
                    mListener.isFling = false;
                    mListener.resetMatrix();
                }
                return; // remaining post that should not be handled
            }

            // On reaching its end, computeScrollOffset still returns true for that last step and
            // marks the scroller finished, so the repost below leads to the finished branch and
            // the bounce.
            if (mScroller.computeScrollOffset()) {

                final int newX = mScroller.getCurrX();
                final int newY = mScroller.getCurrY();

                // Integer change since the last frame; the scroller value rises as the image moves
                // right or down, so it is applied with the same sign.
                int traX = newX - mCurrentX;
                int traY = newY - mCurrentY;
                mListener.setTraMatrix(traX,traY);

                mCurrentX = newX;
                mCurrentY = newY;

                // Runs again on the next animation frame until the scroller finishes.
                Compat.postOnAnimation(mPGGlSurfaceView, this);
            }
        }
    }

}
