package us.renbenix.mix.modules.install;

import android.content.Context;

import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.shop.EffectPackage;

public class PGLUTInsApi {

    /**
     * LUT是否安装
     */
    public static boolean isLutInsalled(Context context) {
        return context.getSharedPreferences(PGCompositeSDKApi.PG_EDIT_SDK_DATA_INIT, 0).getBoolean(PGCompositeSDKApi.PG_EDIT_SDK_DATA_INIT_LUT, false);
    }

    /**
     * 标记Lut成功
     */
    public static boolean markLutInstalled(Context context) {
        // commit writes synchronously and returns whether the write reached storage.
        return context.getSharedPreferences(PGCompositeSDKApi.PG_EDIT_SDK_DATA_INIT, 0).edit().putBoolean(PGCompositeSDKApi.PG_EDIT_SDK_DATA_INIT_LUT, true).commit();
    }

    /**
     * LUT初始化数据(走EffectModel的安装逻辑)
     */
    public static boolean initData(Context context) {
        // init returns the model instance, which is then used for every install call.
        EffectModel mEffectModel = EffectModel.getInstance().init(context);
        final String[] packPathList = new String[]{
                "assets://newCe/composite_film.zip",
                "assets://newCe/composite_cine.zip",
                "assets://newCe/composite_mix.zip",
                "assets://newCe/composite_bw.zip",
                "assets://newCe/composite_portrait.zip",
                "assets://newCe/composite_skin.zip",
                "assets://newCe/composite_lomo.zip",
                "assets://newCe/composite_sketch.zip",
                "assets://newCe/composite_sky.zip",
                "assets://newCe/composite_stars.zip",
                "assets://newCe/composite_mono.zip"
        };

        final String[] texturePathList = new String[]{
                "assets://newTexture2/lighting_halo.zip",
                "assets://newTexture2/lighting_swatches.zip",
                "assets://newTexture2/lighting_blend_screen_leak.zip",
                "assets://newTexture2/lighting_grain.zip",
                "assets://newTexture2/lighting_raindrop.zip",
                "assets://newTexture2/lighting_weather.zip",
                "assets://newTexture2/lighting_blend_screen_spot.zip"
        };

        EffectPackage pack1 = new EffectPackage();
        pack1.downloadPath = "assets://newLut/lut_default.zip";
        // The default LUT pack is installed first; if it fails, no texture or composite pack is
        // tried and false is returned.
        boolean result = mEffectModel.install(pack1, null);
        /** lut_default */
        if (result) {
            /** 安装新texture */
            for (String packPath : texturePathList) {
                EffectPackage pack = new EffectPackage();
                pack.downloadPath = packPath;
                result = mEffectModel.install(pack, null);
                if (!result) {
                    break;
                }
            }
            // Saved before the next loop reuses result; each loop stops at its first failed pack.
            boolean texturesInstalled = result;
            /** 安装新lut */
            for (String packPath : packPathList) {
                EffectPackage pack = new EffectPackage();
                pack.downloadPath = packPath;
                result = mEffectModel.install(pack, null);
                if (!result) {
                    break;
                }
            }
            // Composites are installed even when a texture failed, but the result is true only if
            // both loops finished. For example, if the third of the seven textures fails, textures
            // four to seven are skipped, all eleven composites are still tried, and false is
            // returned.
            result = result && texturesInstalled;
        }
        // False if any install attempted failed.
        return result;
    }
}
