/*
 * At class initialization an instance goes into ImglyEventDispatcher.eventCallRegistry; a and b
 * each walk an EventQueue under its read lock, passing events in index order to L0 through the
 * Synchrony or MainThread view of the queue.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "EditorShowState.PREVIEW_DIRTY". Its main-thread and synchronous callbacks share the name L0.
 */
public class $EventCall_EditorShowState_PREVIEW_DIRTY
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("EditorShowState.PREVIEW_DIRTY", new $EventCall_EditorShowState_PREVIEW_DIRTY());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // Delivery and unlock both depend on this lock succeeding, since the try is the if's body.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    // A null from get is the only way out of the loop besides an exception, so
                    // even an empty queue goes through the finally.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).L0(event);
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
                    ((MainThread) eventQueue).L0(event);
                }
            }
            finally
            {
                // Frees the lock taken above.
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void L0(T event);
    }

    public interface Synchrony<T>
    {
        public void L0(T event);
    }
}
