package com.renratro.android.obfuscated;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * D3: the editor's delayed calls, which refresh its panels and save button, hand each scheduled value to the
 * listener once the delay has passed, and once only.
 */
@RunWith(RobolectricTestRunner.class)
public class DelayedCallTest {

    @Test
    public void eachValueIsHandedOnOnce() throws Exception {
        List<String> handed = new ArrayList<>();
        DelayedCall<String> call = new DelayedCall<>();
        call.setListener(handed::add);

        call.schedule(10, "crop");
        waitFor(handed, "crop");
        call.schedule(10, "text");
        waitFor(handed, "text");

        assertEquals(Arrays.asList("crop", "text"), handed);
    }

    private static void waitFor(List<String> handed, String value) throws InterruptedException {
        for (int i = 0; i < 500 && !handed.contains(value); i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
    }
}
