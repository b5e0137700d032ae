package us.renbenix.mix.modules.settings.login.model;

import android.content.Context;

import us.renbenix.mix.modules.settings.login.lib.os.AsyncFutureAdapter;
import us.renbenix.mix.modules.settings.login.lib.os.Fault;
import us.renbenix.mix.modules.settings.login.user.ApiPhoneVerify;
import us.renbenix.mix.modules.settings.login.user.UserInfoResponse;

/**
 * Checks an SMS code for a phone number; on status 200 the returned user is stored as the signed-in
 * one (callers then read its forgetPass), any other status becomes a Fault.
 */
public class PhoneVerify extends AsyncFutureAdapter<Void, UserInfoResponse> {
    private Context mContext;

    public PhoneVerify(Context context, String phoneNumber, String verifyCode) {
        super(new ApiPhoneVerify(context, phoneNumber, verifyCode));
        mContext = context;
    }

    @Override
    public Void adapte(UserInfoResponse response) throws Exception {
        if (response.status != 200) {
            throw new Fault(response.status, response.message);
        }
        new User(mContext, response.data).save();
        return null;
    }
}
