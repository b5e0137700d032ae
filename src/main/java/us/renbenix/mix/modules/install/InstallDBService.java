/*
 * Runs the one-time install of the effect database and starting data off the main thread; the
 * intent handler calls installDBExclusively and only logs the outcome. The install is skipped once
 * the shared preference flag is set. Otherwise the effect model is torn down, the data is copied,
 * and the model is re-initialised on success.
 */
package us.renbenix.mix.modules.install;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.mix.effects.model.EffectModel;

public class InstallDBService extends IntentService {

    private static final String TAG = InstallDBService.class.getSimpleName();

    public InstallDBService() {
        super("InstallDBService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GLogger.i(TAG, "InstallDBService start...");
        Context ctx = getApplicationContext();
        boolean success = installDBExclusively(ctx);
        if (success) {
            GLogger.i(TAG, "Install DB success...");
        } else {
            GLogger.e(TAG, "Install db failed...");
        }
    }


    /**
     * Synchronized on InstallDBService.class, so two callers through this class cannot run the
     * destroy, copy and init sequence at the same time; returns true at once if the flag is
     * already set.
     */
    public synchronized static boolean installDBExclusively(Context context) {
        boolean success = false;

        if (hasInstalledDB(context)) {
            GLogger.i(TAG, "DB is already installed");
            return true;
        }

        // 销毁，因为需要copy新的特效库进来
        EffectModel.getInstance().destroy();

        // install
        success = PGCompositeSDKApi.installDBIfNotInstalled(context);

        if (success) {
            // forceInit runs only after a successful copy, so the model reads the freshly copied
            // effect.db; on failure it is not called.
            EffectModel.getInstance().forceInit(context);
        }

        return success;
    }

    /**
     * 检测是否已经安装
     */
    public static boolean hasInstalledDB(Context context) {
        // Reads the same preference file and lowercased key that PGCompositeSDKApi.copyInitData
        // writes, spelled as a literal here, so both must change together.
        SharedPreferences sp = context.getSharedPreferences("PG_EDIT_SDK_DATA_INIT", 0);
        boolean initialed = sp.getBoolean("PG_EDIT_SDK_DATA_INIT".toLowerCase(), false);
        return initialed;
    }
}
