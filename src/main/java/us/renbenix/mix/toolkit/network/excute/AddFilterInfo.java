/*
 * Turns a server JSON reply into a FilterUrl bean and exposes it in two ways: getResultData hands
 * back only its url string, while getResultParam packs id, url and actionVersion into a Bundle.
 * parse returns the bean even when JSON parsing throws, so both getters then read whatever fields
 * parseJsonToObj had set before it failed.
 */
package us.renbenix.mix.toolkit.network.excute;

import android.os.Bundle;

import org.json.JSONException;

import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.api.BaseRequest;
import us.renbenix.mix.toolkit.network.bean.FilterUrl;

public class AddFilterInfo extends BaseRequest {

    public AddFilterInfo() {
    }

    @Override
    protected void paramValidCheck(Bundle bundle) throws IllegalArgumentException {

    }

    @Override
    protected Bundle getResultParam(BaseBean baseBean) {
        Bundle bundle = new Bundle();
        FilterUrl filterUrlBean = (FilterUrl)baseBean;
        bundle.putString("id", filterUrlBean.getId());
        bundle.putString("url", filterUrlBean.getUrl());
        // actionVersion is stored as a long, so readers of this Bundle must use getLong with the
        // same key.
        bundle.putLong("actionVersion", filterUrlBean.getActionVersion());
        return bundle;
    }

    @Override
    protected String getResultData(BaseBean baseBean) {
        FilterUrl filterUrlBean = (FilterUrl)baseBean;
        return filterUrlBean.getUrl();
    }

    @Override
    protected BaseBean parse(String jsonString) {
        FilterUrl filterUrlBean = new FilterUrl();
        try {
            filterUrlBean.parseJsonToObj(jsonString);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return filterUrlBean;
    }
}
