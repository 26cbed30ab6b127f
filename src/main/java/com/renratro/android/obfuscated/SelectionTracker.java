/*
 * Keeps per-list state only for first-time fades. trackImpression records each position in
 * shownPositions and fades the view in once, while show and hide are static and act on any view.
 * All three cancel the view's running animation first, so a new fade never competes with an old
 * one. They also set or replace the animator's listener, since a view's ViewPropertyAnimator keeps
 * its listener from one animation to the next.
 */
package com.renratro.android.obfuscated;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Animates the views of a list as they come and go. A row fades in the first time its position is
 * shown, so rows that arrive with a load appear smoothly while rows scrolled back into view do not
 * flash again; the same tracker remembers this for every row of its list. Single views, such as
 * the select button of a section header, are shown and hidden with a short fade.
 */
public class SelectionTracker {

    /**
     * How long a row takes to fade in the first time it is shown, in milliseconds.
     */
    public static final long IMPRESSION_FADE_DURATION = 200L;

    /**
     * The positions shown so far.
     */
    private final SparseBooleanArray shownPositions = new SparseBooleanArray();

    /**
     * Fades the view in when its position is shown for the first time. Later binds of the same
     * position show the view at once. A view not yet at a position (NO_POSITION) is left as it is.
     */
    public void trackImpression(View view, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Positions are never removed from the set, so a position counts as shown for the life of
        // the tracker, even if other data later takes it.
        if (shownPositions.get(position)) {
            // A recycled view may still be half way through the fade of the row it showed before.
            view.animate().cancel();
            view.setAlpha(1f);
            return;
        }
        // Recorded before the fade starts, so a rebind during the fade shows the view at once.
        shownPositions.put(position, true);
        view.animate().cancel();
        view.setAlpha(0f);
        // Clearing the listener keeps a hide listener left on the same animator from making the
        // view gone when this fade ends.
        view.animate().alpha(1f).setDuration(IMPRESSION_FADE_DURATION).setListener(null);
    }

    /**
     * Makes the view visible, fading it in over the duration. A view already visible and opaque is
     * left alone, so repeated binds do not restart the fade.
     */
    public static void show(final View view, long duration) {
        if (view.getVisibility() == View.VISIBLE && view.getAlpha() == 1f) {
            return;
        }
        view.animate().cancel();
        // Only a hidden view starts from transparent. A visible one keeps its current alpha, so a
        // half-done fade-out turns around smoothly.
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(duration).setListener(null);
    }

    /**
     * Fades the view out over the duration and then removes it from the layout. A view already
     * gone is left alone.
     */
    public static void hide(final View view, long duration) {
        // A view that is INVISIBLE still fades and then becomes GONE.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        view.animate().cancel();
        // The cancel above ends any earlier fade first, so this listener only hears about this
        // fade.
        view.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {

            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // Set when a later cancel, such as the one in show, stops this fade.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A show that started meanwhile cancelled this fade; the view must stay then.
                if (!cancelled) {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }
}
