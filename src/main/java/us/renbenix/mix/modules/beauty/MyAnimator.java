/*
 * Fades RecyclerView items in from alpha 0 and out to alpha 0, using the base class's durations
 * and default listeners.
 */
package us.renbenix.mix.modules.beauty;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;

import us.renbenix.mix.toolkit.anim.BaseItemAnimator;

public class MyAnimator extends BaseItemAnimator{

    @Override
    protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .alpha(0f)
                .setDuration(getRemoveDuration())
                .setListener(new BaseItemAnimator.DefaultRemoveVpaListener(holder))
                .start();
    }

    @Override
    protected void preAnimateAddImpl(final RecyclerView.ViewHolder holder) {
        // Starts added items transparent so animateAddImpl can fade them in.
        ViewCompat.setAlpha(holder.itemView, 0f);
    }

    @Override
    protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .alpha(1f)
                .setDuration(getAddDuration())
                .setListener(new BaseItemAnimator.DefaultAddVpaListener(holder))
                .start();
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder) {
        // Reports the removal finished at once, so this path runs no fade of its own.
        dispatchRemoveFinished(holder);
        return true;
    }
}
