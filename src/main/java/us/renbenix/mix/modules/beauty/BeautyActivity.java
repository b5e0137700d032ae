/*
 * Hosts a beauty-editing screen that works out whether another app's intent opened it or the app
 * itself did, then hands the work to a controller. onCreate reads the "from_where" and
 * "beauty_matrix_keep_key" extras and lets a recognised intent action override the origin. It then
 * inflates the layout, picks IntentBeautyController or BeautyController, and forwards creation to
 * it. The lifecycle and state callbacks forward to that controller, and onDestroy releases it and
 * starts a favorites sync with the cloud. The back key goes to the controller's quit when no
 * fragment back-stack entries remain.
 */
package us.renbenix.mix.modules.beauty;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.ActivityJumpController;
import us.renbenix.mix.modules.intent.IntentBeautyController;
import us.renbenix.mix.modules.permission.PermissionUtils;
import us.renbenix.mix.modules.statistic.AppsFlyerStatistics;
import us.renbenix.mix.modules.synchronization.SynchronizationManager;
import us.renbenix.mix.toolkit.utils.ActivityUtil;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;

public class BeautyActivity extends AppCompatActivity {
    private BeautyController mBeautyController;
    /**
     * Set only when the intent action is one of the five external actions handled in onCreate.
     * getController reads it to choose the intent-driven controller.
     */
    private boolean mIsFromOtherApp;
    /**
     * Read from the launching intent with a default of false, and passed only to the in-app
     * BeautyController.
     */
    private boolean mIsKeepMatrix;
    /**
     * Starts as Home, may be replaced by the "from_where" extra, and then by the intent action, so
     * a recognised action wins over the extra.
     */
    public ActivityJumpController.ActivityFrom activityFrom = ActivityJumpController.ActivityFrom.Home;
    public boolean FilterHasSaved = false;

    /**
     * Storage read and write permissions, checked by PermissionUtils.backToMain before anything
     * else runs.
     */
    private static final String[] PERMISSION = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true, onCreate stops before a controller exists. The lifecycle and
        // state callbacks check for null for that reason.
        if (PermissionUtils.backToMain(this, PERMISSION)) {
            return;
        }
        if (getIntent().getSerializableExtra("from_where") !=null) {
            // The extra is cast to ActivityFrom, so a serializable of any other type would fail
            // here.
            activityFrom = (ActivityJumpController.ActivityFrom) getIntent().getSerializableExtra("from_where");
        }
        mIsKeepMatrix = getIntent().getBooleanExtra("beauty_matrix_keep_key", false);
        String action = getIntent().getAction();
        if (action != null) {
            // Example: an ACTION_SEND intent carrying from_where=Home ends with activityFrom set
            // to OutsideToSend and mIsFromOtherApp true. Any other action, such as ACTION_MAIN,
            // leaves both values as they were.
            switch (action) {
                case Intent.ACTION_SEND:
                    mIsFromOtherApp = true;
                    activityFrom = ActivityJumpController.ActivityFrom.OutsideToSend;
                    break;

                case Intent.ACTION_EDIT:
                    mIsFromOtherApp = true;
                    activityFrom = ActivityJumpController.ActivityFrom.OutsideToEdit;
                    break;

                case MediaStore.ACTION_IMAGE_CAPTURE:
                    mIsFromOtherApp = true;
                    activityFrom = ActivityJumpController.ActivityFrom.OutsideToImageCapture;
                    break;

                case Intent.ACTION_GET_CONTENT:
                    mIsFromOtherApp = true;
                    activityFrom = ActivityJumpController.ActivityFrom.OutsideToGetContent;
                    break;

                case Intent.ACTION_CHOOSER:
                    mIsFromOtherApp = true;
                    activityFrom = ActivityJumpController.ActivityFrom.OutsideToChooser;
                    break;
            }
        }

        // The layout comes from getContentViewId, which subclasses can override, and it is set
        // before the controller is constructed.
        setContentView(getContentViewId());
        mBeautyController = getController(savedInstanceState);

        mBeautyController.onCreate(savedInstanceState);
        overridePendingTransition(-1, -1);

        // The stored filter manager index is reset to -1 only on a fresh launch, so a recreated
        // activity keeps whatever index was stored.
        if (savedInstanceState == null) {
            SharedPreferencesUtils.setFilterManagerIndex(this, -1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtil.setCurrentActvivityName(getClass());
        if (mBeautyController != null) {
            mBeautyController.onResume();
        }
        AppsFlyerStatistics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBeautyController != null) {
            mBeautyController.onPause();
        }
        AppsFlyerStatistics.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mBeautyController != null) {
            mBeautyController.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBeautyController != null) {
            mBeautyController.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBeautyController != null) {
            mBeautyController.onDestroy();
            // Cleared so that any later callback skips forwarding.
            mBeautyController = null;
        }
        // The sync starts even when onCreate returned early without creating a controller.
        SynchronizationManager.getInstance(this).startSyncFavoritesWithCloud();
    }

    protected int getContentViewId() {
        return R.layout.composite_sdk_effect_beauty_main;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GLogger.i("BeautyActivity", "onSaveInstanceState");
        if (mBeautyController != null) {
            mBeautyController.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        GLogger.i("BeautyActivity", "onRestoreInstanceState");
        if (mBeautyController != null) {
            mBeautyController.onRestoreInstanceState(savedInstanceState);
        }
    }

    public BeautyController getController(Bundle savedInstanceState) {

        // mIsFromOtherApp is true for every external action, so the ActivityFrom checks only
        // decide the outcome when the origin came from the from_where extra. For example,
        // from_where=OutsideToEdit with no action still gives IntentBeautyController, while
        // from_where=OutsideToChooser with no action gives BeautyController.
        return (mIsFromOtherApp
                || activityFrom == ActivityJumpController.ActivityFrom.OutsideToEdit
                || activityFrom == ActivityJumpController.ActivityFrom.OutsideToSend
                || activityFrom == ActivityJumpController.ActivityFrom.OutsideToImageCapture
                || activityFrom == ActivityJumpController.ActivityFrom.OutsideToGetContent
                )
                ?   new IntentBeautyController(this, savedInstanceState)
                :   new BeautyController(this,
                savedInstanceState,
                1,
                mIsKeepMatrix);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the controller unchanged, with the same request and result
        // codes.
        mBeautyController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the fragment back stack is empty. Returning true keeps the
        // default back handling from running, and any other key, or back with stacked fragments,
        // falls through to super.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && getFragmentManager()
                .getBackStackEntryCount() == 0) {
            mBeautyController.quit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
