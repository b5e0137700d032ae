/*
 * Renders a full-size photo through an effect chain, stores the result as a new picture in the
 * media library and reports back through SaveCallback. saveBigPhoto checks for effects and free
 * storage, builds a render request that writes into a cache file, and hands it to SDKManager
 * together with a MyRenderActionListener. When rendering ends, the listener copies the cache file
 * to the final path, carrying over the source EXIF for JPEG output. It then registers the file
 * with the media store and posts the outcome on the UI thread. If the activity is gone or
 * finishing by then, no callback is made.
 */
package us.renbenix.mix.modules.saveshare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.renbenix.Camera360Lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;

import us.renbenix.mix.R;
import us.renbenix.mix.modules.camera.entity.PictureInfo;
import us.renbenix.mix.modules.camera.util.Exif;
import us.renbenix.mix.modules.camera.util.PGExifInfo;
import us.renbenix.mix.renderer.EffectGroupRendererMethod;
import us.renbenix.mix.renderer.SDKManager;
import us.renbenix.mix.renderer.model.EffectGroupSavePathRendererMethod;
import us.renbenix.mix.renderer.model.MakePhotoModel;
import us.renbenix.mix.toolkit.utils.ImageManager;
import us.renbenix.mix.toolkit.utils.StorUtils;
import us.renbenix.mix.toolkit.utils.ToastUtils;
import us.renbenix.mix.toolkit.utils.ToolUtils;

public class PhotoSaveController {

    /**
     * 处理大图被应用滤镜后的保存操作
     * postcondition: 大图已经被处理并且保存成功，否则调用SaveCallback的onSaveFailed回调
     */
    public static void saveBigPhoto(final Activity activity, String bigPhoto, SDKManager sdkManager,
                                    MakePhotoModel[] makePhotoModels, final SaveCallback saveCallback) {

        // With no effects, the original path is reported as finished at once, without rendering or
        // copying anything.
        if (makePhotoModels == null || makePhotoModels.length == 0) {
            if (saveCallback != null) {
                saveCallback.onSaveFinished(bigPhoto);
            }
            return;
        }
        // 保存操作
        // 构造参数
        final long takenTime = System.currentTimeMillis();
        PictureInfo pictureInfo = new PictureInfo();
        pictureInfo.setTakenTime(takenTime);
        pictureInfo.generateAndSetFileSavePath();
        final String savePath = pictureInfo.getFileSavePath();
        // On low storage the user sees a toast and gets onSaveFailed, and nothing is rendered.
        if (!StorUtils.hasEnoughStorageInSavePathSetting()) {
            ToastUtils.makeText(activity, R.string.composite_sdk_no_storage, Toast.LENGTH_SHORT).show();
            if (saveCallback != null) {
                saveCallback.onSaveFailed();
            }
            return;
        }
        // The rotation read from the source file is handed to the renderer, so the rendered pixels
        // already include it.
        int rotateDegree = ToolUtils.getRotatedDegree(bigPhoto);
        // Rendering writes to this cache file, not to savePath; the listener copies it to savePath
        // only after a successful render.
        String tempSavePath = ToolUtils.getCompositeDiskCachePath(activity.getApplicationContext(), "tmp_save");
        EffectGroupSavePathRendererMethod method = new EffectGroupSavePathRendererMethod();
        method.setPath(bigPhoto);
        method.setRotateAngle(rotateDegree);
        method.setSavePath(tempSavePath);
        // 过滤结果为空时使用原数组
        MakePhotoModel[] newMakePhotoModels = MakePhotoModel.getNewMakePhotoModelArrayWithFilter(makePhotoModels, new HashSet<Integer>());
        if (null == newMakePhotoModels) {
            method.setEffectModeArray(makePhotoModels);
        } else {
            method.setEffectModeArray(newMakePhotoModels);
        }

        MyRenderActionListener listener = new MyRenderActionListener();
        // init must run before makePhoto, because the listener's callbacks read every field it
        // sets.
        listener.init(activity, bigPhoto, savePath, tempSavePath, pictureInfo.getTakenTime(), method, saveCallback);
        method.setRendererMethodActionListener(listener);
        sdkManager.makePhoto(method);
    }

