/*
 * Registers a handler under the key "AssetConfig_CONFIG_DIRTY" when the class initializes. a and b
 * walk the given queue under its read lock and pass each queued event on. a goes through the
 * Synchrony interface and b through MainThread.
 */
package ly.img.android.events;

import com.renratro.android.obfuscated.EventCall;
import com.renratro.android.obfuscated.EventQueue;

import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

public class $EventCall_AssetConfig_CONFIG_DIRTY
        implements EventCall
{

    static
    {
        // The entry exists only after this class has been initialized. Unlike the dotted keys in
        // the other files, this key uses an underscore, so lookups must use this exact spelling.
        ImglyEventDispatcher.eventCallRegistry.put("AssetConfig_CONFIG_DIRTY", new $EventCall_AssetConfig_CONFIG_DIRTY());
    }

    @Override
    public void a(EventQueue eventQueue)
    {
        // If readLock returns false, nothing is dispatched and unlock is skipped, because the try
        // sits inside the if.
        if (eventQueue.readLock())
            try
            {
                // The loop has no upper bound. It stops at the first null from get, so three
                // queued events take four get calls.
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
                // This also runs when a listener call throws, so the lock taken above is released
                // either way.
                eventQueue.unlock();
            }
    }

    @Override
    public void b(EventQueue eventQueue)
    {
        // Same lock, walk and release as a; only the cast target differs.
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
