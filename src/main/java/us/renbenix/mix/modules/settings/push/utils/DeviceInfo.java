/*
 * Static queries about the device: external storage state and size, whether the process stays
 * under its memory class, whether more than one camera exists, and a numeric ID cut from the IMEI
 * with a random fallback. No state is shared; each method reads Environment, StatFs or a system
 * service on every call.
 */
package us.renbenix.mix.modules.settings.push.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.util.Random;

public class DeviceInfo {

    /**
     * Flags that choose which byte count getSDCardSize returns; any other value makes it return 0.
     */
    public static final int SDCARD_AVAILABLE = 0;
    public static final int SDCARD_TOTAL = 1;
    public static final int SDCARD_USED = 2;

    /**
     * [是否存在SD卡]
     *
     * @return if the SD exists, return true, else return false
     */
    public static boolean hasSDCard(Context context) {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * [是否存在SD卡]
     *
     * @return if the SD exists, return true, else return false
     */
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * [判断内存是否足够]
     *
     * @return if the memory is enough, return true, else return false
     */
    public static boolean isMemoryEnough(Context context) {
        int myProcessID = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] myMemInfo = activityManager.getProcessMemoryInfo(new int[]{myProcessID});
        // getMemoryClass is in megabytes, so multiplying by 1024 gives kilobytes to compare with
        // the dirty-page total, which Debug.MemoryInfo reports in kB; a class of 64 gives 65536.
        int memoryMax = activityManager.getMemoryClass() * 1024;
        int memoryCur = myMemInfo[0].getTotalSharedDirty();
        Log.v("Test", "Is memory enough:" + memoryCur + "/" + memoryMax);
        // Equal values count as not enough.
        if (memoryMax > memoryCur) {
            return true;
        }
        return false;
    }

    /**
     * [获取SD卡相关信息]
     * <p/>
     * param0:available space.
     * param1:total space.
     * param2:used space.
     */
    public static long getSDCardSize(int paramFlag) {
        File path = Environment.getExternalStorageDirectory();
        StatFs statfs = new StatFs(path.getPath());
        // Each result is a block count times the block size; with 4096-byte blocks and 1000
        // available blocks, SDCARD_AVAILABLE yields 4096000 bytes.
        long size = statfs.getBlockSize();
        long nTotalBlocks;
        long nAvailableBlocks;
        long result = 0;
        switch (paramFlag) {
            case DeviceInfo.SDCARD_AVAILABLE:
                nAvailableBlocks = statfs.getAvailableBlocks();
                result = nAvailableBlocks * size;
                break;
            case DeviceInfo.SDCARD_TOTAL:
                nTotalBlocks = statfs.getBlockCount();
                result = nTotalBlocks * size;
                break;
            case DeviceInfo.SDCARD_USED:
                nTotalBlocks = statfs.getBlockCount();
                nAvailableBlocks = statfs.getAvailableBlocks();
                result = (nTotalBlocks - nAvailableBlocks) * size;
                break;
        }

        return result;
    }


    /**
     * [判断前置相机是否支持]
     *
     * @return if the front camera is supported, return true,
     * else return false
     */
    @TargetApi(9)
    public static boolean isFrontCameraSupported() {
        // Camera.getNumberOfCameras exists from API 9, so earlier releases return false; the
        // result is true only when more than one camera is present.
        if (Build.VERSION.SDK_INT > 8) {
            // Camera info
            return Camera.getNumberOfCameras() > 1;
        }
        return false;

    }

    /**
     * [通过IMEI获取唯一标示]
     *
     * @param activity
     * @return
     */
    public static long getSnrFromIMEI(Context activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm != null ? tm.getDeviceId() : null;
        long snr = -1;
        try {
            if (imei != null) {
                // IDs of 14 or more characters keep the five characters at indexes 9 to 13:
                // "123456789012345" becomes "01234" and parses to 1234; shorter IDs are parsed
                // whole.
                if (imei.length() >= 14) {
                    imei = imei.substring(9, 14);
                }
                snr = Long.parseLong(imei);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // A null ID, or non-numeric text that throws NumberFormatException, leaves snr at -1, so
        // the result falls back to a random long that can differ on every call.
        if (snr == -1) {
            Random r = new Random();
            snr = r.nextLong();  //snr 使用随机数生成
        }
        return snr;
    }
}
