/*
 * Routes the events of one EventQueue to m, the single method of either nested contract, with a
 * going through Synchrony and b through MainThread. The queue is read-locked, scanned by index
 * until get yields null, then unlocked in finally.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "LayerListSettings.PREVIEW_DIRTY". Its main-thread and synchronous callbacks share the name m.
 */
public class $EventCall_LayerListSettings_PREVIEW_DIRTY
        implements EventCall
{

    /**
     * Registration happens during class initialization, once per loaded class, not at instance
     * creation.
     */
    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("LayerListSettings.PREVIEW_DIRTY", new $EventCall_LayerListSettings_PREVIEW_DIRTY());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        if (eventQueue.readLock())
            try
            {
                // The index has no upper bound; get returning null is the only exit.
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).m(event);
                }
            }
            finally
            {
                // Runs on the null-terminated exit and on exceptions from m, pairing with a
                // successful readLock.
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
                    ((MainThread) eventQueue).m(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void m(T event);
    }

    public interface Synchrony<T>
    {
        public void m(T event);
    }
}
