/*
 * Registers an instance in ImglyEventDispatcher.eventCallRegistry when initialized; a and b walk
 * an EventQueue under its read lock, but with different callbacks: a calls b0 on the queue as
 * Synchrony, and b calls H0 on it as MainThread.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "EditorShowState.TRANSFORMATION".
 */
public class $EventCall_EditorShowState_TRANSFORMATION
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("EditorShowState.TRANSFORMATION", new $EventCall_EditorShowState_TRANSFORMATION());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // Unlock is tied to this check, as the try lies inside the if.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    // The first null ends delivery, even for an empty queue.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).b0(event);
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
                    ((MainThread) eventQueue).H0(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    /**
     * Its H0 differs from the Synchrony method b0, so a receiver for both paths must implement two
     * methods.
     */
    public interface MainThread<T>
    {
        public void H0(T event);
    }

    public interface Synchrony<T>
    {
        public void b0(T event);
    }
}
