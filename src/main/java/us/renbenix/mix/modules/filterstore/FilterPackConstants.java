/*
 * Static helpers for the filter store: they turn a pack's state into a button label, format prices
 * held in cents, build cropped cover-image URLs, and decide whether a pack's filters can run on
 * this build. The pack checks walk each filter and stop at the first one that fails, delegating to
 * isFilterVersionSupported and isFilterEffectListSupported, which isFilterSupported also combines.
 * Labels and the HSL flag are read through the application context, so MainApplication must be set
 * up before these are called.
 */
package us.renbenix.mix.modules.filterstore;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import us.renbenix.mix.R;
import us.renbenix.mix.app.MainApplication;
import us.renbenix.mix.toolkit.network.bean.FilterBasicBean;
import us.renbenix.mix.toolkit.network.bean.FilterBean;
import us.renbenix.mix.toolkit.network.bean.FilterPackBean;
import us.renbenix.mix.toolkit.network.bean.FilterPackDetails;
import us.renbenix.mix.toolkit.utils.SharedPreferencesUtils;
import us.renbenix.mix.widget.MixToast;

public final class FilterPackConstants {

    /**
     * These are the pack states returned by FilterPackBean.getState(); getStr compares against the
     * same values 0 to 3 as literals.
     */
    public static final int STATE_UNDOWNLOAD = 0;
    public static final int STATE_DOWNLOADED = 1;
    public static final int STATE_UNPURCHASE = 2;
    public static final int STATE_PURCHASED = 3;

    public static final String MONETARY_DOLLAR = "$";
    public static final String MONETARY_CENT = "\uffe0";

    /**
     * Downloading takes priority over every state. Otherwise the label follows the state, and a
     * state-2 pack shows its store price string. Any state outside 0 to 3 yields an empty string.
     */
    public static String getStr(FilterPackBean mFilterPackBean) {
        return (mFilterPackBean.isDownLoading()
                ? MainApplication.getAppContext().getResources().getString(R.string.store_loading)
                : (mFilterPackBean.getState() == 1
                ? MainApplication.getAppContext().getResources().getString(R.string.store_downloaded)
                : (mFilterPackBean.getState() == 0
                ? MainApplication.getAppContext().getResources().getString(R.string.store_free)
                : (mFilterPackBean.getState() == 2
                ? mFilterPackBean.getGooglePlayPrice()
                : (mFilterPackBean.getState() == 3
                ? MainApplication.getAppContext().getResources().getString(R.string.store_restore)
                : ""))))
        );
    }

    public static String getStrDownloading() {
        return MainApplication.getAppContext().getResources().getString(R.string.store_loading);
    }


