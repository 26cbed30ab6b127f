/*
 * Registers the handler for "CameraState.FILTER_PANEL_CLOSE" when the class initializes. Both
 * methods read-lock the queue, forward each event from index 0 until get returns null, and unlock
 * in finally. a forwards to Synchrony and b to MainThread.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_CameraState_FILTER_PANEL_CLOSE
        implements EventCall
{

    static
    {
        // Until this class initializes, the dispatcher has no entry for this key.
        ImglyEventDispatcher.eventCallRegistry.put("CameraState.FILTER_PANEL_CLOSE", new $EventCall_CameraState_FILTER_PANEL_CLOSE());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // The try is inside the if, so unlock runs only after a lock that was granted.
        if (eventQueue.readLock())
            try
            {
                // The loop stops at the first null, so entries stored after a null stay
                // undelivered.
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
                // This runs after a normal return or an exception.
                eventQueue.unlock();
            }
    }

    @Override
    public void b(EventQueue eventQueue)
    {
        // This matches a apart from the MainThread cast.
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
     * The raw casts above mean the event type is not checked against T at compile time.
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
