package us.renbenix.mix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.BackendServer;
import us.renbenix.mix.modules.settings.login.model.LoginConfig;
import us.renbenix.mix.toolkit.api.ApiConstants;
import us.renbenix.mix.toolkit.service.TaskService;
import us.renbenix.mix.toolkit.utils.ToolUtils;

/**
 * Does the host's part: starts the app's launcher activity from the launcher intent, as the home
 * screen would, and draws what it shows.
 */
public final class AppLauncher {

    private static BackendServer sServer;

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

    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException, IOException {
        server();
        // A new process starts with no last click, while the app's static outlives a test.
        ReflectionHelpers.setStaticField(ToolUtils.class, "sLastClickTime", 0L);
        Application context = RuntimeEnvironment.getApplication();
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
