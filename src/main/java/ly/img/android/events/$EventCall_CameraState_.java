/*
 * Registers a handler under "CameraState." during class initialization. a and b each take the
 * queue's read lock, send events to a listener interface from index 0 until get returns null, and
 * unlock in finally. a sends to Synchrony and b to MainThread.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_CameraState_
        implements EventCall
{

    static
    {
        // The trailing dot is part of the key, so a lookup without it will not find this handler.
        ImglyEventDispatcher.eventCallRegistry.put("CameraState.", new $EventCall_CameraState_());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // When the lock is not granted, the method returns at once and does no unlock.
        if (eventQueue.readLock())
            try
            {
                // An empty queue returns after one get call, and the lock is still released.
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
                // This covers both the normal return and an exception from a listener.
                eventQueue.unlock();
            }
    }

    @Override
    public void b(EventQueue eventQueue)
    {
        // This follows a exactly, casting to MainThread.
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
