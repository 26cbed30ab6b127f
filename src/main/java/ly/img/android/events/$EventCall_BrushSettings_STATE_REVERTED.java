/*
 * Registers the handler for "BrushSettings.STATE_REVERTED" at class initialization. a and b each
 * hold the queue's read lock while they forward queued events from index 0 upward, stopping at the
 * first null. a forwards to Synchrony and b to MainThread, and the finally block unlocks on both
 * paths.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_BrushSettings_STATE_REVERTED
        implements EventCall
{

    static
    {
        // The key must match this string exactly, including the dot and the underscore.
        ImglyEventDispatcher.eventCallRegistry.put("BrushSettings.STATE_REVERTED", new $EventCall_BrushSettings_STATE_REVERTED());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // When the lock is refused, the method returns without touching the queue or calling
        // unlock.
        if (eventQueue.readLock())
            try
            {
                // There is no length check. Termination depends entirely on get returning null
                // past the last event.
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
                // The unlock also runs if a listener call throws partway through the loop.
                eventQueue.unlock();
            }
    }

    @Override
    public void b(EventQueue eventQueue)
    {
        // This repeats a's lock, loop and unlock, with the MainThread cast.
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

    public interface MainThread<T>
    {
        public void a(T event);
    }

    public interface Synchrony<T>
    {
        public void a(T event);
    }
}
