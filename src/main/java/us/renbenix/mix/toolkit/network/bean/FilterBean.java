package us.renbenix.mix.toolkit.network.bean;

import us.renbenix.mix.effects.model.entity.CompositeEffect;
import us.renbenix.mix.toolkit.api.BaseBean;

/**
 * One filter of a pack's details, parsed by Gson from "filters". data holds the composite-effect
 * JSON, parsed on first use by getEffect.
 */
public class FilterBean extends BaseBean<FilterBean> {
    private String id;
    private String filterKey;
    private String filterName;
    private String desc;
    private String authorId;
    private String version;
    private String effect_checklist;
    private String data;
    private transient CompositeEffect mEffect;

    @Override
    protected boolean isValid(FilterBean data) {
        return true;
    }

    public String getId() {
        return id;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getDesc() {
        return desc;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getVersion() {
        return version;
    }

    public String getEffect_checklist() {
        return effect_checklist;
    }

    public String getData() {
        return data;
    }

    /**
     * The composite effect parsed from data, kept after the first call. Null when data is empty,
     * as for the blank bean that stands for the unfiltered photo.
     */
    public synchronized CompositeEffect getEffect() {
        if (mEffect == null) {
            mEffect = CompositeEffect.loadFromJsonStr(data);
        }
        return mEffect;
    }
}
