/*
 * Describes one installed image effect: identity fields, localized name and description, engine
 * command strings, and texture, requirement and parameter data stored as JSON text. getTexture and
 * getRequirement decode their JSON on every call. getParam and getParamItem build a Param from
 * paramStr once and cache it, together with a map keyed by (parameter key, effect key).
 * setFloatParamValue writes through that map into the cached Param, so its values last until
 * getParam(true) or buildParamByParamStr reloads from paramStr. getLocaleObject makes localized
 * copies by cloning the effect and rebuilding the clone's map over the clone's own Param.
 */
package us.renbenix.mix.effects.model.entity;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.effects.model.entity.param.Param;
import us.renbenix.mix.effects.model.entity.param.ParamFloatItem;
import us.renbenix.mix.effects.model.entity.param.ParamItem;
import us.renbenix.mix.effects.model.entity.texture.Texture;
import us.renbenix.mix.toolkit.utils.LocaleSupport;

/**
 * 特效基类
 * 包含特效的基本信息和一些公共字段
 */
public class Effect extends LocaleSupport<Effect> implements Comparable<Effect>, Cloneable, IEffect {

    /**
     * Each command string starts with a filter name, optionally followed by semicolon-separated
     * key=value defaults.
     */
    public static final String BLEND_CMD = "Blend_Normal;Opacity=0";
    public static final String GRAIN_CMD = "FilmGrain";
    public static final String FADE_CMD = "Fade";
    public static final String HLSH_CMD = "Shadow_Highlights_Adjust;Shadow=0;Highlight=0";
    public static final String SHARPEN_CMD = "FastSharpen_AutoFit";
    public static final String ENHANCE_SKIN_CMD = "Portrait_Skin_Full;Curve0=<A>127=150</A>;Strong=0.5;whiteLevel=0";
    public static final String SPLIT_TONE_CMD = "SplitTone";
    public static final String ADVANCE_HSL_CMD = "LightZ_HSL";
    public static final String ADVANCE_BASE_CMD = "LightZ_Base;Temperature=0;Hue=0;Exposure=0;Contrast=0;Vibrance=0;Saturation=0;"
            + "Curve=<R>0=0</R><G>0=0</G><B>0=0</B><A>0=0</A>;ColorBalance=0,0,0,0,0,0,0,0,0,1";
    public static final String ADVANCE_VIGNETTE_CMD = "LightZ_Vignette;vignetteRange=0.9;vignetteStrong=0;centerStrong=0";

    //曝光
    public static final String ENHANCE_HDR_CMD = "Enhance_AutoLevel|" +
            "Effect=RGB2HSV|" +
            "Effect=HDR_Light_L;Shadow=0;Highlight=0|" +
            "Effect=HSV2RGB";

    public static final String TILT_SHIFT_LINE_CMD = "TiltShiftLine_Fast;" +
            "guassFrame=<PyramidLevel>2</PyramidLevel><StandLength>400</StandLength><StandAmount>5</StandAmount>;" +
            "tiltShiftLineParam1=0.5,0.5;" +
            "tiltShiftLineParam2=0.0,0.1,0.2";

    public static final String TILT_SHIFT_LINE_NOBOKEH_BLUR_CMD = "TiltShiftLine_BBlur";
    public static final String TILT_SHIFT_LINE_BLUR_CMD = "TiltShiftLine_BBlur_Shape";
    public static final String TILT_SHIFT_LINE_SINGLE_CMD = "TiltShiftLine_Single";
    public static final String TILT_SHIFT_LINE_MASK_CMD = "TiltShiftLine_Mask";

