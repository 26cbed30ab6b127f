/*
 * Contract for one list entry that groups several items: it exposes every id, picks the current
 * item by id and steps to the next.
 */
package com.renratro.android.obfuscated;

import java.util.Set;

/**
 * A list entry that stands for several items, of which one is current; a click on the selected
 * entry moves to the next one.
 *
 * @param <T> the type of the items
 */
public interface ToggleableItem<T> {
    /**
     * The ids of all the items, so a list finds the entry by each of them.
     */
    Set<String> getIds();

    void selectById(String id);

    T getCurrentItem();

    void next();
}
