/*
 * Registers the handler for "CameraSettings.CAMERA_ROLL_INTENT" at class initialization. Its two
 * methods share one sequence: take the queue's read lock, forward each queued event in index order
 * until get returns null, and unlock in finally. a forwards to Synchrony and b to MainThread.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_CameraSettings_CAMERA_ROLL_INTENT
        implements EventCall
{

    static
    {
        // This entry exists only after this class has initialized, and it is matched by this exact
        // key string.
        ImglyEventDispatcher.eventCallRegistry.put("CameraSettings.CAMERA_ROLL_INTENT", new $EventCall_CameraSettings_CAMERA_ROLL_INTENT());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // A refused read lock makes the method a no-op, and no unlock is issued.
        if (eventQueue.readLock())
            try
            {
                // For example, with events at indices 0 to 2, three listener calls are made and
                // get(3) returns null to stop the loop.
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
                // This runs on normal return and on exceptions alike.
                eventQueue.unlock();
            }
    }

    @Override
    public void b(EventQueue eventQueue)
    {
        // Same pattern as a, with the MainThread cast.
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
