/*
 * Turns a parsed push message into a notification through the service's context, holding the
 * service only by a weak reference. dealPushMessage returns 0 when no service is left. Otherwise
 * dealNotify dispatches on the message type: type 1 goes to the simple handler and returns its
 * result, and any other type returns 2. After clear drops the service and the connectivity
 * manager, dealPushMessage returns 0.
 */
package us.renbenix.mix.modules.settings.push;

import android.content.Context;
import android.net.ConnectivityManager;

import com.renbenix.Camera360Lib.log.GLogger;

import java.lang.ref.WeakReference;
import java.util.Random;

import us.renbenix.mix.modules.settings.push.business.simple.PushSimpleBean;
import us.renbenix.mix.modules.settings.push.utils.PushNetworkUtils;

public class PushCenter {
    /**
     * 日志标记
     */
    private static final String TAG = "newpush";
    private WeakReference<PushService> serviceRef = null;
    private ConnectivityManager cm = null;

    /**
     * The connectivity manager stays null when the reference or the service it points to is null.
     */
    public PushCenter(WeakReference<PushService> serviceRef) {
        this.serviceRef = serviceRef;
        if (serviceRef == null) {
            this.cm = null;
        } else {
            Context context = serviceRef.get();
            if (context == null) {
                this.cm = null;
            } else {
                this.cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        }
    }

    /**
     * 处理推送信息
     * @param pushBean 消息bean
     * @return 处理结果，0：服务不可用，未处理
     */
    public int dealPushMessage(PushBean pushBean) {
        GLogger.i(TAG, "push center start");
        int notifyResult = 0;
        if (serviceRef != null && serviceRef.get() != null) {
            Context context = serviceRef.get();
            notifyResult = dealNotify(context, pushBean);
        }
        return notifyResult;
    }



    private int dealNotify(Context context, PushBean pushBean) {
        int pushType = pushBean.getType();
        Random r = new Random();
        // A random id per message, so separate messages rarely share an id.
        int notifyId = r.nextInt(2030043135);
        GLogger.i(TAG, "notifyId: " + notifyId);
        GLogger.i(TAG, "pushType: " + pushType);
        // Result for types with no case below.
        int notifyResult = 2;
        switch (pushType) {
            case PushBean.PUSH_TYPE_SIMPLE:
                notifyResult = PushSimpleBean.notity(context,pushBean,notifyId);
                break;


        }
        return notifyResult;

    }

    public void clear() {
        serviceRef = null;
        cm = null;
    }

    private boolean network() {
        boolean network;
        // No connectivity manager counts as no network.
        if (cm == null) {
            network = false;
        } else {
            network = PushNetworkUtils.isAvailableNetWork(cm);
        }
        return network;
    }

}
