package us.renbenix.mix.effects.model;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.Gson;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.FileUtils;
import com.renbenix.Camera360Lib.utils.UnzipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.EffectType;
import us.renbenix.mix.effects.model.entity.type.AdvanceBase;
import us.renbenix.mix.effects.model.entity.type.AdvanceHSL;
import us.renbenix.mix.effects.model.entity.type.AdvanceVignette;
import us.renbenix.mix.effects.model.entity.type.AlphaBlending;
import us.renbenix.mix.effects.model.entity.type.EnhanceHdr;
import us.renbenix.mix.effects.model.entity.type.EnhanceSkin;
import us.renbenix.mix.effects.model.entity.type.Fade;
import us.renbenix.mix.effects.model.entity.type.Filter;
import us.renbenix.mix.effects.model.entity.type.Grain;
import us.renbenix.mix.effects.model.entity.type.LUT;
import us.renbenix.mix.effects.model.entity.type.Lighting;
import us.renbenix.mix.effects.model.entity.type.RotateStraighten;
import us.renbenix.mix.effects.model.entity.type.ShadowHighlights;
import us.renbenix.mix.effects.model.entity.type.Sharpen;
import us.renbenix.mix.effects.model.entity.type.SplitTone;
import us.renbenix.mix.effects.model.entity.type.TiltShift;

/**
 * Helpers of the effect resource manager: effect classes by type name, and the steps of a pack
 * install (download from a URL or an "assets://" path, unzip, read index/pack.json, copy the icon
 * and texture folders into the installed type folder).
 */
public class ResourceManagerUtils {

    private static final String TAG = ResourceManagerUtils.class.getSimpleName();
    public static final String ASSETS_PREFIX = "assets://";
    private static final String[] RESOURCE_DIRS = new String[]{"icon", "texture"};

    /**
     * Effect class per type name; "NewTiltShift" is read as TiltShift and converted later.
     */
    private static final Map<String, Class<? extends Effect>> EFFECT_CLASSES = new HashMap<>();

    static {
        EFFECT_CLASSES.put(Effect.Type.Filter.name(), Filter.class);
        EFFECT_CLASSES.put(Effect.Type.Lighting.name(), Lighting.class);
        EFFECT_CLASSES.put(Effect.Type.LUT.name(), LUT.class);
        EFFECT_CLASSES.put(Effect.Type.TiltShift.name(), TiltShift.class);
        EFFECT_CLASSES.put(Effect.TYPE_NEWTILFSHIFT, TiltShift.class);
        EFFECT_CLASSES.put(Effect.Type.EnhanceSkin.name(), EnhanceSkin.class);
        EFFECT_CLASSES.put(Effect.Type.ShadowHighlights.name(), ShadowHighlights.class);
        EFFECT_CLASSES.put(Effect.Type.EnhanceHdr.name(), EnhanceHdr.class);
        EFFECT_CLASSES.put(Effect.Type.Sharpen.name(), Sharpen.class);
        EFFECT_CLASSES.put(Effect.Type.AdvanceBase.name(), AdvanceBase.class);
        EFFECT_CLASSES.put(Effect.Type.AdvanceHSL.name(), AdvanceHSL.class);
        EFFECT_CLASSES.put(Effect.Type.SplitTone.name(), SplitTone.class);
        EFFECT_CLASSES.put(Effect.Type.Fade.name(), Fade.class);
        EFFECT_CLASSES.put(Effect.Type.AdvanceVignette.name(), AdvanceVignette.class);
        EFFECT_CLASSES.put(Effect.Type.Grain.name(), Grain.class);
        EFFECT_CLASSES.put(Effect.Type.AlphaBlending.name(), AlphaBlending.class);
        EFFECT_CLASSES.put(Effect.Type.RotateStraighten.name(), RotateStraighten.class);
    }

    /**
     * The icon folder of an installed type folder, e.g. files/effect/filter/icon.
     */
    public static String getIconPathByType(File typeDir) {
        return new File(typeDir, "icon").getAbsolutePath();
    }

