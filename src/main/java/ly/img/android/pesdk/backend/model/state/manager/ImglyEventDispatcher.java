package ly.img.android.pesdk.backend.model.state.manager;

import android.util.Log;

import androidx.annotation.Keep;

import com.renratro.android.obfuscated.Caller;
import com.renratro.android.obfuscated.EditorSettings;
import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventDispatcher;
import com.renratro.android.obfuscated.ListenerHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This is the implementation of an android specific EventDispatcher.
 */
public abstract class ImglyEventDispatcher implements EventDispatcher {
    /**
     * Static, so it is shared by all dispatchers. Generated event classes add their entries when
     * they are loaded, and the map is not synchronized.
     */
    public static HashMap<String, EventCall> eventCallRegistry = new HashMap<>();
    public HashSet<String> registeredCallers = new HashSet<>();
    public HashMap<String, Caller> callerCache = new HashMap<>();

    /**
     * A fair lock that guards listenerHandlers. The handler's add and remove run outside this
     * lock.
     */
    public Lock dispatchLock = new ReentrantLock(true);
    public HashMap<Class<?>, ListenerHandler> listenerHandlers = new HashMap<>();
    public StateHandler stateHandler;

    public ReadWriteLock rwLock = new ReentrantReadWriteLock();
    public Lock readLock = rwLock.readLock();
    public Lock writeLock = rwLock.writeLock();

    /**
     * To resolve the ListenerHandler class of a given listener instance.
     * <p> Each listener will be handled in this dispatcher by an instance of {@link ListenerHandler}
     *
     * @param listener the given listener instance
     * @return returns the resolved ListenerHandler class
     * @see ListenerHandler
     */
    public abstract Class<?> resolveListenerClass(Object listener);

    /**
     * Sets up the module this dispatcher belongs to for the given settings, once, when the
     * editor's models are created: a module dispatcher loads the classes that register its parts.
     *
     * @param settings the settings of the editor
     */
    public abstract void init(EditorSettings settings);

    @Keep
    public ImglyEventDispatcher() {
    }

    /**
     * Standard Constructor
     *
     * @param stateHandler the corresponding {@link StateHandler}
     */
    @Keep
    public ImglyEventDispatcher(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    @Override
    public void addCaller(String eventNameSpace) {
        registeredCallers.add(eventNameSpace);
        Caller caller = getCaller(eventNameSpace);
        if (caller != null) {
            caller.onCallerAdded();
        }
    }

    /**
     * Registers a new Listener.
     * <p>
     * After this registration the listener will receive the dispatched events.
     *
     * @param listener a new Listener object
     */
    @Override
    public void register(Object listener) {
        // All listeners that resolve to the same class share one handler instance, which is
        // created on first use.
        Class<?> listenerClass = resolveListenerClass(listener);
        dispatchLock.lock();
        ListenerHandler listenerHandler = listenerHandlers.get(listenerClass);

        if (listenerHandler == null) {
            if (listenerClass == null) {
                dispatchLock.unlock();
                return;
            }
            try {
                listenerHandler = (ListenerHandler) listenerClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            if (listenerHandler == null) {
                // If creating the handler fails, this releases dispatchLock and returns.
                dispatchLock.unlock();
                return;
            }

            for (String e : listenerHandler.getPrimaryEvents()) {
                Caller caller = getCaller(e);
                if (caller != null) {
                    caller.addPrimaryHandler(listenerHandler);
                } else {
                    Log.e("ImglyEventDispatcher", "can't register \"" + e + "\", caller is not available.");
                }
            }
            for (String e : listenerHandler.getSecondaryEvents()) {
                Caller caller = getCaller(e);
                if (caller != null) {
                    caller.addSecondaryHandler(listenerHandler);
                } else {
                    Log.e("ImglyEventDispatcher", "can't register \"" + e + "\", caller is not available.");
                }
            }
            // Initialized only after it is attached to all its callers and before it is put in the
            // map.
            listenerHandler.init(stateHandler, registeredCallers);

            listenerHandlers.put(listenerClass, listenerHandler);
        }

        dispatchLock.unlock();
        listenerHandler.add(listener);
    }

    /**
     * Unregister a listener.
     *
     * @param listener the listener to remove from the dispatcher
     */
    @Override
    public void unregister(Object listener) {
        Class<?> listenerClass = resolveListenerClass(listener);
        dispatchLock.lock();
        ListenerHandler listenerHandler = listenerHandlers.get(listenerClass);
        dispatchLock.unlock();
        if (listenerHandler != null) {
            listenerHandler.remove(listener);
        }
    }

    /**
     * Double-checked: a cheap read lock first, then the lookup is repeated under the write lock so
     * that only one Caller is made per name space. Returns null when no event call exists.
     */
    public final Caller getCaller(String nameSpace) {
        readLock.lock();
        Caller caller = callerCache.get(nameSpace);
        readLock.unlock();
        if (caller == null) {
            writeLock.lock();
            try {
                caller = callerCache.get(nameSpace);
                if (caller == null) {
                    EventCall eventCall = eventCallRegistry.get(nameSpace);
                    if (eventCall == null) {

                        try {
                            // Loading the generated class registers its event call
                            Class.forName("ly.img.android.events.$EventCall_" + nameSpace.replace(".", "_"));
                            eventCall = eventCallRegistry.get(nameSpace);
                        } catch (ClassNotFoundException e) {
                            return null;
                        }
                    }
                    if (eventCall != null) {
                        caller = new Caller(stateHandler, registeredCallers, eventCall);
                        callerCache.put(nameSpace, caller);
                    } else {
                        return null;
                    }
                }

            } finally {
                writeLock.unlock();
            }
        }
        return caller;
    }
}
