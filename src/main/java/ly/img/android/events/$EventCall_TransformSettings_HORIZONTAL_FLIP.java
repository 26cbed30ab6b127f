/*
 * Forwards the events of an EventQueue to l0 on the queue object itself, cast to Synchrony by a
 * and to MainThread by b. Each method is a read-locked loop over indices 0, 1, 2 and up that stops
 * at the first null.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "TransformSettings.HORIZONTAL_FLIP". Its main-thread and synchronous callbacks share the name l0.
 */
public class $EventCall_TransformSettings_HORIZONTAL_FLIP
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("TransformSettings.HORIZONTAL_FLIP", new $EventCall_TransformSettings_HORIZONTAL_FLIP());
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
                    // Null is the only exit from the loop; the return still releases the lock via
                    // finally.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).l0(event);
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
        // When the queue object lacks MainThread, the cast fails with ClassCastException on the
        // first non-null event, after which unlock runs.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((MainThread) eventQueue).l0(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void l0(T event);
    }

    public interface Synchrony<T>
    {
        public void l0(T event);
    }
}
