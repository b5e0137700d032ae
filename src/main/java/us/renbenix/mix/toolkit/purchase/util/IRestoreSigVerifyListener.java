/*
 * Callback that receives the result of a restore signature check, with an accompanying object.
 */
package us.renbenix.mix.toolkit.purchase.util;

public interface IRestoreSigVerifyListener {
    void onSigVerified(IabResult result, Object obj);
}
