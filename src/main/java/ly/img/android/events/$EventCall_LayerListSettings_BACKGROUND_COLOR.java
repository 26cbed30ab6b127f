/*
 * Hands each event in an EventQueue to j0, called on the queue object itself after casting it to
 * Synchrony in a or MainThread in b. Events are read by index from 0 under the queue's read lock,
 * which finally releases.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "LayerListSettings.BACKGROUND_COLOR". Its main-thread and synchronous callbacks share the name j0.
 */
public class $EventCall_LayerListSettings_BACKGROUND_COLOR
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("LayerListSettings.BACKGROUND_COLOR", new $EventCall_LayerListSettings_BACKGROUND_COLOR());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // When readLock returns false nothing is delivered and unlock is not called.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    // Null marks the end, so a null event is never passed on; a throw from j0
                    // skips the rest but still unlocks.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).j0(event);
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
                    ((MainThread) eventQueue).j0(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void j0(T event);
    }

    public interface Synchrony<T>
    {
        public void j0(T event);
    }
}
