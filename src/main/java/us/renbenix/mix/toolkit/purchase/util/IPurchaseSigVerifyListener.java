/*
 * Callback that receives the result of a purchase signature check, with an accompanying object.
 */
package us.renbenix.mix.toolkit.purchase.util;

public interface IPurchaseSigVerifyListener {

    void onSigVerified(IabResult result, Object obj);
}
