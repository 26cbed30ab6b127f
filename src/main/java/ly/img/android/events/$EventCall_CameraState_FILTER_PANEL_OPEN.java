/*
 * Registers the handler for "CameraState.FILTER_PANEL_OPEN" during class initialization. a and b
 * share one sequence: take the queue's read lock, hand each queued event in index order to
 * Synchrony in a or MainThread in b until get returns null, then release the lock in finally.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_CameraState_FILTER_PANEL_OPEN
        implements EventCall
{

    static
    {
        // This exact string is the lookup key, and it exists only once this class has been
        // initialized.
        ImglyEventDispatcher.eventCallRegistry.put("CameraState.FILTER_PANEL_OPEN", new $EventCall_CameraState_FILTER_PANEL_OPEN());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // If the lock is denied, nothing is delivered and unlock is not called.
        if (eventQueue.readLock())
            try
            {
                // Termination depends on get returning null. For example, events at 0 and 1 with
                // null at 2 mean two deliveries.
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
                // The lock is freed whether the loop returns or a listener throws.
                eventQueue.unlock();
            }
    }

    @Override
    public void b(EventQueue eventQueue)
    {
        // The same steps as a, casting to MainThread.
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
