/*
 * Runs three groups of tests against the app after AppLauncher.newProcess. The first changes
 * settings through OptionActivity and OptionsSavePath and checks the JPEG that the editor saves
 * next. The second hands messages to PushService: a message opens GlobalDialogActivity while the
 * app is in front, and posts a store notification while the app is in the background, but only
 * inside the message's time window. The third checks the home's update check against
 * BackendServer: MixVersionUpdateDialog shows only on Wi-Fi and not again after Ignore. setUp sets
 * local time to noon and counts finished update requests through a listener on the shared request
 * queue. tearDown restores the zone, removes the listener and clears the two stored settings.
 */
package us.renbenix.mix.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.renbenix.Camera360Lib.network.HttpRequestQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

import us.renbenix.mix.AppLauncher;
import us.renbenix.mix.R;
import us.renbenix.mix.home.Home;
import us.renbenix.mix.modules.beauty.BeautyActivity;
import us.renbenix.mix.modules.camera.setting.CameraBusinessSettingModel;
import us.renbenix.mix.modules.filterstore.StoreActivity;
import us.renbenix.mix.modules.settings.option.OptionActivity;
import us.renbenix.mix.modules.settings.option.OptionsSavePath;
import us.renbenix.mix.modules.settings.push.PushService;
import us.renbenix.mix.modules.settings.update.MixVersionUpdateDialog;
import us.renbenix.mix.widget.GlobalDialogActivity;

