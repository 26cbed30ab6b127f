package com.renratro.android.obfuscated;

import java.util.Comparator;

/**
 * Orders the listeners that ListenerRegistry returns for one listener id. A sorter is associated
 * with an id in ListenerRegistry.sortersById; getListeners then sorts its copy of the listeners
 * with it, while the registry itself keeps them in the order they were added.
 */
public interface ListenerSorter extends Comparator<Object>
{
}
