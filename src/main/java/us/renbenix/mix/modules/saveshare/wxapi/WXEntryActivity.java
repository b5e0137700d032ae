/*
 * Receives WeChat's replies for sign-in and message sharing, forwards them, and then closes
 * itself. onCreate registers the app id and passes the launching intent to the WeChat API, which
 * calls onResp. A sign-in reply is broadcast as user info. A successful share whose transaction
 * carries the "wx_share_pic_lock" marker unlocks the filter named in it instead of being
 * broadcast, and other share replies are broadcast as picture-share results. onResume records this
 * screen's class through ActivityUtil.
 */
package us.renbenix.mix.modules.saveshare.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renbenix.Camera360Lib.log.GLogger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.modules.beauty.BeautyActivity;
import us.renbenix.mix.modules.beauty.FilterLockManager;
import us.renbenix.mix.toolkit.utils.ActivityUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String WECHAT_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";

    private static final String EXTRA_CODE = "code";

    public static final int SHARE_PICTURE = 0;

    public static final int GET_USER_INFO = 1;

    private IWXAPI mWechatAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWechatAPI = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
        mWechatAPI.registerApp(WECHAT_APP_ID);

        Intent intent = getIntent();
        mWechatAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        GLogger.i("1111111", resp.errStr + "/" + resp.errCode);
        // Auth replies go out with the code, the reply type as scene and the error code, in the
        // order WXDataReceiver reads them.
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp newResp = (SendAuth.Resp) resp;
            GLogger.i("1111111", String.valueOf(newResp.getType()));
            WXDataReceiver.notifyDataChange(this, WXDataReceiver.EVENT_GET_USER_INFO, newResp.code, newResp.getType(), newResp.errCode);
        } else if (resp instanceof SendMessageToWX.Resp) {
            SendMessageToWX.Resp newResp = (SendMessageToWX.Resp) resp;
            String transtion = ((SendMessageToWX.Resp) resp).transaction;
            // Only successful shares that carry the marker unlock a filter; a failed or unmarked
            // share falls through to the broadcast below.
            if (resp.errCode == 0 && !TextUtils.isEmpty(transtion) && transtion.contains("wx_share_pic_lock")) {
                // The transaction is read as "operation,filterName"; for example,
                // "wx_share_pic_lock,Sunset" gives operation "wx_share_pic_lock" and filter
                // "Sunset".
                String[] datas = transtion.split(",");
                String oper = datas[0];
                String filterName = datas[1];
                if (TextUtils.isEmpty(oper) || TextUtils.isEmpty(filterName)) {
                    finish();
                    return;
                }

                // The operation must equal the marker exactly; a transaction that only contains it
                // elsewhere ends with finish and no broadcast.
                if (oper.compareTo("wx_share_pic_lock") == 0) {
                    FilterLockManager.instance().setALLFilterUnLocked(filterName);
                    //判断当前是否是特效ui，如果是则通知刷新

                    // This screen is not resumed yet, so the current name is the screen beneath.
                    String className = MainApplication.currentActivityName;
                    // The refresh broadcast is sent only when the screen below is the beauty
                    // editor.
                    if (className != null && className.contains(BeautyActivity.class.getSimpleName())) {
                        //通知滤镜刷新
                        sendBroadcast(new Intent("com.renbenix.mix.beauty.update_ui"));
                        finish();
                        return;
                    }
                    finish();
                    return;
                }
            } else {
                // Share results go out as reply type, then error code, the layout that
                // EVENT_SHARE_PICTURE reads.
                WXDataReceiver.notifyDataChange(this, WXDataReceiver.EVENT_SHARE_PICTURE, newResp.getType(), newResp.errCode);
            }
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtil.setCurrentActvivityName(getClass());
    }
}
