/*
 * Entry points for uploading photos. photoUploadAuth fetches authorization whose result is a URL
 * with token and expires, and photoUpload sends a file to such a URL with that token.
 */
package us.renbenix.mix.toolkit.api.upload;

import android.os.Bundle;

import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.ApiConstants;

public class UploadApi {
    /**
     * 获取照片上传授权
     * 
     * @param callback
     *            请求回调参数
     */
    public static void photoUploadAuth(ApiCallback<String> callback) {
        new PhotoUploadPhotoAuth().execute(ApiConstants.API_URL_PHOTO_UPLOAD_AUTH, null, callback);
    }

    /**
     * 上传图片
     * 
     * @param url
     *            上传地址
     * @param filePath
     *            图片路径
     * @param token
     *            上传授权
     * @param callback
     *            请求回调参数
     */
    public static void photoUpload(String url, String filePath, String token, ApiCallback callback) {
        Bundle bundle = new Bundle();
        String expect = "x:";
        // "file" is the key PhotoUpload requires and strips out; the token and an empty
        // x:customExif are sent as form fields.
        bundle.putString("file", filePath);
        bundle.putString(expect + "customExif", "");
        bundle.putString("token", token);
        new PhotoUpload().execute(url, bundle, callback);
    }
}
