/*
 * Registers an instance under its key in ImglyEventDispatcher.eventCallRegistry; each of a and b
 * then takes the EventQueue's read lock, forwards events from index 0 upward to G via Synchrony or
 * MainThread, and stops at the first null.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "EditorShowState.RESUME". Its main-thread and synchronous callbacks share the name G.
 */
public class $EventCall_EditorShowState_RESUME
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("EditorShowState.RESUME", new $EventCall_EditorShowState_RESUME());
    }

    /**
     * The Synchrony path; b differs only in the interface the queue is cast to.
     */
    @Override
    public void a(EventQueue eventQueue)
    {
        if (eventQueue.readLock())
            try
            {
                // No bound is checked: with two events, G runs for indices 0 and 1, and the null
                // expected at index 2 ends the loop.
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).G(event);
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
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((MainThread) eventQueue).G(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void G(T event);
    }

    public interface Synchrony<T>
    {
        public void G(T event);
    }
}
