/*
 * Delivers the contents of an EventQueue to overlayBackdrop, the one method shared by the nested
 * MainThread and Synchrony contracts. a calls it through Synchrony and b through MainThread, each
 * on the queue object, holding its read lock across the whole scan.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatcher for "OverlaySettings.BACKDROP". Its main-thread and synchronous callbacks share the name overlayBackdrop.
 */
public class $EventCall_OverlaySettings_BACKDROP
        implements EventCall
{

    static
    {
        ImglyEventDispatcher.eventCallRegistry.put("OverlaySettings.BACKDROP", new $EventCall_OverlaySettings_BACKDROP());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        if (eventQueue.readLock())
            try
            {
                // The counter starts at 0 and grows without bound; only a null from get stops it.
                for (int i = 0; ; i++)
                {
                    Object event = eventQueue.get(i);
                    if (event == null)
                        return;
                    ((Synchrony) eventQueue).overlayBackdrop(event);
                }
            }
            finally
            {
                // Unlock runs whether the loop ends at null or overlayBackdrop throws, so a
                // failing callback does not leave the read lock held.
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
                    ((MainThread) eventQueue).overlayBackdrop(event);
                }
            }
            finally
            {
                eventQueue.unlock();
            }
    }

    public interface MainThread<T>
    {
        public void overlayBackdrop(T event);
    }

    public interface Synchrony<T>
    {
        public void overlayBackdrop(T event);
    }
}
