/*
 * Drives per-frame callbacks for an editor animation. start posts to the main thread, cancels any
 * ValueAnimator still running, and runs a new one whose every update calls the listener with the
 * fixed key. The animated value itself is not passed on; the listener only learns that a frame
 * happened.
 */
package com.renratro.android.obfuscated;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.utils.ThreadUtils;

/**
 * Ticks its listener on the main thread, once a frame, for a given time. Starting it again while
 * it runs starts the time again.
 *
 * @param <T> the type of the key handed to each tick
 */
public class Animator<T> {

    /**
     * Told of each frame of a running animator.
     */
    public interface Listener<T> {
        void onAnimationTick(T key);
    }

    @Nullable
    private final T key;
    @Nullable
    private Listener<T> listener;
    /**
     * The running or last animation. It is only read and written inside the main-thread runnable.
     */
    @Nullable
    private ValueAnimator animation;

    public Animator(@Nullable T key) {
        this.key = key;
    }

    public void setListener(@Nullable Listener<T> listener) {
        this.listener = listener;
    }

    /**
     * @param durationMillis how long it ticks; may be called from any thread
     */
    public void start(final long durationMillis) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (animation != null) {
                    // Cancelling stops the old animation's updates, so two animations never tick
                    // the listener together.
                    animation.cancel();
                }
                ValueAnimator newAnimation = ValueAnimator.ofFloat(0f, 1f);
                newAnimation.setDuration(durationMillis);
                newAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                        // Read once into a local, so the check and the call use the same listener
                        // even if setListener runs in between.
                        Listener<T> tickListener = listener;
                        if (tickListener != null) {
                            tickListener.onAnimationTick(key);
                        }
                    }
                });
                animation = newAnimation;
                newAnimation.start();
            }
        });
    }
}
