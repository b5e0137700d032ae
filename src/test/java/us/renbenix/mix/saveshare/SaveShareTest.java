/*
 * Starts in the editor with "Flare" picked and taps Save, which opens DonePhotoActivity. The tests
 * then check the saved file, the three share targets, what happens when a target app is missing,
 * and saving the current filter from that screen. The helper save builds the activity the editor
 * started. The helper share touches one row of the done screen's target list, waits for the
 * progress layout to hide and returns the started intent, if any. The renderer's static last
 * effect is cleared before sharing, so the final effect check sees only what the share steps
 * rendered.
 */
package us.renbenix.mix.saveshare;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.mix.R;
import us.renbenix.mix.home.Home;
import us.renbenix.mix.modules.beauty.BeautyActivity;
import us.renbenix.mix.modules.beauty.filtermanager.FilterManagerActivity;
import us.renbenix.mix.modules.camera.setting.CameraBusinessSettingModel;
import us.renbenix.mix.modules.saveshare.*;

/** The editor's Save: the done screen saves and shares the edited picture, and saves its filter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {

    @Test
    public void editedPictureIsSavedAndSentToEachTarget() throws Exception {
        DonePhotoActivity done = save(Share.edit());
        // Only files named IMG_ in the configured save folder count; saved[0] is the picture just
        // saved.
        File[] saved = new File(CameraBusinessSettingModel.instance().getPictureSavePath()).listFiles((d, n) -> n.startsWith("IMG_"));
        // A width of 64 matches the source picture, so the edit is saved at full size.
        assertEquals(64, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        assertEquals("Photo saved", ShadowToast.getTextOfLatestToast());
        Field last = PGRendererMethod.class.getDeclaredField("sLastEffect");
        last.setAccessible(true);
        // Setting the static field to null means a non-null last effect afterwards must come from
        // rendering done by the shares.
        last.set(null, null);
        // Expected package of each of the first three rows of the target list, in row order.
        String[] packages = {"com.facebook.katana", "com.twitter.android", "com.instagram.android"};
        for (int i = 0; i < 3; i++) {
            Intent send = share(done, i);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // Another app may open a file:// URI only when the app targets less than N (24).
            assertTrue(stream.toString(), !"file".equals(stream.getScheme())
                    || done.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N);
            File picture = new File(stream.getPath());
            assertTrue(picture.getName().startsWith("tmp_eft_pic_"));
            // A height of 48 matches the source, so each shared copy also keeps full size.
            assertEquals(48, BitmapFactory.decodeFile(picture.getPath()).getHeight());
        }
        // Made with the filter: "Flare" ends with Halo's blend.
        assertTrue(PGRendererMethod.getLastEffect().startsWith("Effect=Blend_Screen_Mix"));
        // Saved, so back to the album leaves at once: no offer to abandon the edit.
        Share.tap(done.findViewById(R.id.back_to_album));
        assertTrue(done.isFinishing());
        // The result code tells the editor to go back to the album, and the extra marks the photo
        // as done.
        assertEquals(DonePhotoActivity.FINISH_TO_ALBUM, shadowOf(done).getResultCode());
        assertTrue(shadowOf(done).getResultIntent().getBooleanExtra("photo_done_state", false));
    }

    @Test
    public void aMissingTargetAppSendsToTheStoreOrAsksToInstallIt() throws Exception {
        DonePhotoActivity done = save(Share.edit());
        // Robolectric now checks that each started intent resolves to an activity. No target app
        // is registered, so sharing to the first target starts nothing and shows an install toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(share(done, 0));
        assertEquals("Please install Facebook", ShadowToast.getTextOfLatestToast());
        ShadowPackageManager pm = shadowOf(done.getPackageManager());
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        // A store activity is registered that answers launcher MAIN intents and http VIEW intents.
        // Its filters need both the DEFAULT and the LAUNCHER category.
        pm.addActivityIfNotPresent(store);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(store, main);
        IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
        details.addDataScheme("http");
        details.addCategory(Intent.CATEGORY_DEFAULT);
        details.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(store, details);
        // With the store present, the missing second target opens the store's web details page for
        // its package, with no toast.
        assertEquals("http://play.google.com/store/apps/details?id=com.twitter.android", share(done, 1).getDataString());
        // The WeChat stand-in is never installed.
        DoneUtils.sharePhotoItem(done, done.getCacheDir().getPath(), DonePhotoActivity.SHARE_WECHAT);
        assertEquals("Please install WeChat", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownFilterSavedOnTheDoneScreenJoinsTheFilterListAndTheManager() throws Exception {
        // The editor is kept so the done screen's result can be handed back to it below.
        BeautyActivity beauty = Share.edit();
        DonePhotoActivity done = save(beauty);
        View button = done.findViewById(R.id.save_filter);
        assertTrue(button.isEnabled());
        Share.saveFilter(button, "Warm");
        assertEquals("Filter saved", ShadowToast.getTextOfLatestToast());
        // The button is disabled once the save succeeds, so the same filter cannot be saved twice
        // from this screen.
        assertFalse(button.isEnabled());
        assertEquals(Arrays.asList("Warm"), Share.mine(done));
        Share.tap(done.findViewById(R.id.back));
        assertEquals(DonePhotoActivity.SAVE_LOCAL, shadowOf(done).getResultCode());
        // Activities built apart are not linked, so receiveResult hands the done screen's
        // SAVE_LOCAL result to the editor.
        shadowOf(beauty).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // The editor is given time to reload its filter list before the check.
        Share.idle(500);
        assertNotNull(Share.item(beauty.findViewById(R.id.main_bottom_composites), "Warm"));
        Share.tap(beauty.findViewById(R.id.edit_bottom_btn_ce_manager));
        FilterManagerActivity manager = Share.next(beauty, FilterManagerActivity.class);
        assertNotNull(Share.item(manager.findViewById(R.id.list_view), "Warm"));
    }

    /**
     * The editor's save button starts the done screen, and that activity is built from the intent
     * the editor started.
     */
    private static DonePhotoActivity save(BeautyActivity beauty) throws Exception {
        Share.tap(beauty.findViewById(R.id.imgSavePhoto));
        return Share.next(beauty, DonePhotoActivity.class);
    }

    /** Taps the share target at position; returns the activity started, if any. */
    private static Intent share(DonePhotoActivity done, int position) throws Exception {
        RecyclerView targets = done.findViewById(R.id.share_items);
        // A touch with dy 0 is a tap at the row's centre, delivered through the list rather than
        // by performClick.
        Share.touch(targets, targets.getChildAt(position).findViewById(R.id.share_menu), 0);
        // Sharing shows the progress layout while it works; once the layout is hidden, any started
        // activity has been recorded.
        Home.waitFor(() -> done.findViewById(R.id.progress_layout).getVisibility() != View.VISIBLE);
        // Returns null when nothing was started, as when the target app is missing.
        return shadowOf(done).getNextStartedActivity();
    }
}
