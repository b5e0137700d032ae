/*
 * Lets a host component pass on the platform's runtime permission result, with its request code,
 * permission names and grant codes, to a helper.
 */
package us.renbenix.mix.modules.permission;

import android.support.annotation.NonNull;

public interface OnActivityPermissionCallback {
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                    @NonNull int[] grantResults);
}
