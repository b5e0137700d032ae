/*
 * Passes composite-effect events between components via broadcasts. notifyDataChange sends one
 * bare intent for each flag set in events (1 update, 2 use), and a receiver registered with
 * registerCallback hands each matching intent to its single observer. Flags combine, e.g. 3 covers
 * both actions.
 */
package us.renbenix.mix.modules.beauty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class CompositeDataReceiver extends BroadcastReceiver {

    public static final String ACTION_UPDATE_COMPOSITE_EFFECT = "update_composite_effect";

    public static final int EVENT_UPDATE_COMPOSITE_EFFECT = 1;

    public static final int EVENT_USE_COMPOSITE_EFFECT = 2;

    public static final String ACTION_USE_COMPOSITE_EFFECT = "use_composite_effect";

    private ICompositeDataObserver mObserver;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mObserver != null) {
            mObserver.onCompositeDataReceived(intent);
        }
    }

    /**
     * events is a bit mask. With 0 the filter has no actions, so the receiver is registered but
     * matches nothing.
     */
    public void registerCallback(Context ctx, int events, ICompositeDataObserver listener) {
        IntentFilter intentFilter = new IntentFilter();
        if ((events & EVENT_UPDATE_COMPOSITE_EFFECT) != 0) {
            intentFilter.addAction(ACTION_UPDATE_COMPOSITE_EFFECT);
        }

        if ((events & EVENT_USE_COMPOSITE_EFFECT) != 0) {
            intentFilter.addAction(ACTION_USE_COMPOSITE_EFFECT);
        }
        ctx.registerReceiver(this, intentFilter);
        mObserver = listener;
    }

    /**
     * The observer reference stays set after unregistering.
     */
    public void unregisterCallback(Context ctx) {
        ctx.unregisterReceiver(this);
    }

    public static void notifyDataChange(Context ctx, int events, Object...params) {
        if ((events & EVENT_UPDATE_COMPOSITE_EFFECT) != 0) {
            final Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_COMPOSITE_EFFECT);
            ctx.sendBroadcast(intent);
        }

        if ((events & EVENT_USE_COMPOSITE_EFFECT) != 0) {
            final Intent intent = new Intent();
            intent.setAction(ACTION_USE_COMPOSITE_EFFECT);
            ctx.sendBroadcast(intent);
        }
    }

    public interface ICompositeDataObserver {

        void onCompositeDataReceived(Intent intent);
    }
}
