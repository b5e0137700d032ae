/*
 * A single texture entry holding an image name, an index and a type code that defaults to NORMAL's
 * value 1.
 */
package us.renbenix.mix.effects.model.entity.texture;

public class TextureItem {
    private static final String TAG = TextureItem.class.getSimpleName();

    // 纹理item类型
    public enum Type {
        NORMAL(1);
        private int value = 0;

        Type(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    public String name = "";// 图片名
    public int index;
    public int type = Type.NORMAL.value;
}
