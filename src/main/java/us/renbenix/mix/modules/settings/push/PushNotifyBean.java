/*
 * Parses the notify JSON into a title and a message; it returns null for null input, invalid JSON
 * or a missing key.
 */
package us.renbenix.mix.modules.settings.push;

import com.renbenix.Camera360Lib.log.GLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于解析notify字段的类
 */
public class PushNotifyBean {
    private String title = null;
    private String msg = null;

    /**
     * Private, so instances come only from jsonToBean.
     */
    private PushNotifyBean() {

    }

    public static PushNotifyBean jsonToBean(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            PushNotifyBean bean = new PushNotifyBean();
            bean.title = jo.getString("title");
            bean.msg = jo.getString("msg");
            return bean;
        } catch (JSONException e) {
            GLogger.e("push", e);
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

}
