/*
 * Parses a push message from JSON through getPushBean, which returns null instead of throwing when
 * a required field is missing or malformed. It reads id, type, a start time, an optional end time,
 * a show mode, a notify part required only when show is 1, and a type-specific data part built by
 * getPushDataBean. getPushDataBean handles only type 1, so a message of any other type makes
 * getPushBean return null. Equality and hash rest on id alone, so two messages with the same id
 * count as the same message.
 */
package us.renbenix.mix.modules.settings.push;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.TimeUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import us.renbenix.mix.modules.settings.push.business.simple.PushSimpleBean;

public class PushBean {
    /**
     * 限制时间格式
     */
    private static final String DATE_FORMAT = "yyyyMMdd HH:mm";
    /**
     * Type codes; only PUSH_TYPE_SIMPLE has a handler in getPushDataBean.
     */
    public static final int PUSH_TYPE_SIMPLE = 1;
    public static final int PUSH_TYPE_WEB = 2;
    public static final int PUSH_TYPE_DIALOG = 3;
    public static final int PUSH_TYPE_ACTIVITY = 4;
    public static final int PUSH_TYPE_SCENE = 5;
    public static final int PUSH_TYPE_THEME = 6;
    public static final int PUSH_TYPE_UPDATE = 7;
    public static final int PUSH_TYPE_WAKEUP = 8;


    /**
     * Raw message text, kept for getJson.
     */
    private String json = null;

    /**
     * 推送使用ID，用以区分推送消息
     */
    private String id = null;

    /**
     * 推送展示方式，1：通知栏消息推送
     */
    private int show = -1;

    /**
     * 推送类型
     */
    private int type = -1;

    /**
     * 限制开始时间
     */
    private Date from = null;

    /**
     * 限制结束时间，可为null
     */
    private Date to = null;

    /**
     * 通知消息（仅show=1时有效）
     */
    private PushNotifyBean notifi = null;

    /**
     * 推送内容
     */
    private PushDataBean data = null;

    /**
     * Private, so beans come only from getPushBean.
     */
    private PushBean() {
    }

    /**
     * 用json初始化推送消息内容，返回null代表初始化失败，消息不合法
     */
    public static PushBean getPushBean(String json) {
        GLogger.i("newpush", "PushBean json:" + json);
        if (json == null) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            PushBean bean = new PushBean();
            bean.json = json;
            bean.id = jo.getString("id");
            // Non-numeric text throws NumberFormatException, which the outer catch turns into
            // null.
            bean.type = Integer.parseInt(jo.getString("type"));
            bean.from = TimeUtils.getData(jo.getString("from"), DATE_FORMAT);
            // The start time is required; a null parse result rejects the whole message.
            if (bean.from == null) {
                return null;
            }
            try {
                // A missing "to" key throws JSONException and leaves the end time null.
                bean.to = TimeUtils.getData(jo.getString("to"), DATE_FORMAT);
            } catch (JSONException e) {
                bean.to = null;
            }
            bean.show = Integer.parseInt(jo.getString("show"));
            // The notify part is needed only when show is 1; for other values notifi stays null.
            if (bean.show == 1) {
                PushNotifyBean notifi = PushNotifyBean.jsonToBean(jo.getString("notify"));
                if (notifi == null) {
                    return null;
                } else {
                    bean.notifi = notifi;
                }
            }
            PushDataBean data = PushBean.getPushDataBean(jo.getString("data"), bean.type);
            if (data == null) {
                return null;
            }
            bean.data = data;
            return bean;
        } catch (Exception e) {
            GLogger.e("push", e);
            return null;
        }

    }

    public String getJson() {
        return json;
    }


    public String getId() {
        return id;
    }


    public int getShow() {
        return show;
    }


    public int getType() {
        return type;
    }


    public Date getFrom() {
        return from;
    }


    public Date getTo() {
        return to;
    }


    public PushNotifyBean getNotifi() {
        return notifi;
    }


    public PushDataBean getData() {
        return data;
    }


    /**
     * Returns null for every type except PUSH_TYPE_SIMPLE.
     */
    public static PushDataBean getPushDataBean(String json, int type) {
        PushDataBean bean = null;
        switch (type) {
            case PUSH_TYPE_SIMPLE:
                bean = PushSimpleBean.getDataBean(json);
                break;

        }
        return bean;

    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses only id, matching equals, so beans with equal ids share a hash.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PushBean other = (PushBean) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }


}
