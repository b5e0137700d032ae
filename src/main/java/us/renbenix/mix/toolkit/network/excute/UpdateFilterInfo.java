/*
 * Implements every BaseRequest hook as a no-op: there is no parameter check, and parse,
 * getResultParam and getResultData all return null, so a response yields no bean and no result
 * data.
 */
package us.renbenix.mix.toolkit.network.excute;

import android.os.Bundle;

import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.api.BaseRequest;

public class UpdateFilterInfo extends  BaseRequest{

    @Override
    protected void paramValidCheck(Bundle bundle) throws IllegalArgumentException {
        
    }

    @Override
    protected Bundle getResultParam(BaseBean baseBean) {
        return null;
    }

    @Override
    protected Object getResultData(BaseBean baseBean) {
        return null;
    }

    @Override
    protected BaseBean parse(String jsonString) {
        return null;
    }

}
