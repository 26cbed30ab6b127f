/*
 * Builds the streaming screen from a given intent through the full setup cycle and checks where it
 * takes its video from. When the intent has no data but an EXTRA_STREAM URI, the video view must
 * get that URI and the screen stays open. With neither, the screen must finish and show the
 * streaming error as a toast.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.renratro.android.mediabackup.vault.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * D6: a video opens full screen from the URI it is started with.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoStreamingActivityTest {

    private VideoStreamingActivity start(Intent intent) {
        ActivityController<VideoStreamingActivity> controller =
                Robolectric.buildActivity(VideoStreamingActivity.class, intent);
        // setup runs create, start and resume, so the screen has already read its URI, or given
        // up, by the time the test inspects it.
        return controller.setup().get();
    }

    @Test
    public void playsTheStreamGivenAsExtraWhenThereIsNoData() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("http://127.0.0.1/media/clip.mp4"));
        VideoStreamingActivity activity = start(intent);

        assertFalse(activity.isFinishing());
        // The shadow of the video view reports the URI string it was handed, which must be the
        // extra's value unchanged.
        assertEquals("http://127.0.0.1/media/clip.mp4", Shadows.shadowOf(activity.videoView).getVideoURIString());
    }

    @Test
    public void closesWithAnErrorWithoutAnyUri() {
        VideoStreamingActivity activity = start(new Intent(Intent.ACTION_VIEW));

        assertTrue(activity.isFinishing());
        // ShadowToast reads the most recent toast shown, which must be the streaming error.
        assertEquals(activity.getString(R.string.error_streaming_video), ShadowToast.getTextOfLatestToast());
    }
}
