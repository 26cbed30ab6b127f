/*
 * Links this strip to a RecyclerView both ways. A scroll listener moves the handle to the list's
 * scroll fraction, and a touch on the strip turns its height into a fraction that moves the handle
 * and scrolls the list to the item there. While dragging is set, the listener stays out of the
 * way. Without a list, touches go to FrameLayout, and without a provider the handle does not move.
 */
package com.renratro.android.mediabackup.vault.ui.fastscroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.obfuscated.FastScrollerViewProvider;

/**
 * A strip along the side of a long list with a handle that shows where in the list the user is.
 * Dragging the handle, or touching the strip, jumps the list to the same place: the handle at half
 * the strip's height shows the middle of the list. The handle's look comes from the view
 * provider; it shows while the list moves and fades once it stops.
 */
public class FastScroller extends FrameLayout {

    public RecyclerView recyclerView;
    public FastScrollerViewProvider viewProvider;
    /**
     * True from ACTION_DOWN until ACTION_UP or CANCEL. Meanwhile, list scroll callbacks neither
     * move the handle nor notify the provider.
     */
    public boolean dragging;

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (!dragging) {
                // Flings and programmatic scrolls move the handle. The fraction is read from the
                // list each time, not summed from dy.
                moveHandleTo(getScrollFraction());
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (viewProvider == null || dragging) {
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                viewProvider.onScrollFinished();
            } else {
                viewProvider.onScrollStarted();
            }
        }
    };

    public FastScroller(@NonNull Context context) {
        super(context);
    }

    public FastScroller(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScroller(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRecyclerView(@NonNull RecyclerView recyclerView) {
        // The listener moves with the list, so a previous list stops reporting to this scroller.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Takes the handle from the provider; the provider is set up with init afterwards.
     */
    public void setViewProvider(@NonNull FastScrollerViewProvider viewProvider) {
        removeAllViews();
        this.viewProvider = viewProvider;
        addView(viewProvider.createHandle(this));
    }

    /**
     * How far down the list is scrolled, from 0 at the top to 1 at the bottom.
     */
    public final float getScrollFraction() {
        if (recyclerView == null) {
            return 0f;
        }
        // range is how far the content can scroll. For example, 5000 px of content in a 1000 px
        // view gives 4000, and an offset of 1000 then gives 0.25. A list that fits on screen has
        // no range and reads 0.
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        if (range <= 0) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, (float) recyclerView.computeVerticalScrollOffset() / range));
    }

    public final void moveHandleTo(float fraction) {
        View handle = viewProvider != null ? viewProvider.getHandle() : null;
        if (handle == null) {
            return;
        }
        // travel is the height left below the handle. For example, a 1000 px strip with a 100 px
        // handle gives 900, so a fraction of 0.5 puts the handle's top at 450. A handle taller
        // than the strip stays at 0.
        float travel = getHeight() - handle.getHeight();
        handle.setY(Math.max(0f, travel) * fraction);
    }

    /**
     * Scrolls the list to the item at the given fraction of its length.
     */
    public final void scrollListTo(float fraction) {
        RecyclerView.Adapter adapter = recyclerView != null ? recyclerView.getAdapter() : null;
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // For 200 items, 0.5 gives position 100. A fraction of 1.0 would give 200, one past the
        // end, so it is clamped to 199.
        int position = Math.min(adapter.getItemCount() - 1, (int) (fraction * adapter.getItemCount()));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With a LinearLayoutManager the item lands at the top edge. scrollToPosition only makes
        // the item visible, which may leave it near the bottom.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A height of 0 before layout would make the fraction below divide by zero.
        if (recyclerView == null || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // The list must not take the drag for its own scrolling.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (viewProvider != null) {
                    viewProvider.onScrollStarted();
                }
                // Falls through: the touch point is already where the list should go.
            case MotionEvent.ACTION_MOVE:
                // getY is relative to this view, so a touch at three quarters of its height gives
                // 0.75. Points outside the strip clamp to 0 or 1.
                float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
                moveHandleTo(fraction);
                scrollListTo(fraction);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (viewProvider != null) {
                    viewProvider.onScrollFinished();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
