/*
 * Inspects the running task list and records or compares activity names. isBaseMainActivity scans
 * up to 100 tasks from ActivityManager for this app's landing page. setCurrentActvivityName stores
 * a class's simple and full names in MainApplication's static fields, and the two is* checks
 * compare a simple name with BeautyActivity or FilterDetails.
 */
package us.renbenix.mix.toolkit.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.modules.beauty.BeautyActivity;
import us.renbenix.mix.modules.saveshare.FilterDetails;

public class ActivityUtil {

    /**
     * 应用包名
     */
    private static final String PACKAGE_NAME = "us.renbenix.picscraft";

    /**
     * 首页面名称
     */
    private static final String BASEACTIVITY_NAME = "us.renbenix.mix.modules.landingpage.MixMainActivity";

    /**
     * 判断activity是否为应用的首页，即MainActivity
     */
    public static boolean isBaseMainActivity(Context context) {
        boolean isBase = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // On Android 5.0 and later, getRunningTasks returns only the caller's own tasks, so the
        // scan sees only this app's tasks there.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(100);

        for (ActivityManager.RunningTaskInfo task : runningTasks) {
            // Matches a task whose top and base activities both belong to this package and whose
            // base is the landing page. getShortClassName strips the package prefix only when the
            // class name starts with it, and this class does not start with the package name, so
            // the full name is compared.
            if(task.topActivity.getPackageName().equals(PACKAGE_NAME) &&
                    task.baseActivity.getPackageName().equals(PACKAGE_NAME) &&
                    task.baseActivity.getShortClassName().equals(BASEACTIVITY_NAME)){
                isBase = true;
                break;
            }
        }

        return isBase;
    }

    /**
     * Stores both the simple and the fully qualified name; the is* checks below take the simple
     * form.
     */
    public static void setCurrentActvivityName(Class activityClass) {
        MainApplication.currentActivityName = activityClass.getSimpleName();
        MainApplication.currentActivityReferenceName = activityClass.getName();
    }

    public static boolean isBeautyActivity(String simpleActivityName) {
        // Calling equals on the constant name makes a null argument return false.
        return BeautyActivity.class.getSimpleName().equals(simpleActivityName);
    }

    public static boolean isFilterDetailsActivity(String simpleActivityName) {
        return FilterDetails.class.getSimpleName().equals(simpleActivityName);
    }
}
