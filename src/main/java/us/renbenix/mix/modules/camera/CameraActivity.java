/*
 * Hosts the camera screen. It does this only when PermissionUtils.backToMain returns false for the
 * camera and storage permissions. In that case it reads launch options from the intent, copies two
 * of them into a new camera fragment's arguments, and places that fragment in the camera_container
 * view. While resumed, it owns a PGOrientationEventListener that is created, registered with the
 * fragment and enabled in onResume, then unregistered, disabled and dropped in onPause, so each
 * resume starts a new listener. The static fields keep the most recent launch's options across the
 * whole process.
 */
package us.renbenix.mix.modules.camera;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import us.renbenix.mix.modules.ActivityJumpController;
import us.renbenix.mix.modules.camera.ui.PGOrientationEventListener;
import us.renbenix.mix.modules.permission.PermissionUtils;
import us.renbenix.mix.modules.statistic.AppsFlyerStatistics;
import us.renbenix.mix.toolkit.utils.ActivityUtil;
import us.renbenix.mix.toolkit.utils.ResourceHelper;

public class CameraActivity extends FragmentActivity {

    /**
     * Static, so the value from the most recently created instance is seen everywhere; it defaults
     * to 1 when the intent has no jump_type extra.
     */
    public static int sType;
    public static String CAMERA_MODEL = "CAMERA_MODEL";
    public static int USER_EDIT_MODEL = 1000;
    public static int STORE_EDIT_MODEL = 1002;
    public static String sShowCompositeKey = "";
    /**
     * Starts as Home, but onCreate overwrites it with the from_where extra, so it becomes null if
     * the intent lacks that extra.
     */
    public ActivityJumpController.ActivityFrom activityFrom = ActivityJumpController.ActivityFrom.Home;
    private static final String[] PERMISSION = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private boolean mIsForFilterEdit = false;
    private PGOrientationEventListener mOrientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below, including creating mCcCameraFragment, is skipped when backToMain
        // returns true.
        if (!PermissionUtils.backToMain(this, PERMISSION)) {
            setContentView(ResourceHelper.getLayout(getApplicationContext(), "composite_sdk_camera_activity"));

            activityFrom = (ActivityJumpController.ActivityFrom) getIntent().getSerializableExtra("from_where");
            sType = getIntent().getIntExtra("jump_type", 1);
            sShowCompositeKey = getIntent().getStringExtra("show_composite_key");
            mIsForFilterEdit = getIntent().getBooleanExtra("is_from_filter_square", false);
            int model = getIntent().getIntExtra(CAMERA_MODEL, 0);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Only is_from_filter_square and the camera model value are forwarded to the fragment;
            // the other extras stay in this activity's fields.
            mCcCameraFragment = getCameraFragment();
            Bundle b = new Bundle();
            b.putBoolean("is_from_filter_square", mIsForFilterEdit);
            b.putInt(CAMERA_MODEL, model);
            mCcCameraFragment.setArguments(b);
            ft.replace(ResourceHelper.getId(getApplicationContext(), "camera_container"),
                    mCcCameraFragment);
            ft.commit();
        }
    }

    /**
     * Subclasses override this to supply a different fragment, which onCreate then configures and
     * inserts.
     */
    protected CcCameraFragment getCameraFragment() {
        return new CcCameraFragment();
    }


    @Override
    protected void onResume() {
        super.onResume();
        ActivityUtil.setCurrentActvivityName(getClass());
        // 监听旋转,改变图标旋转角度
        if (mOrientationListener == null) {
            mOrientationListener = new PGOrientationEventListener(this);
            mOrientationListener.register(mCcCameraFragment);
            mOrientationListener.enable();
        }
        // Resets the indicator to angle 0 without animation on every resume, including when the
        // listener already existed.
        mOrientationListener.setOrientationIndicator(0, false);
        AppsFlyerStatistics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 释放旋转监听
        if (mOrientationListener != null) {
            mOrientationListener.unregister(mCcCameraFragment);
            mOrientationListener.disable();
            mOrientationListener = null;
        }
        AppsFlyerStatistics.onPause(this);
    }

    private CcCameraFragment mCcCameraFragment;

    @Override
    public void onBackPressed() {
        finish();
    }
}
