/*
 * Square image view. It measures normally, then forces both sides to one measured dimension: the
 * width if `useWidth` is set, the height if `useHeight` is set, and otherwise the larger of the
 * two.
 */
package com.renratro.android.mediabackup.vault.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageVIew extends AppCompatImageView {


    /**
     * Both flags start false; `useWidth` wins when both are set.
     */
    public boolean useHeight;
    public boolean useWidth;

    public SquareImageVIew(Context context) {
        super(context);
    }

    public SquareImageVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the view dimensions to be a square using the height.
     */
    public void setUseHeight(boolean useHeight) {
        this.useHeight = useHeight;
    }

    /**
     * Sets the view dimensions to be a square using the width.
     */
    public void setUseWidth(boolean useWidth) {
        this.useWidth = useWidth;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first, so the measured sizes below reflect the specs and the
        // image.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (useWidth) {
            setMeasuredDimension(width, width);
        } else if (useHeight || width < height) {
            setMeasuredDimension(height, height);
        } else {
            setMeasuredDimension(width, width);
        }
    }
}
