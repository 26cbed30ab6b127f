/*
 * Forwards queued events to c0 on the EventQueue object itself, using the Synchrony view in a and
 * the MainThread view in b. Both methods are identical apart from that cast: lock for reading,
 * read index 0, 1, 2 and so on until null, then unlock.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "LoadState.SOURCE_INFO". Its main-thread and synchronous callbacks share the name c0.
 */
public class $EventCall_LoadState_SOURCE_INFO
        implements EventCall
{

    static
    {
        // The class has no fields, so this single stateless instance can serve every queue it is
        // given.
        ImglyEventDispatcher.eventCallRegistry.put("LoadState.SOURCE_INFO", new $EventCall_LoadState_SOURCE_INFO());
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
                    // Because null ends delivery, events after a null slot are never read or
                    // passed to c0.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).c0(event);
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
                    ((MainThread) eventQueue).c0(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void c0(T event);
    }

    public interface Synchrony<T>
    {
        public void c0(T event);
    }
}
