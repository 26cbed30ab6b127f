/*
 * Registers a handler for "BrushSettings.COLOR" during class initialization. Its two methods hold
 * the queue's read lock while they pass every entry before the first null to a listener method. a
 * calls Synchrony.a, and b calls MainThread.d0.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_BrushSettings_COLOR
        implements EventCall
{

    static
    {
        // The key is matched as this exact string, dot included.
        ImglyEventDispatcher.eventCallRegistry.put("BrushSettings.COLOR", new $EventCall_BrushSettings_COLOR());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // unlock runs only when this lock was obtained, since the try block is nested in the if.
        if (eventQueue.readLock())
            try
            {
                // Events go out in ascending index order. With entries at 0 and 1 and null at 2,
                // two calls are made and then the method returns.
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).a(event);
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
                    ((MainThread) eventQueue).d0(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        /**
         * This is the only method name that differs between the two interfaces in this file.
         */
        public void d0(T event);
    }

    public interface Synchrony<T>
    {
        public void a(T event);
    }
}
