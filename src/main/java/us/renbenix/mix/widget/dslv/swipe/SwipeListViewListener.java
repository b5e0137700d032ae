/*
 * Callbacks a swipeable row exposes to the list that drags it.
 */
package us.renbenix.mix.widget.dslv.swipe;

public interface SwipeListViewListener {

	void onUp();

	void onMove(float moveX);

	void onStartMove();
	
	void onOutDown();
	
	int getDescWidth();

	boolean isBackAnimRun();

}
