package com.rd.animation.data;

/**
 * Stand-in for PageIndicatorView's Value (com.rd), which no registry serves here: the current
 * frame of an indicator animation, handed to the dot drawers.
 */
public interface Value {
}
