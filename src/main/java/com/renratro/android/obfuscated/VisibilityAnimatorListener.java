/*
 * Sets the visibility of a fixed set of views around an animation. All of them are made visible at
 * its start; at its end each is hidden or shown by its final alpha.
 */
package com.renratro.android.obfuscated;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Shows the animated views when an animation starts and hides those it faded out when it ends.
 */
public class VisibilityAnimatorListener extends AnimatorListenerAdapter {

    @NonNull
    public final View[] views;

    public VisibilityAnimatorListener(@NonNull View... views) {
        this.views = views;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        for (View view : views) {
            // Visible before the first frame, so a fade-in from alpha 0 can be seen.
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        for (View view : views) {
            // Only an alpha of exactly 0 hides a view; one at 0.01 stays visible. INVISIBLE keeps
            // the view's layout space.
            view.setVisibility(view.getAlpha() == 0f ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
