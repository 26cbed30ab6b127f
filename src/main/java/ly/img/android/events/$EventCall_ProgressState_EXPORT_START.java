/*
 * Routes queued events to the EventQueue object under two different method names: a casts it to
 * Synchrony and calls F0, b casts it to MainThread and calls F. Both read indices from 0 until
 * null while holding the read lock.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "ProgressState.EXPORT_START".
 */
public class $EventCall_ProgressState_EXPORT_START
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("ProgressState.EXPORT_START", new $EventCall_ProgressState_EXPORT_START());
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
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).F0(event);
                }
            }
            finally
            {
                // Unlock follows every successful readLock, including when F0 throws and later
                // events are skipped.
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
                    ((MainThread) eventQueue).F(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void F(T event);
    }

    /**
     * Because F0 and F differ, implementing both contracts means writing two methods, not one
     * shared one.
     */
    public interface Synchrony<T>
    {
        public void F0(T event);
    }
}
