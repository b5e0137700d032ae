/*
 * Camera fragment used when another app asks for a capture. Taken photos go to the edit screen
 * marked as coming from another app and carrying the caller's extras, and the gallery button opens
 * the main screen with those extras. Cropping waits until the composite SDK data has been
 * initialized once. The album entrance is hidden as soon as the fragment is created.
 */
package us.renbenix.mix.modules.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import us.renbenix.mix.modules.beauty.BeautyActivity;
import us.renbenix.mix.modules.camera.CameraActivity;
import us.renbenix.mix.modules.camera.CcCameraFragment;
import us.renbenix.mix.modules.install.PGCompositeSDKApi;
import us.renbenix.mix.modules.landingpage.MixMainActivity;

public class IntentCcCameraFragment extends CcCameraFragment {
    @Override
    protected void startEdit(String path, long takenTime) {
        Activity ac = getActivity();
        if (ac != null) {
            Intent intent = new Intent(getActivity(), BeautyActivity.class);
            intent.putExtra("photo_path", path);
            intent.putExtra("is_from_other_app", true);
            intent.putExtra("enter_photo_type", 1);
            intent.putExtra("photo_taken_time", takenTime);
            intent.putExtra("jump_type", CameraActivity.sType);
            intent.putExtra("show_composite_key", CameraActivity.sShowCompositeKey);
            // The host must be a CameraActivity, or this cast throws.
            intent.putExtra("from_where", ((CameraActivity) getActivity()).activityFrom);
            Bundle bundle = ac.getIntent().getExtras();
            if (bundle != null) {
                // The caller's extras are added last, so a key the caller also sent replaces the
                // value set above.
                intent.putExtras(bundle);
            }
            ac.startActivity(intent);
        }
    }

    @Override
    public void onGalleryEnterClick() {
        Intent intent = new Intent(getActivity(), MixMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Here the caller's extras go in first, so from_where and is_from_camera below override
        // any same-named keys from the caller.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("from_where", ((CameraActivity) getActivity()).activityFrom);
        intent.putExtra("is_from_camera", true);
        startActivity(intent);
    }

    @Override
    protected void doCrop(final byte[] exifData, final byte[] data, final int orientationRotate) {
        SharedPreferences pref = getActivity().getSharedPreferences(
                "PG_EDIT_SDK_DATA_INIT", Context.MODE_PRIVATE);
        // The preference file and the key share a name, with the key in lower case.
        boolean isInit = pref.getBoolean("PG_EDIT_SDK_DATA_INIT".toLowerCase(), false);
        if (!isInit) {
            PGCompositeSDKApi.initData(getActivity(), new PGCompositeSDKApi.InitDataCallback() {
                @Override
                public void onInitStart() {

                }

                @Override
                public void onInitFinish(boolean isSuccess) {
                    // The crop runs once initialization ends, whether or not it succeeded. The
                    // qualified super call reaches the base crop rather than this override, so the
                    // init check is not repeated.
                    IntentCcCameraFragment.super.doCrop(exifData, data, orientationRotate);
                }
            });
        } else {
            super.doCrop(exifData, data, orientationRotate);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.hideAlbumEntrance();
    }
}
