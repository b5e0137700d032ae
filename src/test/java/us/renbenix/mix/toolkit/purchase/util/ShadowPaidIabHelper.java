/*
 * Replaces IabHelper's purchase and inventory calls under Robolectric with an in-memory record of
 * what the test has bought. launchPurchaseFlow adds a new sku with a generated receipt, and
 * queryInventoryAsync reports those records back. Both answer through the main looper, so
 * listeners run only once it is idled. The record is static, shared by all instances until reset
 * clears it.
 */
package us.renbenix.mix.toolkit.purchase.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Tests only: billing for a user who pays. A purchase completes (a second one of the same sku is
 * ITEM_ALREADY_OWNED) and the inventory owns what was bought in this test. The app's billing
 * stand-in itself always answers unpaid.
 */
@Implements(value = IabHelper.class, isInAndroidSdk = false)
public class ShadowPaidIabHelper {
    /**
     * Keyed by sku, so each sku has at most one purchase; insertion order keeps inventory answers
     * in buying order.
     */
    private static final Map<String, Purchase> sBought = new LinkedHashMap<>();

    /**
     * Robolectric calls this between tests, so one test's purchases do not show in the next.
     */
    @Resetter
    public static void reset() {
        sBought.clear();
    }

    @Implementation
    protected void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                      final IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
        final IabHelper.SigPurchaseParam param = new IabHelper.SigPurchaseParam();
        param.sku = sku;
        Purchase purchase = sBought.get(sku);
        final IabResult result;
        // A repeat buy answers ITEM_ALREADY_OWNED but still hands back the first purchase's
        // receipt and signature.
        if (purchase != null) {
            result = new IabResult(IabResult.ITEM_ALREADY_OWNED, "Item already owned.");
        } else {
            JsonObject json = new JsonObject();
            json.addProperty("orderId", UUID.randomUUID().toString());
            json.addProperty("packageName", RuntimeEnvironment.getApplication().getPackageName());
            json.addProperty("productId", sku);
            json.addProperty("purchaseTime", System.currentTimeMillis());
            // Zero here, with productId equal to the sku, is what the backend's paid check
            // accepts, so purchase and restore calls succeed with this receipt.
            json.addProperty("purchaseState", 0);
            json.addProperty("developerPayload", extraData);
            purchase = new Purchase(sku, json.toString(), "unsigned");
            sBought.put(sku, purchase);
            result = new IabResult(IabResult.OK, "Success");
        }
        param.purchaseData = purchase.mOriginalJson;
        param.dataSignature = purchase.mSignature;
        final Purchase info = purchase;
        new Handler(Looper.getMainLooper()).post(() -> listener.onIabPurchaseFinished(result, info, param));
    }

    @Implementation
    protected void queryInventoryAsync(boolean querySkuDetails, List<String> skus,
                                       final IabHelper.QueryInventoryFinishedListener listener) {
        final Inventory inv = new Inventory();
        final List<String> owned = new ArrayList<>();
        List<String> receipts = new ArrayList<>();
        List<String> sigs = new ArrayList<>();
        for (Purchase p : sBought.values()) {
            // mOwned lists every purchase, even ones outside skus; only the three lists below are
            // filtered, and a null skus keeps all.
            inv.mOwned.add(p.mSku);
            if (skus == null || skus.contains(p.mSku)) {
                owned.add(p.mSku);
                receipts.add(p.mOriginalJson);
                sigs.add(p.mSignature);
            }
        }
        // Details come only for requested skus, bought or not, all at IabHelper.PRICE; with skus
        // null there are none.
        if (querySkuDetails && skus != null) {
            for (String sku : skus) {
                inv.mSkuDetails.add(new SkuDetails(sku, IabHelper.PRICE));
            }
        }
        final IabHelper.ListPurchaseParam param = new IabHelper.ListPurchaseParam();
        // The three arrays stay index-aligned, as the backend's restore expects of its arrays.
        param.paramPids = new JSONArray(owned).toString();
        param.paramReceipts = new JSONArray(receipts).toString();
        param.paramSigs = new JSONArray(sigs).toString();
        new Handler(Looper.getMainLooper()).post(() -> listener.onIabPurchaseListFinished(
                new IabResult(IabResult.OK, "Inventory refresh successful."), inv, param, owned));
    }
}
