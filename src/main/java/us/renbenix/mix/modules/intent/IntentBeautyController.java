/*
 * Hands an edited photo back to the app that asked for it. saveFinish chooses the route: if the
 * caller's intent carries MediaStore.EXTRA_OUTPUT, the saved file is copied into that URI, and
 * otherwise the caller receives a file URI of the saved path. Both routes send the INTENT_FINISH
 * broadcast, set RESULT_OK with the URI as data, and finish the activity. onActivityResult feeds
 * saveFinish when a nested edit screen returns a saved path.
 */
package us.renbenix.mix.modules.intent;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.renbenix.Camera360Lib.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import us.renbenix.mix.modules.beauty.BeautyController;
import us.renbenix.mix.toolkit.utils.ConstantUtil;
import us.renbenix.mix.toolkit.utils.ResourceHelper;

/**
 * Beauty controller for edits requested by another app. It shows the save button and hands the
 * result back with an INTENT_FINISH broadcast and as the activity result.
 */
public class IntentBeautyController extends BeautyController {
    public IntentBeautyController(Activity activity, Bundle savedInstanceState) {
        super(activity, savedInstanceState, 2, false);
        View saveImgView = activity.findViewById(ResourceHelper.getId(activity.getApplicationContext(), "imgSavePhoto"));
        saveImgView.setVisibility(View.VISIBLE);
        saveImgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                done(mActivity);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A JUMP result from the intent request is passed to the base class under the normal
        // beauty request code, so the base class handles it like an ordinary edit. For example,
        // INTENT code with group_result_type JUMP and RESULT_OK reaches super as
        // BEAUTY_ACTIVITY_REQUEST_CODE.
        int newRequestCode = requestCode;
        if (ConstantUtil.BEAUTY_ACTIVITY_REQUEST_CODE_INTENT == requestCode) {
            if (data != null) {
                int type = data.getIntExtra("group_result_type", 0);
                if (type == ConstantUtil.GROUP_RESULT_TYPE_JUMP) {
                    newRequestCode = ConstantUtil.BEAUTY_ACTIVITY_REQUEST_CODE;
                }
            }
        }
        super.onActivityResult(newRequestCode, resultCode, data);

        // This test uses the original requestCode, not the remapped one. A returned path therefore
        // still finishes the save even after a JUMP remap.
        if (ConstantUtil.BEAUTY_ACTIVITY_REQUEST_CODE_INTENT == requestCode && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                String path = data.getStringExtra("path");
                if (path != null) {
                    saveFinish(mActivity, path);
                }
            }
        }
    }

    @Override
    protected void saveFinish(Activity activity, String photoPath) {
        Intent intent = activity.getIntent();
        Bundle extras = intent.getExtras();
        Uri destUri = null;
        if (extras != null) {
            // A null EXTRA_OUTPUT is treated the same way as having no extras at all: the saved
            // path itself is returned.
            destUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);

            if (destUri != null) {
                returnDataByFile(activity, photoPath, destUri);
            } else {
                returnDataByPath(activity, photoPath);
            }
        } else {
            returnDataByPath(activity, photoPath);
        }
    }

    private void returnDataByPath(Activity activity, String srcPath) {
        Uri destUri = Uri.fromFile(new File(srcPath));

        Intent data = new Intent();
        data.putExtra("URI", destUri);
        data.setAction("com.renbenix.edit.sdk.INTENT_FINISH");
        activity.sendBroadcast(data);
        // The result for a forwarded EDIT or SEND caller; IntentCameraActivity answers a capture.
        activity.setResult(Activity.RESULT_OK, new Intent(null, destUri));
        activity.finish();
    }

    /**
     * An IOException is printed and the caller gets RESULT_CANCELED. The broadcast below follows
     * only when the copy succeeded.
     */
    private void returnDataByFile(Activity activity, String srcPath, Uri destUri) {
        // An output URI served by this app's own provider is refused before anything is opened.
        // The caller gets RESULT_CANCELED, and no file in that provider is written for them.
        if (isOwnProvider(activity, destUri)) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }
        OutputStream os = null;
        InputStream is = null;
        boolean copied = false;
        ContentResolver resolver = mActivity.getContentResolver();
        try {
            os = resolver.openOutputStream(destUri);
            is = new FileInputStream(srcPath);
            FileUtils.copyStream(is, os);
            copied = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // A failed close of the output can leave the copy incomplete, so the copy
                    // counts as failed. A failed close of the input, after the data is written,
                    // does not change the outcome.
                    copied = false;
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!copied) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }

        Intent data = new Intent();
        data.putExtra("URI", destUri);
        data.setAction("com.renbenix.edit.sdk.INTENT_FINISH");
        activity.sendBroadcast(data);
        activity.setResult(Activity.RESULT_OK, new Intent(null, destUri));
        activity.finish();
    }

    private static boolean isOwnProvider(Activity activity, Uri uri) {
        String authority = uri.getAuthority();
        if (authority == null) {
            return false;
        }
        authority = authority.substring(authority.lastIndexOf('@') + 1);
        ProviderInfo info = activity.getPackageManager().resolveContentProvider(authority, 0);
        // A null authority, such as that of a file URI, or an authority no provider answers to,
        // counts as foreign, and the copy proceeds.
        return info != null && activity.getPackageName().equals(info.packageName);
    }
}
