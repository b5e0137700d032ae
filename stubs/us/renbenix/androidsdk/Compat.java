/*
 * Stand-in for the render SDK's Compat helper: runs a runnable on the view's next animation frame.
 */
package us.renbenix.androidsdk;

import android.view.View;

public class Compat {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
