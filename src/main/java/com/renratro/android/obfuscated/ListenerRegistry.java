package com.renratro.android.obfuscated;

import androidx.annotation.IdRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is a registry class where one may add listeners and retrieve all listeners that are
 * registered to the registry.
 */
public class ListenerRegistry
{
    /**
     * Only getInstance is synchronized. These maps are plain HashMaps with no locking.
     */
    public final Map<Integer, List<?>> listenersById;
    public final Map<Integer, ListenerSorter> sortersById;
    public static ListenerRegistry instance;

    /**
     * Creates the shared instance on first use. The constructor stays public, so separate
     * registries can still be made.
     */
    public static synchronized ListenerRegistry getInstance()
    {
        if (instance == null)
            instance = new ListenerRegistry();

        return instance;
    }

    public ListenerRegistry()
    {
        listenersById = new HashMap<Integer, List<?>>();
        sortersById = new HashMap<Integer, ListenerSorter>();
    }

    /**
     * return all listeners for the given listener id. Note that the returned list is a copy of
     * the listeners referred to. It is therefore safe to remove listeners from the list without
     * affecting the listeners in the registry itself. The list is ordered as defined by a
     * ListenerSorter which has been associated with the listener id, if any.
     *
     * @param listenerId the type of listener to retrieve
     * @return returns a list of all registered listeners of the given type
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getListeners(@IdRes int listenerId)
    {
        List<?> list;

        list = listenersById.get(listenerId);

        if (list == null)
            return Collections.emptyList();

        // The copy is sorted rather than the stored list, so the registry keeps insertion order.
        list = new ArrayList<T>((List<T>) list);

        ListenerSorter sorter = sortersById.get(listenerId);

        if (sorter != null)
            Collections.sort((List<Object>) list, sorter);

        return (List<T>) list;
    }

    /**
     * add a new listener of the provided type to the registry
     *
     * @param listenerId the type of listener
     * @param listener   a new listener
     */
    public <T> void addListener(@IdRes int listenerId, T listener)
    {
        List<T> list;

        list = (List<T>) listenersById.get(listenerId);
        // Duplicates are kept, so a listener added twice is returned twice.
        if (list == null)
            list = new ArrayList<T>(1);
        list.add(listener);
        listenersById.put(listenerId, list);
    }

    /**
     * remove all listeners from the registry for the given id
     *
     * @param listenerId id of the listener
     */
    public void removeListeners(@IdRes int listenerId)
    {
        listenersById.remove(listenerId);
    }

    /**
     * remove one listener registered under the given id if the given listener is an instance
     * of the given class
     *
     * @param listenerId id of the listener
     */
    public <T> void removeListener(@IdRes int listenerId, Object listener, Class clazz)
    {
        List<?> listeners = listenersById.get(listenerId);

        if (listeners == null) return;

        Iterator<?> iterator = listeners.listIterator();
        while (iterator.hasNext())
        {
            Object current = iterator.next();
            if (current == listener && clazz.isInstance(current))
            {
                iterator.remove();
                break;
            }
        }
        removeListeners(listenerId);
        if (listeners.size() > 0)
            listenersById.put(listenerId, listeners);
    }
}
