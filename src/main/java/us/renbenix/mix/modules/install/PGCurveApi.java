/*
 * Installs the built-in color curves. initData unpacks the curve icon zip from assets into
 * files/effect/curve/icon and inserts one effect_color_curve row per CurveConstants entry in a
 * single transaction. The two flag methods record completion in their own SharedPreferences file.
 */
package us.renbenix.mix.modules.install;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import us.renbenix.mix.toolkit.utils.AssetsUtils;
import com.renbenix.Camera360Lib.utils.FileUtils;
import com.renbenix.Camera360Lib.utils.UnzipUtils;

import java.io.File;

import us.renbenix.mix.effects.model.EffectDatabaseHelper;

public class PGCurveApi {


    public static boolean isCurveInstalled(Context context) {
       // File name and key are both PG_EDIT_SDK_DATA_INIT_CURVE, unlike the LUT flag, which lives
       // in the PG_EDIT_SDK_DATA_INIT file.
       return  context.getSharedPreferences(PGCompositeSDKApi.PG_EDIT_SDK_DATA_INIT_CURVE, 0).getBoolean(PGCompositeSDKApi.PG_EDIT_SDK_DATA_INIT_CURVE, false);
    }

    public static boolean markCurveInstalled(Context context) {
        // commit writes synchronously and returns whether the write succeeded.
        return context.getSharedPreferences(PGCompositeSDKApi.PG_EDIT_SDK_DATA_INIT_CURVE, 0).edit().putBoolean(PGCompositeSDKApi.PG_EDIT_SDK_DATA_INIT_CURVE, true).commit();
    }

    public static boolean initData(Context context) {
        // 复制基础icon到目标路径
        File effectRootDir = new File(context.getFilesDir(), "effect");
        File curveDir = new File(effectRootDir, "curve");

        // icon
        try {
            String effectFolderName = curveDir.getName().toLowerCase();
            File iconDir = new File(curveDir, "icon");
            File iconZipFile = new File(iconDir, "icon.zip");
            // The asset path is init/curve/icon/icon.zip, which is unzipped next to the copy and
            // then deleted; an exception here returns false before the database is touched.
            AssetsUtils.copyAssetsFileTo(context, "init" + File.separator + effectFolderName + File.separator + "icon" + File.separator + "icon.zip", iconZipFile);
            if (iconZipFile.exists()) {
                UnzipUtils.unzip(iconZipFile.getAbsolutePath(), iconZipFile.getParentFile().getAbsolutePath() + File.separator);
                FileUtils.deleteFile(iconZipFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        /** 插入曲线数据 **/
        EffectDatabaseHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new EffectDatabaseHelper(context, EffectDatabaseHelper.DB_NAME, null, EffectDatabaseHelper.VERSION);
            db = helper.getWritableDatabase();
            // All nine rows share one transaction, so they are committed together only when
            // setTransactionSuccessful is reached.
            db.beginTransaction();
            for (int i = 0; i < CurveConstants.DEFAULT_CURVE_VALUE.length; i++) {
                ContentValues values = new ContentValues();
                values.put("key", CurveConstants.DEFAULT_CURVE_KEY[i]);
                values.put("value", CurveConstants.DEFAULT_CURVE_VALUE[i]);
                values.put("icon", "file:///" + context.getFilesDir().getPath() + "/effect/curve/icon/" + CurveConstants.DEFAULT_CURVE_ICON[i]);
                values.put("name1", CurveConstants.DEFAULT_CURVE_NAME[i]);
                values.put("name2", CurveConstants.DEFAULT_CURVE_NAME_EN[i]);
                // The install time is stored as text, the current time in milliseconds; every row
                // inserted here gets isDefault 0 and an empty userId.
                values.put("installTime", "" + System.currentTimeMillis());
                values.put("userId", "");
                values.put("isDefault", 0);
                db.insert("effect_color_curve", null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both the helper and the database are closed on every path, including after an
            // exception.
            if (helper != null) {
                helper.close();
            }

            if (db != null) {
                db.close();
            }
        }
        return false;
    }
}
