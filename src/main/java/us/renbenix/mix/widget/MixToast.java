package us.renbenix.mix.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's toast: a white text on a dark box. The text view carries android.R.id.message, so
 * setText works on it as on a Toast.makeText toast.
 */
public class MixToast extends Toast {

    public MixToast(Context context) {
        super(context);
    }

    public static MixToast makeToast(Context context, int resId, int duration) {
        return makeToast(context, context.getResources().getText(resId), duration);
    }

    public static MixToast makeToast(Context context, CharSequence text, int duration) {
        MixToast toast = new MixToast(context);
        TextView view = new TextView(context);
        view.setId(android.R.id.message);
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xDD222222);
        toast.setView(view);
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }
}
