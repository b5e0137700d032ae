/*
 * Checks that starting the app from its launcher intent, through AppLauncher.launch, ends on the
 * home screen, MixMainActivity.
 */
package us.renbenix.mix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.renbenix.mix.modules.landingpage.MixMainActivity;

@RunWith(RobolectricTestRunner.class)
public class MixMainActivityTest {

    @Test
    public void launcherIntentOpensHome() throws Exception {
        assertTrue(AppLauncher.launch().get() instanceof MixMainActivity);
    }
}
