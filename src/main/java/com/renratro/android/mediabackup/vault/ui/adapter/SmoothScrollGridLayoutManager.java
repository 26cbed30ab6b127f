/*
 * Makes a GridLayoutManager's smoothScrollToPosition use a PositionSmoothScroller, which moves
 * faster than the LinearSmoothScroller default and aligns the target item with the start of the
 * list. Each call builds a scroller for the new target and starts it. The scroller reads back the
 * manager that created it to choose a direction, based on the first fully visible item.
 */
package com.renratro.android.mediabackup.vault.ui.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This is used to smooth scroll GridLayoutManager.
 */

public class SmoothScrollGridLayoutManager extends GridLayoutManager
{
    /**
     * The scroller of the latest smoothScrollToPosition call. Each call creates a new one with
     * its target.
     */
    public RecyclerView.SmoothScroller scroller;

    public SmoothScrollGridLayoutManager(Context context, int spanCount)
    {
        // Defaults to a vertical grid laid out in normal order.
        this(context, spanCount, GridLayoutManager.VERTICAL, false);
    }

    public SmoothScrollGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout)
    {
        super(context, spanCount, orientation, reverseLayout);
        scroller = new PositionSmoothScroller(context, this);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
    {
        scroller = new PositionSmoothScroller(recyclerView.getContext(), this);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    public static class PositionSmoothScroller extends LinearSmoothScroller
    {
        public PointF scrollVector = new PointF(0, 0);
        public SmoothScrollGridLayoutManager layoutManager;

        public PositionSmoothScroller(Context context, SmoothScrollGridLayoutManager layoutManager)
        {
            super(context);
            this.layoutManager = layoutManager;
        }

        @Override
        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
        {
            // Milliseconds per pixel, lower than LinearSmoothScroller's 25 / densityDpi. At 480
            // dpi this is about 0.021 ms per pixel, so 1000 px take about 21 ms.
            return 10f / displayMetrics.densityDpi;
        }

        @Override
        public PointF computeScrollVectorForPosition(int position)
        {
            // Scrolls backward when the target is above the first fully visible item and forward
            // otherwise; the vector gives only a direction, not a distance.
            final int direction = (position < layoutManager.findFirstCompletelyVisibleItemPosition()) ? -1 : 1;
            if (layoutManager.getOrientation() == GridLayoutManager.HORIZONTAL) {
                scrollVector.set(direction, 0);
                return scrollVector;
            }

            scrollVector.set(0, direction);
            return scrollVector;
        }

        @Override
        public int getVerticalSnapPreference() {
            // Aligns the target's top with the top of the list once it is in view.
            return SNAP_TO_START;
        }
    }
}
