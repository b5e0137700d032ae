/*
 * Converts a numeric status code from the server into a localized message taken from the app's
 * string resources. Each supported code has its own resource named after it. Any code not listed
 * returns null, so callers must supply their own fallback text.
 */
package us.renbenix.mix.modules.settings.login;

import android.content.Context;
import android.content.res.Resources;

import us.renbenix.mix.R;

public class StatusErrorCodeMessage {
    /**
     * Only the static lookup is offered, so no instances are made.
     */
    private StatusErrorCodeMessage() {
    }

    /**
     * Any Context with resources works; the parameter name does not require an activity.
     */
    public static String getServerStatusErrorMessage(Context activity, int errorCode) {
        Resources res = activity.getResources();
        String message = null;
        // Codes 200, 401, 420 and 500 use HTTP-style numbers, while the rest are app codes in the
        // 10000 range.
        switch (errorCode) {
            // Even a success code has its own message.
            case 200:
                message = res.getString(R.string.status_errorcode200);
                break;
            case 401:
                message = res.getString(R.string.status_errorcode401);
                break;
            case 420:
                message = res.getString(R.string.status_errorcode420);
                break;
            case 500:
                message = res.getString(R.string.status_errorcode500);
                break;
            // The 10000-range codes are listed one by one with gaps; for example 10514 matches no
            // case and yields null.
            case 10000:
                message = res.getString(R.string.status_errorcode10000);
                break;
            case 10004:
                message = res.getString(R.string.status_errorcode10004);
                break;
            case 10011:
                message = res.getString(R.string.status_errorcode10011);
                break;
            case 10012:
                message = res.getString(R.string.status_errorcode10012);
                break;
            case 10013:
                message = res.getString(R.string.status_errorcode10013);
                break;
            case 10500:
                message = res.getString(R.string.status_errorcode10500);
                break;
            case 10501:
                message = res.getString(R.string.status_errorcode10501);
                break;
            case 10510:
                message = res.getString(R.string.status_errorcode10510);
                break;
            case 10511:
                message = res.getString(R.string.status_errorcode10511);
                break;
            case 10512:
                message = res.getString(R.string.status_errorcode10512);
                break;
            case 10513:
                message = res.getString(R.string.status_errorcode10513);
                break;
            case 10516:
                message = res.getString(R.string.status_errorcode10516);
                break;
            case 10518:
                message = res.getString(R.string.status_errorcode10518);
                break;
            case 10519:
                message = res.getString(R.string.status_errorcode10519);
                break;
            case 10520:
                message = res.getString(R.string.status_errorcode10520);
                break;
            case 10521:
                message = res.getString(R.string.status_errorcode10521);
                break;
            case 10522:
                message = res.getString(R.string.status_errorcode10522);
                break;
            case 10530:
                message = res.getString(R.string.status_errorcode10530);
                break;
            case 10531:
                message = res.getString(R.string.status_errorcode10531);
                break;
            case 10532:
                message = res.getString(R.string.status_errorcode10532);
                break;
            case 10534:
                message = res.getString(R.string.status_errorcode10534);
                break;
        }
        // Null for any unlisted code, so do not pass this directly to views that reject null.
        return message;
    }
}
