/*
 * Stand-in for Google Play billing (the app's in-app billing helper); there is no Play store here.
 * It answers unpaid: setup succeeds, every queried sku gets one price, nothing is owned and a
 * purchase never completes (the listener gets a failure). Only test code may set sPaidForTests:
 * then a purchase completes and the inventory owns the bought sku while the switch stays set.
 */
package us.renbenix.mix.toolkit.purchase.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
    /** Set by test code only: purchases complete and bought skus are owned. */
    public static boolean sPaidForTests;
    /** Purchases made while sPaidForTests was set, by sku. */
    static final Map<String, Purchase> sBought = new LinkedHashMap<>();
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

    /** Answers on the main thread; unpaid it fails with ERROR, a second buy gives ITEM_ALREADY_OWNED. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        final SigPurchaseParam param = new SigPurchaseParam();
        param.sku = sku;
        final IabResult result;
        Purchase purchase = null;
        if (!sPaidForTests) {
            result = new IabResult(IabResult.ERROR, "Purchase not completed: no Google Play billing here.");
        } else if (sBought.containsKey(sku)) {
            purchase = sBought.get(sku);
            result = new IabResult(IabResult.ITEM_ALREADY_OWNED, "Item already owned.");
        } else {
            JsonObject json = new JsonObject();
            json.addProperty("orderId", UUID.randomUUID().toString());
            json.addProperty("packageName", mContext.getPackageName());
            json.addProperty("productId", sku);
            json.addProperty("purchaseTime", System.currentTimeMillis());
            json.addProperty("purchaseState", 0);
            json.addProperty("developerPayload", extraData);
            purchase = new Purchase(sku, json.toString(), "unsigned");
            sBought.put(sku, purchase);
            result = new IabResult(IabResult.OK, "Success");
        }
        if (purchase != null) {
            param.purchaseData = purchase.mOriginalJson;
            param.dataSignature = purchase.mSignature;
        }
        final Purchase info = purchase;
        finish(() -> listener.onIabPurchaseFinished(result, info, param));
    }

    /** The stand-in answers without an activity, so no result is ever its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** All owned purchases; ownedSkus lists the owned ones among skus (all when skus is null). */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, final QueryInventoryFinishedListener listener) {
        final Inventory inv = new Inventory();
        final List<String> owned = new ArrayList<>();
        List<String> receipts = new ArrayList<>();
        List<String> sigs = new ArrayList<>();
        if (sPaidForTests) {
            for (Purchase p : sBought.values()) {
                inv.mOwned.add(p.mSku);
                if (skus == null || skus.contains(p.mSku)) {
                    owned.add(p.mSku);
                    receipts.add(p.mOriginalJson);
                    sigs.add(p.mSignature);
                }
            }
        }
        if (querySkuDetails && skus != null) {
            for (String sku : skus) {
                inv.mSkuDetails.add(new SkuDetails(sku, PRICE));
            }
        }
        final ListPurchaseParam param = new ListPurchaseParam();
        param.paramPids = new JSONArray(owned).toString();
        param.paramReceipts = new JSONArray(receipts).toString();
        param.paramSigs = new JSONArray(sigs).toString();
        finish(() -> listener.onIabPurchaseListFinished(
                new IabResult(IabResult.OK, "Inventory refresh successful."), inv, param, owned));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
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
