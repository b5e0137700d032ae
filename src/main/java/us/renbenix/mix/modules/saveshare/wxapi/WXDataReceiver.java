/*
 * Carries WeChat results from the callback screen to whichever component registered for them, as
 * broadcasts limited to this app. notifyDataChange turns event flags into broadcasts with fixed
 * extras, and a registered receiver hands every matching intent to its single observer. Events are
 * bit flags, so one call can cover user info, picture sharing or both.
 */
package us.renbenix.mix.modules.saveshare.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class WXDataReceiver extends BroadcastReceiver {
    /**
     * Set by registerCallback; broadcasts that arrive while it is null are dropped.
     */
    private IWXDataObserver mObserver;

    public static final String ACTION_GET_USER_INFO = "get_user_info";
    public static final String ACTION_SHARE_PICTURE = "share_picture";

    public static final int EVENT_GET_USER_INFO = 1;
    public static final int EVENT_SHARE_PICTURE = 16;  // 1 << 4 == 16

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mObserver != null) {
            mObserver.onWXDataReceived(intent);
        }
    }


    /**
     * Subscribes to the actions whose flags are set in event; for example, event 17 (1 | 16)
     * listens for both. Must be paired with unregisterCallback on the same context.
     */
    public void registerCallback(final Context context, final int event, IWXDataObserver observer) {
        IntentFilter intentFilter = new IntentFilter();
        if ((event & EVENT_GET_USER_INFO) != 0) {
            intentFilter.addAction(ACTION_GET_USER_INFO);
        }
        if ((event & EVENT_SHARE_PICTURE) != 0) {
            intentFilter.addAction(ACTION_SHARE_PICTURE);
        }

        // From API 33 the receiver is registered as not exported, so other apps cannot deliver
        // these actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, intentFilter);
        }
        mObserver = observer;
    }

    public void unregisterCallback(final Context context) {
        context.unregisterReceiver(this);
    }

    public interface IWXDataObserver {
        void onWXDataReceived(Intent intent);
    }

    /**
     * Each flag reads its own layout of params starting at index 0: user info expects code
     * (String), then scene and errCode (Integer); picture sharing expects scene and errCode
     * (Integer).
     */
    public static void notifyDataChange(Context context, int event, Object... params) {
        if ((event & EVENT_GET_USER_INFO) != 0) {
            Intent intent = new Intent();
            intent.setAction(WXDataReceiver.ACTION_GET_USER_INFO);
            // Limiting the broadcast to this package keeps it inside the app.
            intent.setPackage(context.getPackageName());
            intent.putExtra("code", (String) params[0]);
            intent.putExtra("scene", (Integer) params[1]);
            intent.putExtra("errCode", (Integer) params[2]);
            context.sendBroadcast(intent);
        }
        if ((event & EVENT_SHARE_PICTURE) != 0) {
            Intent intent = new Intent();
            intent.setAction(WXDataReceiver.ACTION_SHARE_PICTURE);
            intent.setPackage(context.getPackageName());
            intent.putExtra("scene", (Integer) params[0]);
            intent.putExtra("errCode", (Integer) params[1]);
            context.sendBroadcast(intent);
        }

    }
}
