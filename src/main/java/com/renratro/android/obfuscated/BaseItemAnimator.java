/*
 * Queues each holder that RecyclerView reports in one of three pending lists, then on
 * runPendingAnimations moves them to running lists and starts them. Moves are animated here by
 * sliding the view's translation back to zero. Additions and removals are left to the subclass,
 * whose AddAnimatorListener or RemoveAnimatorListener takes the holder off its running list and
 * reports it finished. A holder counts as running from the moment it is queued until its listener
 * ends it, and the whole batch is reported finished only when all six lists are empty.
 */
package com.renratro.android.obfuscated;

import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * An item animator that collects the removals, moves and additions of one layout pass and runs
 * them together: first the removals, then the moves, then the additions. A subclass animates one
 * added or removed item at a time and is told its place in the batch, so it can stagger them.
 * Changes are not animated: the changed item is shown at once.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    /**
     * Linear unless a subclass sets another; kept for the subclasses' own animations.
     */
    protected Interpolator interpolator = new LinearInterpolator();

    /**
     * Holders queued since the last runPendingAnimations; nothing has started on them yet.
     */
    private final ArrayList<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private final ArrayList<MoveInfo> pendingMoves = new ArrayList<>();

    /**
     * Holders whose animation has started and whose listener has not yet ended it; isRunning stays
     * true while any are here.
     */
    private final ArrayList<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> moveAnimations = new ArrayList<>();

    /**
     * The positions RecyclerView gave for one move, with the start already shifted by any
     * translation the view had when it was queued.
     */
    private static class MoveInfo {
        final RecyclerView.ViewHolder holder;
        final int fromX, fromY, toX, toY;

        MoveInfo(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            this.holder = holder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }

    /**
     * Starts the animation of an added item; the view was set up by {@link #prepareForAdd}. The
     * animation must end with an {@link AddAnimatorListener}.
     *
     * @param index the item's place among the additions of the batch
     * @param total the number of additions in the batch
     */
    public abstract void animateAdd(RecyclerView.ViewHolder holder, int index, int total);

    /**
     * Starts the animation of a removed item; it must end with a {@link RemoveAnimatorListener}.
     */
    public abstract void animateRemove(RecyclerView.ViewHolder holder, int index, int total);

    /**
     * Sets an added item's view to where its animation starts.
     */
    public void prepareForAdd(RecyclerView.ViewHolder holder) {
    }

    /**
     * Sets a view back to its resting state, when its animation ends or is cancelled.
     */
    public void resetView(RecyclerView.ViewHolder holder) {
    }

    /**
     * Hooks called from the listeners' onAnimationEnd, before the holder leaves its running list
     * and is reported finished.
     */
    public void onAddFinished(RecyclerView.ViewHolder holder) {
    }

    public void onRemoveFinished(RecyclerView.ViewHolder holder) {
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Ends anything still queued or running for this holder, so it is never in two lists at
        // once.
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // Prepared at queue time, so the view already shows its start state when
        // runPendingAnimations begins the batch.
        prepareForAdd(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // A view that was still moving is drawn translated, and adding that translation makes the
        // new move start from where it is drawn. For example, fromX 100 with translationX 20 gives
        // 120, and with toX 200 deltaX is 80.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // Nothing to animate, so the move is reported finished at once, and false tells
        // RecyclerView this holder needs no runPendingAnimations.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        // The view is already laid out at its new place; it starts drawn at the old one.
        view.setTranslationX(-deltaX);
        // Continuing the example, translationX becomes -80, so the view laid out at 200 is drawn
        // at 120 until startMove slides the translation to 0.
        view.setTranslationY(-deltaY);
        pendingMoves.add(new MoveInfo(holder, fromX, fromY, toX, toY));
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        // The same holder means only its position changed, so the change runs as a move.
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromLeft, fromTop, toLeft, toTop);
        }
        endAnimation(oldHolder);
        // Both holders are reported finished straight away, so the new content appears without
        // animation, and false means nothing was queued.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null) {
            endAnimation(newHolder);
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Copies are taken and the pending lists cleared before anything starts, so holders queued
        // or ended from inside a subclass's animate call do not change the lists being walked.
        List<RecyclerView.ViewHolder> removals = new ArrayList<>(pendingRemovals);
        List<MoveInfo> moves = new ArrayList<>(pendingMoves);
        List<RecyclerView.ViewHolder> additions = new ArrayList<>(pendingAdditions);
        pendingRemovals.clear();
        pendingMoves.clear();
        pendingAdditions.clear();
        for (int i = 0; i < removals.size(); i++) {
            RecyclerView.ViewHolder holder = removals.get(i);
            // Added to the running list before the subclass starts it, so isRunning is already
            // true when its listener ends it.
            removeAnimations.add(holder);
            animateRemove(holder, i, removals.size());
        }
        for (MoveInfo move : moves) {
            startMove(move);
        }
        for (int i = 0; i < additions.size(); i++) {
            RecyclerView.ViewHolder holder = additions.get(i);
            addAnimations.add(holder);
            // With three additions the subclass gets index 0, 1 and 2, each with total 3. All
            // three kinds start in this same call, and any delay between them is left to the
            // subclass.
            animateAdd(holder, i, additions.size());
        }
    }

    private void startMove(final MoveInfo move) {
        final RecyclerView.ViewHolder holder = move.holder;
        // The holder stays here until the listener's onAnimationEnd removes it.
        moveAnimations.add(holder);
        final ViewPropertyAnimatorCompat animation = ViewCompat.animate(holder.itemView);
        animation.translationX(0).translationY(0).setDuration(getMoveDuration())
            .setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull View view) {
                    dispatchMoveStarting(holder);
                }

                @Override
                public void onAnimationCancel(@NonNull View view) {
                    // A cancelled move snaps to the laid-out place, since the translation was only
                    // the offset from the old place.
                    view.setTranslationX(0);
                    view.setTranslationY(0);
                }

                @Override
                public void onAnimationEnd(@NonNull View view) {
                    // ViewCompat.animate returns the same animator for a view each time, so the
                    // listener is cleared to keep it from firing for that view's next animation.
                    animation.setListener(null);
                    moveAnimations.remove(holder);
                    dispatchMoveFinished(holder);
                    dispatchFinishedWhenDone();
                }
            }).start();
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder holder) {
        // Cancelling first lets the listener of a running animation end it and take the holder off
        // its running list.
        ViewCompat.animate(holder.itemView).cancel();
        if (pendingRemovals.remove(holder)) {
            resetView(holder);
            dispatchRemoveFinished(holder);
        }
        if (pendingAdditions.remove(holder)) {
            resetView(holder);
            dispatchAddFinished(holder);
        }
        // Walked from the end, so removing an entry does not skip the one after it.
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            if (pendingMoves.get(i).holder == holder) {
                holder.itemView.setTranslationX(0);
                holder.itemView.setTranslationY(0);
                pendingMoves.remove(i);
                dispatchMoveFinished(holder);
            }
        }
        // If this holder was the last one queued or running, the whole batch is reported finished
        // here.
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // Iterates over copies because endAnimation removes from these lists.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) {
            endAnimation(holder);
        }
        for (MoveInfo move : new ArrayList<>(pendingMoves)) {
            endAnimation(move.holder);
        }
        // Cancelling a running animation lets its listener finish it.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(removeAnimations)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(addAnimations)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(moveAnimations)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        // Queued holders count too, so RecyclerView waits for a batch that has been set up but not
        // yet run.
        return !pendingRemovals.isEmpty() || !pendingAdditions.isEmpty() || !pendingMoves.isEmpty()
            || !removeAnimations.isEmpty() || !addAnimations.isEmpty() || !moveAnimations.isEmpty();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Ends the animation of an added item.
     */
    protected class AddAnimatorListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public AddAnimatorListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(@NonNull View view) {
            dispatchAddStarting(holder);
        }

        @Override
        public void onAnimationCancel(@NonNull View view) {
            // Only the view is reset here; the onAnimationEnd that follows a cancel does the rest.
            resetView(holder);
        }

        @Override
        public void onAnimationEnd(@NonNull View view) {
            resetView(holder);
            ViewCompat.animate(view).setListener(null);
            onAddFinished(holder);
            // Removed before dispatchFinishedWhenDone, so the last holder to end sees isRunning as
            // false.
            addAnimations.remove(holder);
            dispatchAddFinished(holder);
            dispatchFinishedWhenDone();
        }
    }

    /**
     * Ends the animation of a removed item.
     */
    protected class RemoveAnimatorListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public RemoveAnimatorListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(@NonNull View view) {
            dispatchRemoveStarting(holder);
        }

        @Override
        public void onAnimationCancel(@NonNull View view) {
            resetView(holder);
        }

        @Override
        public void onAnimationEnd(@NonNull View view) {
            resetView(holder);
            ViewCompat.animate(view).setListener(null);
            onRemoveFinished(holder);
            removeAnimations.remove(holder);
            dispatchRemoveFinished(holder);
            dispatchFinishedWhenDone();
        }
    }
}
