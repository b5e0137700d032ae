/*
 * Relays the result of cropping a big picture to the photo-save flow on the activity's UI thread.
 * On success the cropped path goes to PhotoSaveController.saveBigPhoto, together with the SDK
 * manager, photo models and save callback held since construction. On failure the callback's
 * onSaveFailed is called. When no activity was given, both handlers do nothing, so the callback
 * hears nothing in that case.
 */
package us.renbenix.mix.modules.beauty;

import android.app.Activity;

import us.renbenix.mix.modules.camera.entity.PictureInfo;
import us.renbenix.mix.modules.saveshare.CropBigPictureController;
import us.renbenix.mix.modules.saveshare.PhotoSaveController;
import us.renbenix.mix.renderer.SDKManager;
import us.renbenix.mix.renderer.model.MakePhotoModel;

public class CropBigPictureListener implements CropBigPictureController.CropListener {

    private Activity mActivity;

    private SDKManager mSdkManager;

    private MakePhotoModel[] mMakePhotoModelArray;

    private PhotoSaveController.SaveCallback mSaveCallback;

    public CropBigPictureListener(Activity activity, SDKManager sdkManager, MakePhotoModel[] makePhotoModelArray, PhotoSaveController.SaveCallback saveCallback) {
        mActivity = activity;
        mSdkManager = sdkManager;
        mMakePhotoModelArray = makePhotoModelArray;
        mSaveCallback = saveCallback;
    }

    @Override
    public void onFail() {
        if (mActivity != null) {
            // Work is posted through runOnUiThread, so the callback runs on the activity's main
            // thread whichever thread reports the crop result.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSaveCallback != null) {
                        mSaveCallback.onSaveFailed();
                    }
                }
            });
        }
    }

    @Override
    public void onSuccess(final String path, PictureInfo pictureInfo) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the path is passed on; saving and the later callback calls are left to
                    // saveBigPhoto, which receives the same callback instance.
                    PhotoSaveController.saveBigPhoto(mActivity, path, mSdkManager, mMakePhotoModelArray, mSaveCallback);
                }
            });
        }
    }
}
