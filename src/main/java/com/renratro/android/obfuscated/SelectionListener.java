/*
 * A single callback, so a screen can implement it beside its other listeners and set its actions
 * from the count alone.
 */
package com.renratro.android.obfuscated;

/**
 * A screen around a selectable list that follows how many files are picked, for example to show
 * its own select or cancel action only while there is something to act on. GalleryController
 * tells the multi-select listeners that implement it after every change of the selection.
 */
public interface SelectionListener
{
    void onSelectionCountChanged(int selectedCount);
}
