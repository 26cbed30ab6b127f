/*
 * Animates RecyclerView items sliding in from the left while fading in, and sliding back out while
 * fading out, staggered by position. prepareForAdd places a new item a fifth of the root view's
 * width to the left and fully transparent, and animateAdd brings it back to rest; animateRemove
 * runs the reverse. During an animation each item gets a lower Z the higher its index, so earlier
 * items draw on top, and the finish callbacks set Z back to zero.
 */
package com.renratro.android.obfuscated;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class FadeSlideItemAnimator extends BaseItemAnimator {

    @Override
    public void animateAdd(RecyclerView.ViewHolder holder, int index, int total) {
        long duration = getAddDuration();
        // Later items animate for less time but start later, so all additions end together:
        // duration 300, total 3, index 1 gives round(300 * 2 / 3) = 200 ms of animation after a
        // 100 ms delay.
        long delayPerItem = Math.round(duration * (((float) total - index) / total));
        ViewCompat.setTranslationZ(holder.itemView, -1 - index);
        ViewCompat.animate(holder.itemView)
                .translationX(0)
                .alpha(1f)
                .setDuration(delayPerItem)
                .setInterpolator(interpolator)
                .setListener(new AddAnimatorListener(holder))
                .setStartDelay(duration - delayPerItem)
                .start();
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder holder) {
        ViewCompat.setTranslationZ(holder.itemView, 0f);
    }

    @Override
    public void onRemoveFinished(RecyclerView.ViewHolder holder) {
        ViewCompat.setTranslationZ(holder.itemView, 0);
    }

    @Override
    public void resetView(RecyclerView.ViewHolder holder) {
        holder.itemView.setTranslationX(0);
        holder.itemView.setAlpha(1f);
        // Uses the same resting Z of -1 that prepareForAdd sets, not the zero the finish callbacks
        // restore.
        ViewCompat.setTranslationZ(holder.itemView, -1f);
    }

    @Override
    public void prepareForAdd(RecyclerView.ViewHolder holder) {
        holder.itemView.setTranslationX(-0.2f * holder.itemView.getRootView().getWidth());
        holder.itemView.setAlpha(0f);
        ViewCompat.setTranslationZ(holder.itemView, -1f);

    }

    @Override
    public void animateRemove(RecyclerView.ViewHolder holder, int index, int total) {
        long duration = getRemoveDuration();
        // Here the stagger runs the other way: with duration 300 and total 3, index 0 animates for
        // 100 ms after 200 ms and index 2 for the full 300 ms at once, so all removals end
        // together.
        long delayPerItem = Math.round(duration * ((1f + index) / total));
        ViewCompat.setTranslationZ(holder.itemView, -1 - index);
        ViewCompat.animate(holder.itemView)
                .translationX(-0.2f * holder.itemView.getRootView().getWidth())
                .alpha(0f)
                .setDuration(delayPerItem)
                .setInterpolator(interpolator)
                .setListener(new RemoveAnimatorListener(holder))
                .setStartDelay(duration - delayPerItem)
                .start();
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        return super.animateMove(holder, fromX, fromY, toX, toY);
    }
}
