package us.renbenix.mix.modules.settings.login.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import us.renbenix.mix.modules.settings.login.lib.os.AsyncFuture;
import us.renbenix.mix.modules.settings.login.lib.os.AsyncFutureAdapter;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.user.ApiChangeUserInfo;
import us.renbenix.mix.modules.settings.login.user.UserInfoResponse;

/**
 * The signed-in user, kept as JSON in the UserHelper preferences. create reads it back; getInfo
 * is null when nobody is signed in. Changes to getInfo() are kept by save().
 */
public class User {
    private static final String KEY_USER = "user";
    private static final String KEY_ACCOUNT = "currentAccount";

    private final Context mContext;
    private final Info mInfo;

    /**
     * Account data as the server sends it ("data" of a user answer).
     */
    public static class Info {
        public String userId;
        public String token;
        public String nickname;
        public String avatar;
        public String email;
        public String mobile;
        /**
         * How the user signed in: "email", "mobile", "facebook"...
         */
        public String loginmode;
        /**
         * 1: signed in with a reset password and must set a new one.
         */
        public int forgetPass;
        public int setPass;
    }

    public User(Context context, Info info) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mInfo = info;
    }

    public static User create(Context context) {
        String json = UserHelper.getPreferences(context).getString(KEY_USER, null);
        return new User(context, json == null ? null : new Gson().fromJson(json, Info.class));
    }

    public Info getInfo() {
        return mInfo;
    }

    public boolean isLogin() {
        return mInfo != null && !TextUtils.isEmpty(mInfo.userId) && !TextUtils.isEmpty(mInfo.token);
    }

    /**
     * Whether the stored account can make signed requests (an id and a token).
     */
    public boolean isValidate() {
        return isLogin();
    }

    /**
     * Stores this user as the signed-in one and its email (else mobile) as the last account.
     */
    public void save() {
        String account = mInfo == null ? null : TextUtils.isEmpty(mInfo.email) ? mInfo.mobile : mInfo.email;
        UserHelper.getPreferences(mContext).edit()
                .putString(KEY_USER, new Gson().toJson(mInfo))
                .putString(KEY_ACCOUNT, account == null ? "" : account)
                .apply();
    }

    /**
     * Forgets the signed-in user; the last account name stays for the sign-in form.
     */
    public void logout() {
        UserHelper.getPreferences(mContext).edit().remove(KEY_USER).apply();
    }

    /**
     * Sends a new nickname and/or avatar (Base64 JPEG; either may be empty) and stores what the
     * server answers. A status other than 200 ends in a Fault.
     */
    public AsyncFuture<Void> changeUserInfo(final String nickname, String face) {
        return new AsyncFutureAdapter<Void, UserInfoResponse>(new ApiChangeUserInfo(mContext, nickname, face)) {
            @Override
            public Void adapte(UserInfoResponse response) throws Exception {
                if (response.status != 200) {
                    throw new Fault(response.status, response.message);
                }
                if (response.data != null) {
                    if (!TextUtils.isEmpty(response.data.nickname)) {
                        mInfo.nickname = response.data.nickname;
                    }
                    if (!TextUtils.isEmpty(response.data.avatar)) {
                        mInfo.avatar = response.data.avatar;
                    }
                } else if (!TextUtils.isEmpty(nickname)) {
                    mInfo.nickname = nickname;
                }
                save();
                return null;
            }
        };
    }
}
