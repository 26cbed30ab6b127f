/*
 * Its static block registers an instance in ImglyEventDispatcher.eventCallRegistry; a and b take
 * the EventQueue's read lock, pass events from index 0 onward to J0 on the queue through Synchrony
 * or MainThread, and unlock in a finally.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "FrameSettings.FRAME_CONFIG". Its main-thread and synchronous callbacks share the name J0.
 */
public class $EventCall_FrameSettings_FRAME_CONFIG
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("FrameSettings.FRAME_CONFIG", new $EventCall_FrameSettings_FRAME_CONFIG());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // The finally runs only after this returns true, keeping lock and unlock paired.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    // A null from get is the stop signal; for example, one event then null gives
                    // one J0 call before unlocking.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).J0(event);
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
                    ((MainThread) eventQueue).J0(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void J0(T event);
    }

    /**
     * Declares the same J0 as MainThread, so one method can serve both.
     */
    public interface Synchrony<T>
    {
        public void J0(T event);
    }
}
