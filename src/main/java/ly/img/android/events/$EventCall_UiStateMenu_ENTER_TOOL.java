/*
 * Passes every event in an EventQueue to P on the queue object, reached through Synchrony in a and
 * MainThread in b. Each call takes the read lock, reads slots from index 0 until get returns null,
 * and releases the lock in finally.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "UiStateMenu.ENTER_TOOL". Its main-thread and synchronous callbacks share the name P.
 */
public class $EventCall_UiStateMenu_ENTER_TOOL
        implements EventCall
{

    static
    {
        // Class initialization adds this instance to the registry; the block runs once per class
        // load.
        ImglyEventDispatcher.eventCallRegistry.put("UiStateMenu.ENTER_TOOL", new $EventCall_UiStateMenu_ENTER_TOOL());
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
                    // For example, one event at index 0 and null at 1 gives one P call followed by
                    // the return.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).P(event);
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
                    ((MainThread) eventQueue).P(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void P(T event);
    }

    public interface Synchrony<T>
    {
        public void P(T event);
    }
}
