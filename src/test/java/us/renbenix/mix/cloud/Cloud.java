package us.renbenix.mix.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import backend.BackendServer;
import us.renbenix.mix.AppLauncher;
import us.renbenix.mix.R;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.home.Home;
import us.renbenix.mix.modules.beauty.BeautyActivity;
import us.renbenix.mix.modules.beauty.realtimerender.PhotoManager;
import us.renbenix.mix.modules.settings.login.LoginManager;
import us.renbenix.mix.modules.settings.login.activity.PGNewLoginActivity;
import us.renbenix.mix.modules.settings.login.activity.PGRegisterActivity;
import us.renbenix.mix.modules.synchronization.SynchronizationManager;
import us.renbenix.mix.toolkit.service.CompletionService;
import us.renbenix.mix.toolkit.service.Priority;
import us.renbenix.mix.toolkit.service.TaskDataManager;
import us.renbenix.mix.toolkit.service.TaskManager;
import us.renbenix.mix.toolkit.utils.ToolUtils;
import us.renbenix.mix.widget.CompositeSDKDialog;

/**
 * Shared steps of the cloud tests: installs and new processes of the app, signing in, saving a
 * filter in the editor, the services the app starts, and what the backend replacement keeps.
 */
final class Cloud {
    /** The screens of the running process, ended with it. */
    private static final List<ActivityController<? extends Activity>> sOpen = new ArrayList<>();

