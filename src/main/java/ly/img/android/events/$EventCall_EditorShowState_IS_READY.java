/*
 * Puts an instance into ImglyEventDispatcher.eventCallRegistry on class initialization; a hands
 * each queued event to W through Synchrony, b through MainThread, both reading by index under the
 * queue's read lock.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "EditorShowState.IS_READY". Its main-thread and synchronous callbacks share the name W.
 */
public class $EventCall_EditorShowState_IS_READY
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("EditorShowState.IS_READY", new $EventCall_EditorShowState_IS_READY());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // No lock, no work: the if guards the whole try, so unlock is not called for a refused
        // lock.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    // An empty queue yields null at index 0 and returns right away, with the
                    // finally still unlocking.
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).W(event);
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
                // The same index walk as in a; the loop has no upper bound and relies on get
                // returning null.
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((MainThread) eventQueue).W(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void W(T event);
    }

    public interface Synchrony<T>
    {
        public void W(T event);
    }
}
