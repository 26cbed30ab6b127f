/*
 * Walks an EventQueue's events in index order and hands each to E on the queue object, cast to
 * Synchrony in a and to MainThread in b. Work happens only while readLock has succeeded, and
 * unlock is guaranteed by finally.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "LayerListSettings.SELECTED_LAYER". Its main-thread and synchronous callbacks share the name E.
 */
public class $EventCall_LayerListSettings_SELECTED_LAYER
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("LayerListSettings.SELECTED_LAYER", new $EventCall_LayerListSettings_SELECTED_LAYER());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // A false readLock means the whole batch is skipped, and unlock is not called.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    // For example, if get yields events at 0 and 1 and null at 2, E runs twice,
                    // once per event in that order, and the method returns.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).E(event);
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
                    ((MainThread) eventQueue).E(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void E(T event);
    }

    public interface Synchrony<T>
    {
        public void E(T event);
    }
}
