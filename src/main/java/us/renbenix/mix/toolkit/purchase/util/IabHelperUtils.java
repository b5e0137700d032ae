/*
 * Lazily creates one shared instance of this class, which in turn lazily creates a single
 * IabHelper bound to the application context, so every caller of getIabHelper gets the same
 * helper.
 */
package us.renbenix.mix.toolkit.purchase.util;

import us.renbenix.mix.app.MainApplication;

public class IabHelperUtils {

    private static IabHelperUtils mUtils = null;

    private IabHelper mIabHelper;

    private IabHelperUtils() {
    }

    public static IabHelperUtils getUtils() {
        if(mUtils == null) {
            mUtils = new IabHelperUtils();
        }
        return mUtils;
    }

    public IabHelper getIabHelper() {
        if(mIabHelper == null) {
            mIabHelper = new IabHelper(MainApplication.getAppContext());
        }
        return mIabHelper;
    }
}
