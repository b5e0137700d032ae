/*
 * Requests photo upload authorization and turns the JSON reply into an UploadPhotoAuthBean. The
 * bean's url becomes the result data, and its token and expires become the extra result bundle.
 * The request takes no parameters, so the validity check accepts anything.
 */
package us.renbenix.mix.toolkit.api.upload;

import android.os.Bundle;

import org.json.JSONException;

import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.api.BaseRequest;

/**
 * 获取照片上传授权
 */
class PhotoUploadPhotoAuth extends BaseRequest<String> {

	@Override
	protected void paramValidCheck(Bundle params) throws IllegalArgumentException {

	}

	@Override
	protected Bundle getResultParam(BaseBean baseBean) {
		UploadPhotoAuthBean bean = (UploadPhotoAuthBean) baseBean;
		Bundle bundle = new Bundle();
		bundle.putString("token", bean.getToken());
		bundle.putString("expires", bean.getExpires());
		return bundle;
	}

	@Override
	protected String getResultData(BaseBean bean) {
		UploadPhotoAuthBean uploadPhotoAuthBean = (UploadPhotoAuthBean) bean;
		return uploadPhotoAuthBean.getUrl();

	}

	@Override
	protected BaseBean parse(String jsonString) {
		UploadPhotoAuthBean uploadPhotoAuthBean = new UploadPhotoAuthBean();
		try {
			uploadPhotoAuthBean.parseJsonToObj(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed reply gives null instead of a partly filled bean.
			uploadPhotoAuthBean = null;
		}
		return uploadPhotoAuthBean;
	}

}
