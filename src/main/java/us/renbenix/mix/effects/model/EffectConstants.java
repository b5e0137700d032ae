/*
 * Holds fixed string keys for composite effects: three pack names and three owner names, each a
 * public static final String that code can compare against.
 */
package us.renbenix.mix.effects.model;

public class EffectConstants {

    /**
     * 点睛的包名
     */
    public static final String COMPOSITE_EFFECT_PACK_BUILTIN = "builtin";
    public static final String COMPOSITE_EFFECT_PACK_MINE = "mine";
    public static final String COMPOSITE_EFFECT_PACK_FAVORITE = "favorite";

    /**
     * 点睛的拥有者
     */
    public static final String COMPOSITE_EFFECT_OWNER_BUILTIN = "effect_builtin";
    public static final String COMPOSITE_EFFECT_OWNER_DOWNLOAD = "effect_download";
    public static final String COMPOSITE_EFFECT_OWNER_MYSELF = "effect_myself";
}
