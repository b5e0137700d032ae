package us.renbenix.mix.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the camera hardware under Robolectric (Robolectric's ShadowCamera gives an empty
 * picture and never finishes focusing). Here a shot hands back a real JPEG of the picture size set
 * in the parameters, drawn with android.graphics (sky blue, with a red quarter in the sensor's
 * top-left corner so rotation and mirroring can be seen; needs GraphicsMode NATIVE), and autofocus
 * succeeds. Both answer on the main looper, as a device does. Cameras still come from
 * ShadowCamera.addCameraInfo. Used by the start and the tests: @Config(shadows = ShadowCameraHardware.class).
 */
@Implements(Camera.class)
public class ShadowCameraHardware extends ShadowCamera {
    private static final int SKY = 0xFF4A90D9;
    private static final int MARK = 0xFFE53935;
    @RealObject
    private Camera mCamera;
    private Camera.AutoFocusCallback mFocusCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        takePicture(shutter, raw, null, jpeg);
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
                               final Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        final Camera.Parameters parameters = getParameters();
        // A device stops the preview to take the picture.
        stopPreview();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (raw != null) {
                    raw.onPictureTaken(null, mCamera);
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(makeJpeg(parameters), mCamera);
                }
            }
        });
    }

    @Implementation
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        mFocusCallback = callback;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped when cancelled, asked again, or already answered by a test.
                if (mFocusCallback == callback && hasRequestedAutoFocus()) {
                    cancelAutoFocus();
                    callback.onAutoFocus(true, mCamera);
                }
            }
        });
    }

    @Implementation
    protected void cancelAutoFocus() {
        mFocusCallback = null;
        super.cancelAutoFocus();
    }

    /**
     * The picture of the parameters' picture size and JPEG quality (90 when unset).
     */
    static byte[] makeJpeg(Camera.Parameters parameters) {
        Camera.Size size = parameters.getPictureSize();
        String quality = parameters.get("jpeg-quality");
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(SKY);
        Paint paint = new Paint();
        paint.setColor(MARK);
        canvas.drawRect(0, 0, size.width / 2f, size.height / 2f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality == null ? 90 : Integer.parseInt(quality), out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
