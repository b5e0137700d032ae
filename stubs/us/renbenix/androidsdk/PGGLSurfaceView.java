/*
 * Stand-in for the render SDK's PGGLSurfaceView, a plain View with a renderer of its own. Render
 * methods run on the view's own thread, as on a GL thread: onResume reports glCreated (with a GL10
 * that only answers queries) and, once the view has a size, the current method's setScreenSize and
 * glChanged; onPause reports glDestroyed. The picture a method draws to the screen is shown by
 * onDraw.
 */
package us.renbenix.androidsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class PGGLSurfaceView extends View {

    public interface PGGLListener {
        void glCreated(GL10 gl);

        void glChanged(GL10 gl);

        void glDestroyed();
    }

    /** Answers glGetString with "stand-in" and every other call with zero, false or nothing. */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class[]{GL10.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    Class<?> type = method.getReturnType();
                    if (type == String.class) {
                        return "stand-in";
                    }
                    return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
                }
            });

    private final long mRenderer = PGNativeMethod.createAndroidSDK(null, null, null);
    private final Matrix mMatrix = new Matrix();
    private final Rect mFrameRect = new Rect();
    private HandlerThread mThread;
    private Handler mHandler;
    private PGGLListener mListener;
    private volatile GLSurfaceViewRendererMethod mCurrentMethod;
    private Bitmap mFrame;

    public PGGLSurfaceView(Context context) {
        this(context, null);
    }

    public PGGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        PGNativeMethod.getRenderer(mRenderer).screen = this;
    }

    public void setListener(PGGLListener listener) {
        mListener = listener;
    }

    public void onResume() {
        queue(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.glCreated(GL);
                }
            }
        });
        if (getWidth() > 0 && getHeight() > 0) {
            queueSizeChanged(getWidth(), getHeight());
        }
    }

    public void onPause() {
        queue(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.glDestroyed();
                }
            }
        });
    }

    /** Runs the method on the view's thread, drawn through the view's matrix. */
    public void renderAction(final GLSurfaceViewRendererMethod method) {
        mCurrentMethod = method;
        queue(new Runnable() {
            @Override
            public void run() {
                method.setRendererPointer(mRenderer);
                method.setDrawnMatrix(mMatrix);
                method.rendererAction();
            }
        });
    }

    public GLSurfaceViewRendererMethod getCurrentRenderMethod() {
        return mCurrentMethod;
    }

    public Matrix getImageMatrix() {
        return mMatrix;
    }

    public void setMatrix(Matrix matrix) {
        mMatrix.set(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        queueSizeChanged(w, h);
    }

    private void queueSizeChanged(final int w, final int h) {
        queue(new Runnable() {
            @Override
            public void run() {
                GLSurfaceViewRendererMethod method = mCurrentMethod;
                if (method != null) {
                    method.setRendererPointer(mRenderer);
                    method.setScreenSize(true, w, h);
                }
                if (mListener != null) {
                    mListener.glChanged(GL);
                }
            }
        });
    }

    private synchronized void queue(Runnable runnable) {
        if (mThread == null) {
            mThread = new HandlerThread("PGGLSurfaceView");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
        mHandler.post(runnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        synchronized (this) {
            if (mThread != null) {
                mThread.quitSafely();
                mThread = null;
            }
        }
    }

    /** Called from the render thread by getMakedImage2Screen; y counts from the bottom, as in GL. */
    synchronized void showFrame(Bitmap frame, int x, int yFromBottom, int width, int height) {
        mFrame = frame;
        int bottom = getHeight() - yFromBottom;
        mFrameRect.set(x, bottom - height, x + width, bottom);
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (mFrame != null) {
            canvas.drawBitmap(mFrame, null, mFrameRect, null);
        }
    }
}
