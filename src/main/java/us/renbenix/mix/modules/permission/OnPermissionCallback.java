/*
 * Receives the outcomes that PermissionHelper reports. These are all already granted, granted
 * after a prompt, rationale needed, an ordinary denial, or a denial with no rationale offered,
 * each with the permission names involved.
 */
package us.renbenix.mix.modules.permission;

public interface OnPermissionCallback {
    //预先获取到了权限
    void onPermissionPreGranted(String[] permissions);

    //可以正常执行权限的获取
    void onPermissionGranted(String[] permissions);

    //本次需要弹出权限说明
    void onPermissionNeedExplanation(String[] permissions);

    //用户没有选择“永久拒绝”，是普通的拒绝
    void onPermissionDeclined(String[] permissions);

    //用户选择“永久拒绝”
    void onPermissionAwalysDeclined(boolean isFromExplana, String[] permissions);
}
