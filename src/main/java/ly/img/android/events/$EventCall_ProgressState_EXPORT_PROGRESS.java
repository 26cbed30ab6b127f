/*
 * Feeds each event in an EventQueue to M0 on the queue object, viewed as Synchrony in a and as
 * MainThread in b. The read lock is taken first, indices are read from 0 upward until get returns
 * null, and finally releases the lock.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "ProgressState.EXPORT_PROGRESS". Its main-thread and synchronous callbacks share the name M0.
 */
public class $EventCall_ProgressState_EXPORT_PROGRESS
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("ProgressState.EXPORT_PROGRESS", new $EventCall_ProgressState_EXPORT_PROGRESS());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // No lock means no delivery and no unlock call.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    // For example, events at 0, 1 and 2 and null at 3 produce three M0 calls in
                    // that order, then the return.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).M0(event);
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
                    ((MainThread) eventQueue).M0(event);
                }
            }
            finally
            {
                // Also runs when M0 throws midway.
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void M0(T event);
    }

    public interface Synchrony<T>
    {
        public void M0(T event);
    }
}
