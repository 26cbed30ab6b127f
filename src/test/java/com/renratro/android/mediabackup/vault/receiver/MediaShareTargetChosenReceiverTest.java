/*
 * Follows a share from the full-screen viewer. The device is signed in with one uploaded photo
 * that has been moved into the camera folder, and an installed package labelled "Chat" serves as
 * the share target. Clicking share starts a chooser that wraps a send intent carrying a file
 * provider URI. The test then finds the pending intent the app gave the chooser and sends it with
 * a chosen component, as the system would. Last, it checks the event stored locally and then the
 * batch the dispatcher uploads.
 */
package com.renratro.android.mediabackup.vault.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ShadowJobIntentService;
import com.renratro.android.mediabackup.vault.ui.sync.SyncItemSwipeViewerActivity;
import com.renratro.android.obfuscated.AnalyticsTracker;
import com.renratro.android.obfuscated.EventStore;
import com.renratro.android.obfuscated.FileDatabase;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * D5: the full-screen viewer's share action offers the photo to other apps through the chooser; the app picked
 * there is recorded as the share's target, with the shared file and the screen, and sent to the analytics server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
public class MediaShareTargetChosenReceiverTest {

    @Before
    public void startServer() throws Exception {
        // Drops work queued by an earlier test.
        ShadowJobIntentService.reset();
        // Clears the event store singleton so this test reads a store made for the current
        // application, not one left by another test.
        EventStore.instance = null;
        BackendServer.start(BackendServer.DEFAULT_PORT);
        // the file provider keeps the folders of the first app it served, and each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private in FileProvider, hence the reflection; clearing it makes the provider
        // read its folders again for this test's application.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void recordsTheAppPickedForTheSharedPhoto() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        DeviceSetting.DeviceUniqueId.setValue(context, "device-1_android");
        // Uploads a photo and returns its media file record, whose path is changed below.
        MediaFile beach = CloudAccount.uploadedPhoto(context, "beach.jpg");
        // in the camera's folder, as on a phone
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg");
        camera.getParentFile().mkdirs();
        // renameTo returns false on failure, so the assertion stops the test before the record is
        // pointed at a missing file.
        assertTrue(new File(beach.path).renameTo(camera));
        beach.path = camera.getPath();
        // Saves the new path so that anything loading the file from the database sees the camera
        // location.
        FileDatabase.getInstance(context).updateFile(beach);
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        // The label is set as nonLocalizedLabel, so the event is expected to record "Chat".
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        Shadows.shadowOf(context.getPackageManager()).installPackage(chat);

        // The viewer takes its files from this static list, so the list must be set before the
        // activity is built.
        SyncItemSwipeViewerActivity.mediaFiles = new ArrayList<>(Collections.singletonList(beach));
        SyncItemSwipeViewerActivity viewer = Robolectric.buildActivity(SyncItemSwipeViewerActivity.class,
                new Intent(context, SyncItemSwipeViewerActivity.class)).setup().get();
        viewer.findViewById(R.id.button_share).performClick();
        // Waits until a started activity is queued before reading it.
        CloudAccount.until(() -> Shadows.shadowOf(viewer).peekNextStartedActivity() != null);

        Intent chooser = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name plus ".fileprovider", and the path must end with the
        // camera location set above.
        assertEquals(context.getPackageName() + ".fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/DCIM/Camera/beach.jpg"));

        // the chooser reports the app picked through the pending intent the app handed it
        Intent chosen = new Intent("com.renratro.android.mediabackup.vault.activity.action.ShareReceiveAction")
                .setComponent(new ComponentName(context, MediaShareTargetChosenReceiver.class));
        // FLAG_NO_CREATE returns an existing pending intent matching this action and component, or
        // null; a non-null result proves the app registered one with the chooser.
        PendingIntent picked = PendingIntent.getBroadcast(context, 0, chosen, PendingIntent.FLAG_NO_CREATE);
        assertNotNull(picked);
        // The fill-in intent supplies EXTRA_CHOSEN_COMPONENT as the chooser does; its package
        // matches the installed one, so the label can be found.
        picked.send(context, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName(chat.packageName, "com.example.chat.ShareActivity")));
        // Delivers the broadcast first, then runs the work it queued.
        ShadowLooper.idleMainLooper();
        ShadowJobIntentService.runPending();

        HashMap<String, String> shared = null;
        // Passing nulls reads every stored event, and the last SharedVia event found is kept.
        for (HashMap<String, String> event : EventStore.getInstance(context).query(null, null, null, null)) {
            if ("SharedVia".equals(event.get("eventType"))) {
                shared = event;
            }
        }
        assertEquals("Chat", shared.get("sharedVia"));
        assertEquals("FullView", shared.get("screen"));
        // The single shared photo is recorded as the string "1".
        assertEquals("1", shared.get("totalPhotos"));

        // the next dispatch takes it to the analytics server
        AnalyticsTracker.dispatchEvents(context);
        ShadowJobIntentService.runPending();
        String sent = BackendServer.instance.cloud.analyticsBatches.toString();
        // Searches the text of the batch list for both pairs, and passes that text as the failure
        // message so it shows what was sent.
        assertTrue(sent, sent.contains("\"eventType\":\"SharedVia\"") && sent.contains("\"sharedVia\":\"Chat\""));
    }
}
