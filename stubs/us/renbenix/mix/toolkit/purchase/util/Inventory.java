/*
 * Stand-in for Google Play billing: the owned skus and the details of the queried ones.
 */
package us.renbenix.mix.toolkit.purchase.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    final List<String> mOwned = new ArrayList<>();
    final List<SkuDetails> mSkuDetails = new ArrayList<>();

    public List<String> getAllOwnedSkus() {
        return mOwned;
    }

    public List<SkuDetails> getAllSkuDetails() {
        return mSkuDetails;
    }
}
