/*
 * Represents one pack in a pack listing. It combines server fields (name, id, cover, status,
 * price, store product id) with client-side state: a state code, whether a price has been fetched,
 * and whether a download is running. Filters are held as FilterBasicBean entries, set directly or
 * converted from FilterBean lists. It is Serializable, and its cover getter turns relative paths
 * into absolute URLs on first read.
 */
package us.renbenix.mix.toolkit.network.bean;

import android.text.TextUtils;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.mix.toolkit.api.BaseBean;

public class FilterPackBean extends BaseBean<FilterPackBean> implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable while the field layout stays
     * compatible; changing it makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = 4871378149593825913L;
    private String packName;
    private String packId;
    private String original;
    private String desc;
    private String coverUrl;
    private String created;
    private String downloadCnt;   // 下载次数
    private List<FilterBasicBean> filters;
    private String status;
    private String is_price;
    private String googlePlayPrice;
    private String productIdGooglePlay;
    private int state;
    private boolean isGetPricestate;    // 是否已经获取到价格
    private boolean isDownLoading;      // 是否正在下载

    @Override
    protected boolean isValid(FilterPackBean data) {
        return true;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<FilterBasicBean> getFilters() {
        return filters;
    }

    public void setFilters(List<FilterBasicBean> filters) {
        this.filters = filters;
    }

    /**
     * Converts each FilterBean into a FilterBasicBean, copying id, effect checklist and version. A
     * null or empty argument leaves the current filters untouched rather than clearing them.
     */
    public void setFilterBeans(List<FilterBean> filters) {
        if(filters != null && !filters.isEmpty()){
            // A fresh ArrayList replaces the old list, so earlier entries are dropped, not merged.
            this.filters = new ArrayList<>();
            for (FilterBean bean:filters){
                FilterBasicBean filterBasicBean = new FilterBasicBean();
                filterBasicBean.setFilterId(bean.getId());
                filterBasicBean.setEffect_checklist(bean.getEffect_checklist());
                filterBasicBean.setVersion(bean.getVersion());
                this.filters.add(filterBasicBean);
            }
        }

    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getIs_price() {
        return is_price;
    }

    public void setIs_price(String is_price) {
        this.is_price = is_price;
    }

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public String getDownloadCnt() {
        return downloadCnt;
    }

    public void setDownloadCnt(String downloadCnt) {
        this.downloadCnt = downloadCnt;
    }

    public String getGooglePlayPrice() {
        return googlePlayPrice;
    }

    public void setGooglePlayPrice(String googlePlayPrice) {
        this.googlePlayPrice = googlePlayPrice;
    }

    /**
     * A pack counts as free when it has no store product id: null or "" gives true, and any
     * non-empty id gives false.
     */
    public boolean isFree(){
        return TextUtils.isEmpty(productIdGooglePlay);
    }

    public String getProductIdGooglePlay() {
        return productIdGooglePlay;
    }

    public void setProductIdGooglePlay(String productIdGooglePlay) {
        this.productIdGooglePlay = productIdGooglePlay;
    }

    public int getState() {
        return state;
    }

    /**
     * Each state change is logged together with packId, so the log shows a null id if setPackId
     * has not run yet; the value itself is not checked.
     */
    public void setState(int state) {
        GLogger.d("PackState","packId="+packId+"  state="+state);
        this.state = state;
    }

    public boolean isGetPricestate() {
        return isGetPricestate;
    }

    public void setIsGetPricestate(boolean isGetPricestate) {
        this.isGetPricestate = isGetPricestate;
    }

    public String getCoverUrl() {

        // A relative cover path gets a fixed https image-host prefix, e.g. "a/b.jpg" becomes that
        // host followed by "a/b.jpg". The result is written back, so later calls see an absolute
        // URL and add no second prefix. Null, empty and http or https values come back unchanged.
        if (!TextUtils.isEmpty(coverUrl) && !coverUrl.startsWith("https://") && !coverUrl.startsWith("http://")){
            coverUrl = "https://images.example/" + coverUrl;
        }
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public boolean isDownLoading() {
        return isDownLoading;
    }

    public void setIsDownLoading(boolean isDownLoading) {
        this.isDownLoading = isDownLoading;
    }
    /**
     * 获取 内部的滤镜个数
     */
    public int getFilterCount() {
        // Returns 0 when no filter list has been set.
        return this.filters == null ? 0 : this.filters.size();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isUnShelve(){
        // Status "0" marks the pack as unshelved; null or any other value gives false, and putting
        // the constant first avoids a null dereference.
        return "0".equals(status);
    }
}
