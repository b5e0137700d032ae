/*
 * Holds one online composite filter as the server returns it, with Chinese and English variants of
 * name, description and tags, and chooses a variant by the device language captured in the
 * constructor. setTag and setTagEn split a comma list into a "#"-prefixed array and a bare array.
 * Gson writes fields directly without calling setters, so toOnLineCompositeBean runs those setters
 * again after parsing to rebuild the arrays. toJsonString and toOnLineCompositeBean carry the bean
 * between screens as JSON. equals and hashCode use only id, and the static builders turn an etag
 * into an image URL.
 */
package us.renbenix.mix.modules.saveshare;

import com.google.gson.Gson;

import us.renbenix.mix.toolkit.api.ApiConstants;
import us.renbenix.mix.toolkit.api.BaseBean;
import us.renbenix.mix.toolkit.utils.ToolUtils;

/**
 * 线上合成滤镜的bean
 */
public class OnLineCompositeBean extends BaseBean<OnLineCompositeBean> {

    private String originEtag;
    private String editEtag;
    private String info;
    private String userId;
    private String avatar;
    private String nickName;
    private String filterName;
    private String data;
    private long downloadCnt;
    private String id;
    private String created;
    private String description; // 描述
    private String filterKey;
    private String filterNameEn;
    private String descriptionEn;
    private String tag; // 标签
    private String tagEn;
    /**
     * The four arrays are filled only by setTag and setTagEn. They stay null while the tag strings
     * are null or empty.
     */
    private String[] tags;
    private String[] tagsEn;
    private String[] noJingTags;
    private String[] noJingTagsEn;
    private String locale;
    private String editColor;
    private String originColor;
    private long hide;
    private long hot;
    private long plaza;

    /**
     * A plain field, so toJsonString writes it, and Gson overwrites the constructor's value with
     * it when it is present in the parsed JSON.
     */
    private boolean isZhCn;

    public OnLineCompositeBean(){
        isZhCn = ToolUtils.isZhcn();
    }

    public void setOriginEtag(String originEtag) {
        this.originEtag = originEtag;
    }

    public void setEditEtag(String editEtag) {
        this.editEtag = editEtag;
    }

    public void setInfo(String info) {
        this.info = info;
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

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }
    public void setData(String data){
        this.data = data;
    }
    public void setDownloadCnt(long downloadCnt) {
        this.downloadCnt = downloadCnt;
    }

    public void setId(String id){
        this.id = id;
    }
    public void setCreated(String created){
        this.created = created;
    }
    public String getCreated(){
        return created;
    }


    public String getOriginEtag(){
        return originEtag;
    }
    public String getEditEtag(){
        return editEtag;
    }
    public String getInfo(){
        return info;
    }
    public String getUserId(){
        return userId;
    }
    public String getAvatar(){
        return avatar;
    }
    public String getNickName(){
        return nickName;
    }
    public String getNickNameWithAt(){
        // Plain concatenation, so a null nickName yields "@null".
        return "@" + nickName;
    }
    public String getFilterName(){
        return filterName;
    }
    public String getData(){
        return data;
    }
    public long getDownloadCnt() {
        return downloadCnt;
    }
    public String getId(){
        return id;
    }

    /**
     * 最适合界面显示的url，即根据显示的尺寸进行切图获得的url
     *
     * @return 图片url
     */
    public static String buildURLWithCrop(String etag, int imageViewWidth, int imageViewHeight) {
        String url = null;
        // Example: etag "e1" at 200 by 100 gives API_URL_PHOTO + "e1?imageView2/1/w/200/h/100".
        url = new StringBuilder().append(ApiConstants.API_URL_PHOTO)
                .append(etag).append("?")
                .append("imageView2/1/w/")
                .append(imageViewWidth).append("/h/")
                .append(imageViewHeight).toString();
        return url;
    }

    public String getEditURL(int imageViewWidth) {
        return buildURL(getEditEtag(), imageViewWidth);
    }
    public String getOrgURL(int imageViewWidth) {
        return buildURL(getOriginEtag(), imageViewWidth);
    }

