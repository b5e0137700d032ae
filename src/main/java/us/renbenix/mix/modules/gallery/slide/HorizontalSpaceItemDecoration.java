/*
 * Adds equal left and right padding around a single RecyclerView item, chosen by its adapter
 * position. Both the width and the position can be changed after construction, and the new values
 * apply when the list next asks for item offsets.
 */
package us.renbenix.mix.modules.gallery.slide;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

//add horizontal space around one item in recyclerView
public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration{
    private int mHorizontalSpaceWidth;
    /**
     * Defaults to 0, so the first item is spaced until another position is set.
     */
    private int nNeedSpacePosition;
    public HorizontalSpaceItemDecoration(int mHorizontalSpaceWidth) {
        this.mHorizontalSpaceWidth = mHorizontalSpaceWidth;
    }
    public int getNeetSpacePosition() {
        return nNeedSpacePosition;
    }
    public void setNeedSpacePosition(int _Pos) {
        nNeedSpacePosition = _Pos;
    }
    public void setHorizontalSpaceWidth(int mHorizontalSpaceWidth) {
        this.mHorizontalSpaceWidth = mHorizontalSpaceWidth;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //only set the left and right offset
        if(nNeedSpacePosition == parent.getChildAdapterPosition(view)){
            outRect.left = mHorizontalSpaceWidth;
            outRect.right = mHorizontalSpaceWidth;
        }
    }
}
