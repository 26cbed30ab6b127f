package com.rd.draw.data;

/**
 * Stand-in for PageIndicatorView's Indicator (com.rd), which no registry serves here. It holds the
 * indicator's look and selection state and has only the getters the copied drawers in
 * com.renratro.android.obfuscated read.
 */
public class Indicator {

    public int radius;
    public int stroke;
    public int selectedColor;
    public int unselectedColor;
    public boolean interactiveAnimation;
    public int selectedPosition;
    public int selectingPosition;
    public int lastSelectedPosition;
    public Orientation orientation = Orientation.HORIZONTAL;

    public int getRadius() {
        return radius;
    }

    public int getStroke() {
        return stroke;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public int getUnselectedColor() {
        return unselectedColor;
    }

    public boolean isInteractiveAnimation() {
        return interactiveAnimation;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getSelectingPosition() {
        return selectingPosition;
    }

    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }

    public Orientation getOrientation() {
        return orientation;
    }
}
