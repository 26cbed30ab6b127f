/*
 * The static block registers an instance with ImglyEventDispatcher.eventCallRegistry under its
 * key; from then on a and b deliver the contents of an EventQueue, held under its read lock, one
 * event at a time to onLayerTouchEnd on the queue viewed as Synchrony or MainThread.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "EditorShowState.LAYER_TOUCH_END". Its main-thread and synchronous callbacks share the name onLayerTouchEnd.
 */
public class $EventCall_EditorShowState_LAYER_TOUCH_END
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("EditorShowState.LAYER_TOUCH_END", new $EventCall_EditorShowState_LAYER_TOUCH_END());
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
                    // Stopping at the first null means, for example, that events at indices 0 and
                    // 1 with null at 2 produce exactly two onLayerTouchEnd calls.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).onLayerTouchEnd(event);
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
                    ((MainThread) eventQueue).onLayerTouchEnd(event);
                }
            }
            finally
            {
                // Pairs with the successful readLock in this method and also runs when a callback
                // throws.
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void onLayerTouchEnd(T event);
    }

    public interface Synchrony<T>
    {
        public void onLayerTouchEnd(T event);
    }
}
