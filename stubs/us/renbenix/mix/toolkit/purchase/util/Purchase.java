/*
 * Stand-in for Google Play billing: one completed purchase, its JSON and signature.
 */
package us.renbenix.mix.toolkit.purchase.util;

public class Purchase {
    final String mSku;
    final String mOriginalJson;
    final String mSignature;

    Purchase(String sku, String originalJson, String signature) {
        mSku = sku;
        mOriginalJson = originalJson;
        mSignature = signature;
    }
}
