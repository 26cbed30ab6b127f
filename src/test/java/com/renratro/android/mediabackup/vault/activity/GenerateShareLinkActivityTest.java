/*
 * Checks that the share-link screen, given an uploaded photo, creates one share on the stub server
 * and then finishes by itself. On the way it puts the share's URL on the clipboard and starts a
 * chooser. The server is started and the user signed in before each test, and the server is
 * stopped after.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.stubs.server.BackendServer;
import com.renratro.android.stubs.server.CloudService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * J1: sharing a backed-up photo asks the server for a link to it, copies the link to the clipboard
 * and offers it to the share targets.
 */
@RunWith(RobolectricTestRunner.class)
public class GenerateShareLinkActivityTest {

    /**
     * The same application context serves both setUp and the test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        CloudAccount.signIn(context);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void linkToABackedUpPhotoIsCopiedAndShared() throws Exception {
        MediaFile photo = CloudAccount.uploadedPhoto(context, "beach.jpg");
        // The photo travels as a parcelable extra, and the calling screen is passed as
        // UIEventScreen.Gallery.
        Intent intent = new Intent(context, GenerateShareLinkActivity.class)
                .putExtra("com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", photo)
                .putExtra("com.renratro.android.mediabackup.vault.fragment.extra.UiScreen", UIEventScreen.Gallery);
        GenerateShareLinkActivity activity = Robolectric.buildActivity(GenerateShareLinkActivity.class, intent).setup().get();

        // The screen finishes on its own once the link has been made and handed out, so the test
        // waits for that before checking anything.
        CloudAccount.until(activity::isFinishing);

        // Exactly one share must exist, so the screen did not ask for the link twice.
        assertEquals(1, BackendServer.instance.cloud.shares.size());
        CloudService.Share share = BackendServer.instance.cloud.shares.values().iterator().next();
        assertEquals(photo.fileId, share.item.getAsJsonArray("files").get(0).getAsString());
        String url = share.item.get("shareUrl").getAsString();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must be the same URL the server stored for the share.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser wraps the real send intent in EXTRA_INTENT. Its text only has to contain the
        // URL, so extra wording around it is allowed.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(url));
    }
}
