package us.renbenix.mix.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.network.HttpRequestQueue;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.install.PGCompositeSDKApi;
import us.renbenix.mix.renderer.SDKManager;
import us.renbenix.mix.toolkit.api.Constants;

/**
 * The application: sets up the image SDK, the image loader, the request queue and the version
 * constants that the requests send, and holds the one render manager that the screens share.
 */
public class MainApplication extends Application {
    private static final String TAG = MainApplication.class.getSimpleName();

    private static MainApplication sApp;

    /**
     * Class names of the activity on top, kept by ActivityUtil.
     */
    public static String currentActivityName;
    public static String currentActivityReferenceName;

    private SDKManager mGlobalSdkManager;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        initConstants();
        HttpRequestQueue.init(this);
        PGCompositeSDKApi.initSDK(this);
    }

    /**
     * The version name "1.2.0" goes to the server as it is, and as its digits ("120") where the
     * code compares versions.
     */
    private void initConstants() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            Constants.sAppVersionForNet = info.versionName;
            Constants.sAppVersion = info.versionName.replaceAll("[^0-9]", "");
        } catch (PackageManager.NameNotFoundException e) {
            GLogger.e(TAG, e);
        }
        Constants.sChannel = getString(R.string.channel);
    }

    public static MainApplication getApp() {
        return sApp;
    }

    public static Context getAppContext() {
        return sApp;
    }

    public SDKManager getGlobalSdkManager() {
        if (mGlobalSdkManager == null) {
            mGlobalSdkManager = new SDKManager(this);
        }
        return mGlobalSdkManager;
    }

    /**
     * Hook for a leak watcher on fragments that are gone; the app runs none.
     */
    public static void refWatcherFragment(Activity activity, Fragment fragment) {
    }
}
