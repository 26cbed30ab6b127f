/*
 * Hands each event of an EventQueue, in index order, to y0 on the queue object cast to Synchrony
 * in a or MainThread in b. The scan runs only after readLock succeeds and always ends with unlock.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "OverlaySettings.INTENSITY". Its main-thread and synchronous callbacks share the name y0.
 */
public class $EventCall_OverlaySettings_INTENSITY
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("OverlaySettings.INTENSITY", new $EventCall_OverlaySettings_INTENSITY());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // With readLock false the method returns at once, delivering nothing.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    // A queue whose first slot is null delivers no events; the return still passes
                    // through finally.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).y0(event);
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
                    ((MainThread) eventQueue).y0(event);
                }
            }
            finally
            {
                // Paired with the successful readLock above, on normal and exceptional exit alike.
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void y0(T event);
    }

    public interface Synchrony<T>
    {
        public void y0(T event);
    }
}
