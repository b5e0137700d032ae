/*
 * Treats the whole response body as a plain integer and wraps it in a FilterRemindData.
 * getResultData unboxes it again and substitutes 0 when the bean is null.
 */
package us.renbenix.mix.toolkit.network.excute;

import android.os.Bundle;

import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.api.BaseRequest;
import us.renbenix.mix.toolkit.network.bean.FilterRemindData;

/**
 * 获取更新提醒
 */
public class GetFilterInfoRemind extends  BaseRequest{

    @Override
    protected void paramValidCheck(Bundle bundle) throws IllegalArgumentException {
        
    }

    @Override
    protected Bundle getResultParam(BaseBean baseBean) {
        return null;
    }

    @Override
    protected Integer getResultData(BaseBean baseBean) {
        FilterRemindData getFilterInfo = (FilterRemindData)baseBean;
        return (getFilterInfo!=null)?getFilterInfo.getData():0;
    }

    @Override
    protected BaseBean parse(String jsonString) {
        FilterRemindData filterInfo = new FilterRemindData();
        //这里直接取Json串
		filterInfo.setData(Integer.valueOf(jsonString));
		return filterInfo;
    }

}
