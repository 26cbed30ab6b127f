/*
 * Wraps visible children into rows from left to right. onMeasure measures each child against the
 * content width, counts how many times the children wrap, and stores the tallest child height plus
 * its verticalSpacing as lineHeight. onLayout then places the children again, starting a new row
 * whenever the next child would pass the width and moving down by that stored lineHeight. So
 * onLayout depends on onMeasure having run first. Gaps between children come from each child's
 * FlowLayoutParams.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The flow layout aligns its child views to the left. Child views are laid out horizontally and then vertically line by line.
 */
public class FlowLayout extends ViewGroup
{
    /**
     * Height used for every row, set by the most recent onMeasure as the tallest visible child
     * plus its verticalSpacing, whatever the heights of the children in a given row.
     */
    public int lineHeight;

    public FlowLayout(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    public boolean checkLayoutParams(LayoutParams params)
    {
        return params instanceof FlowLayoutParams;
    }

    @Override
    public LayoutParams generateDefaultLayoutParams()
    {
        // Children added without params get a gap of 1 pixel both horizontally and vertically.
        return new FlowLayoutParams(1, 1);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int count = getChildCount();
        int width = right - left;

        // In both passes childTop carries the horizontal position and childLeft the vertical
        // position.
        int childTop = getPaddingLeft();
        int childLeft = getPaddingTop();
        for (int i = 0; i < count; i++)
        {
            View view = getChildAt(i);
            if (view.getVisibility() != View.GONE)
            {
                int childWidth = view.getMeasuredWidth();
                int childHeight = view.getMeasuredHeight();
                FlowLayoutParams params = (FlowLayoutParams)view.getLayoutParams();

                // Example with no padding and width 300, using children 120 wide with a
                // horizontalSpacing of 10. The first two children land at x 0 and x 130. The third
                // would end at 380, which is past 300, so it moves to x 0 one lineHeight lower.
                if ((childTop + childWidth) > width)
                {
                    // new line
                    childTop = getPaddingLeft();
                    childLeft += lineHeight;
                }

                view.layout(childTop, childLeft, childTop + childWidth, childLeft + childHeight);
                // The spacing is added after each child, so the gap counts toward the next child's
                // wrap check.
                childTop += (childWidth + params.horizontalSpacing);
            }
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int count = getChildCount();

        int childTop = getPaddingLeft();
        int childLeft = getPaddingTop();

        int maxHeight = 0;
        int rows = 0;
        // With an AT_MOST parent, each child is capped at the padded height. In every other mode,
        // including EXACTLY, children are measured with an unspecified height.
        int childHeight = (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) ?
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST) :
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        for (int i = 0; i < count; i++)
        {
            View view = getChildAt(i);
            if (view.getVisibility() != GONE)
            {
                FlowLayoutParams params = (FlowLayoutParams)view.getLayoutParams();
                // Each child may take up to the full content width.
                view.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST), childHeight);
                int childWidth = view.getMeasuredWidth();
                maxHeight = Math.max(maxHeight, view.getMeasuredHeight() + params.verticalSpacing);

                if ((childTop + childWidth) > widthSize)
                {
                    // new line
                    childTop = getPaddingLeft();
                    rows++;
                }
                childTop += (childWidth + params.horizontalSpacing);
            }
        }

        lineHeight = maxHeight;
        // rows counts wraps, not rows, so the UNSPECIFIED branch adds maxHeight once more for the
        // first row. Example: 3 wraps, maxHeight 40 and top padding 0 give childLeft 120 and a
        // height of 160.
        childLeft += rows * maxHeight;

        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
        {
            heightSize = childLeft + maxHeight;
        }
        else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
        {
            // In AT_MOST mode the content height is used, but never more than the padded size that
            // is available.
            maxHeight += childLeft;
            heightSize = (maxHeight < heightSize) ? maxHeight : heightSize;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    public static class FlowLayoutParams extends LayoutParams
    {
        public final int horizontalSpacing;

        /**
         * Used only in measuring, where it is added to a child's height to form lineHeight.
         * Placement adds no separate vertical gap.
         */
        public final int verticalSpacing;

        /**
         * @param horizontalSpacing
         *     Pixels between items, horizontally
         * @param verticalSpacing
         *     Pixels between items, vertically
         */
        public FlowLayoutParams(int horizontalSpacing, int verticalSpacing)
        {
            // The 0, 0 base width and height are not read by this layout, which measures every
            // child against the content width.
            super(0, 0);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }
}
