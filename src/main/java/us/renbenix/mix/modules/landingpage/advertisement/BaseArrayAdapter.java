package us.renbenix.mix.modules.landingpage.advertisement;

import android.widget.BaseAdapter;

/**
 * Base of the list adapters over items of type T (BaseCycleArrayAdapter); the subclasses hold the
 * items and make the views.
 */
public abstract class BaseArrayAdapter<T> extends BaseAdapter {
}