    public static String buildURL(String etag, int imageViewWidth) {
        String url = null;

            // Only the width varies. Width 300 with etag "e1" gives API_URL_PHOTO +
            // "e1?imageView2/2/w/300/h/10000".
            url = new StringBuilder().append(ApiConstants.API_URL_PHOTO)
                    .append(etag).append("?")
                    .append("imageView2/2/w/")
                    .append(imageViewWidth).append("/h/")
                    .append(10000).toString();

        return url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEditColor(String editColor) {
        this.editColor = editColor;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    public void setFilterNameEn(String filterNameEn) {
        this.filterNameEn = filterNameEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }

    public void setTag(String tag) {
        this.tag = tag;
        // Example: "a,b" gives tags ["#a", "#b"] and noJingTags ["a", "b"]. split runs twice so
        // the prefixing loop does not change the bare array. A null or empty tag leaves both
        // arrays as they were instead of clearing them.
        if(tag != null && !"".equals(tag)){
            tags = tag.split(",");
            noJingTags = tag.split(",");
            for(int i = 0; i < tags.length ; i++){
                tags[i] = "#" + tags[i];
            }
        }
    }

    public void setTagEn(String tagEn) {
        this.tagEn = tagEn;
        // Same split and prefixing as setTag, for the English tag string.
        if(tagEn != null && !"".equals(tagEn)){
            tagsEn = tagEn.split(",");
            noJingTagsEn = tagEn.split(",");
            for(int i = 0; i < tagsEn.length ; i++){
                tagsEn[i] = "#" + tagsEn[i];
            }
        }
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setOriginColor(String originColor) {
        this.originColor = originColor;
    }

    public void setHot(long hot) {
        this.hot = hot;
    }

    public void setPlaza(long plaza) {
        this.plaza = plaza;
    }

    public void setHide(long hide) {
        this.hide = hide;
    }

    public String getDescription() {
        return description;
    }

    public String getEditColor() {
        return editColor;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public String getTag() {
        return tag;
    }

    public String getLocale() {
        return locale;
    }

    public String getOriginColor() {
        return originColor;
    }

    public long getHot() {
        return hot;
    }

    public long getPlaza() {
        return plaza;
    }

    public long getHide() {
        return hide;
    }

    public String[] getTags(){
        return tags;
    }

    public String[] getTagsEn(){
        return tagsEn;
    }

    public String[] getNoJingTags(){
        return noJingTags;
    }

    public String[] getNoJingTagsEn(){
        return noJingTagsEn;
    }

    public String getFilterNameEn(){
        return filterNameEn;
    }

    public String getDescriptionEn(){
        return descriptionEn;
    }

    public String getTagEn(){
        return tagEn;
    }

    @Override
    protected boolean isValid(OnLineCompositeBean data) {
        // Every parsed response counts as valid; no field is checked.
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof OnLineCompositeBean))
            return false;
        OnLineCompositeBean other = (OnLineCompositeBean) obj;
        // this.id must be non-null. A null id on the other bean simply gives false.
        return id.equals(other.id);
    }

    @Override
    public int hashCode() {
        int result;
        // Uses the same single field as equals, so equal beans share a hash code.
        result = id.hashCode();
        return result;
    }

    public String toJsonString() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }

    public static OnLineCompositeBean toOnLineCompositeBean(String jsonString) {
        Gson gson = new Gson();
        OnLineCompositeBean onLineCompositeBean = gson.fromJson(jsonString, OnLineCompositeBean.class);
        // Rebuilds the tag arrays from the parsed strings, since Gson does not call setTag or
        // setTagEn.
        onLineCompositeBean.setTag(onLineCompositeBean.getTag());
        onLineCompositeBean.setTagEn(onLineCompositeBean.getTagEn());
        return onLineCompositeBean;
    }

    /**
     * 获取相应语言的文本
     */
    public String getFilterNameWithLocal() {
        if(isZhCn){
            // Example: with isZhCn true, filterName "" and filterNameEn "Sun", the result is
            // "Sun". The fallback is returned unchecked and may itself be null or empty.
            return getFilterName()!= null && !"".equals(getFilterName())? getFilterName() : getFilterNameEn();
        }else{
            return getFilterNameEn()!= null && !"".equals(getFilterNameEn()) ? getFilterNameEn() : getFilterName();
        }
    }

    public String[] getTagsWithLocal() {
        if (isZhCn) {
            // An array counts as missing when it is null or has length zero. The other locale's
            // array is returned even if it is also null.
            return getTags() != null && getTags().length != 0 ? getTags() : getTagsEn();
        } else {
            return getTagsEn() != null && getTagsEn().length != 0 ? getTagsEn() : getTags();
        }
    }

    public String getTagWithLocal() {
        if (isZhCn) {
            // Same choice as getFilterNameWithLocal, applied to the raw comma-separated tag
            // strings.
            return getTag() != null && !"".equals(getTag()) ? getTag() : getTagEn();
        } else {
            return getTagEn() != null && !"".equals(getTagEn()) ? getTagEn() : getTag();
        }
    }

    public String[] getNoJingTagsWithLocal() {
        if (isZhCn) {
            return getNoJingTags() != null && getNoJingTags().length != 0 ? getNoJingTags() : getNoJingTagsEn();
        } else {
            return getNoJingTagsEn() != null && getNoJingTagsEn().length != 0 ? getNoJingTagsEn() : getNoJingTags();
        }
    }

    public String getDescriptionWithLocal() {
        if (isZhCn) {
            return getDescription() != null && !"".equals(getDescription()) ? getDescription() : getDescriptionEn();
        } else {
            return getDescriptionEn() != null && !"".equals(getDescriptionEn()) ? getDescriptionEn() : getDescription();
        }
    }

}
