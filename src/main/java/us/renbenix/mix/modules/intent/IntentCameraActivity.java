package us.renbenix.mix.modules.intent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import us.renbenix.mix.modules.ActivityJumpController;
import us.renbenix.mix.modules.camera.CameraActivity;
import us.renbenix.mix.modules.camera.CcCameraFragment;

/**
 * The camera for a capture request from another app (IMAGE_CAPTURE, reached through IntentActivity
 * with FORWARD_RESULT). The shot opens the editor as OutsideToImageCapture; when the editor's
 * IntentBeautyController broadcasts INTENT_FINISH, the picture's Uri goes back to the caller with
 * RESULT_OK.
 */
public class IntentCameraActivity extends CameraActivity {
    public static final String ACTION_INTENT_FINISH = "com.renbenix.edit.sdk.INTENT_FINISH";

    private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri uri = intent.getParcelableExtra("URI");
            IntentCameraActivity.this.setResult(RESULT_OK, new Intent(null, uri));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment hands this on as "from_where", so the editor picks IntentBeautyController.
        activityFrom = ActivityJumpController.ActivityFrom.OutsideToImageCapture;
        IntentFilter filter = new IntentFilter(ACTION_INTENT_FINISH);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mFinishReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            // Only a sender holding the app's own signature permission reaches it.
            registerReceiver(mFinishReceiver, filter, getPackageName() + ".permission.INTENT_FINISH", null);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mFinishReceiver);
        super.onDestroy();
    }

    @Override
    protected CcCameraFragment getCameraFragment() {
        return new IntentCcCameraFragment();
    }
}
