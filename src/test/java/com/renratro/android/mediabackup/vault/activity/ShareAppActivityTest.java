/*
 * Drives the share-app screen under Robolectric and checks both of its buttons against the same
 * link string resource, on one activity instance, so the copy click comes after a chooser has
 * already been started.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.mediabackup.vault.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * J2: the share-app screen sends an invite holding the app's link through the share chooser, and
 * copies the link to the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAppActivityTest {

    @Test
    public void invitesThroughTheChooserAndCopiesTheLink() {
        ShareAppActivity activity = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
        String link = activity.getString(R.string.share_app_link);

        activity.findViewById(R.id.share_app_screen_button).performClick();
        // getNextStartedActivity returns the oldest intent the shadow recorded, which here is the
        // one from the click just above; if no activity were started it would return null and
        // getAction would throw.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real invite as its EXTRA_INTENT, so the send action and text are
        // checked on that inner intent.
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains(link));

        activity.findViewById(R.id.share_app_screen_copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip must equal the link exactly, a stricter check than the invite text, which only
        // has to contain it.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
