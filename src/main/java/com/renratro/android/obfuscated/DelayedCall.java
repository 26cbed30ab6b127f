package com.renratro.android.obfuscated;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IntRange;

import ly.img.android.pesdk.utils.WeakCallSet;

/**
 * Collects values and hands each of them to the listener on the main thread
 * once no further value has been scheduled within the given delay.
 */
public class DelayedCall<T> {
    /**
     * The field is volatile because the worker thread and the main thread both read it; at most
     * one worker is started while it is non-null.
     */
    public volatile Worker worker;

    public Listener<T> listener;

    /**
     * The field is volatile because the worker reads it while it polls; each schedule call moves
     * it later.
     */
    public volatile long deadline;
    public Handler handler;
    public WeakCallSet<T> listeners = new WeakCallSet<T>() {};

    public DelayedCall() {
        handler = new Handler(Looper.getMainLooper());
    }

    public final synchronized boolean isPending() {
        return deadline > System.currentTimeMillis();
    }

    public DelayedCall schedule(@IntRange(from = 10L) int timeStep, T param) {
        // Scheduling again within the delay pushes the deadline out, so a run of calls yields one
        // dispatch. For example, calls at 0 and 20 ms with a step of 30 fire at about 50 ms.
        deadline = System.currentTimeMillis() + timeStep;
        listeners.add(param);
        ensureWorker();
        return this;
    }

    /**
     * This check is not synchronized, so two threads calling schedule at once could start two
     * workers.
     */
    public final void ensureWorker() {
        if (worker == null) {
            worker = new Worker();
            worker.start();
        }
    }

    public final synchronized void dispatch() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The field is cleared on the main thread before the check, so a schedule that
                // came in late starts a new worker instead of being lost.
                worker = null;
                if (isPending()) {
                    ensureWorker();
                } else {
                    // Every param held in the set is passed to the listener once: the set is
                    // replaced first, so a param scheduled later waits for the next dispatch.
                    WeakCallSet<T> params = listeners;
                    listeners = new WeakCallSet<T>() {};
                    for (T param : params) {
                        listener.accept(param);
                    }
                }
            }
        });
    }

    public DelayedCall setListener(Listener<T> runnable) {
        this.listener = runnable;
        return this;
    }

    public interface Listener<T> {
        void accept(T t);
    }

    public class Worker extends Thread implements Runnable {
        @Override
        public void run() {
            // The worker polls every millisecond until the deadline passes, and interrupts are
            // ignored.
            super.run();
            while (isPending()) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ignored) {

                }
            }
            dispatch();
        }
    }
}
