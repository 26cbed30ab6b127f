/*
 * Registers the handler for "BrushSettings.HARDNESS" when the class initializes. a and b share one
 * pattern: take the queue's read lock, then forward entries from index 0 until get returns null,
 * then unlock. a forwards through Synchrony and b through MainThread.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_BrushSettings_HARDNESS
        implements EventCall
{

    static
    {
        // A dispatcher lookup for this key finds this handler only after this class has been
        // initialized.
        ImglyEventDispatcher.eventCallRegistry.put("BrushSettings.HARDNESS", new $EventCall_BrushSettings_HARDNESS());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // A false return means nothing is forwarded, and no unlock call follows.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    // A null at any index ends the walk, so entries stored after it are never
                    // visited.
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).a(event);
                }
            }
            finally
            {
                // This releases the read lock whether the loop returns normally or a listener
                // throws.
                eventQueue.unlock();
            }
    }

    @Override
    public void b(EventQueue eventQueue)
    {
        // This uses the same locking and null-terminated walk as a above.
        if (eventQueue.readLock())
            try
            {
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((MainThread) eventQueue).a(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void a(T event);
    }

    public interface Synchrony<T>
    {
        public void a(T event);
    }
}
