/*
 * Fetches the advertisement configuration from the server and caches its banner images as local
 * files. run blocks on startGetAdvertisement for the JSON, and addJsonPhoto parses it and passes
 * the image lists of three fixed areas to addImageList. addImageList downloads each image through
 * ImageLoader, saves it under the pcraft_banner directory and waits until every download has
 * reported back. Only when downloading ran and every image loaded does run store the JSON and
 * version in shared preferences, delete the banner files that existed before and notify the
 * caller. The stored version is sent with the next request.
 */
package us.renbenix.mix.toolkit.service.command;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.FileUtils;
import com.renbenix.Camera360Lib.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.modules.landingpage.advertisement.AdvImageCache;
import us.renbenix.mix.toolkit.api.ApiCallback;
import us.renbenix.mix.toolkit.api.ApiConstants;
import us.renbenix.mix.toolkit.network.advertisement.AreaBean;
import us.renbenix.mix.toolkit.network.advertisement.GetAdvertisementBean;
import us.renbenix.mix.toolkit.network.advertisement.ImageBean;
import us.renbenix.mix.toolkit.network.excute.GetAdvertisement;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;
import us.renbenix.mix.toolkit.utils.ToolUtils;

public class TaskGetAdvertisement extends Task {

    protected static final String TAG = TaskGetAdvertisement.class.getName();

    /**
     * Parsed response; the ImageBeans inside it receive their local paths from addImageList before
     * run serializes it.
     */
    private GetAdvertisementBean mAdData;
    /**
     * Cleared by any failed or cancelled image load in any area; nothing sets it back to true.
     */
    private boolean isLoadNoError = true;
    /**
     * Set only after addImageList has waited on a non-empty list; if no known area has images, it
     * stays false, and run then stores nothing and leaves isSucceed unchanged.
     */
    private boolean isLoadComplete = false;

