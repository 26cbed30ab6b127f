/*
 * Registers a handler for "CameraSettings.OUTPUT_PATH" when the class initializes. a and b lock
 * the queue for reading, pass every event before the first null to a listener interface in
 * ascending index order, and then unlock. a passes to Synchrony and b to MainThread.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_CameraSettings_OUTPUT_PATH
        implements EventCall
{

    static
    {
        // The key is only present in the registry once the JVM has initialized this class.
        ImglyEventDispatcher.eventCallRegistry.put("CameraSettings.OUTPUT_PATH", new $EventCall_CameraSettings_OUTPUT_PATH());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // unlock is called only when this returns true, because the try is nested inside the if.
        if (eventQueue.readLock())
            try
            {
                // No size is read. The loop relies on get returning null once i passes the last
                // event.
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
                // This frees the read lock even when a listener throws.
                eventQueue.unlock();
            }
    }

    @Override
    public void b(EventQueue eventQueue)
    {
        // This is identical to a except for the MainThread cast.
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
     * The interfaces are generic, but the raw casts pass the event as Object.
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
