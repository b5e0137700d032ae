/*
 * Parses a single filter object from JSON into a FilterData and returns that bean unchanged as the
 * result data. When parseJsonToObj throws, parse returns null instead of a half-filled bean, so
 * getResultData also yields null; no result Bundle is produced.
 */
package us.renbenix.mix.toolkit.network.excute;

import android.os.Bundle;

import org.json.JSONException;

import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.api.BaseRequest;
import us.renbenix.mix.toolkit.network.bean.FilterData;

/**
 * 根据ID获取一个滤镜数据
 */
public class GetFilterDataById extends  BaseRequest{

    @Override
    protected void paramValidCheck(Bundle bundle) throws IllegalArgumentException {
        
    }

    @Override
    protected Bundle getResultParam(BaseBean baseBean) {
        return null;
    }

    @Override
    protected FilterData getResultData(BaseBean baseBean) {
        return (FilterData)baseBean;
    }

    @Override
    protected BaseBean parse(String jsonString) {
        FilterData getFilterInfoBean = new FilterData();
        try {
            getFilterInfoBean.parseJsonToObj(jsonString);
        } catch (JSONException je) {
            je.printStackTrace();
            getFilterInfoBean = null;
        }
        return getFilterInfoBean;
    }

}
