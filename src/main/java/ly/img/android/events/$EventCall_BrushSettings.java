/*
 * Adds a handler for the key "BrushSettings" to the dispatcher's registry once the class
 * initializes. Both methods read the queue under a read lock and pass events in index order, a to
 * the Synchrony interface and b to the MainThread interface.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_BrushSettings
        implements EventCall
{

    static
    {
        // Nothing is registered until this class is initialized, for example by first use or
        // Class.forName.
        ImglyEventDispatcher.eventCallRegistry.put("BrushSettings", new $EventCall_BrushSettings());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // A false result skips the whole body, including the unlock in finally.
        if (eventQueue.readLock())
            try
            {
                // i starts at 0. An empty queue returns after a single get call, and the finally
                // still unlocks.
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
        // This mirrors a step for step, but casts to MainThread.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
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

    /**
     * Both interfaces are generic, but the casts above use raw types, so events reach them as
     * Object with no compile-time check.
     */
    public interface MainThread<T>
    {
        public void a(T event);
    }

    public interface Synchrony<T>
    {
        public void a(T event);
    }
}
