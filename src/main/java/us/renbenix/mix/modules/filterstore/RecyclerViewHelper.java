/*
 * Scrolls a RecyclerView horizontally to center a given child view.
 */
package us.renbenix.mix.modules.filterstore;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewHelper {

    static void smoothScrollToCenter(RecyclerView recyclerView, View v) {
        Rect item = new Rect();
        v.getGlobalVisibleRect(item);
        Rect recyclerRect = new Rect();
        recyclerView.getGlobalVisibleRect(recyclerRect);
        // Both centers are in screen coordinates: an item at x=700 in a list centered at 540
        // scrolls 160 px right.
        recyclerView.smoothScrollBy(item.centerX() - recyclerRect.centerX(), 0);
    }
}
