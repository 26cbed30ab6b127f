/*
 * Registers an instance under its key in ImglyEventDispatcher.eventCallRegistry during class
 * initialization; a and b iterate an EventQueue under its read lock, calling e0 on the queue as
 * Synchrony or MainThread for every event until get returns null.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "HistoryState.HISTORY_CREATED". Its main-thread and synchronous callbacks share the name e0.
 */
public class $EventCall_HistoryState_HISTORY_CREATED
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("HistoryState.HISTORY_CREATED", new $EventCall_HistoryState_HISTORY_CREATED());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // The try is this if's only statement, so when the lock is refused neither delivery nor
        // unlock happens.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).e0(event);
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
                // The loop has no end condition of its own; only a null from get or an exception
                // leaves it.
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((MainThread) eventQueue).e0(event);
                }
            }
            finally
            {
                // Runs on both exits, releasing the lock.
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void e0(T event);
    }

    public interface Synchrony<T>
    {
        public void e0(T event);
    }
}
