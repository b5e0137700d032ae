package us.renbenix.mix;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (see README): prints the screen shown and saves its PNG.
 * Left out of the test run; started on its own with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = AppLauncher.launch().get();
        System.out.println("Screen shown: " + activity.getClass().getName());
        System.out.println("Saved: " + AppLauncher.saveScreen(activity).getAbsolutePath());
    }
}
