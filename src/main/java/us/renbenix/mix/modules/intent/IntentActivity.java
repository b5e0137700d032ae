/*
 * Routes a request from another app, by its intent action, to the edit, capture or view screen,
 * and checks runtime permissions first on Marshmallow and later. onCreate records the target in
 * mCurrentTo, and that field is read again by request() and toActivity(), so it must be set before
 * either runs. When permissions are needed, PermissionHelper asks for them, and the inner callback
 * later either resumes toActivity() or finishes. Each forward copies the incoming intent, hands
 * the caller's result on to the new screen, and finishes this activity, so it never stays visible.
 */
package us.renbenix.mix.modules.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.renbenix.Camera360Lib.log.GLogger;

import us.renbenix.mix.modules.beauty.BeautyActivity;
import us.renbenix.mix.modules.camera.util.ApiHelper;
import us.renbenix.mix.modules.camera.util.CMLogger;
import us.renbenix.mix.modules.permission.PermissionHelper;
import us.renbenix.mix.modules.permission.SimplePerCallback;
import us.renbenix.mix.modules.saveshare.FilterShareLoadingActivity;
import us.renbenix.mix.widget.MixToast;

public class IntentActivity extends Activity {
    private static final String TAG = "IntentActivity";

    private static final int TO_BEAUTYACTIVITY = 0;
    private static final int TO_INTENTCAMERAACTIVITY = 1;
    private static final int FILTERSHARELOADINGACTIVITY = 2;

    private static final String[] ACTION_BEAUTYACTIVITY = {Intent.ACTION_EDIT, Intent.ACTION_SEND};
    private static final String[] ACTION_INTENTCAMERAACTIVITY = {MediaStore.ACTION_IMAGE_CAPTURE};
    private static final String[] ACTION_INTENTGALLERYACTIVITY = {Intent.ACTION_GET_CONTENT, Intent.ACTION_CHOOSER};
    private static final String[] ACTION_FILTERSHARELOADINGACTIVITY = {Intent.ACTION_VIEW};

    /**
     * Holds -1 until onCreate matches an action. It keeps that value for an action found in no
     * checked list, and onCreate then finishes at once.
     */
    private int mCurrentTo = -1;
    /**
     * May be null when the caller sent no action. hasAction then matches nothing, because each
     * constant's equals(null) returns false.
     */
    private String mAction;
    /**
     * Assigned only when request() actually has permissions to ask for. That is also the only case
     * in which the system calls onRequestPermissionsResult.
     */
    private PermissionHelper mPermissionHelper;
    private String[] mCurrentPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAction = getIntent().getAction();
        GLogger.d("KAI", "mAction=" + mAction);
        if (hasAction(ACTION_BEAUTYACTIVITY)) {
            GLogger.d("KAI", "toBeautyActivity");
            mCurrentTo = TO_BEAUTYACTIVITY;
        } else if (hasAction(ACTION_INTENTCAMERAACTIVITY)) {
            GLogger.d("KAI", "toIntentCameraActivity");
            mCurrentTo = TO_INTENTCAMERAACTIVITY;
        } else if (hasAction(ACTION_FILTERSHARELOADINGACTIVITY)) {
            GLogger.d("KAI", "toFilterShareLoadingActivity");
            mCurrentTo = FILTERSHARELOADINGACTIVITY;
        }

        if (mCurrentTo == -1) {
            finish();
            return;
        }

