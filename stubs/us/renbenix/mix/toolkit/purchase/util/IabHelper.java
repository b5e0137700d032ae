/*
 * Stand-in for Google Play billing (the app's in-app billing helper); there is no Play store here.
 * It answers unpaid: setup succeeds, every queried sku gets one price, nothing is owned and a
 * purchase never completes (the listener gets a failure).
 */
package us.renbenix.mix.toolkit.purchase.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    /** The one price this stand-in gives every sku. */
    static final String PRICE = "$0.99";

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mAsyncInProgress;

    public interface OnIabServiceConnListener {
        void onIabSetupFinished(IabResult result);

        void onIabServiceDisconnected();
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info, SigPurchaseParam purchaseData);
    }

    public interface QueryInventoryFinishedListener {
        void onIabPurchaseListFinished(IabResult result, Inventory inv, ListPurchaseParam filterData, List<String> ownedSkus);

        void onFail();
    }

    /** One purchase as sent to the backend: sku, purchase JSON and its signature. */
    public static class SigPurchaseParam {
        public String sku;
        public String purchaseData;
        public String dataSignature;
    }

    /** Owned skus, their purchase JSONs and signatures, each a JSON array of strings, same order. */
    public static class ListPurchaseParam {
        public String paramPids;
        public String paramReceipts;
        public String paramSigs;
    }

    public IabHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
    }

    public boolean isAsyncInProgress() {
        return mAsyncInProgress;
    }

    public void startSetup(final OnIabServiceConnListener listener) {
        finish(() -> listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful.")));
    }

    /** Answers on the main thread: the purchase fails with ERROR. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        final SigPurchaseParam param = new SigPurchaseParam();
        param.sku = sku;
        final IabResult result = new IabResult(IabResult.ERROR, "Purchase not completed: no Google Play billing here.");
        finish(() -> listener.onIabPurchaseFinished(result, null, param));
    }

    /** The stand-in answers without an activity, so no result is ever its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Nothing is owned; with querySkuDetails each sku gets the one price. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, final QueryInventoryFinishedListener listener) {
        final Inventory inv = new Inventory();
        if (querySkuDetails && skus != null) {
            for (String sku : skus) {
                inv.mSkuDetails.add(new SkuDetails(sku, PRICE));
            }
        }
        final ListPurchaseParam param = new ListPurchaseParam();
        param.paramPids = "[]";
        param.paramReceipts = "[]";
        param.paramSigs = "[]";
        finish(() -> listener.onIabPurchaseListFinished(
                new IabResult(IabResult.OK, "Inventory refresh successful."), inv, param, new ArrayList<String>()));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /** Binds no service, so there is nothing to release. */
    public void dispose() {
    }

    /** Delivers on the main thread, clearing the busy flag first. */
    private void finish(final Runnable callback) {
        mAsyncInProgress = true;
        mHandler.post(() -> {
            mAsyncInProgress = false;
            callback.run();
        });
    }
}
