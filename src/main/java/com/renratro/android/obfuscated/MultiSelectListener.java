package com.renratro.android.obfuscated;

/**
 * Told by a GalleryController what happens to its rows and its selection. The fragment that owns
 * the list and the screen that hosts it both listen, so one selection drives the list, the
 * toolbar and the multi-select bar together.
 *
 * Every event is optional: a listener overrides the ones it shows and the others pass by.
 */
public interface MultiSelectListener {

    /**
     * Selection mode has started. selectAll is true when it started by selecting every row at
     * once, false when it started from a single row or an empty selection.
     */
    default void onSelectionStarted(boolean selectAll) {
    }

    /**
     * The number of rows holding a file changed, for example when a load finished or the list
     * became empty. Headers are not counted.
     */
    default void onItemCountChanged(int count) {
    }

    /**
     * The selection changed. selectedCount is the number of selected rows after the change and
     * position the adapter position of the row or section header that changed.
     */
    default void onItemsUpdated(int selectedCount, int position) {
    }

    /**
     * Selection mode has ended and nothing is selected any more.
     */
    default void exitSelectionMode() {
    }
}
