package us.renbenix.mix.modules.settings.login.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences file that keeps the signed-in user (see User) and the last account name
 * ("currentAccount").
 */
public class UserHelper {
    static final String PREFS = "pg_login_user";

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A stored value, or "" when there is none.
     */
    public static String getProperties(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }
}
