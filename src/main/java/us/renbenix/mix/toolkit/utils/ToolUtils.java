package us.renbenix.mix.toolkit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.Param;
import us.renbenix.mix.effects.model.entity.param.ParamColorBalanceItem;
import us.renbenix.mix.effects.model.entity.param.ParamCurveItem;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.effects.model.entity.param.ParamItem;
import us.renbenix.mix.effects.model.entity.param.ParamNoEffectItem;
import us.renbenix.mix.effects.model.entity.param.ParamStringItem;
import us.renbenix.mix.effects.model.entity.param.ParamVecItem;
import us.renbenix.mix.modules.camera.util.Exif;
import us.renbenix.mix.renderer.model.MakePhotoModel;

/**
 * Shared helpers: click throttling, photo loading, cache and file paths, storage, and checks on
 * effect model arrays (a slot whose params all sit at their no-effect values changes nothing).
 */
public class ToolUtils {
    /**
     * Uptime of the last accepted click; 0 before the first.
     */
    private static long sLastClickTime;

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(500);
    }

    /**
     * True when the last accepted click is less than interval ms ago; otherwise this click is
     * accepted.
     */
    public static boolean isFastDoubleClick(long interval) {
        long now = SystemClock.uptimeMillis();
        if (sLastClickTime != 0 && now - sLastClickTime < interval) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    /**
     * Rotation in degrees that the photo's EXIF asks for.
     */
    public static int getRotatedDegree(String path) {
        return Exif.getPhotoOrientation(path);
    }

    /**
     * The photo upright, scaled so its long edge is longEdge; null when it cannot be decoded.
     */
    public static Bitmap getBitmap(String path, int longEdge) {
        Bitmap bitmap = decode(path, longEdge);
        return bitmap == null ? null : BitmapUtils.scaleBitmapEx(bitmap, longEdge, getRotatedDegree(path), true);
    }

    /**
     * Like getBitmap: the long edge comes out at size, a smaller photo enlarged, so a crop frame
     * of that size is filled. Callers that want no enlarging cap size at the photo's own edge.
     */
    public static Bitmap getBitmapForSmall(String path, int size) {
        return getBitmap(path, size);
    }

    /**
     * Decodes with the largest power-of-two subsampling that keeps the long edge at least size.
     */
    private static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longEdge = Math.max(options.outWidth, options.outHeight);
        if (longEdge <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        while (size > 0 && longEdge / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Folder name in the app's cache (external when there is one), made if missing.
     */
    public static String getDiskCacheDir(Context context, String name) {
        File cache = context.getExternalCacheDir();
        File dir = new File(cache != null ? cache : context.getCacheDir(), name);
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * Folder name in the app's files, made if missing.
     */
    public static String getFileDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * Work file name in the composite cache folder.
     */
    public static String getCompositeDiskCachePath(Context context, String name) {
        return getDiskCacheDir(context, "composite") + File.separator + name;
    }

    /**
     * New files for the effect and original photos of a filter that waits to be synced.
     */
    public static String getAddEffectPhotoPath(Context context) {
        return getFileDir(context, "pcraft_sync") + File.separator + "effect_" + System.nanoTime() + ".jpg";
    }

    public static String getAddOrgPhotoPath(Context context) {
        return getFileDir(context, "pcraft_sync") + File.separator + "org_" + System.nanoTime() + ".jpg";
    }

    /**
     * Long edge of the share pictures: the photo's own, at most 1280.
     */
    public static int getMaxSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return Math.min(1280, Math.max(options.outWidth, options.outHeight));
    }

    /**
     * The picture as JPEG bytes.
     */
    public static byte[] getByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * Downloads url (blocking); null on any failure.
     */
    public static byte[] getByteArray(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                return out.toByteArray();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean hasSD() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes on the external storage.
     */
    public static long getSDFreeSize() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    public static boolean isZhcn() {
        Locale locale = Locale.getDefault();
        return "zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry());
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Tags joined with commas, as they are stored; "" for none.
     */
    public static String getTagString(String[] tags) {
        return tags == null ? "" : TextUtils.join(",", tags);
    }

    /**
     * Width the view wants when nothing limits it.
     */
    public static int getViewWidth(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredWidth();
    }

    /**
     * A copy of bitmap with text drawn at (x, baseline y).
     */
    public static Bitmap addTextOnBitmapWidthCopy(Bitmap bitmap, String text, int color, float textSize,
                                                  float x, float y) {
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        new Canvas(copy).drawText(text, x, y, paint);
        return copy;
    }

    /**
     * The pixels as ARGB ints, row by row.
     */
    public static int[] getColorArray(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] colors = new int[width * height];
        bitmap.getPixels(colors, 0, width, 0, 0, width, height);
        return colors;
    }

    /**
     * Empties, in place, the slots that change nothing.
     */
    public static void clearDefEffect(MakePhotoModel[] models) {
        if (models == null) {
            return;
        }
        for (int i = 0; i < models.length; i++) {
            if (isNoEffect(models[i])) {
                models[i] = null;
            }
        }
    }

    /**
     * A copy of models without the slots that change nothing.
     */
    public static MakePhotoModel[] filterNoEffectModel(MakePhotoModel[] models) {
        if (models == null) {
            return null;
        }
        MakePhotoModel[] result = models.clone();
        clearDefEffect(result);
        return result;
    }

    public static boolean isNoEffectModelArray(MakePhotoModel[] models) {
        if (models != null) {
            for (MakePhotoModel model : models) {
                if (!isNoEffect(model)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when the two arrays change a photo differently: a slot acts in one only, or with
     * another effect or other param values.
     */
    public static boolean isDifferentComposite(MakePhotoModel[] first, MakePhotoModel[] second) {
        int length = Math.max(first == null ? 0 : first.length, second == null ? 0 : second.length);
        for (int i = 0; i < length; i++) {
            MakePhotoModel a = slot(first, i);
            MakePhotoModel b = slot(second, i);
            if (a == null || b == null) {
                if (a != b) {
                    return true;
                }
            } else if (!values(a).equals(values(b))) {
                return true;
            }
        }
        return false;
    }

    private static MakePhotoModel slot(MakePhotoModel[] models, int i) {
        return models == null || i >= models.length || isNoEffect(models[i]) ? null : models[i];
    }

    /**
     * The effect and param values a model renders with.
     */
    private static Map<String, String> values(MakePhotoModel model) {
        Map<String, String> values = new HashMap<>();
        Effect effect = model.getEffect();
        values.put("", effect.type + "|" + effect.key);
        for (Map.Entry<String, MakePhotoModel.ParamsModel> e : model.getParamsMap().entrySet()) {
            values.put(e.getKey(), e.getValue().getValue());
        }
        for (Map.Entry<String, String> e : model.getNoEffectParamMap().entrySet()) {
            values.put("|" + e.getKey(), e.getValue());
        }
        return values;
    }

    /**
     * A slot changes nothing when it is empty or every param is at its no-effect value. An effect
     * without params (e.g. a plain filter) always acts.
     */
    private static boolean isNoEffect(MakePhotoModel model) {
        if (model == null || model.getEffect() == null) {
            return true;
        }
        Param param = model.getEffect().getParam();
        if (param == null || param.getParamItemList().isEmpty()) {
            return false;
        }
        for (ParamItem item : param.getParamItemList()) {
            if (!isAtNoEffect(item)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isAtNoEffect(ParamItem item) {
        if (item instanceof ParamFloatItem) {
            return ((ParamFloatItem) item).value == ((ParamFloatItem) item).noEffectValue;
        }
        if (item instanceof ParamNoEffectItem) {
            return ((ParamNoEffectItem) item).value == ((ParamNoEffectItem) item).noEffectValue;
        }
        String value;
        String noEffect;
        if (item instanceof ParamVecItem) {
            value = ((ParamVecItem) item).value;
            noEffect = ((ParamVecItem) item).noEffectValue;
        } else if (item instanceof ParamCurveItem) {
            value = ((ParamCurveItem) item).value;
            noEffect = ((ParamCurveItem) item).noEffectValue;
        } else if (item instanceof ParamColorBalanceItem) {
            value = ((ParamColorBalanceItem) item).value;
            noEffect = ((ParamColorBalanceItem) item).noEffectValue;
        } else if (item instanceof ParamStringItem) {
            value = ((ParamStringItem) item).value;
            noEffect = ((ParamStringItem) item).noEffectValue;
        } else {
            return false;
        }
        return TextUtils.isEmpty(value) || value.equals(noEffect);
    }
}
