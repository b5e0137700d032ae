/*
 * Shows the terms-of-service page in a WebView loaded from a bundled HTML asset, with the WebView
 * paused and resumed together with the screen.
 */
package us.renbenix.mix.modules.settings.login.activity;

import android.os.Bundle;
import android.webkit.WebView;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.settings.login.view.TitleView;
import us.renbenix.mix.toolkit.utils.ActivityUtil;

/**
 * 登录界面的授权文件显示
 */
public class PGLoginAuthorize extends PGLoginBaseActivity {

    private static final String TAG = "PGLoginAuthorize";
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pg_login_authorize);
        initView();
    }

    @Override
    public void initView() {
        mRootView = findViewById(R.id.id_authorize_root_view);
        TitleView titleView = (TitleView) findViewById(R.id.pg_login_head);
        titleView.setOnTitleViewClickListener(this);
        titleView.setTiTleText(R.string.cloud_native_terms_of_service);
        mWebView = (WebView) findViewById(R.id.cloudNativeAuthWebView);
        // Gives the WebView the theme background color instead of its default.
        mWebView.setBackgroundColor(getResources().getColor(R.color.app_theme_color_context));
        String urlName = "term_text_en.html";
        String url = "file:///android_asset/www/" + urlName;
        mWebView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Passes the screen's resume and pause on to the WebView so its processing follows the
            // screen's visibility.
            mWebView.onResume();
        }
        ActivityUtil.setCurrentActvivityName(getClass());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

}
