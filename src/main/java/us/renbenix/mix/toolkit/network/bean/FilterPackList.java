/*
 * Wraps the FilterPackBean entries of a pack listing under the field name filterPackoList; the
 * list reference is stored and returned without copying.
 */
package us.renbenix.mix.toolkit.network.bean;

import java.util.List;

import us.renbenix.mix.toolkit.api.BaseBean;

public class FilterPackList extends BaseBean<FilterPackList> {
    private List<FilterPackBean> filterPackoList;
    @Override
    protected boolean isValid(FilterPackList data) {
        return true;
    }

    public List<FilterPackBean> getFilterPackoList() {
        return filterPackoList;
    }

    public void setFilterPackoList(List<FilterPackBean> filterPackoList) {
        this.filterPackoList = filterPackoList;
    }
}
