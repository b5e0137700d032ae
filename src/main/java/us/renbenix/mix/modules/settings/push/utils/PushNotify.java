/*
 * Builds and posts a status-bar notification from an Intent's extras. showNotify reads the title,
 * message and notification ID from the extras named by KEY_TITLE, KEY_MSG and KEY_ID. It wraps the
 * same Intent in a PendingIntent that opens an activity on tap, then posts the notification. It
 * returns true once posted, and false when reading the extras throws.
 */
package us.renbenix.mix.modules.settings.push.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.camera.util.ApiHelper;

public final class PushNotify {
    private static final String TAG = "newpush";

    public static final String KEY_TITLE = "notify_title";
    public static final String KEY_MSG = "notify_msg";
    public static final String KEY_ID = "notify_id";

    private PushNotify() {
    }

    /**
     * 发送notify。
     *
     * @param ct
     * @param intent
     * @param notifyid
     * @return
     */
    @SuppressWarnings("deprecation")
    public static boolean showNotify(Context ct, Intent intent, int notifyid) {
        boolean result = false;
        String title;
        String msg;
        int notifyId;
        try {
            title = intent.getStringExtra(KEY_TITLE);
            // Two newlines are appended to the message text before it is shown.
            msg = intent.getStringExtra(KEY_MSG) + "\n\n";
            // Without a KEY_ID extra the notification ID defaults to 360000, so such notifications
            // replace one another.
            notifyId = intent.getIntExtra(KEY_ID, 360000);
        } catch (Exception e) {
            e.printStackTrace();
            GLogger.e(TAG, "notify error: " + e);
            return result;
        }

        NotificationManager notificationManager = (NotificationManager) ct
                .getSystemService(Context.NOTIFICATION_SERVICE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notifyid parameter is only the PendingIntent request code; with FLAG_UPDATE_CURRENT,
        // a matching earlier PendingIntent gets this Intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(ct, notifyid, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(ct);
        // Newer releases get a separate small icon plus the launcher bitmap as large icon; older
        // ones use the launcher icon as the small icon.
        if (ApiHelper.AFTER_LOLLIPOP){
            builder.setSmallIcon(R.drawable.push);
            BitmapDrawable drawable = (BitmapDrawable) ct.getResources().getDrawable(R.drawable.ic_launcher);
            builder.setLargeIcon(drawable.getBitmap());
            builder.setColor(Color.TRANSPARENT);
        }else{
            builder.setSmallIcon(R.drawable.ic_launcher);
        }
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // Assigning rather than OR-ing replaces any flags and defaults the builder set: the
        // notification clears when tapped and plays only the default sound.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;

        notificationManager.notify(notifyId, notification);
        result = true;
        return result;
    }
}
