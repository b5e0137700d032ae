/*
 * Uploads one file as a multipart part named "file" with the given map as form parameters, and
 * maps the JSON reply to the callback the way HttpRequest does. Status 200 gives onResponse with
 * "data" as text, or with the message when there is no data, and other statuses give onError with
 * the message. It does not read serverTime and does not override parseNetworkError. The file part
 * is built in the constructor, so the path is fixed for the life of the object.
 */
package us.renbenix.mix.toolkit.api;

import android.util.Log;

import com.renbenix.Camera360Lib.network.HttpMultipartRequest;
import com.renbenix.Camera360Lib.network.MultipartEntity;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload http api.
 */
public class UploadRequest {

    private static final String TAG = UploadRequest.class.getName();

    // http request
    private HttpMultipartRequest mRequest;

    public UploadRequest(String url, final Map<String, String> params, String filePath,
            final ApiCallback callback) {
        MultipartEntity multipartEntity = new MultipartEntity();
        // The part's content type is always image/jpeg, whatever kind of file the path names.
        multipartEntity.addPart("file", new File(filePath), "image/jpeg");
        mRequest = new HttpMultipartRequest(url, multipartEntity) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected void onResponse(String s) {
                Log.i(TAG, "Get server response for url:" + url);
                Log.i(TAG, "Get server response data:" + s);
                try {
                    JSONObject json = new JSONObject(s);
                    // A missing or non-numeric status throws JSONException, so the reply goes to
                    // the catch block and onError.
                    int status = json.getInt("status");
                    String message = "";
                    if(json.has("message")) {
                    	message = json.getString("message");
                    }
                    if(200 == status) {
                    	// The "data" field takes precedence; the message is delivered only when
                    	// data is absent.
                    	if(json.has("data")) {
                    		Object data = json.get("data");
                    		if(callback != null)
                    			callback.onResponse(data.toString());
                    	} else if(callback != null) {
                            callback.onResponse(message);
                        }
                    } else if(callback != null) {
                        Log.i(TAG, "Get server response error:" + message);
                    	callback.onError(message);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is printed and reported through onError.
                    e.printStackTrace();
                    if (callback != null)
                        callback.onError(e.getMessage());
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                // Transport failures pass the exception's message, which can be null for
                // exceptions created without one.
                if (callback != null)
                    callback.onError(e.getMessage());
            }
        };
    }

    public void execute() {
        mRequest.execute();
    }

    public void cancel() {
        mRequest.cancel();
    }
}
