package us.renbenix.mix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import backend.BackendServer;
import com.renbenix.Camera360Lib.network.HttpRequestQueue;
import us.renbenix.mix.modules.settings.login.model.LoginConfig;
import us.renbenix.mix.toolkit.api.ApiConstants;
import us.renbenix.mix.toolkit.service.CompletionService;
import us.renbenix.mix.toolkit.service.TaskManager;
import us.renbenix.mix.toolkit.service.TaskService;
import us.renbenix.mix.toolkit.utils.ToolUtils;

/**
 * Does the host's part: starts the app's launcher activity from the launcher intent, as the home
 * screen would, and draws what it shows.
 */
public final class AppLauncher {

    private static BackendServer sServer;
    private static Application sProcess;

    private AppLauncher() {
    }

    /**
     * The backend replacement, started once, with the app's hosts pointed at it.
     */
    public static BackendServer server() throws IOException {
        if (sServer == null) {
            sServer = new BackendServer();
            sServer.start();
        }
        ApiConstants.setHost(sServer.getHost());
        LoginConfig.HOST = sServer.getHost();
        return sServer;
    }

    /**
     * Each test's application is a new process, whose statics are new: the app's own outlive a
     * test, with Volley requests, queued tasks and task service connections whose answers the
     * test's end threw away. Done once per application, before a test watches the request queue.
     */
    public static void newProcess() {
        Application context = RuntimeEnvironment.getApplication();
        if (context == sProcess) {
            return;
        }
        sProcess = context;
        HttpRequestQueue.getInstance().stop();
        ReflectionHelpers.setStaticField(HttpRequestQueue.class, "sQueue", null);
        HttpRequestQueue.init(context);
        TaskManager.instance().stopWorker();
        TaskManager.instance().stopExcutor();
        ReflectionHelpers.<Collection<?>>getField(TaskManager.instance(), "mQueue").clear();
        CompletionService tasks = CompletionService.instance();
        ReflectionHelpers.setField(tasks, "mContext", context);
        ReflectionHelpers.setField(tasks, "mTaskService", null);
        ReflectionHelpers.setField(tasks, "mState", 4); // State_Destroy
        ReflectionHelpers.<List<?>>getField(tasks, "mTaskInfo").clear();
    }

    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException, IOException,
            PackageManager.NameNotFoundException {
        server();
        // A new process starts with no last click, while the app's static outlives a test.
        ReflectionHelpers.setStaticField(ToolUtils.class, "sLastClickTime", 0L);
        Application context = RuntimeEnvironment.getApplication();
        newProcess();
        // A process start installs the manifest's content providers (the Facebook SDK sets itself
        // up in one) and, for targets of N or later, makes a file:// URI handed to another app throw.
        for (ProviderInfo provider : context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
            StrictMode.enableDeathOnFileUriExposure();
        }
        // The host creates a bound service and hands its binder on; Robolectric needs to be told.
        Intent service = new Intent(context, TaskService.class);
        ServiceController<TaskService> taskService = Robolectric.buildService(TaskService.class, service);
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, TaskService.class),
                taskService.get().onBind(service));
        taskService.create();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(clazz, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The next start of the service class that the app asked for, past the others it started
     * (the task service that it binds at its start among them); null when there is none.
     */
    public static Intent nextStartedService(Class<? extends Service> service) {
        Application context = RuntimeEnvironment.getApplication();
        Intent intent;
        do {
            intent = shadowOf(context).getNextStartedService();
        } while (intent != null && !new ComponentName(context, service).equals(intent.getComponent()));
        return intent;
    }

    /**
     * Saves the activity's window as a PNG under target/screens/.
     */
    public static File saveScreen(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
