/*
 * Runs a runtime permission request. request() keeps only the permissions not yet granted, then
 * either reports them as already granted, asks the callback to explain them, or hands them to a
 * RequestType that prompts from an Activity or Fragment. The host must forward the platform result
 * to onRequestPermissionsResult, which sorts the outcome into granted, declined or always-declined
 * callbacks. isFromExplana is the one piece of state shared between request and result. The static
 * helpers filter and partition permission arrays and build user-facing text from the PERMISSION_*
 * groups.
 */
package us.renbenix.mix.modules.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.mix.R;

public class PermissionHelper implements OnActivityPermissionCallback {
    /**
     * Each PERMISSION_* group serves two purposes: it can be passed to request(), and the
     * has*Permission checks match against it when building label text.
     */
    public static final String[] PERMISSION_STORAGE = {
            Manifest.permission
                    .READ_EXTERNAL_STORAGE,
            Manifest.permission
                    .WRITE_EXTERNAL_STORAGE};
    public static final String[] PERMISSION_CAMERA = {
            Manifest.permission
                    .CAMERA};

    public static final String[] PERMISSION_PHONE = {
            Manifest.permission
                    .READ_PHONE_STATE
    };

    /**
     * Both RequestType implementations send this code, and onRequestPermissionsResult ignores
     * results with any other code.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * Set by handleMulti to record whether the last request went through the explanation callback,
     * and passed unchanged to onPermissionAwalysDeclined. requestPermissions() leaves it alone, so
     * before any request() call it reads true.
     */
    private boolean isFromExplana = true;
    private RequestType mRequestType;
    /**
     * Used for the grant and rationale checks; the actual prompt goes through mRequestType, which
     * may target a Fragment.
     */
    private Activity mContext;
    /**
     * May be null; every call site checks for null, so outcomes are then silently dropped.
     */
    private OnPermissionCallback mPermissionCallback;

    private PermissionHelper(Activity context, RequestType requestType, OnPermissionCallback
            permissionCallback) {
        mContext = context;
        mRequestType = requestType;
        mPermissionCallback = permissionCallback;
    }

    /**
     * Builds a fresh helper on each call; nothing is cached or shared between instances.
     */
    public static PermissionHelper getInstance(Activity context, RequestType requestType,
                                               OnPermissionCallback permissionCallback) {
        return new PermissionHelper(context, requestType, permissionCallback);
    }

    public static PermissionHelper getInstance(Activity context, RequestType requestType) {
        PermissionHelper permissionHelper = new PermissionHelper(context, requestType, null);
        return permissionHelper;
    }

    /**
     * 过滤出未授予的权限，再根据是否需要说明决定回调或直接请求
     */
    public PermissionHelper request(@NonNull String[] permissionsName) {
        // Example: request(PERMISSION_STORAGE) with read granted and write not granted narrows the
        // array to [WRITE_EXTERNAL_STORAGE] before deciding.
        permissionsName = getNeedPermissions(mContext, permissionsName);
        handleMulti(permissionsName);
        return this;
    }


    /**
     * 过滤出未授予的权限后直接发起请求
     */
    public void requestPermissions(String[] permissionName) {
        String[] permissions = getNeedPermissions(mContext, permissionName);
        // Skips the rationale check and the isFromExplana update, so it fits a call made after the
        // host has shown its own explanation.
        mRequestType.requestPermissions(permissions);
    }

    public void setOnPermissionCallback(OnPermissionCallback permissionCallback) {
        mPermissionCallback = permissionCallback;
    }

    private void handleMulti(@NonNull String[] permissionsName) {
        // The input is already filtered, so this is true whenever the array is non-empty. An empty
        // array reaches onPermissionPreGranted with no names.
        boolean isPermissionDeclined = isPermissionDeclined(mContext, permissionsName);
        if (isPermissionDeclined) {//存在未授予的权限
            boolean isExplanationNeeded = isExplanationNeeded(mContext, permissionsName);
            if (isExplanationNeeded) {//某些权限需要弹出权限说明
                isFromExplana = true;
                if (mPermissionCallback != null) {
                    mPermissionCallback.onPermissionNeedExplanation(permissionsName);
                }
            } else {//没有任何权限需要弹框，直接请求权限
                isFromExplana = false;
                mRequestType.requestPermissions(permissionsName);
            }
        } else {//已经获取到所有权限，直接执行权限需要的功能。
            if (mPermissionCallback != null) {
                mPermissionCallback.onPermissionPreGranted(permissionsName);
            }
        }
    }