    private Cloud() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper and its clock until done holds; fails after 20 s. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /**
     * Runs the IntentServices the app started as the system does: each on a worker thread, one
     * service for the starts of its class made before it ran. A stopSelf() with no start id ends
     * it, and the starts it had not yet handled are lost.
     */
    static void runServices() throws Exception {
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null || !started.isEmpty(); ) {
            if (intent != null) {
                started.add(intent);
                continue;
            }
            ComponentName component = started.get(0).getComponent();
            List<Intent> starts = new ArrayList<>();
            for (Iterator<Intent> i = started.iterator(); i.hasNext(); ) {
                Intent start = i.next();
                if (Objects.equals(component, start.getComponent())) {
                    starts.add(start);
                    i.remove();
                }
            }
            Class<?> cls = Class.forName(component == null ? "java.lang.Object" : component.getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                @SuppressWarnings("unchecked")
                IntentService service = Robolectric.buildIntentService((Class<IntentService>) cls, starts.get(0)).create().get();
                for (int n = 0; n < starts.size() && !shadowOf(service).isStoppedBySelf(); n++) {
                    Throwable[] failure = new Throwable[1];
                    Intent work = starts.get(n);
                    Thread worker = new Thread(() -> {
                        try {
                            ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, work));
                        } catch (Throwable t) {
                            failure[0] = t;
                        }
                    });
                    worker.start();
                    idleUntil(() -> !worker.isAlive());
                    if (failure[0] != null) {
                        throw new AssertionError(cls.getSimpleName(), failure[0]);
                    }
                }
            }
        }
    }

    /** The process ends with its screens; a new one has none of the old one's singletons. */
    static void newProcess() {
        for (int i = sOpen.size() - 1; i >= 0 && sOpen.get(i).get().getApplication() == app(); i--) {
            sOpen.get(i).pause().stop().destroy();
        }
        sOpen.clear();
        EffectModel.getInstance().destroy();
        ReflectionHelpers.setStaticField(EffectModel.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PhotoManager.class, "sInstance", ReflectionHelpers.callConstructor(PhotoManager.class));
        ReflectionHelpers.setStaticField(SynchronizationManager.class, "sManager", null);
        ReflectionHelpers.setStaticField(ToolUtils.class, "sLastClickTime", 0L);
        Priority.getInstance().clearPrioty();
        TaskManager.instance().stopWorker();
        TaskManager.instance().stopExcutor();
        ReflectionHelpers.setField(CompletionService.instance(), "mState", 4);
        ReflectionHelpers.setField(CompletionService.instance(), "mContext", app());
        TaskDataManager.instance().bindContent(null);
    }

    /**
     * A new install with one picture on the device, started from the launcher and past its guide:
     * no databases, preferences or files of the last one; the server keeps its data.
     */
    static Activity install() throws Exception {
        newProcess();
        for (String db : app().databaseList()) {
            app().deleteDatabase(db);
        }
        String[] prefs = new File(app().getApplicationInfo().dataDir, "shared_prefs").list();
        for (String name : prefs == null ? new String[0] : prefs) {
            app().getSharedPreferences(name.replace(".xml", ""), 0).edit().clear().commit();
        }
        delete(app().getFilesDir());
        delete(app().getCacheDir());
        Home.device();
        Home.picture("Camera", "sky", Color.rgb(60, 120, 220), 1000);
        Activity home = start();
        Home.passGuide(home);
        return home;
    }

    private static void delete(File dir) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            delete(f);
            f.delete();
        }
    }

    /** Starts the app from the launcher; returns home. */
    static Activity start() throws Exception {
        sOpen.add(AppLauncher.launch());
        return sOpen.get(sOpen.size() - 1).get();
    }

    /** Home → sign-in; registers the email (or logs in) and runs the sync that starts. */
    static void signIn(Activity home, String email, boolean register) throws Exception {
        home.findViewById(R.id.home_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        Activity form = follow(home, PGNewLoginActivity.class);
        if (register) {
            form.findViewById(R.id.id_pg_login_register_button).performClick();
            form = follow(form, PGRegisterActivity.class);
            ((TextView) form.findViewById(R.id.confirm_password_edittext)).setText("secret1");
        }
        ((TextView) form.findViewById(R.id.id_email_edittext)).setText(email);
        ((TextView) form.findViewById(R.id.id_password_edittext)).setText("secret1");
        form.findViewById(register ? R.id.id_pg_register_button : R.id.id_pg_login_button).performClick();
        idleUntil(() -> LoginManager.instance().isLogin());
        runServices();
    }

    /** Creates the activity that from started last, which must be a cls. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("next: " + next, next != null && cls.getName().equals(next.getComponent().getClassName()));
        ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
        sOpen.add(controller);
        return controller.get();
    }

    /** Home → the picture → the editor's filter list (past the notice of filters that came in). */
    static BeautyActivity editor(Activity home) throws Exception {
        RecyclerView grid = home.findViewById(R.id.home_recycle_view);
        idleUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_item_img).performClick();
        BeautyActivity beauty = follow(home, BeautyActivity.class);
        // the filter tab opens once the picture is loaded
        idleUntil(() -> {
            beauty.findViewById(R.id.edit_filter).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            RecyclerView list = beauty.findViewById(R.id.main_bottom_composites);
            return list != null && list.getChildCount() > 1;
        });
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice instanceof CompositeSDKDialog && notice.isShowing()) {
            notice.findViewById(R.id.positive_btn).performClick();
        }
        return beauty;
    }

    /** In the editor: the first built-in filter, saved under name. */
    static void saveFilter(BeautyActivity beauty, String name) throws Exception {
        ((RecyclerView) beauty.findViewById(R.id.main_bottom_composites)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        beauty.findViewById(R.id.imgSaveFilter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.personal_nick_name)).setText(name);
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.positive_btn).performClick();
        String saved = app().getString(R.string.save_filter_succeed);
        idleUntil(() -> ShadowToast.shownToastCount() > toasts && saved.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the row of the editor's filter list that shows text. */
    static void tap(BeautyActivity beauty, String text) throws Exception {
        RecyclerView list = beauty.findViewById(R.id.main_bottom_composites);
        // taps while the list animates are dropped
        idleUntil(() -> !list.getItemAnimator().isRunning());
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount() && found.isEmpty(); i++) {
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
        }
        assertTrue("no " + text + " in the filter list", !found.isEmpty());
    }

    /** Names in the "Mine" pack of the editor's filter list. */
    static List<String> mine(BeautyActivity beauty) {
        RecyclerView list = beauty.findViewById(R.id.main_bottom_composites);
        List<String> names = new ArrayList<>();
        boolean mine = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView pack = list.getChildAt(i).findViewById(R.id.title);
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            if (pack != null) {
                mine = "Mine".equals(pack.getText().toString());
            } else if (mine && name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The server's log of changes to the signed-in user's own filters, oldest first. */
    private static JsonArray actions() throws Exception {
        BackendServer.Req req = new BackendServer.Req();
        req.params.put("userId", LoginManager.instance().getUserId());
        req.params.put("actionVersion", "0");
        req.params.put("step", "1000");
        return ((JsonObject) AppLauncher.server().routes.get("/api/filter/sync").handle(req)).getAsJsonArray("filterInfo");
    }

    /** The server's log as "status name". */
    static String serverLog() throws Exception {
        List<String> log = new ArrayList<>();
        for (JsonElement e : actions()) {
            log.add(e.getAsJsonObject().get("status").getAsInt() + " " + e.getAsJsonObject().get("filterName").getAsString());
        }
        return log.toString();
    }

    /** The link the server gives the app to share the signed-in user's newest own filter. */
    static String shareLink() throws Exception {
        JsonArray log = actions();
        BackendServer.Req req = new BackendServer.Req();
        req.params.put("userId", LoginManager.instance().getUserId());
        req.params.put("filterKey", log.get(log.size() - 1).getAsJsonObject().get("filterKey").getAsString());
        req.host = AppLauncher.server().getHost();
        return ((JsonObject) AppLauncher.server().routes.get("/api/share/effect").handle(req)).get("url").getAsString();
    }
}
