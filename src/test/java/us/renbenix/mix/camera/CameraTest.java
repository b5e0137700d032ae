/*
 * Tests the camera screen under Robolectric with the Sensor5M camera shadow and native graphics.
 * Before each test, setUp registers camera 0 as a back camera turned 90 degrees, which is what
 * makes a 2592x1944 sensor shot come out portrait. openCamera builds whatever camera activity an
 * intent names and gives its preview a surface, since Robolectric sends no surface events. shoot
 * presses the shutter with touch events, waits until mix_captured_photo is written and the
 * progress layout is gone, and returns the next started intent, or null when the camera started
 * nothing. assertSize reads only the JPEG bounds and allows two pixels of rounding.
 */
package us.renbenix.mix.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import us.renbenix.mix.AppLauncher;
import us.renbenix.mix.R;
import us.renbenix.mix.device.ShadowCameraHardware;
import us.renbenix.mix.modules.beauty.BeautyActivity;
import us.renbenix.mix.modules.camera.CameraActivity;
import us.renbenix.mix.modules.intent.IntentActivity;
import us.renbenix.mix.modules.intent.IntentCameraActivity;
import us.renbenix.mix.modules.landingpage.MixMainActivity;
import us.renbenix.mix.modules.settings.avataredit.AvatarCropActivity;

