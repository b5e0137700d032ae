package us.renbenix.mix.modules.permission;

import android.content.Context;

/**
 * OnPermissionCallback that does nothing by default, so callers override only the outcomes they
 * need. request() reports whether the permissions are there (getPermissionStatus), which a
 * subclass checks and asks for.
 */
public class SimplePerCallback implements OnPermissionCallback {
    protected Context mContext;

    public SimplePerCallback(Context context) {
        mContext = context;
    }

    /**
     * Already granted counts as granted.
     */
    @Override
    public void onPermissionPreGranted(String[] permissions) {
        onPermissionGranted(permissions);
    }

    @Override
    public void onPermissionGranted(String[] permissions) {
    }

    @Override
    public void onPermissionNeedExplanation(String[] permissions) {
    }

    @Override
    public void onPermissionDeclined(String[] permissions) {
    }

    @Override
    public void onPermissionAwalysDeclined(boolean isFromExplana, String[] permissions) {
        onPermissionAwalysDeclined(permissions);
    }

    public void onPermissionAwalysDeclined(String[] permissions) {
    }

    public boolean request() {
        return request(true);
    }

    /**
     * status asks for a fresh check; this base class always checks.
     */
    public boolean request(boolean status) {
        return getPermissionStatus();
    }

    /**
     * True when the work may go on now. Without a check of its own nothing is missing.
     */
    protected boolean getPermissionStatus() {
        return true;
    }
}