    /**
     * Finishes a save once rendering ends, keeping everything it needs from init and holding the
     * activity only weakly, so a pending render does not keep a closed screen alive.
     */
    static class MyRenderActionListener implements EffectGroupRendererMethod.RendererMethodActionListener {

        private WeakReference<Activity> mActivityWptr;
        private String mBigPhoto;
        private String mSavePath;
        private String mTempPath;
        private long mTakenTime;
        private EffectGroupSavePathRendererMethod mSavePathRendererMethod;
        private SaveCallback mSaveCallback;

        public MyRenderActionListener() {
        }

        public void init(Activity activity,
                         String bigPhoto,
                         String savePath,
                         String tempPath,
                         long takenTime,
                         EffectGroupSavePathRendererMethod savePathRendererMethod,
                         SaveCallback saveCallback) {
            mActivityWptr = new WeakReference<>(activity);
            mBigPhoto = bigPhoto;
            mSavePath = savePath;
            mTempPath = tempPath;
            mTakenTime = takenTime;
            mSavePathRendererMethod = savePathRendererMethod;
            mSaveCallback = saveCallback;
        }

        @Override
        public void successForGLSurfaceView() {

        }

        @Override
        public void success(Bitmap bitmap) {
            final Activity activity = mActivityWptr.get();
            // A collected or finishing activity ends the save silently: the temp file is not
            // copied and neither callback runs.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            String mimeType;
            // isJpegFile decides both the MIME type recorded in the media store and whether EXIF
            // is carried over.
            if (mSavePathRendererMethod.isJpegFile()) {
                mimeType = "image/jpeg";

                try {
                    // EXIF is read from the original photo and written together with the rendered
                    // temp JPEG into savePath; any exception here falls back to a plain copy
                    // without EXIF.
                    byte[] exifDate = Exif.getExifData(mBigPhoto);
                    PGExifInfo exifInfo = new PGExifInfo(exifDate);
                    exifInfo.setOrientation(0); // 保存好时候都是正方向
                    Exif.exifToJpegFile(mTempPath, mSavePath, exifInfo.getExifData());
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        FileUtils.copySingleFile(mTempPath, mSavePath);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        // onSaveFailed is posted only when the fallback copy also fails, and the
                        // method returns before the media store step.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mSaveCallback != null) {
                                    mSaveCallback.onSaveFailed();
                                }
                            }
                        });
                        return;
                    }
                }
            } else {
                mimeType = "image/png";

                try {
                    FileUtils.copySingleFile(mTempPath, mSavePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mSaveCallback != null) {
                                mSaveCallback.onSaveFailed();
                            }
                        }
                    });
                    return;
                }
            }

            // 将图片加入媒体库
            ImageManager.addImage(activity.getApplicationContext().getContentResolver(),
                    mSavePath, mTakenTime, mimeType, 0, new File(mSavePath), null);

            // 通知Save主线程保存完毕
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSaveCallback != null) {
                        mSaveCallback.onSaveFinished(mSavePath);
                    }
                }
            });
        }

        @Override
        public void fail() {
            final Activity activity = mActivityWptr.get();
            // This is the same activity check as in success, so a gone activity means no
            // onSaveFailed either.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // 通知Save主线程保存出错
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSaveCallback != null) {
                        mSaveCallback.onSaveFailed();
                    }
                }
            });
        }
    }

    /**
     * Each path through saveBigPhoto and its listener ends in at most one of these calls, and in
     * none if the activity has gone away before rendering ends.
     */
    public interface SaveCallback {

        /**
         * 图片保存完成的回调接口
         *
         * @param savePath 保存的图片路径
         */
        void onSaveFinished(String savePath);

        /**
         * 图片保存失败的回调接口
         */
        void onSaveFailed();
    }

}
