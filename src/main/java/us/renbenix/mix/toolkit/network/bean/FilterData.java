/*
 * Carries one uploaded filter as string fields whose names match the keys the add and update calls
 * send: the two etags, data, info, user id, avatar, nickname and filter name, plus a server id and
 * a download count. Every field is a String, including downloadCnt, so any numeric use needs
 * parsing by the reader.
 */
package us.renbenix.mix.toolkit.network.bean;

import us.renbenix.mix.toolkit.api.BaseBean;

public class FilterData extends BaseBean<FilterData> {

    private String originEtag;
    private String editEtag;
    private String data;
    private String id;
    private String info;
    private String userId;
    private String avatar;
    private String nickName;
    private String filterName;
    private String downloadCnt;

    /**
     * Every instance passes isValid, so no field is required to be set.
     */
    @Override
    protected boolean isValid(FilterData data) {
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

    public String getInfo() {
        return info;
    }

    /**
     * The setter is named setinfo, not setInfo; callers must use that exact spelling.
     */
    public void setinfo(String info) {
        this.info = info;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDownloadCnt() {
        return downloadCnt;
    }

    public void setDownloadCnt(String downloadCnt) {
        this.downloadCnt = downloadCnt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
