/*
 * Runs the home screen under Robolectric with native graphics, over the image table that
 * Home.device sets up empty before each test. Each test inserts pictures with taken times,
 * launches the app through AppLauncher and idles the main looper so the grid, album title and
 * banner settle before any tap. Taps are checked through the intents the home starts, and some of
 * those intents are then built into activities to see that they accept them. The banner tests use
 * the backend from AppLauncher.server(); one of them swaps its "/api/ad/get" route and puts it
 * back afterwards.
 */
package us.renbenix.mix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import backend.BackendServer;
import us.renbenix.mix.AppLauncher;
import us.renbenix.mix.R;
import us.renbenix.mix.modules.beauty.BeautyActivity;
import us.renbenix.mix.modules.filterstore.SingleItemActivity;
import us.renbenix.mix.modules.gallery.slide.PhotoPreviewActivity;
import us.renbenix.mix.modules.landingpage.advertisement.BannerView;
import us.renbenix.mix.modules.install.InstallDBService;

/**
 * The home: the device's pictures, newest first, open in the editor and the preview; albums
 * switch; the guide shows on the first run only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    @Before
    public void setUp() {
        // Each test starts with storage access granted and no pictures in MediaStore.
        Home.device();
    }

    @Test
    public void listsPicturesAndOpensThem() throws Exception {
        Home.picture("Camera", "old", Color.RED, 1000);
        // The taken times 1000 and 2000 set the order: "new" must be at grid position 0, so
        // tapping that cell must start the editor with the path returned here.
        String newest = Home.picture("Camera", "new", Color.BLUE, 2000);
        Activity home = AppLauncher.launch().get();
        final RecyclerView grid = home.findViewById(R.id.home_recycle_view);
        // The 100 ms of looper time let the home's picture query reach the grid before its items
        // are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) home.findViewById(R.id.bottom_bar_album_title)).getText().toString());
        View cell = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_item_img);
        cell.performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(BeautyActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(newest, edit.getStringExtra("photo_path"));
        // Building the editor from the started intent shows that it accepts the path rather than
        // finishing at once.
        assertFalse(Robolectric.buildActivity(BeautyActivity.class, edit).setup().get().isFinishing());
        cell.performLongClick();
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(PhotoPreviewActivity.class, preview).setup().get().isFinishing());
        // A picture taken meanwhile shows up.
        Home.picture("Camera", "later", Color.GREEN, 3000);
        // Media.insert notifies observers of the images URI, so waitFor idles the looper until the
        // grid reloads and counts three pictures.
        Home.waitFor(() -> grid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void albumSwitchShowsThatAlbumAndIsKept() throws Exception {
        String camera = Home.picture("Camera", "home", Color.RED, 1000);
        // Trips' picture (2000) is newer than Camera's (1000), which puts Trips at the top of the
        // album popup.
        String trip = Home.picture("Trips", "beach", Color.YELLOW, 2000);
        Activity home = AppLauncher.launch().get();
        assertShows(home, "Camera", camera);
        home.findViewById(R.id.home_album).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView albums = pop.getContentView().findViewById(R.id.pop_recyclerview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Albums come newest first.
        View tripsRow = albums.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Trips", ((TextView) tripsRow).getText().toString());
        tripsRow.performClick();
        // Picking a row must also dismiss the popup.
        assertFalse(pop.isShowing());
        assertShows(home, "Trips", trip);
        // A second launch must still show Trips, so the chosen album is kept across launches.
        assertShows(AppLauncher.launch().get(), "Trips", trip);
    }

    /**
     * Each album here holds exactly one picture, so the grid must have one cell, and its tap must
     * start an intent carrying that picture's path.
     */
    private static void assertShows(Activity home, String album, String path) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(album, ((TextView) home.findViewById(R.id.bottom_bar_album_title)).getText().toString());
        RecyclerView grid = home.findViewById(R.id.home_recycle_view);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_item_img).performClick();
        assertEquals(path, shadowOf(home).getNextStartedActivity().getStringExtra("photo_path"));
    }

    @Test
    public void guideOnFirstRunOnly() throws Exception {
        Activity home = AppLauncher.launch().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.guide_container).getVisibility());
        Home.passGuide(home);
        // Passing the guide marks the effects database as installed, and on the next launch the
        // guide container must stay gone.
        assertTrue(InstallDBService.hasInstalledDB(home));
        assertEquals(View.GONE, AppLauncher.launch().get().findViewById(R.id.guide_container).getVisibility());
    }

    @Test
    public void bannerShowsTheServersHomeAd() throws Exception {
        Activity home = AppLauncher.launch().get();
        // The tap is repeated while the looper runs, because the server's ad reaches the banner
        // only after launch.
        Home.waitFor(() -> "pk_free_soft".equals(tapBanner(home).getStringExtra("KEY_FILTERPACKID")));
    }

    @Test
    public void withoutTheServersAdsTheBuiltInBannerOpensItsPack() throws Exception {
        BackendServer server = AppLauncher.server();
        BackendServer.Handler ads = server.routes.get("/api/ad/get");
        // Every ad request now fails with status 500; the original handler saved in ads is
        // restored in finally so later tests see the normal route.
        server.routes.put("/api/ad/get", req -> {
            throw new BackendServer.Fail(500, "No ads");
        });
        try {
            Intent pack = tapBanner(AppLauncher.launch().get());
            assertEquals("0d743d5719bba7d3037256ae", pack.getStringExtra("KEY_FILTERPACKID"));
            Activity details = Robolectric.buildActivity(SingleItemActivity.class, pack).setup().get();
            TextView title = details.findViewById(R.id.store_single_title);
            // The details page loads its pack from the backend, so the test waits for the title to
            // arrive.
            Home.waitFor(() -> "Retro".contentEquals(title.getText()));
        } finally {
            server.routes.put("/api/ad/get", ads);
        }
    }

    /** Taps the home's banner; returns what it starts. */
    private static Intent tapBanner(Activity home) {
        ((BannerView) home.findViewById(R.id.home_banner)).getGallery().getChildAt(0).performClick();
        // Returns the next intent the home has started, which is null if the tap started nothing.
        return shadowOf(home).getNextStartedActivity();
    }
}
