/*
 * Stand-in for Google Play billing: a sku and its formatted price.
 */
package us.renbenix.mix.toolkit.purchase.util;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
