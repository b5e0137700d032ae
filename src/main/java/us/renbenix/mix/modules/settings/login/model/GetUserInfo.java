/*
 * Refreshes the stored user's profile from the server while keeping the local login mode and
 * token. The Context is held weakly, so a reply that arrives after the Context is gone is dropped.
 */
package us.renbenix.mix.modules.settings.login.model;

import android.content.Context;

import java.lang.ref.WeakReference;

import us.renbenix.mix.modules.settings.login.lib.os.AsyncFutureAdapter;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.user.ApiUserInfo;
import us.renbenix.mix.modules.settings.login.user.UserInfoResponse;

public class GetUserInfo extends AsyncFutureAdapter<Void, UserInfoResponse> {
    private WeakReference<Context> mContext;
    public GetUserInfo(Context context) {
        super(new ApiUserInfo(context));
        mContext = new WeakReference<>(context);
    }

    @Override
    public Void adapte(UserInfoResponse userInfoResponse) throws Exception {
        Context context = getContext();
        // 如果context==null,不处理数据
        if (context == null) {
            return null;
        }
        if(userInfoResponse.status != 200) {
            throw new Fault(userInfoResponse.status, userInfoResponse.message);
        }
        User user = User.create(context);
        if(!user.isValidate()) {
            throw new IllegalArgumentException("用户不合法");
        }
        User.Info info = user.getInfo();
        User.Info newInfo = userInfoResponse.data;
        // The server payload replaces the stored info, but loginmode and token are copied from the
        // old record so the session survives the refresh.
        newInfo.loginmode = info.loginmode;
        newInfo.token = info.token;
        user = new User(context, newInfo);
        user.save();
        return null;
    }

    public Context getContext() {
        if (mContext == null) {
            return null;
        }
        return mContext.get();
    }
}