    //圆形
    public static final String TILT_SHIFT_CIRCLE_CMD = "TiltShiftCircle_Fast;" +
            "guassFrame=<PyramidLevel>2</PyramidLevel><StandLength>400</StandLength><StandAmount>5</StandAmount>;" +
            "tiltShiftCircleParam=0.5,0.5,0.1,0.3";
    public static final String TILT_SHIFT_CIRCLE_NOBOKEH_CMD = "TiltShiftCircle_NoShape;" +
            "guassFrame=<StandLength>500</StandLength><BlurRadius>0</BlurRadius><Sigma>1</Sigma>;" +
            "tiltShiftCircleParam=0.5,0.5,0.1,0.4";
    public static final String TILT_SHIFT_CIRCLE_NOBOKEH_BLUR_CMD = "TiltShiftCircle_BBlur";
    public static final String TILT_SHIFT_CIRCLE_BLUR_CMD = "TiltShiftCircle_BBlur_Shape";
    public static final String TILT_SHIFT_CIRCLE_SINGLE_CMD = "TiltShiftCircle_Single";
    public static final String TILT_SHIFT_CIRCLE_MASK_CMD = "TiltShiftCircle_Mask";

    public static final String TYPE_NEWTILFSHIFT = "NewTiltShift";

    /**
     * In this code only Composite and CompositeLib are read: EffectType.addCompositeEffect checks
     * its type string against their names.
     */
    public enum Type {
        TiltShift,
        EnhanceSkin,
        ShadowHighlights,
        EnhanceHdr,
        Sharpen,
        Filter,
        LUT,
        AdvanceBase,
        AdvanceHSL,
        SplitTone,
        Fade,
        AdvanceVignette,
        Lighting,
        Grain,
        AlphaBlending,
        Frame,
        RotateStraighten,
        Composite,
        CompositeLib;
    }

    private static final String TAG = Effect.class.getSimpleName();

    /**
     * key, type, locale, name, typeKey and packKey must stay non-null, because equals and hashCode
     * call methods on them directly.
     */
    @Expose
    public String key = "";
    /**
     * Besides identifying the effect, type selects the installed directory that getTexture puts in
     * front of the texture path.
     */
    @Expose
    public String type = "";
    public String locale = "";
    @Expose
    public String name = "";
    public String description = "";
    /**
     * JSON text that getRequirement decodes into a Requirement; an empty string means default
     * bounds.
     */
    public String requirementStr = "";
    public String icon = "";
    /**
     * preCmdStr and gpuCmdStr each hold several commands separated by '$'; see getPreCmds and
     * getGpuCmds.
     */
    public String preCmdStr = "";
    public String gpuCmdStr = "";
    public String cpuCmd = "";
    /**
     * JSON text that getTexture decodes into a Texture, whose textureDir is relative to this
     * type's texture folder.
     */
    public String textureStr = "";
    public String typeKey = "";
    @Expose
    public String packKey = "";
    public String paramStr = "";    // 这个记录了可配置参数的信息
    public String color = "";
    /**
     * havePreCmd reports pre-commands only when this is non-zero.
     */
    public int realRender;
    public int timeLevel;
    @Expose
    public Param param = null;

    // effect import information
    public int idxInType;
    public int idxInPack;
    public int installation;
    public long installTime;
    public int isNew;
    public int version;


