/*
 * Dispatches queued events for this key to callbacks implemented by the EventQueue object: a casts
 * it to Synchrony and calls u, b casts it to MainThread and calls v. Each walks indices from 0
 * while holding the read lock.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "LayerListSettings.LAYER_LIST".
 */
public class $EventCall_LayerListSettings_LAYER_LIST
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("LayerListSettings.LAYER_LIST", new $EventCall_LayerListSettings_LAYER_LIST());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    // Null stops the loop; otherwise the queue must implement Synchrony or the
                    // cast throws ClassCastException, after which finally still unlocks.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).u(event);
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
                    ((MainThread) eventQueue).v(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    /**
     * The two contracts declare different method names, so a receiver of both phases implements u
     * and v separately.
     */
    public interface MainThread<T>
    {
        public void v(T event);
    }

    public interface Synchrony<T>
    {
        public void u(T event);
    }
}
