/*
 * Gson-backed data holder describing one composite effect to upload: local photo paths, the effect
 * JSON in data, the owner's user fields, etags and colors, a rename flag, plaza and siteCode. It
 * travels as JSON through an Intent extra and the queued create action, and AddSynchronizationTask
 * fills in the etag and color fields before sending.
 */
package us.renbenix.mix.modules.synchronization;

import com.google.gson.Gson;

public class AddSynchronizationCompositeEffectBean {

    /**
     * Left null until set; Gson omits null fields by default, so a bean without paths serializes
     * without these keys.
     */
    private String effectPath;
    private String orgPath;
    /**
     * The empty-string defaults survive parsing of JSON that lacks a key, because Gson builds the
     * object through the default constructor and so runs these initializers.
     */
    private String originEtag = "";
    private String editEtag = "";
    private String data = "";
    private String userId = "";
    private String avatar= "";
    private String nickName= "";
    private String tag= "";
    private String originColor= "";
    private String editColor= "";
    /**
     * When true, AddSynchronizationTask skips hashing and uploading the photos and sends only the
     * filter info.
     */
    private boolean isForRename = false;
    /**
     * Defaults to 2 and reaches the server as a string in the add-filter call.
     */
    private int plaza = 2;
    private String siteCode = "";

    /**
     * A new Gson is built on each call; each non-null field is written under its field name.
     */
    public String toJsonString(){
        Gson gson = new Gson();

        return gson.toJson(this);
    }

    /**
     * Returns whatever Gson parses; a malformed string makes Gson throw instead of returning a
     * partly filled bean.
     */
    public static AddSynchronizationCompositeEffectBean getBean(String info) {

        Gson gson = new Gson();
        AddSynchronizationCompositeEffectBean bean = gson.fromJson(info, AddSynchronizationCompositeEffectBean.class);

        return bean;
    }

    public void setEffectPath(String effectPath){
        this.effectPath = effectPath;
    }

    public void setOrgPath(String orgPath){
        this.orgPath = orgPath;
    }

    public void setOriginEtag(String originEtag) {
        this.originEtag = originEtag;
    }

    public void setEditEtag(String editEtag) {
        this.editEtag = editEtag;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setOriginColor(String originColor) {
        this.originColor = originColor;
    }

    public void setEditColor(String editColor) {
        this.editColor = editColor;
    }

    public void setPlaza(int plaza) {
        this.plaza = plaza;
    }

    public void setSiteCode(String siteCode) { this.siteCode = siteCode; }

    public String getEffectPath(){
        return this.effectPath;
    }

    public String getOrgPath() {
        return this.orgPath;
    }

    public String getOriginEtag() {
        return this.originEtag;
    }

    public String getEditEtag() {
        return this.editEtag;
    }

    public String getData() {
        return this.data;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getTag() {
        return this.tag;
    }

    public String getOriginColor() {
        return this.originColor;
    }

    public String getEditColor() {
        return this.editColor;
    }

    public void setIsForRename(boolean isForRename) {
        this.isForRename = isForRename;
    }

    /**
     * Returns the boxed form of a primitive field, so the result is never null.
     */
    public Boolean getIsForRename() {
        return this.isForRename;
    }

    public int getPlaza() {
        return this.plaza;
    }

    public String getSiteCode() { return this.siteCode; }
}
