/*
 * A View that reads the display density once, as it is made. The two shorter constructors chain to
 * the three-argument one, which calls View's and then stores uiDensity, so every way of building
 * the view sets it.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the editor's drawn views, such as its sliders: a view that knows the screen density, so
 * it can size what it draws in dp.
 */
public class UiBaseView extends View {

    /**
     * Pixels per dp of the screen.
     */
    public final float uiDensity;

    public UiBaseView(Context context) {
        this(context, null);
    }

    public UiBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UiBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        uiDensity = getResources().getDisplayMetrics().density;
    }
}
