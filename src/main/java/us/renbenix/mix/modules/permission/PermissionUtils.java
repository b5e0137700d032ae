/*
 * Sends the user back to MixMainActivity when a screen's required permissions are missing, and
 * tells the caller whether it did so.
 */
package us.renbenix.mix.modules.permission;

import android.app.Activity;
import android.content.Intent;

import us.renbenix.mix.modules.camera.util.ApiHelper;
import us.renbenix.mix.modules.landingpage.MixMainActivity;

public class PermissionUtils {

    /**
     * 如果没有权限需要回退到首页，则判定为true，否则都是false
     */
    public static boolean backToMain(Activity context, String[] permissios){
        boolean isPermissionDeclined;
        // When this flag is false, no permission check is made and the method returns false.
        if (!ApiHelper.AFTER_MARSHMALLOW){
            isPermissionDeclined = false;
        } else {
            isPermissionDeclined = PermissionHelper.isPermissionDeclined(context, permissios);
            if (isPermissionDeclined){//如果没有权限
                Intent intent = new Intent(context, MixMainActivity.class);
                // CLEAR_TOP removes activities above an existing MixMainActivity, and SINGLE_TOP
                // reuses that instance rather than creating another; finish() then closes this
                // screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                context.finish();
            }
        }
        return isPermissionDeclined;
    }
}
