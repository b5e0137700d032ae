/*
 * Maps two bit flags to two broadcast actions, so one int can name either action or both.
 * notifyDataChange sends one broadcast per set bit; for example, event 3 sends both. A receiver
 * instance registers for the chosen actions and forwards each intent to a single observer.
 * registerCallback must come before unregisterCallback, and registering again replaces the
 * observer.
 */
package us.renbenix.mix.modules.settings.avataredit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class CompositeDataReceiver  extends BroadcastReceiver {

    public static final int EVENT_UPDATE_COMPOSITE_EFFECT = 0x01;
    public static final int EVENT_USE_COMPOSITE_EFFECT = 0x01<<1;

    public static final String ACTION_UPDATE_COMPOSITE_EFFECT = "update_composite_effect";
    public static final String ACTION_USE_COMPOSITE_EFFECT = "use_composite_effect";

    private ICompositeDataObserver mObserver;

    /**
     * Each set bit sends its own Intent with no extras, so observers can tell events apart only by
     * the action.
     */
    public static void notifyDataChange(Context context, int event, Object... objects) {
        if ((event & EVENT_UPDATE_COMPOSITE_EFFECT) != 0) {
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATE_COMPOSITE_EFFECT);
            context.sendBroadcast(intent);
        }

        if ((event & EVENT_USE_COMPOSITE_EFFECT) != 0) {
            Intent intent = new Intent();
            intent.setAction(ACTION_USE_COMPOSITE_EFFECT);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Intents that arrive before an observer is stored are ignored.
        if(mObserver != null) {
            mObserver.onCompositeDataReceived(intent);
        }
    }

    public void registerCallback(Context context, int event, ICompositeDataObserver callback) {
        IntentFilter filter = new IntentFilter();

        if ((event & EVENT_UPDATE_COMPOSITE_EFFECT) != 0) {
            filter.addAction(ACTION_UPDATE_COMPOSITE_EFFECT);
        }

        if ((event & EVENT_USE_COMPOSITE_EFFECT) != 0) {
            filter.addAction(ACTION_USE_COMPOSITE_EFFECT);
        }

        context.registerReceiver(this, filter);
        mObserver = callback;
    }

    public void unregisterCallback(Context context) {
        context.unregisterReceiver(this);
    }

    public interface ICompositeDataObserver {
        public void onCompositeDataReceived(Intent intent);
    }
}
