/*
 * Dispatches queued events to B0 through the Synchrony contract in a and to R through the
 * MainThread contract in b, each called on the EventQueue object itself. The scan is read-locked
 * and runs from index 0 to the first null.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "TransformSettings.ASPECT".
 */
public class $EventCall_TransformSettings_ASPECT
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("TransformSettings.ASPECT", new $EventCall_TransformSettings_ASPECT());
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
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).B0(event);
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
        // A false readLock skips delivery and leaves unlock uncalled.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    // Null ends the scan; R never sees it.
                    if (event == null)
                        return;
                    ((MainThread) eventQueue).R(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    /**
     * The two nested contracts name their methods R and B0, so each needs its own implementation.
     */
    public interface MainThread<T>
    {
        public void R(T event);
    }

    public interface Synchrony<T>
    {
        public void B0(T event);
    }
}
