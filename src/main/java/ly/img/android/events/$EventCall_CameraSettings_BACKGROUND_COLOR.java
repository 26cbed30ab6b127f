/*
 * Registers the handler for "CameraSettings.BACKGROUND_COLOR" when the class initializes. a and b
 * each read the queue under its read lock, pass events one by one from index 0 until a null, then
 * release the lock. a passes to Synchrony and b to MainThread.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_CameraSettings_BACKGROUND_COLOR
        implements EventCall
{

    static
    {
        // This entry is missing from the registry until the class has been initialized.
        ImglyEventDispatcher.eventCallRegistry.put("CameraSettings.BACKGROUND_COLOR", new $EventCall_CameraSettings_BACKGROUND_COLOR());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // The try and finally are inside the if, so unlock pairs only with a granted lock.
        if (eventQueue.readLock())
            try
            {
                // The first null ends the loop. Non-null entries stored after a null are never
                // delivered.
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
                // This releases the lock even if a listener call throws partway through.
                eventQueue.unlock();
            }
    }

    @Override
    public void b(EventQueue eventQueue)
    {
        // This mirrors a and casts to MainThread.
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
     * The raw casts above skip any compile-time check of the event type against T.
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