    public static boolean isPermissionDeclined(Context context, @NonNull String permissionsName) {
        return ActivityCompat.checkSelfPermission(context, permissionsName) != PackageManager
                .PERMISSION_GRANTED;
    }

    /**
     * True as soon as one permission is not granted; an empty array gives false.
     */
    public static boolean isPermissionDeclined(Context context, @NonNull String[]
            permissionsNames) {
        boolean isPermissionDeclined = false;
        for (String permissionsName : permissionsNames) {
            isPermissionDeclined = isPermissionDeclined(context, permissionsName);
            if (isPermissionDeclined) {
                isPermissionDeclined = true;
                break;
            }
        }
        return isPermissionDeclined;
    }

    public static boolean isExplanationNeeded(Activity context, @NonNull String
            permissionName) {
        return ActivityCompat.shouldShowRequestPermissionRationale(context, permissionName);
    }

    /**
     * True if any permission asks for a rationale. shouldShowRequestPermissionRationale is false
     * before the first prompt and after the user chose not to be asked again, and true after an
     * ordinary denial.
     */
    public static boolean isExplanationNeeded(Activity context, @NonNull String[] permissionsNames) {
        boolean isExplanationNeeded = false;
        for (String permissionsName : permissionsNames) {
            isExplanationNeeded = isExplanationNeeded(context, permissionsName);
            if (isExplanationNeeded) {
                isExplanationNeeded = true;
                break;
            }
        }
        return isExplanationNeeded;
    }


