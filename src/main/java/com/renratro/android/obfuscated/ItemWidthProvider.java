/*
 * Implemented by whatever owns the grid, and asked at bind time instead of being stored in the
 * cells.
 */
package com.renratro.android.obfuscated;

/**
 * Gives the width of one grid cell in pixels, read each time a cell is bound, so cells follow a
 * change of column count without being rebuilt.
 */
public interface ItemWidthProvider {

    int getItemWidth();
}
