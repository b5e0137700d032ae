/*
 * Carries the url returned after process info is added; isValid accepts every instance, so no
 * reply is rejected here.
 */
package us.renbenix.mix.toolkit.api.share;

import us.renbenix.mix.toolkit.api.BaseBean;

public class AddProcessInfoBean extends BaseBean<AddProcessInfoBean> {

    private String mUrl;

    @Override
    protected boolean isValid(AddProcessInfoBean baseBean) {
        return true;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
