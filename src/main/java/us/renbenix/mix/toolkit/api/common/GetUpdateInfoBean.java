/*
 * Holds the app-update reply as plain fields with getters and setters. isValid accepts every
 * object, so a reply that lacks a URL or version is not rejected here.
 */
package us.renbenix.mix.toolkit.api.common;

import us.renbenix.mix.toolkit.api.BaseBean;

/**
 * The app-update answer: the newest version's code and name, the dialog's title and text, and
 * where the package is downloaded from.
 */
public class GetUpdateInfoBean extends BaseBean<GetUpdateInfoBean> {
    /**
     * Stays 0 until set, like any int field.
     */
    private int versionCode;
    private String versionName;
    private String title;
    private String description;
    private String packageUrl;

    @Override
    protected boolean isValid(GetUpdateInfoBean object) {
        // Accepts every reply, including one with no packageUrl.
        return true;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }
}
