/*
 * Holds everything a queued filter submit or update needs, stored with the task and read back when
 * it runs. The bean does no work itself, and isValid accepts every object. The two etag fields
 * change meaning with updatePhotoSuccess, so code that reads them must check that flag first. For
 * example, with the flag false, originEtag is a file path that still has to be uploaded. After the
 * upload, both fields are expected to hold etags and the flag to be set true together with them,
 * so a retried task does not upload the photos again.
 */
package us.renbenix.mix.toolkit.service.model;

import us.renbenix.mix.toolkit.api.BaseBean;

/**
 * Data of a queued filter submit or update (tasks 1013, 1014). The etags hold the local photo
 * paths until the photos are uploaded (updatePhotoSuccess), then the photos' etags.
 */
public class TaskSubmitFilterInfoBean extends BaseBean<TaskSubmitFilterInfoBean> {
    /**
     * Paired with editEtag: the unedited and the edited photo, each a path or an etag according to
     * updatePhotoSuccess.
     */
    private String originEtag;
    private String editEtag;
    private String id;
    private String data;
    private String tag;
    private int plaza;
    private String userId;
    private String nickName;
    private String avatar;
    /**
     * false by default, so a newly built bean treats both etags as local paths.
     */
    private boolean updatePhotoSuccess;
    private int version;
    private String effect_checklist;
    private String editColor;
    private String orgColor;

    @Override
    protected boolean isValid(TaskSubmitFilterInfoBean object) {
        return true;
    }

    public String getOriginEtag() {
        return originEtag;
    }

    public void setOriginEtag(String originEtag) {
        this.originEtag = originEtag;
    }

    public String getEditEtag() {
        return editEtag;
    }

    public void setEditEtag(String editEtag) {
        this.editEtag = editEtag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPlaza() {
        return plaza;
    }

    public void setPlaza(int plaza) {
        this.plaza = plaza;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean getUpdatePhotoSuccess() {
        return updatePhotoSuccess;
    }

    public void setUpdatePhotoSuccess(boolean updatePhotoSuccess) {
        this.updatePhotoSuccess = updatePhotoSuccess;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getEffect_checklist() {
        return effect_checklist;
    }

    public void setEffect_checklist(String effect_checklist) {
        this.effect_checklist = effect_checklist;
    }

    public String getEditColor() {
        return editColor;
    }

    public void setEditColor(String editColor) {
        this.editColor = editColor;
    }

    public String getOrgColor() {
        return orgColor;
    }

    public void setOrgColor(String orgColor) {
        this.orgColor = orgColor;
    }
}
