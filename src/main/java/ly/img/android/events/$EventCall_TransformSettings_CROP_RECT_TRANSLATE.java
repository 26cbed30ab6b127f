/*
 * Hands each event in an EventQueue to r, the method shared by the nested contracts, calling it on
 * the queue object cast to Synchrony in a and MainThread in b. Both hold the read lock for the
 * whole index scan and release it in finally.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "TransformSettings.CROP_RECT_TRANSLATE". Its main-thread and synchronous callbacks share the name r.
 */
public class $EventCall_TransformSettings_CROP_RECT_TRANSLATE
        implements EventCall
{

    static
    {
        // Runs once when the class is initialized, registering a single stateless instance under
        // this key.
        ImglyEventDispatcher.eventCallRegistry.put("TransformSettings.CROP_RECT_TRANSLATE", new $EventCall_TransformSettings_CROP_RECT_TRANSLATE());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    // The first null from get ends delivery; earlier events reach r in index
                    // order.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).r(event);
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
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((MainThread) eventQueue).r(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void r(T event);
    }

    public interface Synchrony<T>
    {
        public void r(T event);
    }
}