/**
 * The camera from the home screen, its crop modes and burst, a capture request from another app,
 * and a missing permission. The back camera has a 2592x1944 sensor turned 90 degrees, so a 3:4
 * shot is scaled to the app's photo size (1600 on the short edge): 1600x2133.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.Sensor5M.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    /** The device stand-in with a 5 MP sensor. */
    @Implements(Camera.class)
    public static class Sensor5M extends ShadowCameraHardware {
        /**
         * Robolectric calls this in place of Camera.getParameters for every camera the app opens
         * in these tests.
         */
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            // "picture-size-values" is the key Camera.Parameters reads its supported picture sizes
            // from. With 2592x1944 turned 90 degrees to 1944x2592 and the short edge scaled to
            // 1600, a 3:4 shot is 1600 x 2592*1600/1944 = 1600x2133 and a square one 1600x1600.
            parameters.set("picture-size-values", "2592x1944,800x600");
            return parameters;
        }
    }

    /**
     * Runs before each test, so every test finds camera 0; a new CameraInfo faces back by default,
     * and orientation 90 turns its landscape sensor upright.
     */
    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    /**
     * Camera and storage permissions; deniedPermissionGoesHome leaves this out on purpose to reach
     * the refusal path.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void shotFromHomeOpensEditorOnCroppedPicture() throws Exception {
        grant();
        Activity home = AppLauncher.launch().get();
        // performClick starts the camera without idling, and the started intent is read straight
        // from home's shadow.
        home.findViewById(R.id.home_camera).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        Activity camera = openCamera(next).get();
        // The preview keeps the 3:4 shape of the preview size.
        ViewGroup.LayoutParams preview = camera.findViewById(R.id.sur_camera).getLayoutParams();
        // 0.75 is width over height of a portrait 3:4 preview, within 0.01.
        assertEquals(0.75f, (float) preview.width / preview.height, 0.01f);
        Intent edit = shoot(camera);
        assertEquals(BeautyActivity.class.getName(), edit.getComponent().getClassName());
        String path = edit.getStringExtra("photo_path");
        // The shot goes to mix_captured_photo in the app's files directory, and its path is passed
        // to the editor in the "photo_path" extra.
        assertEquals(new File(camera.getFilesDir(), "mix_captured_photo").getPath(), path);
        // 3:4 is the mode at first.
        assertSize(path, 1600, 2133);
        // The editor built from the same intent stays open on the cropped picture.
        assertFalse(Robolectric.buildActivity(BeautyActivity.class, edit).setup().get().isFinishing());
    }

    @Test
    public void squareAndThreeFourModes() throws Exception {
        grant();
        ActivityController<? extends Activity> camera = openCamera(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
        View bar = camera.get().findViewById(R.id.camera_bottom_menu);
        // A leftward swipe on the bottom menu, from x 400 to 50, picks the square mode, so the
        // shot is 1600x1600.
        swipe(bar, 400, 50);
        assertSize(shoot(camera.get()).getStringExtra("photo_path"), 1600, 1600);
        // Back from the editor, the camera opens again.
        camera.pause().stop().restart().resume();
        giveSurface(camera.get());
        // A rightward swipe, from x 50 to 400, goes back to 3:4 and its 1600x2133 shot.
        swipe(bar, 50, 400);
        assertSize(shoot(camera.get()).getStringExtra("photo_path"), 1600, 2133);
    }

    @Test
    @Config(instrumentedPackages = "us.renbenix.mix.modules.camera")
    public void burstStaysOnCameraWithAFileEachButNotForAvatar() throws Exception {
        grant();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
        ActivityController<? extends Activity> camera = openCamera(intent);
        camera.get().findViewById(R.id.multi_shot_btn).performClick();
        // Shots at 300.65 s, 301.01 s and 301.36 s (the camera's clock is the test's): each is kept
        // in its own file with its own gallery row.
        for (long time : new long[]{300650, 301010, 301360}) {
            // Advances the shared clock to each absolute time, 300650 ms and so on, which leaves
            // 360 ms and then 350 ms between shots.
            ShadowSystemClock.advanceBy(Duration.ofMillis(time - SystemClock.uptimeMillis()));
            // In burst mode a shot starts no activity, so shoot returns null and the camera stays
            // open.
            assertNull(shoot(camera.get()));
        }
        Set<String> files = new HashSet<>();
        for (ShadowContentResolver.InsertStatement row : shadowOf(camera.get().getContentResolver()).getInsertStatements()) {
            String file = row.getContentValues().getAsString(MediaStore.Images.Media.DATA);
            // Each gallery row's DATA path must be new to the set and exist on disk; a duplicate
            // path fails here.
            assertTrue(file, files.add(file) && new File(file).exists());
        }
        // Three shots, so exactly three distinct files.
        assertEquals(3, files.size());
        camera.pause().stop().destroy();
        // Left on, burst does not keep the avatar's shot in the camera.
        intent.putExtra(CameraActivity.CAMERA_MODEL, CameraActivity.USER_EDIT_MODEL);
        Intent crop = shoot(openCamera(intent).get());
        assertEquals(AvatarCropActivity.class.getName(), crop.getComponent().getClassName());
    }

    @Test
    public void captureRequestGetsItsFileAndOk() throws Exception {
        grant();
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "request.jpg");
        // The content URI is bound to a stream into a cache file, so whatever the app writes to it
        // lands in out.
        Uri uri = Uri.parse("content://com.example.camera.files/request.jpg");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(uri, new FileOutputStream(out));
        Intent request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // IntentActivity receives the capture request and forwards it to IntentCameraActivity.
        Activity router = Robolectric.buildActivity(IntentActivity.class, request).setup().get();
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(IntentCameraActivity.class.getName(), next.getComponent().getClassName());
        Activity camera = openCamera(next).get();
        // The editor gets the intent the camera started after the shot, as it would on a device.
        Activity editor = Robolectric.buildActivity(BeautyActivity.class, shoot(camera)).setup().get();
        editor.findViewById(R.id.imgSavePhoto).performClick();
        // Saving in the editor finishes the requesting camera; the wait covers the background
        // write.
        waitFor(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The result carries the requester's own URI back, and out holds the 3:4 shot at
        // 1600x2133.
        assertEquals(uri, shadowOf(camera).getResultIntent().getData());
        assertSize(out.getPath(), 1600, 2133);
    }

    @Test
    public void aTappedFocusStaysOnAfterTheFirstFocusFades() throws Exception {
        grant();
        Activity camera = openCamera(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)).get();
        // The first focus has succeeded and fades after 200 ms; a tap before then focuses again.
        View touch = camera.findViewById(R.id.preview_touch_layout);
        long t = SystemClock.uptimeMillis();
        // A tap at the centre of the preview's touch layer, with the up 50 ms after the down.
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, touch.getWidth() / 2f, touch.getHeight() / 2f, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, touch.getWidth() / 2f, touch.getHeight() / 2f, 0));
        // Idles the looper for 500 ms of its clock, well past the first focus's 200 ms fade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View indicator = camera.findViewById(R.id.focus_indicator);
        Bitmap drawn = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the indicator into a bitmap so its colour can be read at a pixel near its top
        // edge.
        indicator.draw(new Canvas(drawn));
        // The tapped focus's green ring stays until the next focus.
        assertEquals(0xFF9FFF49, drawn.getPixel(indicator.getWidth() / 2, 2));
    }

    @Test
    public void deniedPermissionGoesHome() {
        // Without grant() the camera is only created; it must finish and start the home screen on
        // its own.
        Activity camera = Robolectric.buildActivity(CameraActivity.class).create().get();
        assertTrue(camera.isFinishing());
        assertEquals(MixMainActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the camera activity of the intent and gives its preview a surface. */
    private static ActivityController<? extends Activity> openCamera(Intent intent) throws Exception {
        // The class is taken from the intent's component, so the same helper serves CameraActivity
        // and IntentCameraActivity.
        ActivityController<? extends Activity> camera = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        giveSurface(camera.get());
        return camera;
    }

    /** What the device does once the preview is shown: SurfaceView sends no events here. */
    private static void giveSurface(Activity camera) {
        SurfaceView preview = camera.findViewById(R.id.sur_camera);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            // Calls surfaceChanged on every registered callback with format 0 and the preview's
            // laid-out size, which is what starts the preview.
            callback.surfaceChanged(preview.getHolder(), 0, preview.getWidth(), preview.getHeight());
        }
        // Idling runs whatever the callbacks posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the shutter; once the cropped shot is written, returns the next screen's intent. */
    private static Intent shoot(Activity camera) throws Exception {
        File shot = new File(camera.getFilesDir(), "mix_captured_photo");
        View progress = camera.findViewById(R.id.progress_layout);
        // Deleting the last shot first lets the wait below see only a file written by this press.
        shot.delete();
        View shutter = camera.findViewById(R.id.shutter_btn);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at (10, 10), in the shutter's own coordinates.
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Both must hold: the file is written and the progress layout is gone, which happens after
        // the file in a normal run.
        waitFor(() -> shot.exists() && progress.getVisibility() == View.GONE);
        // Null when the shot started nothing, as in burst mode.
        return shadowOf(camera).getNextStartedActivity();
    }

    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        // A middle move point between the down and the up, all at y 20, 10 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 20, 0));
        // Idles so the mode change has taken effect before the next shot.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Twice Account's 10 s limit, for camera work done on background threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // The time is checked before each idle, so a condition never met fails with "timed
            // out" rather than hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping lets background threads advance between idles.
            Thread.sleep(20);
        }
    }

    /** The JPEG at path is width x height, give or take a pixel or two of rounding. */
    private static void assertSize(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        String size = options.outWidth + "x" + options.outHeight;
        // The measured size, as in "1600x2133", is the failure message; two pixels of slack cover
        // rounding when scaling.
        assertEquals(size, width, options.outWidth, 2);
        assertEquals(size, height, options.outHeight, 2);
    }
}
