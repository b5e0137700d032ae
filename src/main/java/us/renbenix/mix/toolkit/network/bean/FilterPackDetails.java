/*
 * Holds the full detail of one filter pack: descriptive fields, its FilterBean list, pricing,
 * store product id, flags and image paths. The original, cover and main-image getters turn
 * relative paths into absolute URLs on first read and store the result back into the field.
 */
package us.renbenix.mix.toolkit.network.bean;

import android.text.TextUtils;

import java.util.List;

import us.renbenix.mix.toolkit.api.BaseBean;

public class FilterPackDetails extends BaseBean<FilterPackDetails> {
    private String packId;
    private String packName;
    private String original;
    private String desc;
    private String created;

    private List<FilterBean> filters;
    /**
     * 滤镜包下的滤镜支持的平台
     */
    private String platform;
    private String price;
    private String googlePlayPrice;
    /**
     * downloadCnt is an int here, while FilterPackBean keeps it as a String.
     */
    private int downloadCnt;
    private String hide;
    private String status;
    private String is_price;
    private String hot;
    private String coverUrl;
    private String productIdGooglePlay;
    private String coverMainImage;
    /**
     * isPurchase stays false until setIsPurchase is called.
     */
    private boolean isPurchase;


    @Override
    protected boolean isValid(FilterPackDetails data) {
        return true;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String filterPackName) {
        this.packName = filterPackName;
    }

    public String getOriginal() {
        if (!TextUtils.isEmpty(original) && !original.startsWith("https://") && !original.startsWith("http://")) {
            original = "https://images.example/" + original;
        }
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


    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getDownloadCnt() {
        return downloadCnt;
    }

    public void setDownloadCnt(int downloadCnt) {
        this.downloadCnt = downloadCnt;
    }

    public String getHide() {
        return hide;
    }

    public void setHide(String hide) {
        this.hide = hide;
    }

    public String getHot() {
        return hot;
    }

    public void setHot(String hot) {
        this.hot = hot;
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

    public void setPackId(String filterPackId) {
        this.packId = filterPackId;
    }

    public List<FilterBean> getFilters() {
        return filters;
    }

    public void setFilters(List<FilterBean> filters) {
        this.filters = filters;
    }

    public boolean isPurchase() {
        return isPurchase;
    }

    public void setIsPurchase(boolean isPurchase) {
        this.isPurchase = isPurchase;
    }

    public String getCoverUrl() {
        if (!TextUtils.isEmpty(coverUrl) && !coverUrl.startsWith("https://") && ! coverUrl.startsWith("http://")) {
            coverUrl = "https://images.example/" + coverUrl;
        }
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverMainImage() {
        // A null or empty main image falls back to the cover through getCoverUrl, so the fallback
        // is also made absolute; a non-empty main image is prefixed the same way.
        if (TextUtils.isEmpty(coverMainImage)) {
            return getCoverUrl();
        }
        if (!coverMainImage.startsWith("https://") && !coverMainImage.startsWith("http://")) {
            coverMainImage = "https://images.example/" + coverMainImage;
        }
        return coverMainImage;
    }

    public void setCoverMainImage(String coverMainImage) {
        this.coverMainImage = coverMainImage;
    }

    @Override
    public String toString() {
        // Reads the coverUrl field directly, so before getCoverUrl has run it prints the raw
        // relative path; filters prints only its size, 0 when null.
        String string = "";
        string += " packId=" + packId;
        string += " coverUrl=" + coverUrl;
        string += " filters=" + (filters == null ? 0 : filters.size());
        return string;
    }

    public String getProductIdGooglePlay() {
        return productIdGooglePlay;
    }

    public void setProductIdGooglePlay(String productIdGooglePlay) {
        this.productIdGooglePlay = productIdGooglePlay;
    }

    public void setGooglePlayPrice(String Price){
        this.googlePlayPrice = Price;
    }

    public String getGooglePlayPrice() {
        return googlePlayPrice;
    }
}
