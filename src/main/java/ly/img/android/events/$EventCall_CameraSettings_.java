/*
 * Registers a handler under "CameraSettings." when the class initializes. Both methods follow one
 * sequence: acquire the queue's read lock, hand each event to a listener interface until get
 * yields null, then release the lock. a uses Synchrony and b uses MainThread.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_CameraSettings_
        implements EventCall
{

    static
    {
        // The key ends with a dot and nothing after it. Lookups must use that exact string,
        // trailing dot included.
        ImglyEventDispatcher.eventCallRegistry.put("CameraSettings.", new $EventCall_CameraSettings_());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // If readLock fails, no event is delivered and unlock is not reached.
        if (eventQueue.readLock())
            try
            {
                // Delivery follows index order. A queue of two events is handled in three get
                // calls, the third returning null.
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
                // This always runs once the lock is held, so the lock is freed after a normal
                // return or an exception.
                eventQueue.unlock();
            }
    }

    @Override
    public void b(EventQueue eventQueue)
    {
        // Same flow as a; only the interface differs.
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

    public interface MainThread<T>
    {
        public void a(T event);
    }

    public interface Synchrony<T>
    {
        public void a(T event);
    }
}
