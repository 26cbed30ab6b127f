/*
 * Drives the sync job end to end against the backend. Each test sets up an account, puts photos on
 * the device or records on the server, asks SyncNotifier to schedule a sync, and then runs that
 * job itself through runScheduledSync. runScheduledSync is public and other tests use it too. It
 * finds the pending job by its derived id, calls onStartJob with the job's parameters, and waits
 * up to 120 seconds for an empty task queued after the sync work on the service's executor. The
 * tests then check the last sync result, the server's records and stored bytes, the local File
 * table, and whether the camera photo stays on the device.
 */
package com.renratro.android.mediabackup.vault.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.graphics.Color;

import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.SyncFixture;
import com.google.gson.JsonObject;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.obfuscated.BaseCameraFeature;
import com.renratro.android.obfuscated.FileDatabase;
import com.renratro.android.obfuscated.SyncNotifier;
import com.renratro.android.stubs.server.BackendServer;
import com.renratro.android.stubs.server.CloudService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * C1 and C2: the job SyncNotifier schedules, run in the sync service as the system runs it. A photo taken with the
 * app's camera is backed up (the account on the server gets a complete record and the photo's bytes), and the
 * account's records are fetched into the File table.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobServiceTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    /** Runs the job SyncNotifier scheduled in the sync service, as the system would, and waits for it. */
    public static void runScheduledSync(Context context) throws Exception {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The id is the hashCode of "trigger:" followed by SyncNotifier's class name, so the
        // lookup only finds a job that was scheduled under that same string.
        int id = String.format("trigger:%s", SyncNotifier.class.getName()).hashCode();
        JobInfo job = scheduler.getPendingJob(id);
        // Confirms the job targets SyncJobService before running it there.
        assertEquals(SyncJobService.class.getName(), job.getService().getClassName());
        SyncJobService service = Robolectric.buildService(SyncJobService.class).create().get();
        // Calls onStartJob directly with parameters rebuilt from the pending JobInfo, as the
        // scheduler would.
        service.onStartJob(SyncFixture.parametersOf(job));
        // The empty task is queued after the sync's work on the same executor; get blocks until it
        // runs and throws TimeoutException after 120 seconds.
        service.getExecutor().submit(() -> { }).get(120, TimeUnit.SECONDS);
    }

    @Test
    public void newPhotoIsBackedUpToTheAccount() throws Exception {
        Application app = SyncFixture.setUpAccount();
        // Placed in the app's own camera directory, so the test covers removal of such a photo
        // after backup.
        File photo = SyncFixture.writePhoto(BaseCameraFeature.getPhotoDirectory(app), "IMG_20240101_101010.jpg", Color.BLUE);
        // The bytes are read before syncing, because the file is gone afterwards.
        byte[] content = Files.readAllBytes(photo.toPath());

        // Schedules the job that runScheduledSync looks up and runs; without it, the pending-job
        // lookup finds nothing.
        SyncNotifier.scheduleSyncJob(app, "Start", false, true);
        runScheduledSync(app);

        assertEquals(SyncResult.Success, SyncSetting.LastSyncResult.getValue(app));
        CloudService cloud = BackendServer.instance.cloud;
        CloudService.Account account = cloud.accounts.get(CloudAccount.ACCOUNT_ID);
        // Exactly one record: the one new photo, with no duplicate.
        assertEquals(1, account.records.size());
        CloudService.Record record = account.records.values().iterator().next();
        assertTrue(record.is("COMPLETE"));
        assertEquals(photo.getName(), record.fields.get("fileName").getAsString());
        // The object stored under the record's key must match the local file byte for byte.
        assertArrayEquals(content, cloud.objects.get(CloudService.key(account, record)).data);
        // a photo of the app's own camera leaves the device once it is in the cloud
        assertFalse(photo.exists());
    }

    /** C2: a fresh install fetches the account's records and keeps those of photos it does not hold in the File table. */
    @Test
    public void accountRecordsAreSavedToTheFileTable() throws Exception {
        Application app = SyncFixture.setUpAccount();
        // The record carries the fields the client reads and is seeded only on the server, so this
        // install has no local copy of it.
        JsonObject fields = new JsonObject();
        fields.addProperty("fileName", "IMG_from_another_phone.jpg");
        fields.addProperty("fileType", "image/jpeg");
        fields.addProperty("fileSize", 3);
        fields.addProperty("fileFingerPrint", "elsewhere");
        fields.addProperty("fileCreationDate", 1700000000000L);
        CloudService.Record record = new CloudService.Record("F000000000042", fields);
        // Marked COMPLETE on the server; the saved row below must carry FileState.COMPLETE.
        record.state = "COMPLETE";
        CloudAccount.account().records.put(record.fileId, record);
        // The object's three bytes agree with the record's fileSize of 3.
        BackendServer.instance.cloud.objects.put(CloudService.key(CloudAccount.account(), record),
                new CloudService.StoredObject(new byte[]{1, 2, 3}, "image/jpeg", "etag"));

        SyncNotifier.scheduleSyncJob(app, "Start", false, true);
        runScheduledSync(app);

        assertEquals(SyncResult.Success, SyncSetting.LastSyncResult.getValue(app));
        MediaFile saved = FileDatabase.getInstance(app).getMediaFile("F000000000042");
        assertEquals("IMG_from_another_phone.jpg", saved.fileName);
        assertEquals(FileState.COMPLETE, saved.fileState);
        // On the cloud but not on the device, since no local file exists for it.
        assertTrue(saved.isOnCloud() && !saved.isOnDevice());
        assertTrue((Boolean) FileSyncSetting.AccountFileRecordsFetched.getValue(app));
    }

    /** C2: a later fetch asks for the records changed since the last full one, and keeps those of every page. */
    @Test
    public void changedRecordsOfEveryPageAreSavedToTheFileTable() throws Exception {
        Application app = SyncFixture.setUpAccount();
        // A last filter call one hour ago makes this a later fetch, which asks only for records
        // changed since then.
        long lastFilterCall = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1);
        FileSyncSetting.LastFilterCallTime.setValue(app, lastFilterCall);
        // A batch size of 1 puts each of the two records on its own page, so both pages must be
        // fetched.
        FileSyncSetting.FileBatchSize.setValue(app, 1);
        String[] fileIds = {"F000000000041", "F000000000042"};
        for (String fileId : fileIds) {
            JsonObject fields = new JsonObject();
            fields.addProperty("fileName", "IMG_" + fileId + ".jpg");
            fields.addProperty("fileType", "image/jpeg");
            fields.addProperty("fileSize", 3);
            fields.addProperty("fileFingerPrint", "elsewhere" + fileId);
            fields.addProperty("fileCreationDate", 1700000000000L);
            CloudService.Record record = new CloudService.Record(fileId, fields);
            record.state = "COMPLETE";
            // Modified one second after the last filter call, so each record falls inside the
            // changed-since window.
            record.modified = lastFilterCall + 1000;
            CloudAccount.account().records.put(record.fileId, record);
        }

        SyncNotifier.scheduleSyncJob(app, "Start", false, true);
        runScheduledSync(app);

        assertEquals(SyncResult.Success, SyncSetting.LastSyncResult.getValue(app));
        // Both ids must be in the File table, which fails if paging stops after the first page.
        for (String fileId : fileIds) {
            assertEquals("IMG_" + fileId + ".jpg", FileDatabase.getInstance(app).getMediaFile(fileId).fileName);
        }
    }

    /** C1: a first backup that does not fit in the account's plan (HTTP 507) ends with the cloud storage exceeded. */
    @Test
    public void firstBackupOverThePlanEndsWithCloudStorageExceeded() throws Exception {
        Application app = SyncFixture.setUpAccount();
        File photo = SyncFixture.writePhoto(BaseCameraFeature.getPhotoDirectory(app), "IMG_20240101_101010.jpg", Color.BLUE);
        // planStorageMegabytes is static, so it is saved here and restored in finally to keep the
        // zero plan out of later tests.
        long plan = BackendServer.planStorageMegabytes;
        // A zero-megabyte plan makes the first upload exceed the plan, which the server answers
        // with HTTP 507.
        BackendServer.planStorageMegabytes = 0;
        try {
            SyncNotifier.scheduleSyncJob(app, "Start", false, true);
            runScheduledSync(app);
        } finally {
            BackendServer.planStorageMegabytes = plan;
        }

        assertEquals(SyncResult.CloudStorageExceeded, SyncSetting.LastSyncResult.getValue(app));
        // No record is left on the account after the refused upload.
        assertTrue(CloudAccount.account().records.isEmpty());
        // The photo stays on the device because it never reached the cloud.
        assertTrue(photo.exists());
    }
}
