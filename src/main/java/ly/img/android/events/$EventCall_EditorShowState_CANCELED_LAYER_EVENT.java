/*
 * Adds itself to ImglyEventDispatcher.eventCallRegistry under its key during class initialization;
 * a and b each hold the queue's read lock while reading events from index 0 and calling r0 on the
 * queue cast to Synchrony or MainThread.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "EditorShowState.CANCELED_LAYER_EVENT". Its main-thread and synchronous callbacks share the name r0.
 */
public class $EventCall_EditorShowState_CANCELED_LAYER_EVENT
        implements EventCall
{

    /**
     * This instance enters the registry when the class is initialized, since the put lives in this
     * block.
     */
    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("EditorShowState.CANCELED_LAYER_EVENT", new $EventCall_EditorShowState_CANCELED_LAYER_EVENT());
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
                    // Indices are read in order until get yields null, so three events followed by
                    // null mean three r0 calls.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).r0(event);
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
                    ((MainThread) eventQueue).r0(event);
                }
            }
            finally
            {
                // Releases the read lock even when r0 throws.
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void r0(T event);
    }

    public interface Synchrony<T>
    {
        public void r0(T event);
    }
}
