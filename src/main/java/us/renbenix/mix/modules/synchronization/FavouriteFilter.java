/*
 * Holds one favourite filter entry for a user and orders entries by ascending sort value, with
 * equal values comparing as zero.
 */
package us.renbenix.mix.modules.synchronization;

public class FavouriteFilter implements Comparable<FavouriteFilter>{
    public String id;
    public String FilterKey;
    public String userId;
    public int sort;

    @Override
    public int compareTo(FavouriteFilter another) {
        return this.sort > another.sort ? 1 : this.sort < another.sort ? -1 : 0;
    }
}
