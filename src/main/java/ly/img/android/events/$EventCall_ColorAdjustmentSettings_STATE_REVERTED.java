/*
 * Registers one instance in ImglyEventDispatcher.eventCallRegistry when the class initializes; a
 * and b then walk an EventQueue by index under its read lock and pass every event to Y on the
 * queue object, through Synchrony in a and MainThread in b.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "ColorAdjustmentSettings.STATE_REVERTED". Its main-thread and synchronous callbacks share the name Y.
 */
public class $EventCall_ColorAdjustmentSettings_STATE_REVERTED
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("ColorAdjustmentSettings.STATE_REVERTED", new $EventCall_ColorAdjustmentSettings_STATE_REVERTED());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // The try and its finally sit inside this if, so a refused lock delivers nothing and skips
        // unlock.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    // The first null ends the walk; an empty queue returns at once and still
                    // unlocks.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).Y(event);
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
                    ((MainThread) eventQueue).Y(event);
                }
            }
            finally
            {
                // Also runs if Y throws, releasing the lock while the remaining events go
                // undelivered.
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void Y(T event);
    }

    public interface Synchrony<T>
    {
        public void Y(T event);
    }
}
