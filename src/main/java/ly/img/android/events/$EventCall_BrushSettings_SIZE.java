/*
 * Puts a handler for "BrushSettings.SIZE" into the dispatcher's registry when the class
 * initializes. Each method locks the queue for reading and sends every event, in index order, to
 * one interface. a sends to Synchrony and b to MainThread. The finally block unlocks in both
 * methods.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_BrushSettings_SIZE
        implements EventCall
{

    static
    {
        // The registration is a side effect of class initialization, so the class must be loaded
        // before this key can resolve.
        ImglyEventDispatcher.eventCallRegistry.put("BrushSettings.SIZE", new $EventCall_BrushSettings_SIZE());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // The try and its unlock are reached only if the read lock was granted.
        if (eventQueue.readLock())
            try
            {
                // For example, if get returns an event at 0 and null at 1, the listener runs once
                // and the method returns.
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).a(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    @Override
    public void b(EventQueue eventQueue)
    {
        // Same steps as a, with MainThread as the cast target.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((MainThread) eventQueue).a(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    /**
     * These are raw casts, so the type parameter T is not checked when events are passed.
     */
    public interface MainThread<T>
    {
        public void a(T event);
    }

    public interface Synchrony<T>
    {
        public void a(T event);
    }
}
