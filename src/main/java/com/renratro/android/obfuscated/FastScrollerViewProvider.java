/*
 * Builds and animates the fastscroll handle view. Call createHandle first and then init, which
 * loads the two animators onto that handle; until init runs, the scroll callbacks return early.
 * onScrollStarted shows the handle, and onScrollFinished posts hideRunnable on the handle so that
 * it fades out after HIDE_DELAY unless scrolling starts again.
 */
package com.renratro.android.obfuscated;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renratro.android.mediabackup.vault.ui.fastscroll.FastScroller;

/**
 * The look of a FastScroller's handle: a rounded bar in the app's main colour that fades in with
 * the fastscroll show animator while the list moves, and out with the hide animator a moment
 * after it stops.
 */
public class FastScrollerViewProvider {

    /**
     * How long the handle stays after the list has stopped.
     */
    public static final long HIDE_DELAY = 1000L;

    public View handle;
    public Animator showAnimator;
    public Animator hideAnimator;
    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (handle != null && hideAnimator != null) {
                // Cancelling the show first stops a half-finished fade-in from running against the
                // fade-out.
                showAnimator.cancel();
                hideAnimator.start();
            }
        }
    };

    /**
     * Makes the handle, sized to the scroller's width and a fixed height.
     */
    @NonNull
    public View createHandle(@NonNull FastScroller scroller) {
        // 48dp in pixels: at a density of 2 that is 96 px, which makes the corner radius below 24
        // px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                scroller.getResources().getDisplayMetrics());
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(height / 4f);
        shape.setColor(ContextCompat.getColor(scroller.getContext(), com.renratro.android.mediabackup.vault.cricket.R.color.main_color));

        handle = new View(scroller.getContext());
        handle.setBackground(shape);
        handle.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        return handle;
    }

    @Nullable
    public View getHandle() {
        return handle;
    }

    /**
     * Loads the animators onto the handle and starts with it hidden, until the list first moves.
     */
    public void init() {
        if (handle == null) {
            return;
        }
        showAnimator = AnimatorInflater.loadAnimator(handle.getContext(), FastscrollDrawableIds.fastscroll__default_show);
        showAnimator.setTarget(handle);
        hideAnimator = AnimatorInflater.loadAnimator(handle.getContext(), FastscrollDrawableIds.fastscroll__default_hide);
        hideAnimator.setTarget(handle);
        handle.setAlpha(0f);
    }

    public void onScrollStarted() {
        if (handle == null || showAnimator == null) {
            return;
        }
        // Both a pending hide and a running one are stopped, so a scroll that starts within the
        // delay keeps the handle shown.
        handle.removeCallbacks(hideRunnable);
        hideAnimator.cancel();
        // The show starts only when the handle is not fully shown and not already fading in, so
        // repeated scroll events do not restart the fade-in.
        if (handle.getAlpha() < 1f && !showAnimator.isRunning()) {
            showAnimator.start();
        }
    }

    public void onScrollFinished() {
        if (handle == null) {
            return;
        }
        // Removing first leaves a single pending hide, so each stop restarts the full delay
        // instead of stacking hides.
        handle.removeCallbacks(hideRunnable);
        handle.postDelayed(hideRunnable, HIDE_DELAY);
    }
}
