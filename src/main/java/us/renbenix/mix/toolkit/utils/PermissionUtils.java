/*
 * Each check runs only on Android 6.0 and later, as ApiHelper.AFTER_MARSHMALLOW reports; on
 * earlier versions it returns true at once. When PermissionHelper.isPermissionDeclined reports the
 * requested group as declined, the given callback is registered on the helper and a request is
 * made for the same group, and the method returns false so the caller knows the outcome is left to
 * that callback.
 */
package us.renbenix.mix.toolkit.utils;

import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.modules.camera.util.ApiHelper;
import us.renbenix.mix.modules.permission.OnPermissionCallback;
import us.renbenix.mix.modules.permission.PermissionHelper;

public class PermissionUtils {


    /**
     * Asks for camera access together with external storage read and write.
     */
    public static boolean checkToCameraPermission(PermissionHelper mPermissionHelper, OnPermissionCallback mCheckCameraBack) {
        boolean pass = true;
        if (ApiHelper.AFTER_MARSHMALLOW) {
            String[] permissions = new String[]{"android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};
            if (PermissionHelper.isPermissionDeclined(MainApplication.getAppContext(), permissions)) {
                pass = false;
                // The callback is set before request so the helper already holds it when the
                // request is made.
                mPermissionHelper.setOnPermissionCallback(mCheckCameraBack);
                mPermissionHelper.request(permissions);
            }
        }
        return pass;
    }

    /**
     * Asks for external storage read and write only.
     */
    public static boolean checkToAlbumPermission(PermissionHelper mPermissionHelper, OnPermissionCallback mCheckAlbumBack) {
        boolean pass = true;
        if (ApiHelper.AFTER_MARSHMALLOW) {
            String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};
            if (PermissionHelper.isPermissionDeclined(MainApplication.getAppContext(), permissions)) {
                pass = false;
                mPermissionHelper.setOnPermissionCallback(mCheckAlbumBack);
                mPermissionHelper.request(permissions);
            }
        }
        return pass;
    }

    /**
     * Asks for both fine and coarse location together.
     */
    public static boolean checkToLocationPermission(PermissionHelper mPermissionHelper, OnPermissionCallback mCheckAlbumBack) {
        boolean pass = true;
        if (ApiHelper.AFTER_MARSHMALLOW) {
            String[] permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION","android.permission.ACCESS_COARSE_LOCATION"};
            if (PermissionHelper.isPermissionDeclined(MainApplication.getAppContext(), permissions)) {
                pass = false;
                mPermissionHelper.setOnPermissionCallback(mCheckAlbumBack);
                mPermissionHelper.request(permissions);
            }
        }
        return pass;
    }

    /**
     * Asks for the same storage pair as the album check, but as a private instance method.
     */
    private boolean checkToPathPermission(PermissionHelper mPermissionHelper, OnPermissionCallback mCheckToPathback) {
        boolean pass = true;
        if (ApiHelper.AFTER_MARSHMALLOW) {
            String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};
            if (PermissionHelper.isPermissionDeclined(MainApplication.getAppContext(), permissions)) {
                pass = false;
                mPermissionHelper.setOnPermissionCallback(mCheckToPathback);
                mPermissionHelper.request(permissions);
            }
        }
        return pass;
    }

}
