package com.rd.draw.drawer.type;

import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.rd.draw.data.Indicator;

/**
 * Stand-in for PageIndicatorView's BaseDrawer (com.rd), which no registry serves here: the paint
 * and the indicator that every dot drawer in com.renratro.android.obfuscated draws with.
 */
public class BaseDrawer {

    protected Paint paint;
    protected Indicator indicator;

    public BaseDrawer(@NonNull Paint paint, @NonNull Indicator indicator) {
        this.paint = paint;
        this.indicator = indicator;
    }
}
