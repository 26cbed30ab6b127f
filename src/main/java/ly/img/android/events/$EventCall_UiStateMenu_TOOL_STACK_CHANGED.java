/*
 * Registers one shared instance of this dispatcher in ImglyEventDispatcher.eventCallRegistry under
 * the key "UiStateMenu.TOOL_STACK_CHANGED" when the class is loaded. Both a and b hold the queue's
 * read lock while they take entries by index from 0 and pass each one to C, stopping at the first
 * null entry. a casts the queue to Synchrony and b casts it to MainThread; apart from that they
 * are the same.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "UiStateMenu.TOOL_STACK_CHANGED". Its main-thread and synchronous callbacks share the name C.
 */
public class $EventCall_UiStateMenu_TOOL_STACK_CHANGED
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("UiStateMenu.TOOL_STACK_CHANGED", new $EventCall_UiStateMenu_TOOL_STACK_CHANGED());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // A false result from readLock skips delivery entirely, and no unlock follows.
        if (eventQueue.readLock())
            try
            {
                // Ends only at the first null entry, so any entries after that null are not
                // delivered.
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).C(event);
                }
            }
            finally
            {
                // Releases the lock on both the normal return and an exception thrown from C.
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
                    ((MainThread) eventQueue).C(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void C(T event);
    }

    public interface Synchrony<T>
    {
        public void C(T event);
    }
}