    /**
     * Treats the input as an amount in cents: "199" becomes 1.99 and is returned as "1.99". A null
     * or non-numeric input parses to 0 and gives "0.00". Locale.US keeps the decimal separator a
     * dot whatever the device locale.
     */
    public static String getFormatPrice(String dollar) {

        int value = 0;
        try {
            value = Integer.parseInt(dollar);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        float fValue = value / 100.0f;
        return String.format(Locale.US, "%.2f", fValue);
    }


    /**
     * Returns null for a null or empty etag. Otherwise the width and height go into the query
     * path, so etag "abc" at 200 by 100 ends with "abc?imageView2/1/w/200/h/100".
     */
    public static String buildURLWithCrop(String etag, int displayWidth, int displayHeight) {
        if (TextUtils.isEmpty(etag))
            return null;

        String qnBaseUrl = "https://cdn.example/";
        String coverUrl = qnBaseUrl +
                etag +
                "?imageView2/1/w/" +
                displayWidth +
                "/h/" +
                displayHeight;
        return coverUrl;
    }

    /**
     * A pack with no filter list, or an empty one, counts as supported; otherwise every filter
     * must pass both the version check and the effect check.
     */
    public static boolean isFilterPackSupported(FilterPackDetails data) {
        List<FilterBean> filterBeans = data.getFilters();
        if (filterBeans == null || filterBeans.isEmpty())
            return true;
        for (FilterBean filterBean : filterBeans) {
            String version = filterBean.getVersion();
            String effectCheckList = filterBean.getEffect_checklist();
            boolean isSupport = isFilterSupported(version, effectCheckList);
            if (!isSupport)
                return false;
        }
        return true;
    }
    public static boolean isFilterPackVersionSupported(FilterPackDetails data) {
        List<FilterBean> filterBeans = data.getFilters();
        if (filterBeans == null || filterBeans.isEmpty())
            return true;
        for (FilterBean filterBean : filterBeans) {
            String version = filterBean.getVersion();
            boolean isSupport = isFilterVersionSupported(version);
            if (!isSupport)
                return false;
        }
        return true;
    }

    /**
     * This and the two FilterPackBean overloads below share one pattern: a null filter list counts
     * as supported, and the loop breaks at the first unsupported filter.
     */
    public static boolean isFilterPackEffectListSupported(FilterPackDetails filterPackBean) {
        boolean isSerialSupport = true;
        List<FilterBean> filters = filterPackBean.getFilters();
        if (filters != null) {
            for (FilterBean filter : filters) {
                String show_version_range = filter.getEffect_checklist();
                boolean isTmpSupport = isFilterEffectListSupported(show_version_range);
                if (!isTmpSupport) {
                    isSerialSupport = false;
                    break;
                }
            }
        }
        return isSerialSupport;
    }

    public static boolean isFilterPackVersionSupported(FilterPackBean filterPackBean) {
        boolean isSerialSupport = true;
        List<FilterBasicBean> filters = filterPackBean.getFilters();
        if (filters != null) {
            for (FilterBasicBean filter : filters) {
                String show_version_range = filter.getVersion();
                boolean isTmpSupport = isFilterVersionSupported(show_version_range);
                if (!isTmpSupport) {
                    isSerialSupport = false;
                    break;
                }
            }
        }
        return isSerialSupport;
    }

    public static boolean isFilterPackEffectListSupported(FilterPackBean filterPackBean) {
        boolean isSerialSupport = true;
        List<FilterBasicBean> filters = filterPackBean.getFilters();
        if (filters != null) {
            for (FilterBasicBean filter : filters) {
                String show_version_range = filter.getEffect_checklist();
                boolean isTmpSupport = isFilterEffectListSupported(show_version_range);
                if (!isTmpSupport) {
                    isSerialSupport = false;
                    break;
                }
            }
        }
        return isSerialSupport;
    }

    public static boolean isFilterSupported(String inputVersion, String effectCheckList) {
        return isFilterVersionSupported(inputVersion) && isFilterEffectListSupported(effectCheckList);
    }

    /**
     * Null, empty or non-integer versions are unsupported. A plain integer is supported up to 6,
     * so "6" passes and "7" fails.
     */
    public static boolean isFilterVersionSupported(String inputVersion) {
        boolean isSupport = false;
        if (!TextUtils.isEmpty(inputVersion)) {
            String version = inputVersion;
            // "v3.2.0" is treated as version 4
            if ("v3.2.0".equals(version)) {
                version = "4";
            }
            try {
                int anInt = Integer.parseInt(version);
                isSupport = anInt <= 6;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return isSupport;
    }

    /**
     * Checks each entry of the list. A C360_Cartoon entry rejects at once, a LightZ_HSL entry
     * depends on the stored HSL flag for the device, and all other names are ignored. So
     * "A|LightZ_HSL" passes only when that flag is true, and a null list is supported.
     */
    public static boolean isFilterEffectListSupported(String effectCheckList) {
        boolean isSupport = true;
        if (effectCheckList != null) {
            // The pipe is escaped because split takes a regular expression.
            String[] effects = effectCheckList.split("\\|");
            for (String effect : effects) {
                if (effect.equals("C360_Cartoon")) {
                    return false;
                } else if (effect.equals("LightZ_HSL")) {
                    isSupport = SharedPreferencesUtils.isSupportHSL(MainApplication.getAppContext());
                    if(!isSupport){
                        return isSupport;
                    }
                }
            }
        }
        return isSupport;
    }

    /**
     * Shows the in-app billing toast text for a short duration.
     */
    public static void showToastIab(Context context){
        MixToast.makeToast(context, R.string.iab_toast, Toast.LENGTH_SHORT).show();
    }

}
