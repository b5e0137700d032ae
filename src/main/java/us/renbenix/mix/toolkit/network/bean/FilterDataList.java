/*
 * Wraps a list of FilterData records; the getter and setter pass the list reference through
 * without copying.
 */
package us.renbenix.mix.toolkit.network.bean;

import java.util.List;

import us.renbenix.mix.toolkit.api.BaseBean;

/**
 * The type argument is FilterData, so the inherited isValid takes a single FilterData rather than
 * this list, and returns true for any.
 */
public class FilterDataList extends  BaseBean<FilterData> {
    private List<FilterData> mFilterInfoList;

    @Override
    protected boolean isValid(FilterData data) {
        return true;
    }
    public List<FilterData> getFilterDataList(){
        return mFilterInfoList;
    }
    public void setFilterDataList(List<FilterData> data){
        mFilterInfoList = data;
    }
}
