package us.renbenix.mix.filterstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import us.renbenix.mix.AppLauncher;
import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.CompositeEffectPack;
import us.renbenix.mix.modules.filterstore.StoreActivity;
import us.renbenix.mix.modules.filterstore.download.DownLoadService;
import us.renbenix.mix.toolkit.api.ApiConstants;
import us.renbenix.mix.toolkit.purchase.util.ShadowPaidIabHelper;

/**
 * The filter store from the home screen: the pack list from the backend replacement, a free
 * download, a paid pack with the billing stand-in unpaid and paid, and a failed request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class StoreTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ActivityController<StoreActivity> mStore;

    /** Robolectric's network has no type name, which a phone's always has ("WIFI"). */
    @Before
    public void wifi() {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        ReflectionHelpers.setField(cm.getActiveNetworkInfo(), "mTypeName", "WIFI");
    }

    @After
    public void serverBack() throws Exception {
        AppLauncher.server();
    }

    @Test
    public void storeListsServerPacks() throws Exception {
        RecyclerView list = openStore();
        assertEquals("Soft Light|2 filters|Free", row(list, 0));
        assertEquals("Faded Film|2 filters|Free", row(list, 1));
        // billing's price for the pack's sku
        assertEquals("Vivid|2 filters|$0.99", row(list, 2));
        assertEquals("Retro|2 filters|Free", row(list, 3));
    }

    @Test
    public void freePackInstallsItsFilters() throws Exception {
        RecyclerView list = openStore();
        clickPrice(list, "Faded Film");
        runDownload();
        waitFor(() -> row(list, 1).endsWith("|Installed"));
        assertEquals("[Dust, Matte]", filtersOf("pk_free_fade").toString());
    }

    @Test
    public void paidPackNeedsPayment() throws Exception {
        RecyclerView list = openStore();
        clickPrice(list, "Vivid");
        idle();
        assertNull(AppLauncher.nextStartedService(DownLoadService.class));
        assertEquals("Vivid|2 filters|$0.99", row(list, 2));
        assertEquals("[]", filtersOf("pk_paid_vivid").toString());
    }

    @Test
    @Config(shadows = ShadowPaidIabHelper.class)
    public void paidPackInstallsOncePaid() throws Exception {
        RecyclerView list = openStore();
        clickPrice(list, "Vivid");
        runDownload();
        waitFor(() -> row(list, 2).endsWith("|Installed"));
        assertEquals("[Crisp, Punch]", filtersOf("pk_paid_vivid").toString());
    }

    @Test
    public void failedRequestsShowWhatTheCodeShows() throws Exception {
        Activity home = home();
        RecyclerView list = openStore(home);
        waitFor(() -> list.getChildCount() == 4 && row(list, 2).endsWith("$0.99"));
        BackendServer stopped = new BackendServer();
        stopped.start();
        stopped.stop();
        ApiConstants.setHost(stopped.getHost());
        // the download's details request fails: the row is free again and a toast tells it
        clickPrice(list, "Faded Film");
        runDownload();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mApp.getString(R.string.store_download_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("Faded Film|2 filters|Free", row(list, 1));
        assertEquals("[]", filtersOf("pk_free_fade").toString());

        // the list request fails: the spinner stops on the rows kept from the last visit
        mStore.pause().stop().destroy();
        RecyclerView cached = openStore(home);
        SwipeRefreshLayout swipe = mStore.get().findViewById(R.id.store_swipe);
        idle();
        waitFor(() -> !swipe.isRefreshing() && cached.getChildCount() == 4);
        assertEquals("Soft Light|2 filters|Free", row(cached, 0));
        assertEquals("Vivid|2 filters|$0.99", row(cached, 2));
    }

    /** From the app's start: the home's store button, then the store until its list is in. */
    private RecyclerView openStore() throws Exception {
        RecyclerView list = openStore(home());
        waitFor(() -> list.getChildCount() == 4 && row(list, 2).endsWith("$0.99"));
        return list;
    }

    /** The app's start, through the first-run guide (its start button installs the effects). */
    private static Activity home() throws Exception {
        Activity home = AppLauncher.launch().get();
        ViewPager guide = home.findViewById(R.id.view_pager);
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        idle();
        guide.findViewById(R.id.btn_start).performClick();
        View container = home.findViewById(R.id.guide_container);
        waitFor(() -> container.getVisibility() == View.GONE);
        return home;
    }

    /** The home's store button, and the store it starts. */
    private RecyclerView openStore(Activity home) {
        home.findViewById(R.id.home_store).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), intent.getComponent().getClassName());
        mStore = Robolectric.buildActivity(StoreActivity.class, intent).setup();
        return mStore.get().findViewById(R.id.store_recyclerview);
    }

    /** Name, count and price button text of the row at position. */
    private static String row(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        return text(row, R.id.store_filter_name) + "|" + text(row, R.id.store_filter_count) + "|"
                + text(row, R.id.store_filter_price);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void clickPrice(RecyclerView list, String packName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (row(list, i).startsWith(packName + "|")) {
                list.getLayoutManager().findViewByPosition(i).findViewById(R.id.store_filter_price).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + packName);
    }

    /** Runs the download service as the app starts it (Robolectric runs no started service). */
    private void runDownload() {
        idle();
        Intent intent = AppLauncher.nextStartedService(DownLoadService.class);
        assertNotNull(intent);
        Robolectric.buildService(DownLoadService.class, intent).create().startCommand(0, 1);
    }

    /** Names of the installed filters of a pack, as the editor's filter list holds them. */
    private List<String> filtersOf(String packKey) {
        EffectModel model = EffectModel.getInstance().init(mApp);
        List<String> names = new ArrayList<>();
        for (CompositeEffect effect : model.getCompositeEffectList()) {
            if (packKey.equals(effect.packKey)) {
                names.add(effect.name);
            }
        }
        names.sort(null);
        boolean packed = false;
        for (CompositeEffectPack pack : model.getEffectPackList()) {
            packed |= packKey.equals(pack.packKey);
        }
        assertEquals(!names.isEmpty(), packed);
        return names;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Idles the main looper, where the backend's answers arrive, until done holds (10 s at most). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                if (done.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // rows not laid out yet
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
