/*
 * Registers an instance in ImglyEventDispatcher.eventCallRegistry at class initialization; a gives
 * each event of a read-locked EventQueue to K0 on the queue as Synchrony, while b gives it to N0
 * as MainThread.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "FilterSettings.INTENSITY".
 */
public class $EventCall_FilterSettings_INTENSITY
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("FilterSettings.INTENSITY", new $EventCall_FilterSettings_INTENSITY());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // Nothing is delivered and no unlock happens when readLock returns false.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    // Reading stops at the first null; with an empty queue K0 is never called.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).K0(event);
                }
            }
            finally
            {
                // Releases the lock even if K0 throws.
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
                    if (event == null)
                        return;
                    ((MainThread) eventQueue).N0(event);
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
         * Named differently from K0 in Synchrony, so the two paths need separate implementations.
         */
        public void N0(T event);
    }

    public interface Synchrony<T>
    {
        public void K0(T event);
    }
}
