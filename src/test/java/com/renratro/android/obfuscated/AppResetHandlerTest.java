/*
 * Fills the settings and the file database as a set-up account would, calls AppResetter.resetApp,
 * and checks what is wiped and what stays. The account id and setup flag are cleared and the file
 * table is emptied, while the device id survives. The reset starts LegacyWelcomeActivity, and a
 * fresh AppStart.launch then lands on WelcomeActivity.
 */
package com.renratro.android.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.renratro.android.home.common.ApplicationResetReason;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.AppStart;
import com.renratro.android.mediabackup.vault.activity.LegacyWelcomeActivity;
import com.renratro.android.mediabackup.vault.activity.WelcomeActivity;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;


/**
 * L5: resetting the app through the registered reset handler wipes the account's settings, files
 * and stores but keeps the install's device id, opens the reset screen, and the next launch starts
 * over at the welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppResetHandlerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void resetWipesTheAccountAndStartsOver() throws Exception {
        // Set before the reset to show that the reset leaves it as it was.
        DeviceSetting.DeviceUniqueId.setValue(context, "device-1_android");
        DeviceSetting.AccountId.setValue(context, "100000000001");
        DeviceSetting.SetupCompleted.setValue(context, true);
        // A complete, backed-up file row, so the database is not empty before the reset.
        MediaFile file = new MediaFile();
        file.path = "/sdcard/DCIM/a.jpg";
        file.fileName = "a.jpg";
        file.fileType = "image/jpeg";
        file.fileFingerPrint = "abc";
        file.fileId = "file-1";
        file.fileState = FileState.COMPLETE;
        FileDatabase.getInstance(context).saveFile(file);

        // The checks follow straight after this call with no looper idling or job run, so the wipe
        // is done by the time it returns.
        AppResetter.resetApp(context, ApplicationResetReason.RemoteCommand);

        assertNull(DeviceSetting.AccountId.getValue(context));
        // SetupCompleted reads back false after the reset, not null.
        assertFalse((Boolean) DeviceSetting.SetupCompleted.getValue(context));
        assertEquals("device-1_android", DeviceSetting.DeviceUniqueId.getValue(context));
        assertEquals(0, FileDatabase.getInstance(context).getFileCount());
        // The reset screen is started from the application context, so the next started activity
        // is read from the application's shadow.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LegacyWelcomeActivity.class.getName(), next.getComponent().getClassName());

        assertEquals(WelcomeActivity.class, AppStart.launch().getClass());
    }
}
