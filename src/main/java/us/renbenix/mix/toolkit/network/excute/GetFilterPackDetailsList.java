/*
 * Parses a JSON array of filter pack details, drops empty entries and packs that
 * FilterPackConstants reports as unsupported, and returns the remaining packs in a
 * FilterPackDetailsList as the result data. Any JSONException, whether from the top-level array or
 * from a single element, discards the whole list and yields null.
 */
package us.renbenix.mix.toolkit.network.excute;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import us.renbenix.mix.modules.filterstore.FilterPackConstants;
import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.api.BaseRequest;
import us.renbenix.mix.toolkit.network.bean.FilterPackDetails;
import us.renbenix.mix.toolkit.network.bean.FilterPackDetailsList;

public class GetFilterPackDetailsList extends BaseRequest {
	@Override
	protected void paramValidCheck(Bundle bundle)
			throws IllegalArgumentException {

	}

	@Override
	protected Bundle getResultParam(BaseBean baseBean) {
		return null;
	}

	@Override
	protected FilterPackDetailsList getResultData(BaseBean baseBean) {
		if (baseBean == null) {
			return null;
		}
		return (FilterPackDetailsList) baseBean;
	}

	@Override
	protected BaseBean parse(String jsonString) {
		FilterPackDetailsList filterPackDetailsList;
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			int length = jsonArray.length();
			List<FilterPackDetails> listFilterPackDetails = new ArrayList<FilterPackDetails>();
			for (int i = 0; i < length; i++) {
				String jsonStr = jsonArray.get(i).toString();
				// An element whose text is empty or is an empty array "[]" is skipped before
				// parsing, so it neither throws nor adds an entry; for example, [{...}, [], {...}]
				// leaves at most two packs.
				if (TextUtils.isEmpty(jsonStr) || "[]".equals(jsonStr)) {
					continue;
				}
				FilterPackDetails filterPackDetails = new FilterPackDetails();
				filterPackDetails.parseJsonToObj(jsonStr);
				if (FilterPackConstants.isFilterPackSupported(filterPackDetails)) {
					listFilterPackDetails.add(filterPackDetails);
				}
			}
			filterPackDetailsList = new FilterPackDetailsList();
			filterPackDetailsList.setFilterPackDetails(listFilterPackDetails);
		} catch (JSONException je) {
			je.printStackTrace();
			filterPackDetailsList = null;
		}
		return filterPackDetailsList;
	}

}
