/*
 * Wraps a list of FilterPackDetails, for results that carry several packs at once; the accessors
 * store and return the list reference without copying.
 */
package us.renbenix.mix.toolkit.network.bean;

import java.util.List;

import us.renbenix.mix.toolkit.api.BaseBean;

public class FilterPackDetailsList extends BaseBean<FilterPackDetailsList> {
    private List<FilterPackDetails> filterPackDetails;
    @Override
    protected boolean isValid(FilterPackDetailsList data) {
        return false;
    }

    public List<FilterPackDetails> getFilterPackDetails() {
        return filterPackDetails;
    }

    public void setFilterPackDetails(List<FilterPackDetails> filterPackDetails) {
        this.filterPackDetails = filterPackDetails;
    }
}
