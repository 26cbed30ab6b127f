/*
 * Its static block registers an instance in ImglyEventDispatcher.eventCallRegistry; a and b drain
 * an EventQueue under its read lock, giving each event in index order to Z on the queue, seen as
 * Synchrony in a and as MainThread in b.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "EditorShowState.CHANGE_SIZE". Its main-thread and synchronous callbacks share the name Z.
 */
public class $EventCall_EditorShowState_CHANGE_SIZE
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("EditorShowState.CHANGE_SIZE", new $EventCall_EditorShowState_CHANGE_SIZE());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // The unlock in the finally runs only when readLock returned true, because the try is the
        // body of this if.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).Z(event);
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
                    // Null marks the end of the queue here; indices after the first null are never
                    // read.
                    if (event == null)
                        return;
                    ((MainThread) eventQueue).Z(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    /**
     * Both interfaces declare Z(T), so one class can implement both with a single method.
     */
    public interface MainThread<T>
    {
        public void Z(T event);
    }

    public interface Synchrony<T>
    {
        public void Z(T event);
    }
}
