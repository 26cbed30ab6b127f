/*
 * Walks the camera notification flow end to end against a local backend server, with a signed-in
 * account and started providers. The first test fires the static camera availability callback and
 * reads the posted notification from NotificationManager. The second feeds the notification's
 * launch action to the receiver and follows the started intent into MainActivity. It then picks
 * out the image-capture request, fills the photo file and returns the result. Finally it waits out
 * the shortcut dialog delay before reading the pinned shortcuts. Flags in UISetting record that
 * each offer was made.
 */
package com.renratro.android.mediabackup.vault.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.provider.MediaStore;


import com.renratro.android.mediabackup.vault.AppStart;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.BaseCameraFeature;
import com.renratro.android.obfuscated.CameraLauncher;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * K4: the main screen of a set-up account offers the camera notification, posted while another app holds a camera;
 * the notification's launch action opens the app's camera, which has the camera app
 * take the photo into the app's camera folder; after the first photo the app offers its camera as
 * a home screen shortcut.
 */
@RunWith(RobolectricTestRunner.class)
public class SpacelessCameraNotificationReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test gets a server started here and stopped in stopServer, and sign-in and provider
        // start-up follow it so they run against that server.
        BackendServer.start(BackendServer.DEFAULT_PORT);
        CloudAccount.signIn(context);
        AppStart.startProviders();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void mainScreenPostsTheCameraNotificationWhileACameraIsBusy() throws Exception {
        AppStart.launch();

        // the system reports that another app took a camera
        CameraLauncher.cameraAvailabilityCallback.onCameraUnavailable("0");
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // Exactly one notification is expected, the one posted after camera "0" became
        // unavailable; its text is the message resource formatted with the app name.
        assertEquals(1, notifications.getActiveNotifications().length);
        Notification posted = notifications.getActiveNotifications()[0].getNotification();
        assertEquals(context.getString(R.string.camera_notification_message, context.getString(R.string.app_name)),
                posted.extras.getString(Notification.EXTRA_TEXT));
        // The offer flag reads false once the notification has been posted.
        assertFalse((Boolean) UISetting.ShowSpacelessCameraNotificationMessage.getValue(context));
        // The callback is held in a static field on CameraLauncher, so it is unregistered before
        // the test ends.
        CameraLauncher.unregisterCameraCallback(context);
    }

    @Test
    public void launchActionOpensTheCameraAndOffersTheShortcut() throws Exception {
        // The action and the extra naming "CameraLaunched" make up the notification's launch
        // action; the receiver is called directly rather than through a broadcast.
        Intent tapped = new Intent(context, SpacelessCameraNotificationReceiver.class)
                .setAction("com.renratro.android.mediabackup.vault.service.action.SpacelessCameraLaunch")
                .putExtra("com.renratro.android.mediabackup.vault.service.extra.SpacelessCameraNotificationIntentName", "CameraLaunched");
        new SpacelessCameraNotificationReceiver().onReceive(context, tapped);

        // The receiver starts its activity from the application context, so the started intent is
        // read from the application's shadow.
        Intent launch = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse(context.getString(R.string.cta_command_launch_camera)), launch.getData());
        // the app's screen that answers the launch command
        String answering = context.getPackageManager().resolveActivity(launch.setPackage(context.getPackageName()), 0).activityInfo.name;
        // Setting the package limits resolution to this app, and the screen that answers must be
        // MainActivity.
        assertEquals(MainActivity.class.getName(), answering);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Idling the main looper lets MainActivity act on the launch command and make its
        // start-for-result requests.
        ShadowLooper.idleMainLooper();

        ShadowActivity.IntentForResult camera = Shadows.shadowOf(main).getNextStartedActivityForResult();
        // Other requests for a result may come first, so they are skipped until the image-capture
        // one; the loop needs such a request to exist.
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
            camera = Shadows.shadowOf(main).getNextStartedActivityForResult();
        }
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file to fill lives in the app's photo directory, and the Uri handed to the camera
        // has the path "/camera/" plus that file's name.
        assertEquals(BaseCameraFeature.getPhotoDirectory(context), main.cameraLauncher.photoFile.getParentFile());
        // the camera app writes the photo to the file it was given
        assertEquals("/camera/" + main.cameraLauncher.photoFile.getName(), output.getPath());
        // Four bytes are written into the file before the result arrives, so the file holds data
        // when MainActivity handles RESULT_OK.
        try (OutputStream out = new FileOutputStream(main.cameraLauncher.photoFile)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        }
        // The result carries no data Intent; only the file given earlier holds the photo.
        Shadows.shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The shortcut offer waits camera_shortcut_dialog_delay milliseconds, so the looper is run
        // that far ahead before the shortcuts are checked.
        ShadowLooper.idleMainLooper(context.getResources().getInteger(R.integer.camera_shortcut_dialog_delay), TimeUnit.MILLISECONDS);

        List<ShortcutInfo> pinned = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        // The pinned shortcut's id is the package name plus ".camera.launch", and its intent
        // carries the same launch Uri as the notification.
        assertEquals(context.getPackageName() + ".camera.launch", pinned.get(0).getId());
        assertEquals(Uri.parse(context.getString(R.string.cta_command_launch_camera)), pinned.get(0).getIntent().getData());
        // The flag reads true once the shortcut has been offered.
        assertTrue((Boolean) UISetting.SpacelessCameraAddShortcutShown.getValue(context));
    }
}
