/*
 * Registers the handler for "CameraState.CAMERA_FACE_SWITCH" at class initialization. a and b each
 * hold the queue's read lock while passing events in index order to one interface, Synchrony for a
 * and MainThread for b. They stop at the first null from get and unlock afterwards.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_CameraState_CAMERA_FACE_SWITCH
        implements EventCall
{

    static
    {
        // Lookups must spell this key exactly, and they find it only after this class is
        // initialized.
        ImglyEventDispatcher.eventCallRegistry.put("CameraState.CAMERA_FACE_SWITCH", new $EventCall_CameraState_CAMERA_FACE_SWITCH());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // A false result leaves the queue untouched and skips unlock.
        if (eventQueue.readLock())
            try
            {
                // For example, one event at 0 and null at 1 give one listener call before the
                // return.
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
                // The lock is released even if a listener call throws mid-loop.
                eventQueue.unlock();
            }
    }

    @Override
    public void b(EventQueue eventQueue)
    {
        // This uses the same lock-walk-unlock order as a, with a different cast.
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