        // Before Marshmallow, permissions are granted at install, so the target screen starts
        // without a check.
        if (ApiHelper.AFTER_MARSHMALLOW) {
            request();
        } else {
            toActivity();
        }

    }

    private void request() {
        if (mCurrentTo == TO_BEAUTYACTIVITY) {
            // Edit and view need storage only, while capture needs both storage and camera. An
            // empty result means nothing is left to ask, and the screen starts directly.
            mCurrentPermissions = PermissionHelper.filterPermission(this, new String[][]{PermissionHelper.PERMISSION_STORAGE});
        } else if (mCurrentTo == TO_INTENTCAMERAACTIVITY) {
            mCurrentPermissions = PermissionHelper.filterPermission(this, PermissionHelper.PERMISSION_STORAGE, PermissionHelper.PERMISSION_CAMERA);
        } else if (mCurrentTo == FILTERSHARELOADINGACTIVITY) {
            mCurrentPermissions = PermissionHelper.filterPermission(this, new String[][]{PermissionHelper.PERMISSION_STORAGE});
        }

        if (mCurrentPermissions.length == 0) {
            toActivity();
        } else {
            mPermissionHelper = PermissionHelper.getInstance(this, new PermissionHelper.ActivityRequestType(this), new IntentCallback(this));
            mPermissionHelper.request(mCurrentPermissions);
        }
    }

    private boolean hasAction(String[] actions) {
        boolean isActionIn = false;
        for (String action : actions) {
            if (action.equals(mAction)) {
                isActionIn = true;
                break;
            }
        }
        return isActionIn;
    }

    private void toActivity() {
        if (mCurrentTo == TO_BEAUTYACTIVITY) {
            toBeautyActivity();
        } else if (mCurrentTo == TO_INTENTCAMERAACTIVITY) {
            toIntentCameraActivity();
        } else if (mCurrentTo == FILTERSHARELOADINGACTIVITY) {
            toFilterShareLoadingActivity();
        }
    }

    private void toBeautyActivity() {
        // The copy keeps the caller's action, data and extras. setFlags then replaces any flags
        // copied from the caller with FORWARD_RESULT, so the result of the started screen goes
        // back to the original caller. This works because this activity finishes right after
        // starting it.
        Intent intent = new Intent(getIntent());
        intent.setClass(getApplicationContext(), BeautyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    private void toIntentCameraActivity() {
        Intent intent = new Intent(getIntent());
        intent.setClass(getApplicationContext(), IntentCameraActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    private void toFilterShareLoadingActivity() {
        Intent intent = new Intent(getIntent());
        intent.setClass(getApplicationContext(), FilterShareLoadingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        CMLogger.i(TAG, "IntentActivity onRequestPermissionsResult");
        // Hands the system's answer to the helper, which reports it through IntentCallback.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    class IntentCallback extends SimplePerCallback {

        public IntentCallback(Context context) {
            super(context);
        }

        @Override
        public void onPermissionGranted(String[] permissionName) {
            GLogger.d("KAI", "IntentActivity onPermissionGranted " + PermissionHelper.printPermission(permissionName));
            IntentActivity.this.toActivity();
        }

        @Override
        public void onPermissionPreGranted(String[] permissionName) {
            GLogger.d("KAI", "IntentActivity onPermissionPreGranted " + PermissionHelper.printPermission(permissionName));
            IntentActivity.this.toActivity();
        }

        @Override
        public void onPermissionDeclined(String[] permissionName) {
            GLogger.d("KAI", "IntentActivity onPermissionDeclined " + PermissionHelper.printPermission(permissionName));
            IntentActivity.this.finish();
        }

        @Override
        public void onPermissionAwalysDeclined(boolean isFromExp, String[] permissionName) {
            GLogger.d("KAI", "IntentActivity onPermissionDeclined " + PermissionHelper.printPermission(permissionName));
            // For a permanent decline, a long toast built from the declined names is shown before
            // finishing, since asking again would not show the system dialog.
            MixToast.makeToast(IntentActivity.this, PermissionHelper.getPermissionToast(IntentActivity.this, permissionName), Toast.LENGTH_LONG).show();
            IntentActivity.this.finish();
        }

        @Override
        public void onPermissionNeedExplanation(String[] permissionName) {
            GLogger.d("KAI", "IntentActivity onPermissionNeedExplanation " + PermissionHelper.printPermission(permissionName));
            // The request is repeated straight away, with no separate explanation shown first.
            IntentActivity.this.mPermissionHelper.requestPermissions(permissionName);
        }
    }
}
