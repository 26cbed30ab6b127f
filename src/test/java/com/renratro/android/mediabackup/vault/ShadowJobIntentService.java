/*
 * Replaces JobIntentService.enqueueWork with a static first-in, first-out queue and drains it on
 * request. runPending builds each service through Robolectric, calls its onHandleWork by
 * reflection with the queued intent, and repeats until the queue is empty. The queue is shared by
 * every test in the JVM, and reset clears it between tests.
 */
package com.renratro.android.mediabackup.vault;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Robolectric's job scheduler keeps a job but drops its work items, so work enqueued to a
 * JobIntentService never reaches the service. This shadow keeps each item, and runPending plays the
 * host's part: it creates the service and hands it the items in order, including those enqueued
 * while it runs. Use with @Config(shadows = ShadowJobIntentService.class,
 * instrumentedPackages = "androidx.core.app").
 */
@Implements(JobIntentService.class)
public class ShadowJobIntentService {

    /**
     * Each entry holds the service class at index 0 and the intent at index 1; the context and job
     * id are not kept.
     */
    private static final Deque<Object[]> pending = new ArrayDeque<>();

    @Implementation
    protected static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
        pending.add(new Object[]{cls, work});
    }

    /** Runs the enqueued work until none is left; returns how many items ran. */
    public static int runPending() throws Exception {
        int count = 0;
        // The queue is checked again on every pass, so work enqueued by a handler runs in the same
        // call, after the items ahead of it.
        while (!pending.isEmpty()) {
            Object[] item = pending.poll();
            Class<? extends JobIntentService> type = ((Class<?>) item[0]).asSubclass(JobIntentService.class);
            Intent work = (Intent) item[1];
            // Each item gets a new service instance, and create runs its onCreate before the work
            // is handed in.
            JobIntentService service = Robolectric.buildService(type, work).create().get();
            java.lang.reflect.Method onHandleWork = findOnHandleWork(type);
            onHandleWork.setAccessible(true);
            // An exception from onHandleWork arrives wrapped in an InvocationTargetException. It
            // stops the loop and leaves the later items queued.
            onHandleWork.invoke(service, work);
            count++;
        }
        return count;
    }

    /** Drops work left over from an earlier test. */
    public static void reset() {
        pending.clear();
    }

    private static java.lang.reflect.Method findOnHandleWork(Class<?> type) throws NoSuchMethodException {
        // The search walks up from the service class, so an inherited onHandleWork is found; the
        // nearest declaration wins.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod("onHandleWork", Intent.class);
            } catch (NoSuchMethodException ignored) {
                // look in the parent
            }
        }
        throw new NoSuchMethodException(type.getName() + ".onHandleWork");
    }
}
