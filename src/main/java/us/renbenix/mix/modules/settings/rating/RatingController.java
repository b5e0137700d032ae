/*
 * Offers a store rating prompt at most once per app version code and opens the app's store page.
 * needRating gates the prompt: the first call for a version only marks that version as started,
 * and later calls show it when a device number taken from the serial number or IMEI has the same
 * remainder mod 3 as the version code, spreading devices across versions. Once shown, the version
 * code is saved and the prompt stays off for that version. showRatingDialog and startRating then
 * present the choice and launch the store.
 */
package us.renbenix.mix.modules.settings.rating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.SystemUtils;

import java.util.Random;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.camera.util.ApiHelper;
import us.renbenix.mix.toolkit.utils.Utils;
import us.renbenix.mix.widget.CompositeSDKDialog;

public class RatingController {
    /**
     * Package of the Google Play store app, checked for installation and used as the launch
     * target.
     */
    private static String GP_PACKAGE_NAME = "com.android.vending";

    public void showRatingDialog(final Activity activity,
                                 final View.OnClickListener confirmListener, final View.OnClickListener cancelListener) {
        // Back and outside touches are disabled below, so the dialog ends only through its two
        // buttons, each of which dismisses it before calling the caller's listener.
        final CompositeSDKDialog ratingDialog = new CompositeSDKDialog(activity);
        ratingDialog.setMessage(R.string.composite_sdk_rating_msg);
        ratingDialog.setPositiveBtn(0, R.string.composite_sdk_rating_confirm,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startRating(activity);
                        ratingDialog.dismiss();
                        if (confirmListener != null) {
                            confirmListener.onClick(view);
                        }
                    }
                });
        ratingDialog.setNegativeBtn(0, R.string.composite_sdk_rating_cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ratingDialog.dismiss();
                        if (cancelListener != null) {
                            cancelListener.onClick(view);
                        }
                    }
                });
        ratingDialog.setCancelable(false);
        ratingDialog.setCanceledOnTouchOutside(false);
        ratingDialog.show();
    }

    public static void startRating(Activity activity) {

        boolean installed = SystemUtils.checkApkExist(activity, GP_PACKAGE_NAME);
        // The store app is targeted directly only for builds whose channel string resource is
        // "GooglePlay" and only when that app is installed.
        boolean isChannelFromGooglePlay = "GooglePlay".equals(activity.getString(R.string.channel));
        Context context = activity.getApplicationContext();
        if (isChannelFromGooglePlay && installed) {

            // Reusing the store's launch intent keeps its component, so the view request opens
            // inside the store app; a blank intent is used when none exists. NEW_TASK is required
            // because an application context starts the activity.
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(GP_PACKAGE_NAME);
            if (intent == null) {
                intent = new Intent();
            }
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=us.renbenix.picscraft"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            context.startActivity(intent);

        } else {

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // Other builds try the market scheme first and, if no app handles it, retry with the
            // https page; a second failure is only logged.
            intent.setData(Uri.parse("market://details?id=us.renbenix.picscraft"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=us.renbenix.picscraft"));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }


    /*  实现 rating dialog tip 的出现逻辑 */
    public boolean needRating(Context context) {
        int mVersionCode = -1;
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            mVersionCode = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences sp = context.getSharedPreferences("MIX_PREF",
                Context.MODE_PRIVATE);
        int mHasShownVersion = sp.getInt("MIX_PREF_KEY_RATING_SHOWN_VERSION", -1);
        // A saved shown-version above zero that equals the current code means the prompt already
        // appeared for this version.
        if (mHasShownVersion > 0 && mHasShownVersion == mVersionCode) {
            return false;
        }

        // The start marker is keyed per version code, so each new version begins with one call
        // that records the marker and returns false.
        int mHasStarted = sp.getInt("MIX_PREF_KEY_RATING_START_TIME_" + mVersionCode, 0);
        if (mHasStarted > 0) {
            long snrNumber = getSnr(context);
            boolean shouldShow = false;

            // Java's % keeps the dividend's sign, so adding 3 before the second % maps the device
            // number into 0..2; for example -7 gives -1, then 2, which matches version code 11
            // because 11 % 3 is 2.
            if (mVersionCode != -1) {
                GLogger.v("KAI", " snrNumber / 3 = " + snrNumber + " %3" + (snrNumber % 3) +
                        ", mVersionCode / 3 = " + mVersionCode % 3);
                // 取余数的问题上，对负数操作会出现负数 结果
                if ((snrNumber % 3 + 3) % 3 == mVersionCode % 3) {
                    GLogger.v("", " OK, you now can show grade tip UI .");
                    shouldShow = true;
                    sp.edit().putInt("MIX_PREF_KEY_RATING_SHOWN_VERSION", mVersionCode).apply();
                } else {
                    GLogger.v("", " sorry, wait for next version to show grade UI");
                }
            } else {
                // When the package lookup failed the code stays -1 and no shown version is stored,
                // so the prompt shows on every call after the first.
                shouldShow = true;
                GLogger.v("", " error occurs, show tip in every vision.");
            }

            return shouldShow;

        } else {
            sp.edit().putInt("MIX_PREF_KEY_RATING_START_TIME_" + mVersionCode, 1)
                    .apply();

            return false;
        }
    }

    /* 	* 从 IMEI 截取 SNR 的 5 位作为机器的标识， 	* 如果获取失败，生成随机数作为特殊情况。 	*/
    private long getSnrFromIMEI(Context context) {
        String imsi = Utils.getIMEI(context);

        long deviceNumber = -1;
        if (imsi != null) {
            try {
                // An identifier of 14 or more characters is cut to the five characters at indexes
                // 9 to 13; a shorter one is parsed whole.
                if (imsi.length() >= 14) {
                    imsi = imsi.substring(9, 14);
                }
                deviceNumber = Long.parseLong(imsi);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // A null or non-numeric identifier leaves -1 and is replaced by a random long, so such a
        // device lands in an arbitrary mod-3 group on each call.
        if (deviceNumber == -1) {
            deviceNumber = new Random().nextLong();
        }

        return deviceNumber;
    }
    private long getSnrFromNumber(){
        String serialNumber = Utils.getSerialNumber();
        // A String hash can be negative, which the remainder step in needRating brings back into
        // 0..2.
        return serialNumber.hashCode();
    }

    private long getSnr(Context context) {
        // Uses the serial-number source when ApiHelper.AFTER_MARSHMALLOW is set and the IMEI
        // source otherwise.
        return ApiHelper.AFTER_MARSHMALLOW ? getSnrFromNumber() : getSnrFromIMEI(context);

    }
}
