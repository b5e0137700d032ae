/*
 * Adds to BaseArrayAdapter the real item count and per-position auto-scroll time that cycling
 * adapters supply.
 */
package us.renbenix.mix.modules.landingpage.advertisement;

public abstract class BaseCycleArrayAdapter<T> extends BaseArrayAdapter<T> {

    public abstract int getRealCount();

    public abstract int getAutoScrollTime(int position);
}