    /**
     * Equality covers only identity and import fields; command strings, description, paramStr and
     * param are ignored, so two effects that differ only in parameter values are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Effect)) return false;

        Effect effect = (Effect) o;

        if (idxInPack != effect.idxInPack) return false;
        if (idxInType != effect.idxInType) return false;
        if (installTime != effect.installTime) return false;
        if (installation != effect.installation) return false;
        if (isNew != effect.isNew) return false;
        if (version != effect.version) return false;
        if (!key.equals(effect.key)) return false;
        if (!locale.equals(effect.locale)) return false;
        if (!name.equals(effect.name)) return false;
        if (!type.equals(effect.type)) return false;
        if (!packKey.equals(effect.packKey)) return false;
        return typeKey.equals(effect.typeKey);
    }

    /**
     * Mixes exactly the fields that equals compares, so equal effects get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = key.hashCode();
        result = 31 * result + locale.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + version;
        result = 31 * result + typeKey.hashCode();
        result = 31 * result + idxInType;
        result = 31 * result + packKey.hashCode();
        result = 31 * result + idxInPack;
        result = 31 * result + installation;
        result = 31 * result + (int) (installTime ^ (installTime >>> 32));
        result = 31 * result + isNew;
        return result;
    }

    @Override
    public Effect getLocaleObject(Locale locale) {
        // idx comes from LocaleSupport and picks one segment of each '|'-separated text. For name
        // "Vivid|Vif", idx 1 yields "Vif", while idx 2 is out of range and falls back to "Vivid".
        // Text without '|' yields itself for every idx.
        int idx = getIndex(locale);
        String locStr = getLocaleString(locale);
        String[] nameArr = this.name.split("\\|");
        String name = this.name;
        if (nameArr != null && nameArr.length > 0) {
            if (idx < nameArr.length) {
                name = nameArr[idx];
            } else {
                name = nameArr[0];
            }
        }

        String[] desArr = this.description.split("\\|");
        String description = this.description;
        if (desArr != null && desArr.length > 0) {
            if (idx < desArr.length) {
                description = desArr[idx];
            } else {
                description = desArr[0];
            }
        }
        // Stays null, and null is returned, when cloning throws.
        Effect effect = null;
        try {
            effect = (Effect) this.clone();
            effect.locale = locStr;
            effect.name = name;
            effect.description = description;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            GLogger.e(TAG, "Clone effect object fail!");
        }

        return effect;
    }

    @Override
    public int compareTo(Effect another) {
        // 按照安装时间倒序排序, 安装时间大的排在最前, 如果相同按照类型中的序号排序
        long result = another.installTime - this.installTime;
        // A later installTime sorts first: this at 100 against another at 200 gives result 100 and
        // returns 1, placing this after. Ties fall back to ascending idxInType.
        if (result < 0)
            return -1;
        else if (result > 0)
            return 1;
        return idxInType - another.idxInType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so without the block below the clone would share
        // param and paramMap with this effect.
        Effect clonedEffect = (Effect) super.clone();
        // The map is rebuilt from the cloned Param so that lookups and setFloatParamValue on the
        // clone reach the items held by clonedEffect.param. When param is null, the clone keeps
        // the original's paramMap reference.
        if (param != null) {
            clonedEffect.param = (Param) param.clone();
            clonedEffect.paramMap = new HashMap<>();
            for (List<ParamItem> itemList : clonedEffect.param.items.values()) {
                for (ParamItem item : itemList) {
                    clonedEffect.paramMap.put(new Pair<>(item.key, item.effectKey), item);
                }
            }
        }
        return clonedEffect;
    }

    /**
     * Splits preCmdStr on '$' and trims each part: "A;x=1 $ B" gives ["A;x=1", "B"]. Empty input
     * gives an empty array, and String.split drops trailing empty parts.
     */
    public String[] getPreCmds() {
        String[] preCmds;
        if (preCmdStr.isEmpty()) {
            preCmds = new String[0];
        } else {
            preCmds = preCmdStr.split("\\$");
            for (int i = 0; i < preCmds.length; ++i)
                preCmds[i] = preCmds[i].trim();
        }
        return preCmds;
    }

    /**
     * Same splitting as getPreCmds, applied to gpuCmdStr.
     */
    public String[] getGpuCmds() {
        String[] gpuCmds;
        if (gpuCmdStr.isEmpty()) {
            gpuCmds = new String[0];
        } else {
            gpuCmds = gpuCmdStr.split("\\$");
            for (int i = 0; i < gpuCmds.length; ++i)
                gpuCmds[i] = gpuCmds[i].trim();
        }
        return gpuCmds;
    }

    /**
     * 获得贴图对象
     * @return 贴图对象
     */
    @Override
    public Texture getTexture() {
        // The JSON is parsed again on each call, so each returned object gets the directory prefix
        // exactly once. Returns null when textureStr is empty or when parsing or the directory
        // lookup throws a RuntimeException.
        Texture texture = null;
        if (!textureStr.isEmpty()) {
            try {
                Gson gson = new Gson();
                java.lang.reflect.Type type = new TypeToken<Texture>() {
                }.getType();
                // A relative textureDir "grain" becomes <installed dir of type>/texture/grain.
                texture = gson.fromJson(textureStr, type);
                // 补充路径信息
                texture.textureDir = EffectModel.getInstance().getEffectInstalledDir(this.type).getAbsolutePath()
                        + File.separator + "texture" + File.separator + texture.textureDir;
            } catch (RuntimeException e) {
                GLogger.e(TAG, "Construct Texture object with texture string fail! string: " + textureStr);
                GLogger.e(TAG, e);
            }
        }
        return texture;
    }

