/*
 * An instance is registered in ImglyEventDispatcher.eventCallRegistry by the static block;
 * afterwards a and b read the given EventQueue in index order under its read lock and hand each
 * event to v0, via Synchrony and MainThread respectively.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "EditorShowState.UI_OVERLAY_INVALID". Its main-thread and synchronous callbacks share the name v0.
 */
public class $EventCall_EditorShowState_UI_OVERLAY_INVALID
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("EditorShowState.UI_OVERLAY_INVALID", new $EventCall_EditorShowState_UI_OVERLAY_INVALID());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // Guarding the try with this test means a refused lock delivers nothing and leaves unlock
        // uncalled.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).v0(event);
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
                    // A null at index i stops delivery, so indices after it are never read or
                    // passed to v0.
                    if (event == null)
                        return;
                    ((MainThread) eventQueue).v0(event);
                }
            }
            finally
            {
                // Also runs when v0 throws, so the lock is released.
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void v0(T event);
    }

    public interface Synchrony<T>
    {
        public void v0(T event);
    }
}
