/*
 * Reads a JSON array of filter objects and wraps them, in array order, in a FilterDataList whose
 * inner list becomes the result data. A body that is not a JSON array gives a null bean, and
 * therefore null data.
 */
package us.renbenix.mix.toolkit.network.excute;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.api.BaseRequest;
import us.renbenix.mix.toolkit.network.bean.FilterData;
import us.renbenix.mix.toolkit.network.bean.FilterDataList;

public class GetFilterDataList extends  BaseRequest{


    @Override
    protected void paramValidCheck(Bundle bundle) throws IllegalArgumentException {
        
    }

    @Override
    protected Bundle getResultParam(BaseBean baseBean) {
        return null;
    }

    @Override
    protected List<FilterData> getResultData(BaseBean baseBean) {
        FilterDataList listBean = (FilterDataList)baseBean;
        // parse returns null when the body is not a JSON array; there is then no data.
        if (listBean == null) {
            return null;
        }
        return listBean.getFilterDataList();
    }

    @Override
    protected BaseBean parse(String jsonString) {
        List<FilterData> dataList = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonString);
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }
        if(jsonArray == null){
            return null;
        }
        // An element that fails to parse is still added, holding whatever fields were set before
        // the exception, so the list length always equals the array length; for example, a
        // 3-element array with one malformed entry yields 3 FilterData objects.
        for(int i=0;i < jsonArray.length(); i++){
            FilterData data = new FilterData();
            try {
                data.parseJsonToObj(jsonArray.get(i).toString());
            } catch (JSONException je) {
                je.printStackTrace();
            }
            dataList.add(data);
        }
        FilterDataList filterDataList = new FilterDataList();
        filterDataList.setFilterDataList(dataList);
        return filterDataList;
    }

}
