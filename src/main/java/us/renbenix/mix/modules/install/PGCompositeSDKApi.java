/*
 * Serves as the entry point for the composite camera module: initSDK stores the Application and
 * configures ImageLoader, the start methods launch CameraActivity in different modes, and the data
 * methods copy the bundled effect database, icons and textures into app storage. Install state
 * lives in SharedPreferences, where a lowercased PG_EDIT_SDK_DATA_INIT key in the file of the same
 * name marks the base install, and copyInitData also sets the curve and LUT flags. copyInitData
 * runs either synchronously through installDBIfNotInstalled or on a worker thread through
 * initData, whose InitDataCallback reports the start and the final flag value. The save-original
 * choice reaches the camera through the static is_save_org field.
 */
package us.renbenix.mix.modules.install;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.renbenix.Camera360Lib.log.GLogger;
import us.renbenix.mix.toolkit.utils.AssetsUtils;
import com.renbenix.Camera360Lib.utils.FileUtils;
import com.renbenix.Camera360Lib.utils.UnzipUtils;

import java.io.File;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.camera.CameraActivity;
import us.renbenix.mix.modules.camera.setting.PGCameraPreferences;
import us.renbenix.mix.modules.camera.util.CameraModuleUtil;

/**
 * SDK调用API
 *
 */
public class PGCompositeSDKApi {


    private static final String TAG = PGCompositeSDKApi.class.getSimpleName();


    /**
     * Written by every start method before it launches CameraActivity; because it is shared static
     * state, the latest launch wins.
     */
    public static boolean is_save_org = true;

    /**
     * Used both as the SharedPreferences file name and, lowercased, as the key of the base-install
     * flag.
     */
    public static final String PG_EDIT_SDK_DATA_INIT = "PG_EDIT_SDK_DATA_INIT";
    /**
     * Key of the LUT flag, which is stored inside the PG_EDIT_SDK_DATA_INIT file.
     */
    public static final String PG_EDIT_SDK_DATA_INIT_LUT = "PG_EDIT_SDK_DATA_INIT_LUT";
    /**
     * PGCurveApi uses this as both its own preference file name and its key.
     */
    public static final String PG_EDIT_SDK_DATA_INIT_CURVE = "PG_EDIT_SDK_DATA_INIT_CURVE";

    //shader test
    public static final String PG_EDIT_SDK_SHADER_CHECKED = "PG_EDIT_SDK_SHADER_CHECKED";
    public static final String PG_EDIT_SDK_SHADER_CHECK_RESULT = "PG_EDIT_SDK_SHADER_CHECK_RESULT";

    /**
     * Null until initSDK runs; getAppContext returns it as stored.
     */
    private static Application sAppInstance = null;

    /**
     * SDK初始化
     */
    public static void initSDK(Application application) {
        sAppInstance = application;

        PGCameraPreferences.initInApp();
        CameraModuleUtil.init(application);

        // ImageLoader初始化操作
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(application)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .threadPoolSize(3)
                .build();
        // The configuration loads the most recently requested image first (LIFO) and uses a pool
        // of three threads below normal priority.
        ImageLoader.getInstance().init(config);
    }

    public static Application getAppContext() {
        return sAppInstance;
    }

    /**
     * 拉起拍照(非用户编辑)
     *
     * @param isSaveOrg 保存原始照片
     */
    public static void startCamera(Activity activity, boolean isSaveOrg) {
        // Only sets is_save_org and starts the activity without a mode extra, unlike the two edit
        // variants.
        internalStart(activity, CameraActivity.class, isSaveOrg);
    }

    /**
     * 用户自定义编辑
     */
    public static void startCameraByUserEdit(Activity activity, boolean isSaveOrg) {
        PGCompositeSDKApi.is_save_org = isSaveOrg;
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(CameraActivity.CAMERA_MODEL, CameraActivity.USER_EDIT_MODEL);
        activity.startActivity(intent);
    }

    /**
     * 商店直接编辑
     */
    public static void startCameraByStoreEdit(Activity activity, boolean isSaveOrg) {
        PGCompositeSDKApi.is_save_org = isSaveOrg;
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra(CameraActivity.CAMERA_MODEL, CameraActivity.STORE_EDIT_MODEL);
        // Started for a result with request code 2, so the calling activity receives the outcome
        // in onActivityResult.
        activity.startActivityForResult(intent, 2);
    }

    private static void internalStart(Activity activity, Class clazz, boolean isSaveOrg) {
        PGCompositeSDKApi.is_save_org = isSaveOrg;
        Intent intent = new Intent(activity, clazz);
        activity.startActivity(intent);
    }

    /**
     * 拷贝init模块初始数据
     */
    public static void initData(Context context, InitDataCallback callback) {
        // Returns immediately; the copy runs on a new thread, and both callback methods are called
        // on that thread, not on the UI thread.
        InitDataThread thread = new InitDataThread(context);
        thread.setInitCallback(callback);
        thread.start();
    }

    public static void copyInitData(Context context) {
        boolean success = false;
        SharedPreferences sp = context.getSharedPreferences(PG_EDIT_SDK_DATA_INIT, 0);
        // Does nothing when the flag is already true, so repeated calls never copy the data again.
        boolean initialed = sp.getBoolean(PG_EDIT_SDK_DATA_INIT.toLowerCase(), false);
        if (!initialed) {
            GLogger.i(TAG, "Do copy init data: db, icon, texture...");
            success = doCopyData(context);
            if (!success) {
                GLogger.e(TAG, "Do copy init data failed...");
            } else {
                // 复制初始化数据成功之后标记安装成功
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(PG_EDIT_SDK_DATA_INIT.toLowerCase(), true);
                // apply writes to disk asynchronously but updates the in-memory preferences at
                // once, so callers that re-read the flag right after this method see true.
                editor.apply();

                // Sets the curve and LUT flags as well, because doCopyData already ran the curve
                // insert, so isCurveInstalled and isLutInsalled then report both as done.
                PGCurveApi.markCurveInstalled(context);
                PGLUTInsApi.markLutInstalled(context);
            }
        }
    }

