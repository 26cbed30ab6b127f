/*
 * Registers an instance in ImglyEventDispatcher.eventCallRegistry from its static block; a and b
 * read an EventQueue from index 0 under its read lock and call the callback a on the queue, typed
 * as Synchrony in the first method and MainThread in the second.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "EditorShowState.PAUSE". Its main-thread and synchronous callbacks share the name a.
 */
public class $EventCall_EditorShowState_PAUSE
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("EditorShowState.PAUSE", new $EventCall_EditorShowState_PAUSE());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // The guard covers the try, so a refused read lock means no callbacks and no matching
        // unlock.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).a(event);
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
                    // Ends at the first null slot; slots beyond it are never read.
                    if (event == null)
                        return;
                    ((MainThread) eventQueue).a(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        /**
         * Both interfaces declare a(T), so a single method can serve either delivery path.
         */
        public void a(T event);
    }

    public interface Synchrony<T>
    {
        public void a(T event);
    }
}