    @Override
    public Requirement getRequirement() {
        // Never returns null: an empty string, a failed parse or a JSON null each yield a default
        // Requirement.
        Requirement requirement;
        if (requirementStr.isEmpty())
            requirement = new Requirement();
        else {
            requirement = null;
            try {
                Gson gson = new Gson();
                java.lang.reflect.Type type = new TypeToken<Requirement>() {
                }.getType();
                requirement = gson.fromJson(requirementStr, type);
            } catch (RuntimeException e) {
                GLogger.e(TAG, "Construct Requirement object with requirement string fail! string: " + requirementStr);
                GLogger.e(TAG, e);
            }
            if (requirement == null)
                requirement = new Requirement();
        }
        return requirement;
    }

    /**
     * 获得特效参数
     *
     * @param forceBuild 强制构造Param
     * @return param 对象
     */
    @Override
    public Param getParam(boolean forceBuild) {
        // Forcing reloads from paramStr and discards values written by setFloatParamValue.
        if (forceBuild || param == null || paramMap == null)
            buildParamByParamStr();
        return param;
    }

    @Override
    public Param getParam() {
        return getParam(false);
    }

    /**
     * Maps (ParamItem.key, ParamItem.effectKey) to its item; when two items share a pair, the one
     * visited last wins. Null until the first build.
     */
    private Map<Pair<String, String>, ParamItem> paramMap = null;

    /**
     * Falls back to an empty Param when Param.loadFromJsonStr returns null, so param is non-null
     * afterwards.
     */
    public void buildParamByParamStr() {
        param = Param.loadFromJsonStr(paramStr);
        if (param == null) {
            param = new Param();
        }
        buildParamMap(param);
    }

    @Override
    public ParamItem getParamItem(String paramKey, String effectKey) {
        // Builds the map on first use; the lookup returns null when no item matches both keys.
        if (paramMap == null)
            buildParamByParamStr();
        return paramMap.get(new Pair<>(paramKey, effectKey));
    }

    /**
     * Clears and reuses an existing map instead of replacing it, so a reference returned earlier
     * sees the new contents. A null param or null items leaves a new empty map.
     */
    public Map<Pair<String, String>, ParamItem> buildParamMap(Param param) {
        if (param != null && param.items != null) {
            if (paramMap == null) {
                paramMap = new HashMap<>();
            } else {
                paramMap.clear();
            }
            for (List<ParamItem> itemList : param.items.values()) {
                for (ParamItem item : itemList) {
                    paramMap.put(new Pair<>(item.key, item.effectKey), item);
                }
            }
        } else {
            paramMap = new HashMap<>();
        }
        return paramMap;
    }

    public void setFloatParamValue(String paramKey, String effectKey, float value) {
        if (paramMap == null)
            buildParamByParamStr();
        ParamItem paramItem = paramMap.get(new Pair<>(paramKey, effectKey));
        // Only float items are updated, and in place; a missing pair or another item type is
        // silently ignored.
        if (paramItem instanceof ParamFloatItem) {
            ParamFloatItem floatItem = (ParamFloatItem) paramItem;
            floatItem.value = value;
        }
    }

    public List<JSONObject> getEffectInfo(Context context) {
        return null;
    }


    /**
     * 判断特效里面是否有GPU指令
     * @return 是否存在GPU指令
     */
    public boolean haveGPUCmd() {
        return gpuCmdStr != null && !"".equals(gpuCmdStr);
    }

    /**
     * Unlike the other two checks, this one also requires realRender to be non-zero.
     */
    public boolean havePreCmd() {
        return (realRender != 0) && preCmdStr != null && !"".equals(preCmdStr);
    }

    public boolean haveCpuCmd() {
        return this.cpuCmd != null && !"".equals(this.cpuCmd);
    }
}
