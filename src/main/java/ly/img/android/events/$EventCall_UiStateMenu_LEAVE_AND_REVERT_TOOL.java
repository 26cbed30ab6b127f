/*
 * Sends each event queued in an EventQueue to g on the queue object itself, through the Synchrony
 * contract in a and the MainThread contract in b. The two bodies match except for that cast:
 * read-lock, scan indices from 0 to the first null, unlock.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "UiStateMenu.LEAVE_AND_REVERT_TOOL". Its main-thread and synchronous callbacks share the name g.
 */
public class $EventCall_UiStateMenu_LEAVE_AND_REVERT_TOOL
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("UiStateMenu.LEAVE_AND_REVERT_TOOL", new $EventCall_UiStateMenu_LEAVE_AND_REVERT_TOOL());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // If readLock fails the batch is skipped entirely, and unlock is not called.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).g(event);
                }
            }
            finally
            {
                // Runs even when g throws, so an exception part-way through still releases the
                // lock and drops the later events.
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
                    ((MainThread) eventQueue).g(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void g(T event);
    }

    public interface Synchrony<T>
    {
        public void g(T event);
    }
}
