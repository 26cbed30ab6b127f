/*
 * Delivers queued events to D, the method both nested contracts declare, invoked on the EventQueue
 * object itself. a casts it to Synchrony and b to MainThread; otherwise they share the same locked
 * index scan, which stops at the first null returned by get.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "ProgressState.EXPORT_FINISH". Its main-thread and synchronous callbacks share the name D.
 */
public class $EventCall_ProgressState_EXPORT_FINISH
        implements EventCall
{

    static
    {
        // Loading and initializing this class is what adds the key; the block runs once.
        ImglyEventDispatcher.eventCallRegistry.put("ProgressState.EXPORT_FINISH", new $EventCall_ProgressState_EXPORT_FINISH());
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
                    // Null is the terminator, so D never receives null and later slots are not
                    // read.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).D(event);
                }
            }
            finally
            {
                // Releases the read lock even if D throws.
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
                    ((MainThread) eventQueue).D(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void D(T event);
    }

    public interface Synchrony<T>
    {
        public void D(T event);
    }
}
