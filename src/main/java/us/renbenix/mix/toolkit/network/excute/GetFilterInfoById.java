/*
 * Parses one filter object from the response into a FilterData; a JSON error makes parse return
 * null rather than a partial bean. getResultData returns the bean itself and getResultParam always
 * returns null, so callers receive the parsed object only as result data.
 */
package us.renbenix.mix.toolkit.network.excute;

import android.os.Bundle;

import org.json.JSONException;

import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.api.BaseRequest;
import us.renbenix.mix.toolkit.network.bean.FilterData;

/**
 * 根据ID获取一个滤镜对象
 */
public class GetFilterInfoById extends  BaseRequest{

    @Override
    protected void paramValidCheck(Bundle bundle) throws IllegalArgumentException {
        
    }

    @Override
    protected Bundle getResultParam(BaseBean baseBean) {
        return null;
    }

    @Override
    protected FilterData getResultData(BaseBean baseBean) {
        FilterData getFilterInfo = (FilterData)baseBean;
        return getFilterInfo;
    }

    @Override
    protected BaseBean parse(String jsonString) {
        FilterData filterInfo = new FilterData();
        try {
            filterInfo.parseJsonToObj(jsonString);
        } catch (JSONException je) {
            je.printStackTrace();
            filterInfo = null;
        }
        return filterInfo;
    }

}
