/*
 * Lets subclasses draw their own add and remove animations while DefaultItemAnimator still handles
 * moves and changes. animateRemove and animateAdd only queue holders; runPendingAnimations moves
 * them into mRemoving and mAdding as it starts each subclass animation, and delays the adds by the
 * remove duration when any removal started. The four lists are the shared state: isRunning reads
 * all of them, and endAnimation and the two listener classes take a holder out of them. Whichever
 * of those removes the holder first dispatches its finish, so each holder's finish is reported
 * once.
 */
package us.renbenix.mix.toolkit.anim;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

/**
 * Item animator whose subclasses draw the add and remove animations; moves and changes run as in
 * DefaultItemAnimator. Removals start first and additions follow after the remove duration.
 * Subclass animations must report their end through DefaultAddVpaListener /
 * DefaultRemoveVpaListener.
 */
public abstract class BaseItemAnimator extends DefaultItemAnimator {
    /**
     * The pending lists hold holders not yet started. mRemoving and mAdding hold those whose
     * subclass animation has started and not ended. A holder is in at most one list of each kind,
     * since each queue call runs endAnimation first.
     */
    private final ArrayList<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> mRemoving = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> mAdding = new ArrayList<>();

    /**
     * Must start the view's animation with a DefaultRemoveVpaListener for this holder; otherwise
     * the holder stays in mRemoving and isRunning stays true until endAnimation.
     */
    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    /**
     * Puts an added item in its start state before its animation is run.
     */
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
    }

    /**
     * Same rule with DefaultAddVpaListener; called only for holders still pending when the adder
     * runs.
     */
    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        mPendingRemovals.add(holder);
        // True tells RecyclerView to call runPendingAnimations.
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // The start state is set before queueing, so the item already shows it while the remove
        // delay runs.
        preAnimateAddImpl(holder);
        mPendingAdditions.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        super.runPendingAnimations();
        // Each holder moves from pending to mRemoving before its animation starts, so its listener
        // finds it there at the end.
        ArrayList<RecyclerView.ViewHolder> removals = new ArrayList<>(mPendingRemovals);
        mPendingRemovals.clear();
        for (RecyclerView.ViewHolder holder : removals) {
            mRemoving.add(holder);
            animateRemoveImpl(holder);
        }
        if (mPendingAdditions.isEmpty()) {
            return;
        }
        // mPendingAdditions is not cleared: holders stay pending through the delay, so
        // endAnimation can finish them meanwhile.
        final ArrayList<RecyclerView.ViewHolder> additions = new ArrayList<>(mPendingAdditions);
        Runnable adder = new Runnable() {
            @Override
            public void run() {
                // Items ended meanwhile have left the pending list and are skipped.
                for (RecyclerView.ViewHolder holder : additions) {
                    if (mPendingAdditions.remove(holder)) {
                        mAdding.add(holder);
                        animateAddImpl(holder);
                    }
                }
            }
        };
        // With removals the adds wait the remove duration, e.g. 120 ms with DefaultItemAnimator's
        // default, posted on the first added view; otherwise they start at once.
        if (!removals.isEmpty()) {
            ViewCompat.postOnAnimationDelayed(additions.get(0).itemView, adder, getRemoveDuration());
        } else {
            adder.run();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // A started animation reports its end through its listener here; one that is waiting or
        // not yet started is finished below.
        ViewCompat.animate(holder.itemView).cancel();
        // The non-short-circuit | runs both removes. The finish is dispatched only if the holder
        // was still listed, that is, if its listener had not already reported it.
        if (mPendingRemovals.remove(holder) | mRemoving.remove(holder)) {
            clear(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        if (mPendingAdditions.remove(holder) | mAdding.remove(holder)) {
            clear(holder.itemView);
            dispatchAddFinished(holder);
        }
        // The base class ends any move or change animation of this holder.
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        // Loops over a copy because endAnimation removes holders from these lists.
        ArrayList<RecyclerView.ViewHolder> all = new ArrayList<>(mPendingRemovals);
        all.addAll(mRemoving);
        all.addAll(mPendingAdditions);
        all.addAll(mAdding);
        for (RecyclerView.ViewHolder holder : all) {
            endAnimation(holder);
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        // Also true while adds wait out the remove delay, because they are still in
        // mPendingAdditions.
        return !mPendingRemovals.isEmpty() || !mPendingAdditions.isEmpty() || !mRemoving.isEmpty()
                || !mAdding.isEmpty() || super.isRunning();
    }

    /**
     * Resets what the subclass animations may have changed.
     */
    private static void clear(View v) {
        // Back to rest values, since RecyclerView reuses the view for other items.
        v.setAlpha(1f);
        v.setScaleX(1f);
        v.setScaleY(1f);
        v.setTranslationX(0f);
        v.setTranslationY(0f);
        v.setRotation(0f);
    }

    private void dispatchFinishedWhenDone() {
        // Only the last finish of a batch dispatches this, e.g. the second of two removals.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Ends a subclass remove animation: reports the item removed.
     */
    protected class DefaultRemoveVpaListener extends ViewPropertyAnimatorListenerAdapter {
        private final RecyclerView.ViewHolder mHolder;

        public DefaultRemoveVpaListener(RecyclerView.ViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(mHolder);
        }

        @Override
        public void onAnimationEnd(View view) {
            // Detaches this listener so later animations of the reused view don't call it.
            ViewCompat.animate(view).setListener(null);
            clear(view);
            // False when endAnimation already reported this holder.
            if (mRemoving.remove(mHolder)) {
                dispatchRemoveFinished(mHolder);
                dispatchFinishedWhenDone();
            }
        }
    }

    /**
     * Ends a subclass add animation: reports the item added.
     */
    protected class DefaultAddVpaListener extends ViewPropertyAnimatorListenerAdapter {
        private final RecyclerView.ViewHolder mHolder;

        public DefaultAddVpaListener(RecyclerView.ViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(mHolder);
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewCompat.animate(view).setListener(null);
            clear(view);
            // False when endAnimation already reported this holder.
            if (mAdding.remove(mHolder)) {
                dispatchAddFinished(mHolder);
                dispatchFinishedWhenDone();
            }
        }
    }
}