    /**
     * Keeps input order and any duplicates, for example [CAMERA, READ_PHONE_STATE] with only
     * camera granted gives [READ_PHONE_STATE].
     */
    public static String[] getNeedPermissions(Activity context, @NonNull String[]
            permissionsNames) {
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissionsNames) {
            if (isPermissionDeclined(context, permission)) {
                permissionList.add(permission);
            }
        }
        int size = permissionList.size();
        String[] needPermissions = new String[size];
        for (int i = 0; i < size; i++) {
            String p = permissionList.get(i);
            needPermissions[i] = p;
        }
        return needPermissions;
    }

    /**
     * This and getNotNeedExpPermissions split the same input by the rationale flag, so together
     * they cover every element exactly once.
     */
    public static String[] getNeedExpPermissions(Activity context, @NonNull String[]
            permissionsNames) {
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissionsNames) {
            if (isExplanationNeeded(context, permission)) {
                permissionList.add(permission);
            }
        }
        int size = permissionList.size();
        String[] needPermissions = new String[size];
        for (int i = 0; i < size; i++) {
            String p = permissionList.get(i);
            needPermissions[i] = p;
        }
        return needPermissions;
    }

    public static String[] getNotNeedExpPermissions(Activity context, @NonNull String[]
            permissionsNames) {
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissionsNames) {
            if (!isExplanationNeeded(context, permission)) {
                permissionList.add(permission);
            }
        }
        int size = permissionList.size();
        String[] needPermissions = new String[size];
        for (int i = 0; i < size; i++) {
            String p = permissionList.get(i);
            needPermissions[i] = p;
        }
        return needPermissions;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
    int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS: {
                // Any denied or missing result drops into the else branch; the platform's own
                // grant state is then re-read rather than trusting grantResults.
                if (verifyPermissions(grantResults)) {
                    if (mPermissionCallback != null) {
                        mPermissionCallback.onPermissionGranted(permissions);
                    }
                } else {
                    // Example: storage asked, read granted, write denied with a rationale now
                    // shown. The array narrows to [WRITE_EXTERNAL_STORAGE], the rationale check is
                    // true, and onPermissionDeclined receives [WRITE_EXTERNAL_STORAGE].
                    permissions = getNeedPermissions(mContext, permissions);
                    boolean isExplanationNeeded = isExplanationNeeded(mContext, permissions);
                    if (isExplanationNeeded) {
                        permissions = getNeedExpPermissions(mContext, permissions);
                        if (mPermissionCallback != null) {
                            mPermissionCallback.onPermissionDeclined(permissions);
                        }
                    } else {
                        // No remaining permission offers a rationale, which after a denial means
                        // the user blocked further prompts, so these are reported as always
                        // declined.
                        permissions = getNotNeedExpPermissions(mContext, permissions);
                        if (mPermissionCallback != null) {
                            mPermissionCallback.onPermissionAwalysDeclined(isFromExplana,
                                    permissions);
                        }
                    }

                }
            }
        }
    }

    /**
     * An empty array is treated as a failure, so an interrupted request, which delivers empty
     * results, goes down the declined path.
     */
    private boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each name gets two leading spaces with no separator otherwise; empty input gives "".
     */
    public static String printPermission(String[] permissions) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String permission : permissions) {
            stringBuilder.append("  " + permission);
        }
        return stringBuilder.toString();
    }

    /**
     * True if any entry of permissions appears in localPermissions, checked with a nested scan
     * that stops at the first match.
     */
    public static boolean hasPermission(String[] permissions, String[] localPermissions) {
        boolean hasPermission = false;
        for (String permission : permissions) {
            for (String localPermission : localPermissions) {
                if (permission.equals(localPermission)) {
                    hasPermission = true;
                    return hasPermission;
                }
            }
        }
        return hasPermission;
    }

    public static boolean hasCameraPermission(String[] permissions) {
        return hasPermission(permissions, PERMISSION_CAMERA);
    }

    public static boolean hasStoragePermission(String[] permissions) {
        return hasPermission(permissions, PERMISSION_STORAGE);
    }

    public static boolean hasPhonePermission(String[] permissions) {
        return hasPermission(permissions, PERMISSION_PHONE);
    }

    /**
     * Labels always follow a fixed order: camera, storage, phone. Example:
     * [WRITE_EXTERNAL_STORAGE, CAMERA] yields the camera label, "、", then the storage label.
     */
    public static String getPermissionRes(Context context, String[] permissions) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean hasAdd = false;
        if (hasCameraPermission(permissions)) {
            hasAdd = true;
            stringBuilder.append(context.getResources().getString(R.string.permission_camera));
        }
        if (hasStoragePermission(permissions)) {
            if (hasAdd) {
                stringBuilder.append("、");
            }
            hasAdd = true;
            stringBuilder.append(context.getResources().getString(R.string.permission_storage));
        }
        if (hasPhonePermission(permissions)) {
            if (hasAdd) {
                stringBuilder.append("、");
            }
            // Phone is appended last, so hasAdd needs no update here.
            stringBuilder.append(context.getResources().getString(R.string.permission_phone));
        }
        return stringBuilder.toString();
    }

    public static String getPermissionToast(Context context, String[] permissions) {
        String stringStart = context.getResources().getString(R.string.permission_declined);
        // The joined labels are the single argument substituted into the permission_declined
        // format string.
        String startResult = String.format(stringStart, getPermissionRes(context, permissions));
        return startResult;
    }

    /**
     * Keeps whole groups, not single names: filterPermission(ctx, PERMISSION_CAMERA,
     * PERMISSION_STORAGE) with camera granted and write denied returns [READ_EXTERNAL_STORAGE,
     * WRITE_EXTERNAL_STORAGE].
     */
    public static String[] filterPermission(Context context, String[]... permissions) {
        List<String> permissionList = new ArrayList<>();
        for (String[] permission : permissions) {
            if (isPermissionDeclined(context, permission)) {
                for (String permissionItem : permission) {
                    permissionList.add(permissionItem);
                }
            }

        }

        int szie = permissionList.size();
        String[] needPermissions = new String[szie];
        for (int i = 0; i < szie; i++) {
            String p = permissionList.get(i);
            needPermissions[i] = p;
        }
        return needPermissions;
    }

    /**
     * The result arrives in this Activity's onRequestPermissionsResult, which must forward it to
     * the helper.
     */
    public static class ActivityRequestType implements RequestType {
        private Activity mActivity;

        public ActivityRequestType(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void requestPermissions(String[] permissionName) {
            ActivityCompat.requestPermissions(mActivity, permissionName, REQUEST_PERMISSIONS);
        }
    }

    /**
     * The support Fragment receives the result itself, so the Fragment must do the forwarding.
     */
    public static class FragmentRequestType implements RequestType {
        private Fragment mFragment;

        public FragmentRequestType(Fragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void requestPermissions(String[] permissionName) {
            mFragment.requestPermissions(permissionName, REQUEST_PERMISSIONS);
        }
    }

    public interface RequestType {
        void requestPermissions(String[] permissionName);
    }

}
