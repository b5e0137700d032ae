package us.renbenix.mix.modules.settings.login.lib.util;

import android.view.View;

/**
 * Blocks repeated taps: a view is made clickable again after a delay.
 */
public class ViewUtils {

    /**
     * Disables clicks on view for 500 ms.
     */
    public static void setDelayedClickable(View view) {
        view.setClickable(false);
        setDelayedClickable(view, true, 500);
    }

    public static void setDelayedClickable(final View view, final boolean clickable, long delayMs) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(clickable);
            }
        }, delayMs);
    }
}
