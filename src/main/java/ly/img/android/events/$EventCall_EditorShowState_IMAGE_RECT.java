/*
 * Its static block stores an instance in ImglyEventDispatcher.eventCallRegistry; afterwards a and
 * b each lock the given EventQueue for reading, pass events 0, 1, 2 and on to X on the queue until
 * get returns null, and unlock.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "EditorShowState.IMAGE_RECT". Its main-thread and synchronous callbacks share the name X.
 */
public class $EventCall_EditorShowState_IMAGE_RECT
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("EditorShowState.IMAGE_RECT", new $EventCall_EditorShowState_IMAGE_RECT());
    }

    /**
     * Delivers through Synchrony; b mirrors it through MainThread.
     */
    @Override
    public void a(EventQueue eventQueue)
    {
        // A false readLock skips both delivery and the finally, so unlock is called only after a
        // successful readLock.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).X(event);
                }
            }
            finally
            {
                // Runs even if X throws, so the read lock is released and the later events are
                // dropped.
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
                    ((MainThread) eventQueue).X(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void X(T event);
    }

    public interface Synchrony<T>
    {
        public void X(T event);
    }
}