    /**
     * A new effect of the type's class; a plain Effect for an unknown type.
     */
    public static Effect getEffectSubObjectByTypeKey(String typeKey) {
        Class<? extends Effect> effectClass = EFFECT_CLASSES.get(typeKey);
        try {
            return effectClass == null ? new Effect() : effectClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The effect class for Gson, or null for an unknown type.
     */
    public static Type getEffectSubTypeByTypeKey(String typeKey) {
        return EFFECT_CLASSES.get(typeKey);
    }

    public static boolean isSDCardAvalable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The last path segment of the URL, e.g. "lut_default.zip" for "assets://newLut/lut_default.zip".
     */
    public static String getZipFileName(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    private static File getDownloadDir(Context context, boolean isSDCardAvalable) {
        File root = isSDCardAvalable ? context.getExternalCacheDir() : null;
        if (root == null) {
            root = context.getCacheDir();
        }
        return new File(root, "effect_download");
    }

    /**
     * Saves the pack into the download folder, from the app's assets for an "assets://" URL.
     */
    public static boolean download(Context context, String url, String zipFileName, boolean isSDCardAvalable) {
        File zipFile = new File(getDownloadDir(context, isSDCardAvalable), zipFileName);
        FileUtils.checkFolder(zipFile.getParentFile());
        try {
            InputStream in = url.startsWith(ASSETS_PREFIX)
                    ? context.getAssets().open(url.substring(ASSETS_PREFIX.length()))
                    : new URL(url).openStream();
            return FileUtils.copyToFile(in, zipFile);
        } catch (IOException e) {
            GLogger.e(TAG, e);
            return false;
        }
    }

    /**
     * Unpacks a downloaded pack into a folder named after it, then deletes the zip.
     */
    public static File unzip(Context context, String zipFileName, boolean isSDCardAvalable) throws IOException {
        File zipFile = new File(getDownloadDir(context, isSDCardAvalable), zipFileName);
        File unpackDir = new File(zipFile.getParentFile(), zipFileName.replaceFirst("\\.zip$", "") + "_unpack");
        FileUtils.deleteFile(unpackDir);
        UnzipUtils.unzip(zipFile.getAbsolutePath(), unpackDir.getAbsolutePath());
        FileUtils.deleteFile(zipFile);
        return unpackDir;
    }

    /**
     * Reads a pack's index/pack.json: the type's key, type, name, tag, description, icon, color and
     * cePackKey, with "effects" (effect rows as in the effect table) or "compositeEffects"
     * (composite JSON). Every effect gets the type's key as typeKey.
     */
    public static EffectType parseMetaJson(String guid, File packJson) throws IOException, JSONException {
        JSONObject meta = new JSONObject(FileUtils.getFileContent(packJson));
        EffectType effectType = new EffectType();
        effectType.guid = guid;
        effectType.key = meta.getString("key");
        effectType.type = meta.getString("type");
        effectType.name = meta.optString("name");
        effectType.tag = meta.optString("tag");
        effectType.description = meta.optString("description");
        effectType.icon = meta.optString("icon");
        effectType.color = meta.optString("color");
        effectType.cePackKey = meta.has("cePackKey") ? meta.getString("cePackKey") : null;
        Gson gson = new Gson();
        JSONArray effects = meta.optJSONArray("effects");
        for (int i = 0; effects != null && i < effects.length(); i++) {
            JSONObject effectJson = effects.getJSONObject(i);
            Type effectClass = getEffectSubTypeByTypeKey(effectJson.getString("type"));
            Effect effect = gson.fromJson(effectJson.toString(), effectClass == null ? Effect.class : effectClass);
            effect.typeKey = effectType.key;
            effectType.addEffect(effect);
        }
        JSONArray composites = meta.optJSONArray("compositeEffects");
        for (int i = 0; composites != null && i < composites.length(); i++) {
            CompositeEffect compositeEffect = CompositeEffect.loadFromJsonStr(composites.getJSONObject(i).toString());
            if (compositeEffect != null) {
                effectType.addCompositeEffect(compositeEffect);
            }
        }
        return effectType;
    }

    /**
     * Copies the pack's icon and texture folders into the installed type folder; files of the same
     * name are replaced, others stay.
     */
    public static boolean copyResource(File destTypeDir, File unpackDir) {
        try {
            for (String dir : RESOURCE_DIRS) {
                copyDir(new File(unpackDir, dir), new File(destTypeDir, dir));
            }
            return true;
        } catch (IOException e) {
            GLogger.e(TAG, e);
            return false;
        }
    }

    private static void copyDir(File src, File dst) throws IOException {
        File[] files = src.listFiles();
        if (files == null) {
            return;
        }
        FileUtils.checkFolder(dst);
        for (File file : files) {
            File target = new File(dst, file.getName());
            if (file.isDirectory()) {
                copyDir(file, target);
            } else {
                FileUtils.copySingleFile(file.getAbsolutePath(), target.getAbsolutePath());
            }
        }
    }
}
