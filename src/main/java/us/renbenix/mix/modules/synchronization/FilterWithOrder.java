/*
 * Holds a filter's order, visibility and version fields and compares instances by ascending order.
 */
package us.renbenix.mix.modules.synchronization;

public class FilterWithOrder implements Comparable<FilterWithOrder> {
    public int order;
    public String filterKey;
    public boolean system;
    public String userId;
    public boolean visible;
    public int acVersion;
    public int filterVersion;

    @Override
    public int compareTo(FilterWithOrder another) {
        // A null argument compares as equal and returns zero instead of throwing.
        if (null != another) {
            return (this.order - another.order);
        }
        return 0;
    }
}
