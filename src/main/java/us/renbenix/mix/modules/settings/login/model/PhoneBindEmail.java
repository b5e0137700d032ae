/*
 * Binds an email to a phone account and saves the server's returned user info as the local user.
 */
package us.renbenix.mix.modules.settings.login.model;

import android.content.Context;
import android.text.TextUtils;

import us.renbenix.mix.modules.settings.login.lib.os.AsyncFutureAdapter;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.user.ApiPhoneBindEmail;
import us.renbenix.mix.modules.settings.login.user.UserInfoResponse;

public class PhoneBindEmail extends AsyncFutureAdapter<Void, UserInfoResponse> {
    private Context mContext;
    public PhoneBindEmail(Context context, String email) {
        super(new ApiPhoneBindEmail(context, email));
        this.mContext = context;
    }

    @Override
    public Void adapte(UserInfoResponse response) throws Exception {
        if(response.status != 200) {
            throw new Fault(response.status, response.message);
        }

        // The previous stored user is loaded only to supply fallback values; all other fields come
        // from the response.
        User bef = User.create(mContext);
        User.Info befInfo = bef.getInfo();
        User.Info info = response.data;
        // 返回数据中缺少token或userId时沿用原来的值
        if (TextUtils.isEmpty(info.token)) {
            info.token = befInfo.token;
        }
        if (TextUtils.isEmpty(info.userId)) {
            info.userId = befInfo.userId;
        }

        // Saving replaces the stored user: a reply with an empty token but a new email keeps the
        // old token and stores the new email.
        User user = new User(mContext, info);
        user.save();
        return null;
    }
}
