/*
 * Describes a texture effect: a directory plus a list of texture items, with a Rule enum giving
 * named integer codes and a static validity check.
 */
package us.renbenix.mix.effects.model.entity.texture;

import java.util.List;

public class Texture {
    private static final String TAG = Texture.class.getSimpleName();

    // 纹理特效的规则
    public enum Rule {
        NONE(0),
        FIRST(1),
        RANDOM(2);
        private int value = 0;

        Rule(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    public String textureDir = "";
    public int type;
    public List<TextureItem> items;

    /**
     * 纹理是否合法
     */
    public static boolean isLegal(Texture textures) {
        if (textures == null || textures.textureDir == null
                || "".equals(textures.textureDir) || textures.items == null
                || textures.items.size() == 0) {
            return false;
        }
        return true;
    }
}
