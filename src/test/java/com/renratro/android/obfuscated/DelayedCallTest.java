package com.renratro.android.obfuscated;

import static org.junit.Assert.assertEquals;

import com.renratro.android.mediabackup.vault.SignInSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        SignInSupport.waitFor(() -> handed.contains("crop"));
        call.schedule(10, "text");
        SignInSupport.waitFor(() -> handed.contains("text"));

        assertEquals(Arrays.asList("crop", "text"), handed);
    }
}
