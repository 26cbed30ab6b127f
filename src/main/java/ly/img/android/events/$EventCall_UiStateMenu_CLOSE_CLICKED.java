/*
 * Delivers queued events to onCloseClicked, declared identically by the nested MainThread and
 * Synchrony contracts and invoked on the EventQueue object itself. a goes through Synchrony, b
 * through MainThread, and both read events by index under the queue's read lock.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "UiStateMenu.CLOSE_CLICKED". Its main-thread and synchronous callbacks share the name onCloseClicked.
 */
public class $EventCall_UiStateMenu_CLOSE_CLICKED
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("UiStateMenu.CLOSE_CLICKED", new $EventCall_UiStateMenu_CLOSE_CLICKED());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // Nothing is delivered when readLock returns false, and unlock is then never called.
        if (eventQueue.readLock())
            try
            {
                // The index is unbounded; termination depends on get eventually returning null.
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).onCloseClicked(event);
                }
            }
            finally
            {
                // Released on the null exit and when onCloseClicked throws, which abandons the
                // remaining events.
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
                    ((MainThread) eventQueue).onCloseClicked(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void onCloseClicked(T event);
    }

    public interface Synchrony<T>
    {
        public void onCloseClicked(T event);
    }
}
