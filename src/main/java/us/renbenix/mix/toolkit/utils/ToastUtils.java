/*
 * Both overloads pass their arguments unchanged to MixToast.makeToast, one with an int resource id
 * and one with literal text, and return its Toast without showing it here.
 */
package us.renbenix.mix.toolkit.utils;

import android.content.Context;
import android.widget.Toast;

import us.renbenix.mix.widget.MixToast;

public class ToastUtils {

    public static Toast makeText(Context context, int resId, int duration) {
        Toast toast = MixToast.makeToast(context, resId, duration);
        return toast;
    }

    public static Toast makeText(Context context, String text, int duration) {
        Toast toast = MixToast.makeToast(context, text, duration);
        return toast;
    }

}
