/*
 * Holds the metadata of a pack of composite effects and orders packs by lastModifyTime.
 */
package us.renbenix.mix.effects.model.entity;

public class CompositeEffectPack implements Comparable<CompositeEffectPack>{

    public String packKey;
    public String productId;
    public String name;
    public String coverETag;
    public String tag;
    public long hot;
    public long downloadCnt;
    public long price;
    public String authorName;
    public String authorAvatar;
    public String authorId;
    public String description;
    public String createTime;
    public long lastModifyTime;
    public boolean isDefault;

    /**
     * Older packs sort first, the reverse of CompositeEffect; e.g. this at 100 and another at 200
     * gives lda 100 and result -1.
     */
    @Override
    public int compareTo(CompositeEffectPack another) {
        int result;
        long lda = another.lastModifyTime - this.lastModifyTime;
        if (lda > 0) {
            result = -1;
        } else if (lda < 0) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }
}
