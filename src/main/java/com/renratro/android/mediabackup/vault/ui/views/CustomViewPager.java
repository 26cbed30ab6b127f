/*
 * A ViewPager with an interactive flag. While the flag is true, touches go to the normal pager.
 * While it is false, the pager takes every touch and drops it, and once per gesture it tells a
 * hosting context that implements InteractionListener.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose paging by touch can be turned off, as a slideshow does while it turns the
 * pages itself. A touch while paging is off is not passed on; the screen hosting the pager hears
 * of it instead, when it implements InteractionListener.
 */
public class CustomViewPager extends ViewPager {

    /**
     * True by default, so the pager swipes like a plain ViewPager until setInteractive(false) is
     * called.
     */
    public boolean interactive = true;

    public CustomViewPager(@NonNull Context context) {
        super(context);
    }

    public CustomViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isInteractive() {
        return interactive;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While paging is off every touch comes to onTouchEvent, so the pages never see it.
        return !interactive || super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!interactive) {
            // Only the first touch of a gesture notifies the listener, so one swipe gives one
            // call, not one per move.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getContext() instanceof InteractionListener) {
                ((InteractionListener) getContext()).onInteractionBlocked();
            }
            // Consuming the down keeps the rest of the gesture coming here, where it is dropped
            // too.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Told when the user touches the pager while its paging is off.
     */
    public interface InteractionListener {
        void onInteractionBlocked();
    }
}
