/*
 * Hands the events of an EventQueue to onMenuVisibility on the queue object itself, cast to
 * Synchrony in a and to MainThread in b. Both follow one order: readLock, then get at indices 0,
 * 1, 2 and so on, delivery of each non-null event, and unlock in finally.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "UiStateMenu.MENU_VISIBILITY". Its main-thread and synchronous callbacks share the name onMenuVisibility.
 */
public class $EventCall_UiStateMenu_MENU_VISIBILITY
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("UiStateMenu.MENU_VISIBILITY", new $EventCall_UiStateMenu_MENU_VISIBILITY());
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
                    // Null ends delivery, so onMenuVisibility never receives null and no slot
                    // after it is read.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).onMenuVisibility(event);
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
        // A false readLock returns without delivering and without unlocking.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((MainThread) eventQueue).onMenuVisibility(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    /**
     * Implementing this and Synchrony takes a single onMenuVisibility method, since both declare
     * the same signature.
     */
    public interface MainThread<T>
    {
        public void onMenuVisibility(T event);
    }

    public interface Synchrony<T>
    {
        public void onMenuVisibility(T event);
    }
}