    @Override
    public void run() {
        GLogger.i(TAG, "Start TaskGetAdvertisement!");
        String result = startGetAdvertisement();
        // A null or empty result means the wait ended with nothing added; "error" comes from the
        // request's error callback.
        if (TextUtils.isEmpty(result) || result.equals("error")) {
            isSucceed = false;
            return;
        }
        // Old banner files are listed before the new downloads are written and removed once the new list is stored.
        String path = ToolUtils.getFileDir(MainApplication.getAppContext(), "pcraft_banner") + "/";
        File[] oldFiles = new File(path).listFiles();
        addJsonPhoto(result);
        if (isLoadComplete && isLoadNoError) {
            try {
                SharedPreferencesUtils.setNewAdvertisement(MainApplication.getAppContext(), mAdData.toJsonString(mAdData));
                SharedPreferencesUtils.setNewAdvertisementVersion(MainApplication.getAppContext(), mAdData.getVersion());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GLogger.i(TAG, "TaskGetAdvertisement succeed,the version is :" + mAdData.getVersion());
            // listFiles returns null if the path is not a readable directory, and then nothing is
            // deleted.
            if (oldFiles != null) {
                for (File oldFile : oldFiles) {
                    FileUtils.deleteFile(oldFile.getAbsolutePath());
                }
            }
            isSucceed = true;
            if (mApiCallback != null) {
                mApiCallback.onResponse(result);
            }
            GLogger.i(TAG, "TaskGetAdvertisement succeed!");
        }
    }

    private void addJsonPhoto(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        mAdData = (GetAdvertisementBean) AdvImageCache.parse(result);

        // only the known advertisement areas have their images downloaded
        for (AreaBean areaBean : mAdData.getArea()) {
            if (TextUtils.equals("71f68112aecca128ccad1afc3288c6c4", areaBean.getGuid())) {
                addImageList(areaBean.getImageList());
            } else if (TextUtils.equals("3e1799cd14c6909493718faa8dacecda", areaBean.getGuid())) {
                addImageList(areaBean.getImageList());
            } else if (TextUtils.equals("be93f27cfdc5feeaf5883cf99f4f7b48", areaBean.getGuid())) {
                addImageList(areaBean.getImageList());
            }
        }
        // The flag is raised after all downloads have reported, even if some failed, so it can be
        // set while run stores nothing.
        SharedPreferencesUtils.setHasNewAdvertisement(MainApplication.getAppContext(), true);
    }


    /**
     * Checks whether the current time in seconds lies within the area's start and expiry
     * timestamps, both ends inclusive: with start 100 and end 200, now 200 gives true and 201
     * gives false. Long.valueOf throws NumberFormatException if either timestamp is not a number.
     */
    public static boolean isAdInShowTime(AreaBean areaBean) {
        long nowMillis = System.currentTimeMillis() / 1000;
        long startTime = Long.valueOf(areaBean.getOpTimeStamp());
        long endTime = Long.valueOf(areaBean.getExpireTimeStamp());
        if (nowMillis >= startTime && nowMillis <= endTime) {
            return true;
        }
        return false;
    }

    private void addImageList(List<ImageBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        // One count per image; the failed, complete and cancelled callbacks each count down once,
        // so await returns after every image has reported one of them.
        final CountDownLatch countDownLatch = new CountDownLatch(list.size());
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
        for (final ImageBean image : list) {
            ImageLoader.getInstance().loadImage(image.getImageUrl(), options,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            GLogger.i(TAG, "image load fail!");
                            isLoadNoError = false;
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // s is the loaded image URI, and its last segment becomes the file
                            // name suffix; for example, a URL ending in /b.png at uptime 123456
                            // gives pcraft_banner/banner_123456b.png.
                            File curFile = new File(s);
                            String path = ToolUtils.getFileDir(MainApplication.getAppContext(), "pcraft_banner") + "/" + "banner_" + SystemClock.uptimeMillis() + curFile.getName();
                            // The local path is recorded before saving, so an image whose save
                            // throws still carries the path.
                            image.setLocalPath(path);
                            try {
                                File destFile = new File(path);
                                File dir = destFile.getParentFile();
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                // Saved at quality 100; an IOException is only printed, and the
                                // image still counts as loaded.
                                FileUtils.saveBitmap(path, bitmap, 100);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            GLogger.i(TAG, "image load success:");
                            countDownLatch.countDown();
                            GLogger.i(TAG, "image load cache is : " + ImageLoader.getInstance().getDiskCache().getDirectory());

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            GLogger.i(TAG, "image load cancel!");
                            isLoadNoError = false;
                            countDownLatch.countDown();
                        }
                    }
            );
        }
        // wait until every image of the list has finished loading
        try {
            // Blocks this task's thread; an interrupt ends the wait early, and isLoadComplete is
            // set anyway.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        isLoadComplete = true;
    }

    /**
     * Turns the asynchronous GetAdvertisement call into a blocking one on a local latch. Returns
     * the JSON string, "error", or null when woken with nothing added.
     */
    private String startGetAdvertisement() {
        GLogger.i(TAG, "Start get advertisement!");
        final CountDownLatch lock = new CountDownLatch(1);
        final List<String> result = new ArrayList<String>();

        Bundle apiParam = new Bundle();
        String deviceId = "";
        if (!TextUtils.isEmpty(deviceId)) {
            apiParam.putString("imei", HttpUtils.encodeUrlInputParams(deviceId));
        }

        String version = SharedPreferencesUtils.getNewAdvertisementVersion(MainApplication.getAppContext());
        // No version is sent until a successful run has stored one, so the first request goes
        // without it.
        if (!TextUtils.isEmpty(version)) {
            apiParam.putString("version", HttpUtils.encodeUrlInputParams(version));
        }

        new GetAdvertisement().execute(ApiConstants.API_URL_GET_ADVERTISEMENT, apiParam, new ApiCallback() {
                    @Override
                    public void onResponse(Object data, Object... params) {
                        GLogger.i(TAG, "get advertisement succeed!");
                        String jsonStr = (String) data;
                        result.add(jsonStr);
                        GLogger.i(TAG, "the bean is:" + jsonStr.toString());
                        lock.countDown();
                    }

                    @Override
                    public void onError(String errorInfo) {
                        GLogger.i(TAG, "get advertisement failed:" + errorInfo);
                        result.add("error");
                        lock.countDown();
                    }
                }
        );
        try {
            lock.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result.size() > 0 ? result.get(0) : null;
    }
}
