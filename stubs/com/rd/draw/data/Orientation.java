package com.rd.draw.data;

/**
 * Stand-in for PageIndicatorView's Orientation (com.rd), which no registry serves here: the
 * direction in which the indicator lays out its dots.
 */
public enum Orientation {
    HORIZONTAL,
    VERTICAL
}