/**
 * Settings (quality, save folder) used by the next save; push messages that open the store;
 * the home's update check against the backend's version 1.3.0 (the app is 1.2.0).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * One hour in milliseconds, the unit for the push windows, the zone offset and the update
     * timestamp.
     */
    private static final long HOUR = 3600000L;
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final CameraBusinessSettingModel mSettings = CameraBusinessSettingModel.instance();
    private final TimeZone mZone = TimeZone.getDefault();
    /**
     * Taken once, when the test object is built; the zone, the push windows and the backdated
     * update time are all measured from it.
     */
    private final long mNow = System.currentTimeMillis();
    /**
     * Counts finished update requests over the whole test, so it only grows from call to call.
     */
    private final AtomicInteger mChecks = new AtomicInteger();
    private final RequestQueue.RequestFinishedListener<Object> mListener = new RequestQueue.RequestFinishedListener<Object>() {
        @Override
        public void onRequestFinished(Request<Object> request) {
            // Only URLs with the update path are counted; other requests on the shared queue are
            // ignored.
            if (request.getUrl().contains("/api/app/update")) {
                mChecks.incrementAndGet();
            }
        }
    };

    /**
     * Push messages show from 09:00 to 22:00 only: the time zone makes it noon now.
     */
    @Before
    public void setUp() {
        // The zone offset is noon minus the UTC time of day at mNow. For example, at 15:30 UTC
        // mNow % (24 * HOUR) is 15.5 hours, the offset is -3.5 hours, and local time is 12:00.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * HOUR - mNow % (24 * HOUR)), "noon"));
        AppLauncher.newProcess();
        // The listener is added after newProcess, on the instance HttpRequestQueue.getInstance
        // returns at that point.
        HttpRequestQueue.getInstance().addRequestFinishedListener(mListener);
    }

    /**
     * The app's settings model is static and keeps the preferences of the first test in this
     * process: the settings made here are removed again.
     */
    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
        HttpRequestQueue.getInstance().removeRequestFinishedListener(mListener);
        // Reaches the SharedPreferences inside the settings model through two private fields,
        // preferences and then mPreferences. Renaming either field in the app breaks this cleanup.
        SharedPreferences prefs = ReflectionHelpers.getField(ReflectionHelpers.getField(mSettings, "preferences"), "mPreferences");
        // commit writes at once, so the next test starts without these two settings.
        prefs.edit().remove(CameraBusinessSettingModel.KEY_PIC_SAVE_PATH).remove(CameraBusinessSettingModel.KEY_PIC_QUALITY).commit();
    }

    @Test
    public void qualityAndFolderAreKeptAndUsedByTheNextSave() throws Exception {
        Home.device();
        Home.picture("Camera", "pic", Color.rgb(200, 120, 40), 1000);
        // MyShots is made under the public DCIM folder before the app starts, so the folder picker
        // can list it.
        File shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MyShots");
        shots.mkdirs();
        Activity home = AppLauncher.launch().get();
        Home.passGuide(home);
        home.findViewById(R.id.home_setting).performClick();
        ActivityController<OptionActivity> options = Robolectric.buildActivity(OptionActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        SwitchCompat quality = options.get().findViewById(R.id.option_item_switch);
        // The quality switch starts off; turning it on is what the check on the JPEG table at the
        // end expects.
        assertFalse(quality.isChecked());
        quality.performClick();
        options.get().findViewById(R.id.option_item_save_path).performClick();
        // The folders start at the current one, DCIM/Camera.
        OptionsSavePath folders = Robolectric.buildActivity(OptionsSavePath.class,
                shadowOf(options.get()).getNextStartedActivity()).setup().get();
        // Going one level up from DCIM/Camera lists DCIM's folders, MyShots among them.
        folders.findViewById(R.id.img_up_level).performClick();
        ListView list = (ListView) ((ViewGroup) folders.findViewById(R.id.lay_save_path_list_body)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            // Each item of the list is a map whose OptionsSavePath.NAME entry holds a folder name;
            // the matching item is clicked to select it.
            if ("MyShots".equals(((Map<?, ?>) list.getItemAtPosition(i)).get(OptionsSavePath.NAME))) {
                list.performItemClick(null, i, i);
            }
        }
        folders.findViewById(R.id.title_back).performClick();
        // Leaving the picker asks to confirm the new folder; the positive button accepts it, and
        // the picker then finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertTrue(folders.isFinishing());
        options.get().findViewById(R.id.back).performClick();
        // The options activity runs through pause, stop and destroy before the editor is opened.
        options.pause().stop().destroy();

        // A filter on the home's picture, then save.
        RecyclerView grid = home.findViewById(R.id.home_recycle_view);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_item_img).performClick();
        BeautyActivity editor = Robolectric.buildActivity(BeautyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Home.waitFor(() -> editor.findViewById(R.id.main_bottom_composites) != null);
        RecyclerView filters = editor.findViewById(R.id.main_bottom_composites);
        // The item at position 1 is used; waiting for its holder means the list has been laid out.
        Home.waitFor(() -> filters.findViewHolderForAdapterPosition(1) != null);
        // The clock is moved on before each click because the app drops a second click that comes
        // too soon.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Undo becomes enabled once the filter has been applied, so the save below includes it.
        Home.waitFor(() -> editor.findViewById(R.id.undo).isEnabled());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        editor.findViewById(R.id.imgSavePhoto).performClick();
        // Exactly one file in MyShots shows that the save used the chosen folder.
        Home.waitFor(() -> shots.list().length == 1);
        // The first value of the JPEG's first quantisation table: 1 at quality 98, 2 at 95.
        byte[] jpeg = Files.readAllBytes(shots.listFiles()[0].toPath());
        int q = 0;
        // Looks for the JPEG DQT marker FF DB. After it come a two-byte length and one
        // precision/table byte, so the first table value is at q + 5. For example, a marker at 20
        // puts the value at 25.
        while (!(jpeg[q] == (byte) 0xFF && jpeg[q + 1] == (byte) 0xDB)) {
            q++;
        }
        assertEquals(1, jpeg[q + 5]);
    }

    /**
     * Builds a push payload. Its window, from and to, is written as local time in the noon zone at
     * minute resolution. The notify and data fields are nested JSON sent as strings, and Locale.US
     * keeps the digits ASCII.
     */
    private static String message(String id, long from, long to) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
        return new JSONObject().put("id", id).put("type", "1").put("show", "1")
                .put("from", format.format(from)).put("to", format.format(to))
                .put("notify", new JSONObject().put("title", "New packs").put("msg", "Vivid is out").toString())
                .put("data", new JSONObject().put("link", "app://renbenix.android.team.store").toString()).toString();
    }

    /** Hands a message to the push service, as the push SDK does, and waits until it is done. */
    private void push(String json) throws Exception {
        // Starts the service the way the system would, with flags 0 and start id 1, and the
        // message in the json extra.
        ServiceController<PushService> service = Robolectric.buildService(PushService.class,
                new Intent(mApp, PushService.class).putExtra("json", json)).create().startCommand(0, 1);
        // The service stops itself when it has handled the message, so the checks after this see
        // its full effect.
        Home.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void pushInFrontOffersTheStore() throws Exception {
        Home.device();
        // With the app launched and in front, the message is shown as an in-app dialog and no
        // notification is posted.
        AppLauncher.launch();
        push(message("in-front", mNow - HOUR, mNow + HOUR));
        // The dialog activity is started from the application context, so it is read from the
        // application's shadow.
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(GlobalDialogActivity.class.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(GlobalDialogActivity.class, next).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Vivid is out", ((TextView) dialog.findViewById(R.id.dialog_tv)).getText().toString());
        dialog.findViewById(R.id.positive_btn).performClick();
        // Confirming the dialog follows the message's link to the store.
        Home.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(StoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushNotifiesOnlyWithinItsWindow() throws Exception {
        // The app is in the background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = mApp.getPackageName();
        // The app's only listed process is marked cached, so the service treats the app as in the
        // background.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        push(message("expired", mNow - 3 * HOUR, mNow - HOUR));
        push(message("later", mNow + HOUR, mNow + 3 * HOUR));
        // Neither the expired window nor the future window posts a notification.
        assertEquals(0, shadowOf(notifications).size());
        push(message("now", mNow - HOUR, mNow + HOUR));
        // A window around noon posts exactly one notification.
        assertEquals(1, shadowOf(notifications).size());
        // The notification's PendingIntent carries the intent that opens StoreActivity.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(StoreActivity.class.getName(), open.getComponent().getClassName());
    }

    /** Starts the app and waits until as many update checks as given have been answered. */
    private Activity start(int checks) throws Exception {
        Activity home = AppLauncher.launch().get();
        // Waits until the running count equals checks exactly. If the count already equals checks,
        // as with the second start(1) in the first update test, this returns at once.
        Home.waitFor(() -> mChecks.get() == checks);
        return home;
    }

    private void wifi() {
        // A connected Wi-Fi network, which the update check needs before it offers an update.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // As on a device, the network has its type's name.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Becomes the active network for the rest of the test.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    private static Dialog updateOffer() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is the update dialog and is still showing.
        return dialog instanceof MixVersionUpdateDialog && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void newerVersionFoundOnMobileIsOfferedOnWifi() throws Exception {
        // The update's title and description come with markup.
        BackendServer server = AppLauncher.server();
        BackendServer.Handler update = server.routes.get("/api/app/update");
        // Wraps the backend's handler: it calls the original and then adds a title and a
        // description with markup to its data.
        server.routes.put("/api/app/update", r -> {
            JsonObject data = (JsonObject) update.handle(r);
            data.addProperty("title", "<b>Pics Craft</b> 1.3.0");
            data.addProperty("description", "New <b>filter packs</b> in the store.");
            return data;
        });
        try {
            start(1);
        } finally {
            // Restored in finally, so the wrapped handler serves only the first check, even if
            // that start fails.
            server.routes.put("/api/app/update", update);
        }
        // The first check ran without Wi-Fi, so no offer is shown.
        assertEquals(null, updateOffer());
        wifi();
        // The count is already 1, so this start waits for no new check before looking for the
        // dialog.
        Activity home = start(1);
        Dialog dialog = updateOffer();
        assertEquals("1.3.0", ((TextView) dialog.findViewById(R.id.dialog_version)).getText().toString());
        // The markup is stripped and only the text is shown.
        assertEquals("Pics Craft 1.3.0", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("New filter packs in the store.", ((TextView) dialog.findViewById(R.id.dialog_tv)).getText().toString());
        // Update closes the dialog and opens the app's store page through a market URI.
        dialog.findViewById(R.id.update_btn).performClick();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=us.renbenix.picscraft", store.getDataString());
    }

    @Test
    public void ignoreStopsTheUpdateOffer() throws Exception {
        wifi();
        // On Wi-Fi the first check shows the offer right away.
        start(1);
        Dialog dialog = updateOffer();
        dialog.findViewById(R.id.ignore_btn).performClick();
        assertFalse(dialog.isShowing());
        // A day later the next check is due; it finds the ignored version again.
        mApp.getSharedPreferences("UpdateInfo", Context.MODE_PRIVATE).edit()
                .putLong("successTime", mNow - 25 * HOUR).commit();
        // Waits for that second finished check.
        start(2);
        // The same version was ignored, so the second check shows no offer.
        assertEquals(null, updateOffer());
    }
}
