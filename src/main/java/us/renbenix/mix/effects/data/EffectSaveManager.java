/*
 * Persists composite effects through EffectModel. saveEffect builds a composite from the effect
 * copies held in EffectDataManager, or updates a given composite, assigns a key and an icon, and
 * saves it. Once the save finishes, the callback clears ImageLoader's memory cache and deletes the
 * cached icon file, so the new icon is loaded fresh. saveEffects turns a downloaded filter pack
 * into composites and adds them in one call, and saveEffectsBitmap writes a filter's icon as a
 * JPEG into the composite install directory.
 */
package us.renbenix.mix.effects.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.IEffectModel;
import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.effects.model.entity.Effect;
import us.renbenix.mix.effects.model.entity.param.ParamCurveItem;
import us.renbenix.mix.effects.model.entity.param.ParamItem;
import us.renbenix.mix.modules.settings.login.model.User;
import us.renbenix.mix.renderer.model.MakePhotoModel;
import us.renbenix.mix.toolkit.network.bean.FilterBean;
import us.renbenix.mix.toolkit.network.bean.FilterPackDetails;
import us.renbenix.mix.toolkit.utils.BitmapUtils;
import us.renbenix.mix.toolkit.utils.CompositeUtil;

public class EffectSaveManager {
    private static final String TAG = EffectSaveManager.class.getSimpleName();
    /**
     * Passed as the size argument to BitmapUtils.scaleBitmap for every saved icon.
     */
    public static final int ICON_SIZE = 252;

    public interface SaveCallback {
        void onSaveFinished(String ceKey, String[] outputPaths, Bitmap miniBmp);
    }

    public static CompositeEffect saveEffect(Context context,
                                             String compositeEffectName,
                                             String compositeEffectKey,
                                             String compositeEffectDes,
                                             String compositeAuthorName,
                                             Bitmap glSurfaceBitmap,
                                             MakePhotoModel[] compositeEffectModelList) {
        CompositeEffect composite = new CompositeEffect();
        composite.name = compositeEffectName;
        composite.description = compositeEffectDes;
        composite.isDefault = 2;
        composite.packKey = "mine";
        composite.author = compositeAuthorName;
        // When no user is logged in, the author and owner IDs are empty strings rather than null.
        if (User.create(context).isLogin()) {
            composite.authorId = User.create(context).getInfo().userId;
            composite.ownerId = composite.authorId;
        } else {
            composite.authorId = "";
            composite.ownerId = "";
        }

        // When no key is given, the key becomes the device's ANDROID_ID followed by createTime; if
        // ANDROID_ID is null, the key keeps whatever CompositeEffect set.
        if (!TextUtils.isEmpty(compositeEffectKey)) {
            composite.key = compositeEffectKey;
        } else {
            String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); // 唯一的
            if (uuid != null) {
                composite.key = uuid + composite.createTime;
            }
        }

        // Collect the current effects and update the composite version.
        for (MakePhotoModel item : compositeEffectModelList) {
            // Null models are skipped. Each remaining model's effect key is looked up with
            // getEffect, so every collected copy also becomes the current copy of its type.
            if (item != null) {
                // 1.get HashMap key
                String type = item.getEffect().key;
                Effect effect = EffectDataManager.getInstance().getEffect(type);

                // 2.add current effect
                composite.addEffect(effect);

                // 3.update effect version
                if (composite.version < 4 && type.equals(Effect.Type.AdvanceBase.name()) && checkIsCurveEffect(effect)) {
                    composite.version = 4;
                }
                if (composite.version < 6 && CompositeUtil.isNewEffectInV6(effect)) {
                    composite.version = 6;
                }
            }
        }

