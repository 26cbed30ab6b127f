/*
 * Prepares a phone for the backup tests. setUpAccount resets the file store, signs in through
 * CloudAccount, stores an id token issued by the server, allows any connection, grants storage
 * permissions and posts a battery level. writePhoto makes real JPEG files, and parametersOf builds
 * the JobParameters a scheduled job receives. setUpAccount needs the backend server to be running.
 */
package com.renratro.android.mediabackup.vault;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.BatteryManager;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.lib.provisioning.UnifiedAccountSetting;
import com.renratro.android.obfuscated.BaseRestClient2;
import com.renratro.android.obfuscated.FileDatabase;
import com.renratro.android.stubs.server.BackendServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * What the sync tests share besides CloudAccount: a phone that may back up (storage permission, battery, any
 * network), photos on the device, and the parameters the system hands a JobService for a scheduled job.
 */
public final class SyncFixture {

    private SyncFixture() {
    }

    /** Signs the app in as a device of the server's account and lets it back up over any network. */
    public static Application setUpAccount() {
        Application app = RuntimeEnvironment.getApplication();
        // Each test is a new process on a phone: no file store or auth token is left from the one before.
        FileDatabase.instance = null;
        FileDatabase.init(app);
        BaseRestClient2.sCachedToken = null;
        CloudAccount.signIn(app);
        // With the unified account the cloud takes the session's id token; the session is live.
        String idToken = BackendServer.instance.issueToken(BackendServer.TOKEN_AUTH, CloudAccount.ACCOUNT_ID, 3600000L);
        UnifiedAccountSetting.IdToken.setValue(idToken);
        UnifiedAccountSetting.IdTokenExpiration.setValue(System.currentTimeMillis() + 3600000L);
        SyncDeviceSetting.BackupConnectionType.setValue(app, SyncConnectionType.Any);

        Shadows.shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        // The broadcast is sticky, so a receiver registered later still gets it. Level 90 of scale
        // 100 reports a 90% charge.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 100));
        return app;
    }

    /** Writes a small JPEG of one colour into the folder. */
    public static File writePhoto(File folder, String name, int color) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        // A 16×16 ARGB bitmap. A colour of 0 becomes red, so passing 0 still gives a single-colour
        // picture, saved as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color == 0 ? Color.RED : color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The parameters the system passes to onStartJob for the job. */
    public static JobParameters parametersOf(JobInfo job) throws Exception {
        // The public constructor with exactly these thirteen parameter types is looked up by
        // reflection. If the android.jar on the classpath has none, getConstructor throws
        // NoSuchMethodException.
        Constructor<JobParameters> constructor = JobParameters.class.getConstructor(android.os.IBinder.class,
                String.class, int.class, android.os.PersistableBundle.class, android.os.Bundle.class,
                android.content.ClipData.class, int.class, boolean.class, boolean.class, boolean.class,
                android.net.Uri[].class, String[].class, android.net.Network.class);
        // Only the job id and extras come from the JobInfo. The binder, network, URIs and the
        // other values are null, 0 or false.
        return constructor.newInstance(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false,
                null, null, null);
    }
}
