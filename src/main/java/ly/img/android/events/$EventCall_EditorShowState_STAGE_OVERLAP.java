/*
 * The static block enters an instance into ImglyEventDispatcher.eventCallRegistry; a and b then
 * drain the given EventQueue while its read lock is held, passing each event to u0 on the queue
 * cast to Synchrony or MainThread.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "EditorShowState.STAGE_OVERLAP". Its main-thread and synchronous callbacks share the name u0.
 */
public class $EventCall_EditorShowState_STAGE_OVERLAP
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("EditorShowState.STAGE_OVERLAP", new $EventCall_EditorShowState_STAGE_OVERLAP());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // If readLock returns false the method does nothing, and unlock is not called because the
        // finally belongs to the guarded try.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).u0(event);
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
                    ((MainThread) eventQueue).u0(event);
                }
            }
            finally
            {
                // Releases the read lock both on the exit at a null and on an exception from u0.
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void u0(T event);
    }

    /**
     * The same name u0 in both interfaces lets one implementation serve a and b.
     */
    public interface Synchrony<T>
    {
        public void u0(T event);
    }
}
