package com.renratro.android.obfuscated;

/**
 * One of the page indicator's animations, as {@link IndicatorAttributes} keeps them: the animation
 * that is running and the ones the indicator can choose from.
 */
public interface IndicatorAnimation {
}
