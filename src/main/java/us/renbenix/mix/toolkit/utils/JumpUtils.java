package us.renbenix.mix.toolkit.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens pages outside the app.
 */
public class JumpUtils {

    /**
     * Shows url in the browser.
     */
    public static void openExplore(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