    private static boolean doCopyData(Context context) {
        // The returned value reflects only the effect.db copy; the unzip steps catch their own
        // exceptions, and the curve step's result is not part of it.
        boolean success = true;
        // 创建目录
        final String databasePath = context.getDatabasePath("effect.db").getParent();
        FileUtils.checkFolder(databasePath);
        FileUtils.checkFolder(context.getFilesDir().getAbsolutePath());
        // 复制数据库文件
        success = FileUtils.copyToFile(context.getResources().openRawResource(R.raw.effect), context.getDatabasePath("effect.db"));
        if (!success) {
            return success;
        }
        // 复制base icon文件和texture
        File effectRootDir = new File(context.getFilesDir(), "effect");
        // Each folder under files/effect is filled from the matching init asset folder; for
        // example, lighting reads init/lighting/icon/icon.zip and
        // init/lighting/texture/texture.zip.
        File filterFile = new File(effectRootDir, "filter");
        copyAndUnzip(context, filterFile);

        File lightingEffectRootDir = new File(effectRootDir, "lighting");
        copyAndUnzip(context, lightingEffectRootDir);

        File lutRootDir = new File(effectRootDir, "lut");
        copyAndUnzip(context, lutRootDir);

        File compositeRootDir = new File(effectRootDir, "composite");
        copyAndUnzip(context, compositeRootDir);

        //curve
        PGCurveApi.initData(context);

        return success;
    }

    /**
     * Copies the icon and texture zips for one effect folder from assets, unzips each into the
     * folder it was copied to, then deletes the zip. The asset path uses the lowercased folder
     * name, so filter maps to init/filter/icon/icon.zip. Any exception is only printed, and an
     * exception during the icon step also skips the texture step.
     */
    private static void copyAndUnzip(Context context, File effectDir) {
        try {
            String effectFolderName = effectDir.getName().toLowerCase();
            // icon
            File iconDir = new File(effectDir, "icon");
            File iconZipFile = new File(iconDir, "icon.zip");
            AssetsUtils.copyAssetsFileTo(context, "init" + File.separator + effectFolderName + File.separator + "icon" + File.separator + "icon.zip", iconZipFile);
            // The exists check skips unzipping when the asset copy produced no file.
            if (iconZipFile.exists()) {
                UnzipUtils.unzip(iconZipFile.getAbsolutePath(), iconZipFile.getParentFile().getAbsolutePath() + File.separator);
                FileUtils.deleteFile(iconZipFile);
            }

            // texture
            File textureDir = new File(effectDir, "texture");
            File textureZipFile = new File(textureDir, "texture.zip");
            AssetsUtils.copyAssetsFileTo(context, "init" + File.separator + effectFolderName + File.separator + "texture" + File.separator + "texture.zip", textureZipFile);
            if (textureZipFile.exists()) {
                UnzipUtils.unzip(textureZipFile.getAbsolutePath(), textureZipFile.getParentFile().getAbsolutePath() + File.separator);
                FileUtils.deleteFile(textureZipFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 确保数据库存在
     */
    public synchronized static boolean installDBIfNotInstalled(Context context) {
        // Synchronized on PGCompositeSDKApi.class, which is a different lock from the one
        // InstallDBService.installDBExclusively holds.
        SharedPreferences sp = context.getSharedPreferences(PG_EDIT_SDK_DATA_INIT, 0);
        boolean initialed = sp.getBoolean(PG_EDIT_SDK_DATA_INIT.toLowerCase(), false);
        if (!initialed) {
            copyInitData(context);
            // copyInitData returns nothing, so success is read back from the flag it sets.
            initialed = sp.getBoolean(PG_EDIT_SDK_DATA_INIT.toLowerCase(), false);
        }
        return initialed;
    }

    /**
     * 开始比对数据并且更新
     */
    public synchronized static void startNextActivity(final Context context, final View progressView, final CallBack callBack) {
        // Delegates to PGCompositeSDKApiHelper.updateData, which either installs the base data or
        // checks the curve presets before invoking callBack.
        PGCompositeSDKApiHelper.updateData(context, progressView, callBack);
    }

    /**
     * 复制init data 线程
     */
    private static class InitDataThread extends Thread {
        private Context mContext;
        private InitDataCallback mCallback;

        public InitDataThread(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            // Both callbacks run on this worker thread, so any UI work inside them must be posted
            // to the main thread, as PGCompositeSDKApiHelper does.
            if (mCallback != null) {
                mCallback.onInitStart();
            }
            copyInitData(mContext);
            // Success is the stored flag after the copy, so it is also true when the data had been
            // installed before this thread started.
            boolean success = mContext.getSharedPreferences(PG_EDIT_SDK_DATA_INIT, 0)
                    .getBoolean(PG_EDIT_SDK_DATA_INIT.toLowerCase(), false);
            if (mCallback != null) {
                mCallback.onInitFinish(success);
            }
        }

        public void setInitCallback(InitDataCallback callback) {
            mCallback = callback;
        }
    }

    /**
     * Implemented by PGCompositeSDKApiHelper; onInitFinish receives the final flag value.
     */
    public interface InitDataCallback {
        public void onInitStart();

        public void onInitFinish(boolean isSuccess);
    }

    public interface CallBack {
        public void callBack();
    }
}
