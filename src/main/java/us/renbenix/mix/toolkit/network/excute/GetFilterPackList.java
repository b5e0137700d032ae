/*
 * Converts a JSON array of filter packs into FilterPackBean objects, kept in array order inside a
 * FilterPackList that getResultData returns as is. Only an unparsable top-level array yields null,
 * and no result Bundle is produced.
 */
package us.renbenix.mix.toolkit.network.excute;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.api.BaseRequest;
import us.renbenix.mix.toolkit.network.bean.FilterPackBean;
import us.renbenix.mix.toolkit.network.bean.FilterPackList;

public class GetFilterPackList extends BaseRequest {

	@Override
	protected void paramValidCheck(Bundle bundle)
			throws IllegalArgumentException {

	}

	@Override
	protected Bundle getResultParam(BaseBean baseBean) {
		return null;
	}

	@Override
	protected FilterPackList getResultData(BaseBean baseBean) {
		return (FilterPackList) baseBean;
	}

	@Override
	protected BaseBean parse(String jsonString) {
		List<FilterPackBean> dataList = new ArrayList<FilterPackBean>();
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(jsonString);
		} catch (JSONException jsone) {
			jsone.printStackTrace();
		}
		if (jsonArray == null) {
			return null;
		}
		// A failing element is logged and still appended with whatever fields were set, so the
		// list size matches the array length; for example, 4 elements give 4 beans even if one is
		// malformed.
		for (int i = 0; i < jsonArray.length(); i++) {
			FilterPackBean filterPackBean = new FilterPackBean();
			try {
				filterPackBean.parseJsonToObj(jsonArray.get(i).toString());
			} catch (JSONException je) {
				je.printStackTrace();
			}
			dataList.add(filterPackBean);
		}
		FilterPackList filterPackList = new FilterPackList();
		filterPackList.setFilterPackoList(dataList);
		return filterPackList;
	}
}
