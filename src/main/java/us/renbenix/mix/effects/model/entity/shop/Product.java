/*
 * A serializable shop product record whose pregen and pregen2 string arrays are parsed on demand
 * into lookup tables keyed by image index and effect index. getPregen builds both tables lazily
 * and then reads the one chosen by its flag. The tables are transient, so they are not serialized
 * and are rebuilt on the next getPregen call after deserialization. clone gives a shallow copy.
 */
package us.renbenix.mix.effects.model.entity.shop;

import android.text.TextUtils;
import android.util.Pair;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Product implements Serializable, Cloneable {
    private static final String TAG = Product.class.getSimpleName();

    public String productId;
    public String guid;
    public String name;
    public String description;
    public String icon;
    public String detail;
    public String[] imageList;
    public String[] imageList2;
    public String[] pregen;
    public String[] pregen2;
    public int price;
    public int coin;
    public int totalPrice;
    public int purchaseType;
    public int promoteType;
    public int recommendType;
    public String categoryId;
    public int itemCount;
    public long installTime;
    public int index;
    public String opTime;
    public String expireTime;
    public int purchaseHistory;
    public String downloadPath;
    public int version;
    public int installation;
    public int installProgress;
    public PackRequirement requirements;

    /**
     * Cached tables for pregen and pregen2. Null means the table has not been built yet or its
     * source array is null.
     */
    private transient Map<Pair<Integer, Integer>, String> mPregenMap = null;
    private transient Map<Pair<Integer, Integer>, String> mPregenMap2 = null;

    /**
     * Shallow copy: the arrays, requirements and any built tables are shared with the original.
     * Returns null only if the superclass clone throws.
     */
    @Override
    public Object clone() {
        Product product = null;
        try {
            product = (Product) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return product;
    }

    /**
     * Flag 1 reads the pregen table and flag 2 the pregen2 table. Any other flag logs an error and
     * returns an empty string, as does a missing key or a missing table. For example, with pregen
     * holding "2-3::v", getPregen(2, 3, 1) returns "v".
     */
    public String getPregen(int imgIdx, int effectIdx, int flag) {
        // If pregen2 is null its table stays null, so this check rebuilds both tables on every
        // call.
        if (mPregenMap == null || mPregenMap2 == null) {
            loadPregenMaps();
        }
        String pregen = "";
        Map<Pair<Integer, Integer>, String> map = null;
        switch (flag) {
            case 1: {
                map = mPregenMap;
                break;
            }
            case 2: {
                map = mPregenMap2;
                break;
            }
            default:
                GLogger.e(TAG, "Param error: flag is " + flag + "");
                return "";
        }
        if (map == null) return pregen;
        pregen = map.get(new Pair<>(imgIdx, effectIdx));
        if (pregen == null) {
            pregen = "";
        }
        return pregen;
    }

    private void loadPregenMap() {
        if (pregen == null) {
            GLogger.e(TAG, "Pregen object is null, exit load pregen map");
            return;
        }
        mPregenMap = new HashMap<>();
        // Each entry has the form "img-effect::value". Entries that do not split into exactly two
        // "::" parts and two "-" parts are skipped. So "-1-2::v" is ignored, and so is "3-::v",
        // because split drops the trailing empty part. "-5::v" maps to (0, 5). A later duplicate
        // key overwrites an earlier one, and a non-numeric index throws NumberFormatException.
        for (String reg : pregen) {
            String[] arr = reg.split("::");
            if (arr == null) continue;
            if (arr.length != 2) continue;
            String keys = arr[0];
            String value = arr[1];
            String[] keysArr = keys.split("-");
            if (keysArr == null) continue;
            if (keysArr.length != 2) continue;
            int imgIdx;
            int effectIdx;
            if (TextUtils.isEmpty(keysArr[0])) {
                imgIdx = 0;
            } else {
                imgIdx = Integer.valueOf(keysArr[0]);
            }
            if (TextUtils.isEmpty(keysArr[1])) {
                effectIdx = 0;
            } else {
                effectIdx = Integer.valueOf(keysArr[1]);
            }
            mPregenMap.put(new Pair<>(imgIdx, effectIdx), value);
        }
    }

    /**
     * Same parsing as loadPregenMap, applied to pregen2.
     */
    private void loadPregenMap2() {
        if (pregen2 == null) {
            GLogger.e(TAG, "Pregen object is null, exit load pregen map");
            return;
        }
        mPregenMap2 = new HashMap<>();
        for (String reg : pregen2) {
            String[] arr = reg.split("::");
            if (arr == null) continue;
            if (arr.length != 2) continue;
            String keys = arr[0];
            String value = arr[1];
            String[] keysArr = keys.split("-");
            if (keysArr == null) continue;
            if (keysArr.length != 2) continue;
            // An empty index counts as 0; a non-numeric part throws
            // NumberFormatException.
            int imgIdx = TextUtils.isEmpty(keysArr[0]) ? 0 : Integer.valueOf(keysArr[0]);
            int effectIdx = TextUtils.isEmpty(keysArr[1]) ? 0 : Integer.valueOf(keysArr[1]);
            mPregenMap2.put(new Pair<>(imgIdx, effectIdx), value);
        }
    }

    private void loadPregenMaps() {
        loadPregenMap();
        loadPregenMap2();
    }
}
