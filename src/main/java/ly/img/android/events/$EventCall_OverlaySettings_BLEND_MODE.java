/*
 * Passes each queued event to overlayBlendMode on the EventQueue object, reached through Synchrony
 * in a and MainThread in b. The sequence is fixed: readLock, then get at increasing indices,
 * delivery of each non-null result, and unlock in finally.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "OverlaySettings.BLEND_MODE". Its main-thread and synchronous callbacks share the name overlayBlendMode.
 */
public class $EventCall_OverlaySettings_BLEND_MODE
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("OverlaySettings.BLEND_MODE", new $EventCall_OverlaySettings_BLEND_MODE());
    }

    /**
     * Raw interface types are used, so the Object from get is accepted without a checked
     * conversion to T.
     */
    @Override
    public void a(EventQueue eventQueue)
    {
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).overlayBlendMode(event);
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
        // If the queue object does not implement MainThread, the cast throws ClassCastException on
        // the first non-null event and finally still unlocks.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((MainThread) eventQueue).overlayBlendMode(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void overlayBlendMode(T event);
    }

    public interface Synchrony<T>
    {
        public void overlayBlendMode(T event);
    }
}
