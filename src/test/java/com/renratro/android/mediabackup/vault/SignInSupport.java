/*
 * Two helpers for the sign-in tests. startProcess starts the backend server on its default port
 * and then AppStart's providers, in that order. waitFor pumps the main looper while background
 * requests finish.
 */
package com.renratro.android.mediabackup.vault;

import static org.junit.Assert.assertTrue;

import com.renratro.android.stubs.server.BackendServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * What the sign-in tests share: the process a phone starts before the app runs (the stand-in server and the
 * manifest's providers, Firebase's among them), and waiting for the requests that the screens send on background
 * threads.
 */
public final class SignInSupport {

    private SignInSupport() {
    }

    public static void startProcess() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        AppStart.startProviders();
    }

    /** Runs the main looper until the condition holds, while the request runs on its own thread. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // There are at most 500 passes with a 20 ms sleep each, about ten seconds plus idling
        // time. The assertion checks the condition once more, so a success that arrives late still
        // passes.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