        if (glSurfaceBitmap != null) {
            // The bitmap is copied as a mutable ARGB_8888 bitmap before scaling, so the caller's
            // bitmap is not the one passed to scaleBitmap.
            Bitmap bmp = BitmapUtils.scaleBitmap(glSurfaceBitmap.copy(Bitmap.Config.ARGB_8888, true), ICON_SIZE, 0);
            composite.setIconBitmap(bmp);
        }
        EffectModel mEffectModel = EffectModel.getInstance().init(context);
        mEffectModel.save(composite, new IEffectModel.Callback(){

            @Override
            public void onPreExecute(Object... param) {

            }

            @Override
            public void onExecute(Object... param) {

            }

            @Override
            public void onPostExecute(Object... result) {
                ImageLoader.getInstance().getMemoryCache().clear();
                if (result != null && result.length != 0 && result[0] != null) {
                    String iconPath = result[0].toString();
                    boolean deleteResult = ImageLoader.getInstance().getDiscCache().get("file://" + iconPath).delete();
                    GLogger.i(TAG, "iconPath:" + iconPath + ",result:" + deleteResult);
                }
            }
        });
        return composite;
    }


    /**
     * 检查是否包含曲线，如果包含，则认为API版本为4
     *
     * @param effect
     */
    private static boolean checkIsCurveEffect(Effect effect) {
        // Returns true at the first curve item whose value is non-empty and differs from its
        // noEffectValue; a curve left at its no-effect value does not count.
        for (List<ParamItem> paramItemList : effect.getParam().items.values()){
            for(ParamItem param : paramItemList){
                if(param instanceof ParamCurveItem){
                    String noEffect = ((ParamCurveItem) param).noEffectValue;
                    String curEffect = ((ParamCurveItem) param).value;
                    if (TextUtils.isEmpty(curEffect) || curEffect.equals(noEffect)) {
                        continue;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Updates an existing composite instead of building one from the current effects; its version
     * and effect list are left as they are.
     */
    public static CompositeEffect saveEffect(String name,
                                             String key,
                                             String des,
                                             CompositeEffect composite,
                                             Bitmap glSurfaceBitmap, Context context) {

        EffectModel mEffectModel = EffectModel.getInstance().init(context);

        composite.description = des;
        composite.name = name;
        // Only null triggers the generated key here, so an empty key string is kept as-is, unlike
        // the TextUtils.isEmpty check in the other overload.
        if (key != null) {
            composite.key = key;
        } else {
            String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); // 唯一的
            if (uuid != null) {
                composite.key = uuid + composite.createTime;
            }
        }

        // Only a zero isDefault is replaced; any other value on the composite is kept.
        if (composite.isDefault == 0) {
            composite.isDefault = 2;
        }

        if (glSurfaceBitmap != null) {
            // This overload scales the caller's bitmap directly, without the ARGB_8888 copy made
            // by the other overload.
            Bitmap bmp = BitmapUtils.scaleBitmap(glSurfaceBitmap, ICON_SIZE, 0);
            composite.setIconBitmap(bmp);
        }

        mEffectModel.save(composite, new IEffectModel.Callback() {

            @Override
            public void onPreExecute(Object... param) {

            }

            @Override
            public void onExecute(Object... param) {

            }

            @Override
            public void onPostExecute(Object... result) {
                String iconPath = result[0].toString();
                ImageLoader.getInstance().getMemoryCache().clear();
                boolean deleteResult = ImageLoader.getInstance().getDiscCache().get("file://" + iconPath).delete();
                GLogger.i(TAG, "iconPath:" + iconPath + ",result:" + deleteResult);
            }
        });
        return composite;
    }

    public static void saveEffects(FilterPackDetails filterPack, ArrayList<String> icons) {
        ArrayList<CompositeEffect> composites = new ArrayList<>();
        List<FilterBean> filters = filterPack.getFilters();
        int size = filters.size();
        // Filters are walked from last to first, and the icon index size - i - 1 runs from 0
        // upward; with 3 filters, i=2 takes icons[0] and i=0 takes icons[2]. Both the composites
        // and the icons list therefore run in reverse filter order.
        for(int i = size - 1; i >= 0; i--) {
            FilterBean filter = filters.get(i);
            CompositeEffect e = CompositeEffect.loadFromJsonStr(filter.getData());
            e.name = filter.getFilterName();
            e.description = filter.getDesc();
            e.isDefault = 2;
            e.packKey = filterPack.getPackId();
            e.author = filter.getAuthorId();
            e.authorId = filter.getAuthorId();
            e.ownerId = "effect_download";
            e.key = filter.getFilterKey();
            // Without an icon list, each composite gets an empty icon string.
            e.icon = icons != null ? icons.get(size - i - 1) : "";
            composites.add(e);
        }

        // All composites of the pack are handed to the model in a single call.
        EffectModel.getInstance().addEffects(composites);
    }

    public static String saveEffectsBitmap(FilterBean filter, Bitmap filterBmp) {
        if (filterBmp != null) {
            // Icons go into an "icon" subfolder of the installed directory for the Composite type.
            final String toILMDir = EffectModel.getInstance().getEffectInstalledDir(Effect.Type.Composite.name())
                    .getAbsolutePath() + File.separator + "icon" + File.separator;
            String iconName = "ce_" + filter.getFilterKey() + ".jpg";
            String toILMPath = toILMDir + iconName;
            FileUtils.checkFolder(toILMDir);
            boolean success = false;
            try {
                // Written as JPEG with quality 90.
                success = FileUtils.saveBitmap(toILMPath, filterBmp, 90);
                if(success) {
                    // Only the file name, such as "ce_<filterKey>.jpg", is returned, not the full
                    // path.
                    return iconName;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returned when the bitmap is null, the save reports failure, or writing throws
        // IOException.
        return null;
    }
}
