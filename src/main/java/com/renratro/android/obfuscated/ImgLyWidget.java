package com.renratro.android.obfuscated;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of the editor's composed widgets, such as its float slider and progress view: a layout
 * the widget inflates its parts into.
 */
public class ImgLyWidget extends RelativeLayout {

    public ImgLyWidget(Context context) {
        this(context, null);
    }

    public ImgLyWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgLyWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
