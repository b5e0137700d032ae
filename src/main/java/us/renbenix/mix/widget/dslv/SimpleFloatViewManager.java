/*
 * Builds the floating view for a drag by snapshotting the row currently on screen into an
 * ARGB_8888 bitmap and showing it in an ImageView inside an inflated layout, which is inflated
 * once and reused for later drags. onDestroyFloatView releases that bitmap, so it relies on a
 * bitmap made by an earlier onCreateFloatView.
 */
package us.renbenix.mix.widget.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import us.renbenix.mix.R;

/**
 * Simple implementation of the FloatViewManager class. Uses list
 * items as they appear in the ListView to create the floating View.
 */

public class SimpleFloatViewManager implements DragSortListView.FloatViewManager {

	private Bitmap mFloatBitmap;

	private ListView mListView;

	private View mDragView;

	private ImageView mImageView;

	public SimpleFloatViewManager(ListView lv) {
		mListView = lv;
	}

	public View onCreateFloatView(int position) {
		View v = null;
		// Turns the adapter position into a child index: visible children start at
		// getFirstVisiblePosition and header views count toward it. For example, position 5 with 1
		// header and first visible 3 gives child 3; if the row is off screen there is no child and
		// null is returned.
		View id = mListView.getChildAt(position + mListView.getHeaderViewsCount() - mListView.getFirstVisiblePosition());

		if (id == null) {
			return null;
		}
		// The row is made transparent and unpressed before drawing, so the snapshot carries no
		// highlight.
		id.setBackgroundColor(Color.TRANSPARENT);
		id.setPressed(false);

		// Draw the item into its own bitmap copy
		mFloatBitmap = Bitmap.createBitmap(id.getWidth(), id.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(mFloatBitmap);

		// Shifts by the row's scroll so its visible content lands at the bitmap origin.
		c.translate(-id.getScrollX(), -id.getScrollY());
		id.draw(c);
		if (mDragView == null || mImageView == null) {
			mDragView = View.inflate(mListView.getContext(), R.layout.list_drag_view, null);
			mImageView = (ImageView) mDragView.findViewById(R.id.effect_drag_item);
		}
		mDragView.setPadding(0, 0, 0, 0);
		mImageView.setPadding(0, 0, 0, 0);
		mImageView.setImageBitmap(mFloatBitmap);
		mDragView.setLayoutParams(new ViewGroup.LayoutParams(id.getWidth(), id.getHeight()));
		// Set only after drawing, so the dark colour shows on the row left in the list but not in
		// the floating copy.
		id.setBackgroundColor(Color.rgb(43, 43, 43));
		v = mDragView;

		return v;
	}

	@Override
	public void onDragFloatView(View floatView, Point position, Point touch) {
	}

	/**
	 * Releases the bitmap backing the float view.
	 */
	public void onDestroyFloatView(View floatView) {
		// Detaches the bitmap from the ImageView before recycling it, so the view never draws a
		// recycled bitmap.
		mImageView.setImageDrawable(null);
		mFloatBitmap.recycle();
		mFloatBitmap = null;
	}
}
