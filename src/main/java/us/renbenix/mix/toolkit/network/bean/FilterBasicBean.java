/*
 * Holds the minimal record kept for each filter inside a pack: its id, version and effect
 * checklist, all as strings. FilterPackBean.setFilterBeans fills these from fuller filter beans.
 */
package us.renbenix.mix.toolkit.network.bean;

import us.renbenix.mix.toolkit.api.BaseBean;

public class FilterBasicBean extends BaseBean<FilterBasicBean> {
    private String filterId;
    private String version;
    private String effect_checklist;

    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEffect_checklist() {
        return effect_checklist;
    }

    public void setEffect_checklist(String effect_checklist) {
        this.effect_checklist = effect_checklist;
    }

    /**
     * isValid accepts any instance, including one whose fields are all null.
     */
    @Override
    protected boolean isValid(FilterBasicBean data) {
        return true;
    }
}
