/*
 * Holds the single url read back from the add-filter-info reply; isValid returns true for every
 * instance, so nothing is rejected at this level.
 */
package us.renbenix.mix.toolkit.api.share;

import us.renbenix.mix.toolkit.api.BaseBean;

public class AddFilterInfoBean extends BaseBean<AddFilterInfoBean> {

    private String mUrl;

    @Override
    protected boolean isValid(AddFilterInfoBean baseBean) {
        return true;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
