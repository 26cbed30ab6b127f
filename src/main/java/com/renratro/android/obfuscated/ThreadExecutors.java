package com.renratro.android.obfuscated;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Provides utility methods for working with {@link Executor}s.
 *
 */

public final class ThreadExecutors {

    /**
     * Returns a direct executor implementation, which will run the submitted tasks on
     * the same thread they were called on.
     *
     * @return direct executor
     */
    @NonNull
    public static Executor getDirectExecutor() {
        return directExecutor;
    }

    @NonNull
    public static Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    @NonNull
    public static final Executor mainThreadExecutor = new Executor() {

        @NonNull
        public final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable runnable) {
            handler.post(runnable);
        }
    };

    @NonNull
    public static final Executor directExecutor = new Executor() {
        @Override
        public void execute(@NonNull Runnable command) {
            command.run();
        }
    };
}
