/*
 * The static block records an instance in ImglyEventDispatcher.eventCallRegistry; a and b then
 * take the given queue's read lock and deliver its events one by one, in index order, to k on the
 * queue typed as Synchrony or MainThread.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "HistoryState.REDO". Its main-thread and synchronous callbacks share the name k.
 */
public class $EventCall_HistoryState_REDO
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("HistoryState.REDO", new $EventCall_HistoryState_REDO());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // Lock failure skips the try entirely, finally included.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    // Delivery stops at the first null, so an empty queue makes no k call but is
                    // still unlocked.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).k(event);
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
                    ((MainThread) eventQueue).k(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    /**
     * Shares the method name k with Synchrony, letting one implementation cover both a and b.
     */
    public interface MainThread<T>
    {
        public void k(T event);
    }

    public interface Synchrony<T>
    {
        public void k(T event);
    }
}
