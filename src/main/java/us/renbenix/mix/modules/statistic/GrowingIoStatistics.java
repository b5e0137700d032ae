/*
 * Passes a banner view and its per-page labels to the GrowingIO singleton so that banner pages are
 * tracked.
 */
package us.renbenix.mix.modules.statistic;

import android.view.View;

import com.growingio.android.sdk.collection.GrowingIO;

import java.util.List;

public class GrowingIoStatistics {

    public static void trackBanner(View viewPager, List<String> vpPoints) {
        GrowingIO.getInstance().trackBanner(viewPager, vpPoints);
    }
}
