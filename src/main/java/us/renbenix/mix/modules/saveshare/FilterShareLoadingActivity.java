/*
 * Opened from a link that carries a "filterid" query parameter, this screen makes sure the effect
 * database is installed, then fetches that filter's details and opens the detail screen. onCreate
 * and onNewIntent read the id. installDBIfNotInstalled then calls toDetails at once when a
 * SharedPreferences flag says the install is done, or else runs the install on its own background
 * thread and calls toDetails when that succeeds. A failed install or details request replaces the
 * loading layout with an error layout, and its reload button restarts the same flow. Back presses
 * go through toMainActivity instead of the default back handling.
 */
package us.renbenix.mix.modules.saveshare;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.effects.model.EffectModel;
import us.renbenix.mix.modules.ActivityJumpController;
import us.renbenix.mix.modules.install.PGCompositeSDKApi;
import us.renbenix.mix.modules.landingpage.MixMainActivity;
import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.share.DetailsApi;
import us.renbenix.mix.toolkit.utils.ActivityUtil;

/**
 * 滤镜分享跳转的中间页
 * <p/>
 * 数据库未安装时先安装，然后跳转到滤镜详情
 */
public class FilterShareLoadingActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Null or empty makes both the install step and the details step return without touching the
     * layouts.
     */
    private String filterId;

    /**
     * Captured once in getData and passed to the detail screen; onNewIntent does not refresh it.
     */
    private String currentActivityName;

    private View mProgressView;

    private Handler mHandler;

    private Button reloadingButton;

    private RelativeLayout loadingLayout;
    private LinearLayout loadingErrorLayout;

    private AsyncTask mInstallDBTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.composite_sdk_filter_loading);
        getData();
        // initView must run before installDBIfNotInstalled, which shows and hides the two layouts,
        // and getData must run before both so filterId is set.
        initView();
        installDBIfNotInstalled(this);
    }

    private void getData() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            // A link without this parameter, or an intent without data, leaves filterId null, so
            // the flow stops before any request.
            filterId = uri.getQueryParameter("filterid");
        }
        currentActivityName = MainApplication.currentActivityName;
    }

    private void initView() {
        mProgressView = findViewById(R.id.progress_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        loadingErrorLayout = (LinearLayout) findViewById(R.id.layout_loading_error);
        reloadingButton = (Button) findViewById(R.id.reloading);
        reloadingButton.setOnClickListener(this);
        mHandler = new Handler();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new link's filterId replaces the old one (the screen before this one is kept),
        // then the install/details flow reruns.
        setIntent(intent);
        filterId = intent.getData() == null ? null : intent.getData().getQueryParameter("filterid");
        loadingLayout.setVisibility(View.VISIBLE);
        loadingErrorLayout.setVisibility(View.GONE);
        installDBIfNotInstalled(this);
    }

    public void showProgressDialog() {
        // The null check covers calls made before initView has looked up the view.
        if (mProgressView != null) {
            mProgressView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissProgressDialog() {
        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * 跳转—————————》滤镜详情   需要传递的文中的filterId（滤镜id）
     */
    private void toDetails() {
        if (filterId == null || "".equals(filterId)) {
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
        loadingErrorLayout.setVisibility(View.GONE);
        DetailsApi.DetailsRequestBean detailsRequestBean = new DetailsApi.DetailsRequestBean();
        detailsRequestBean.setId(filterId);

        DetailsApi.getDetails(new ApiCallback<OnLineCompositeBean>() {
            @Override
            public void onResponse(OnLineCompositeBean result, Object... params) {
                // A reply that arrives after the activity began finishing is dropped, so no screen
                // is launched from an activity that is going away.
                if (isFinishing()) {
                    return;
                }
                // The bean is handed over as its Gson JSON, and this screen then finishes so it is
                // not left in the back stack.
                ActivityJumpController.startCompositeInfo(FilterShareLoadingActivity.this, result.toJsonString(), 1, null, 3, currentActivityName);
                finish();
            }

            @Override
            public void onError(String error) {
                // The error layout's reload button calls installDBIfNotInstalled again, which goes
                // straight back to toDetails once the install flag is set.
                loadingLayout.setVisibility(View.GONE);
                loadingErrorLayout.setVisibility(View.VISIBLE);
            }

        }, detailsRequestBean);
    }

    @Override
    public void onClick(View v) {
        // The reload button is the only view given this listener.
        installDBIfNotInstalled(this);
    }

    @Override
    public void onBackPressed() {
        toMainActivity();
    }

    /**
     * 跳转到主页面
     */
    private void toMainActivity() {
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing main screen instance in the task is reused and
        // the activities above it are cleared. This screen finishes in either branch.
        if (!ActivityUtil.isBaseMainActivity(this)) {
            Intent intent = new Intent(this, MixMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }


    private void installDBIfNotInstalled(final Context context) {
        final SharedPreferences sp = context.getSharedPreferences("PG_EDIT_SDK_DATA_INIT", Context
                .MODE_PRIVATE);
        // The key is the lowercase form of the preferences file name. It defaults to false, so a
        // first run installs. This class only ever writes false to it.
        boolean isDBInstalled = sp.getBoolean("PG_EDIT_SDK_DATA_INIT".toLowerCase(), false);

        if (isDBInstalled) {
            toDetails();
            return;
        }

        // This check comes after the flag check, so without an id nothing is installed.
        if (filterId == null || "".equals(filterId)) {
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
        loadingErrorLayout.setVisibility(View.GONE);
        EffectModel.getInstance().destroy();
        // A new single-thread executor per call keeps the install out of the shared serial
        // AsyncTask queue. shutdown below lets the submitted task finish and then ends the thread.
        ExecutorService installExecutor = Executors.newSingleThreadExecutor();
        mInstallDBTask = new AsyncTask<Context, Void, Boolean>() {
            @Override
            public void onPostExecute(Boolean result) {
                // Runs on the main thread with the Boolean returned by doInBackground.
                if (result) {
                    toDetails();
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    loadingErrorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onCancelled(Boolean aBoolean) {
                // If the task is cancelled, the flag is written back as false so the next attempt
                // installs again.
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("PG_EDIT_SDK_DATA_INIT".toLowerCase(), false);
                editor.apply();
            }

            @Override
            public Boolean doInBackground(Context... params) {
                // params[0] is the context passed to executeOnExecutor, which here is this
                // activity.
                Context c = params[0];
                boolean success = us.renbenix.mix.modules.install.PGCompositeSDKApi
                        .installDBIfNotInstalled(c);
                return success;
            }
        }.executeOnExecutor(installExecutor, context);
        installExecutor.shutdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtil.setCurrentActvivityName(this.getClass());
    }
}
