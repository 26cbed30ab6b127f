/*
 * Recycles Resource objects either on the calling thread or later on the Android main thread,
 * through a Handler bound to the main Looper whose callback recycles messages with code 1.
 */
package com.renratro.android.obfuscated;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainThreadDispatcher
{
    public final Handler mainThreadHandler;
    /**
     * True only during a direct recycle; the method is synchronized and Java locks are reentrant,
     * so a nested dispatch made from inside recycle() on the same thread sees true and posts
     * instead.
     */
    public boolean running;

    public MainThreadDispatcher()
    {
        mainThreadHandler = new Handler(Looper.getMainLooper(), new MainThreadCallback());
    }

    // Recycles right away unless a recycle is already running or one is forced to be posted.
    public synchronized void dispatch(Resource<?> maybeFoo, boolean release)
    {
        if (!running && !release)
        {
            running = true;
            maybeFoo.recycle();
            running = false;
        }
        else
        {
            mainThreadHandler.obtainMessage(1, maybeFoo).sendToTarget();
        }
    }

    public static final class MainThreadCallback implements Handler.Callback
    {

        @Override
        public boolean handleMessage(Message message)
        {
            if (message.what == 1)
            {
                ((Resource<?>) message.obj).recycle();
                return true;
            }
            // Other codes return false, so the Handler falls back to its own handleMessage.
            return false;
        }
    }
}
