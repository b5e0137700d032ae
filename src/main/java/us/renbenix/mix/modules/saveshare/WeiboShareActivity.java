/*
 * Hosts a Weibo share started through ShareManager and stays open only until the share answers. On
 * a fresh launch the intent extras pick the share: a non-empty url shares a filter, otherwise a
 * non-empty effect path shares a picture, otherwise nothing is shared and the screen closes on
 * resume. Replies arrive through onNewIntent, or through onCreate after recreation, and are handed
 * to ShareManager with this activity as the handler, whose onResponse closes it. mCanFinish, read
 * in onResume, closes the screen when no reply is pending.
 */
package us.renbenix.mix.modules.saveshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class WeiboShareActivity extends Activity implements IWeiboHandler.Response {

    public static final String TAG = WeiboShareActivity.class.getSimpleName();

    public static final String KEY_EFFECT_PATH = "effect_path";

    public static final String KEY_FILTER_NAME = "filter_name";

    public static final String KEY_URL = "url";

    private boolean mCanFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Extras are read only on the first creation, so a recreated activity does not start a
        // second share.
        if (savedInstanceState == null && intent != null) {
            String url = intent.getStringExtra(KEY_URL);
            String filterName = intent.getStringExtra(KEY_FILTER_NAME);
            String effectPath = intent.getStringExtra(KEY_EFFECT_PATH);

            if (!TextUtils.isEmpty(url)) {
                ShareManager.instance().startShareFilterWeibo(this, url, filterName, effectPath, 1, true);
            } else if (!TextUtils.isEmpty(effectPath)) {
                ShareManager.instance().startSharePictureWeibo(this, effectPath, 0);
            } else {
                mCanFinish = true;
            }
        } else {
            mCanFinish = true;
        }

        // After recreation the pending reply may be in the intent, so it is handled here and the
        // early close is cancelled.
        if (savedInstanceState != null) {
            mCanFinish = false;
            ShareManager.instance().handleWeiboResponse(getIntent(), this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCanFinish) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Once the sign-in returns, the next onResume closes the screen unless onResponse has
        // already done so.
        mCanFinish = true;
        // The Weibo sign-in started by the share answers here; its handler takes the result.
        ShareManager.instance().SsoHandlerCallback(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ShareManager.instance().handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Codes 0, 1 and 2 are logged as success, cancel and failure; any other code is not
        // logged, and the screen closes in every case.
        switch (baseResponse.errCode) {
            case 0:
                Log.d("Ming", "Share to Weibo ERR_OK");
                break;
            case 1:
                Log.d("Ming", "Share to Weibo ERR_CANCEL");
                break;
            case 2:
                Log.d("Ming", "Share to Weibo ERR_FAIL");
                break;
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
