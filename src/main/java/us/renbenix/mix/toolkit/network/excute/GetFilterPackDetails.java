/*
 * Builds a FilterPackDetails from the response JSON and returns it directly as the result data. A
 * JSONException from parseJsonToObj is printed and turns the bean into null, so callers must
 * expect null data; no result Bundle is produced.
 */
package us.renbenix.mix.toolkit.network.excute;

import android.os.Bundle;

import org.json.JSONException;

import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.api.BaseRequest;
import us.renbenix.mix.toolkit.network.bean.FilterPackDetails;

public class GetFilterPackDetails extends BaseRequest{

    @Override
    protected void paramValidCheck(Bundle bundle) throws IllegalArgumentException {

    }

    @Override
    protected Bundle getResultParam(BaseBean baseBean) {
        return null;
    }

    @Override
    protected FilterPackDetails getResultData(BaseBean baseBean) {
        return (FilterPackDetails)baseBean;
    }

    @Override
    protected BaseBean parse(String jsonString) {
        FilterPackDetails filterPackDetails = new FilterPackDetails();
        try {
            filterPackDetails.parseJsonToObj(jsonString);
        } catch (JSONException je) {
            je.printStackTrace();
            filterPackDetails = null;
        }
        return filterPackDetails;
    }
}
