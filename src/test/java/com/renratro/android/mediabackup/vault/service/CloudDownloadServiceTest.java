/*
 * Traces a download from cloud to device. A server record and stored object are set up for a
 * photo, and the File table gets a matching row whose path points where no file exists yet.
 * DeleteMediaTask.download then runs from a real activity. The task finishes asynchronously, so
 * the test waits for its onComplete flag and then runs the one job it enqueued through
 * ShadowJobIntentService. Reading the row back shows whether the file is on both device and cloud,
 * whether its pending operation is cleared, and whether its path holds the server's bytes.
 */
package com.renratro.android.mediabackup.vault.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.ShadowJobIntentService;
import com.renratro.android.mediabackup.vault.SyncFixture;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.obfuscated.DeleteMediaTask;
import com.renratro.android.obfuscated.FileDatabase;
import com.renratro.android.obfuscated.FileFingerprints;
import com.renratro.android.stubs.server.BackendServer;
import com.renratro.android.stubs.server.CloudService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * C4: a photo held only in the cloud is saved to the device: the download check marks it and starts the download
 * service, which fetches the photo's bytes from the server into a file the File table then points at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
public class CloudDownloadServiceTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        // Clears jobs queued by earlier tests, so runPending counts only this test's job.
        ShadowJobIntentService.reset();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void cloudPhotoIsDownloadedToTheDevice() throws Exception {
        Application app = SyncFixture.setUpAccount();
        byte[] content = {7, 7, 7, 1, 2, 3};
        File original = new File(app.getCacheDir(), "original.jpg");
        Files.write(original.toPath(), content);
        // The fingerprint is taken from a local copy of the same bytes, so the server record, the
        // File row and the downloaded file all carry one fingerprint.
        String fingerPrint = FileFingerprints.compute(original);
        JsonObject fields = new JsonObject();
        fields.addProperty("fileName", "IMG_from_the_cloud.jpg");
        fields.addProperty("fileType", "image/jpeg");
        fields.addProperty("fileSize", content.length);
        fields.addProperty("fileCreationDate", 1700000000000L);
        fields.addProperty("fileFingerPrint", fingerPrint);
        // The record takes the server's next file id, and that one id keys the account's records,
        // the stored object and the File row.
        CloudService.Record record = new CloudService.Record(BackendServer.instance.cloud.nextFileId(), fields);
        record.state = "COMPLETE";
        CloudAccount.account().records.put(record.fileId, record);
        // The stored object keeps the photo's bytes under the key built from account and record;
        // these are the bytes the final assertion expects at the saved path.
        BackendServer.instance.cloud.objects.put(CloudService.key(CloudAccount.account(), record),
                new CloudService.StoredObject(content, "image/jpeg", "etag"));
        MediaFile file = new MediaFile();
        file.fileId = record.fileId;
        file.fileName = "IMG_from_the_cloud.jpg";
        file.fileType = "image/jpeg";
        file.fileSize = content.length;
        file.fileCreationDate = 1700000000000L;
        file.fileState = FileState.COMPLETE;
        // as the account's records are kept: a path named after the file id, where it is not yet
        file.path = new File(app.getExternalFilesDir(null), record.fileId).getPath();
        file.fileFingerPrint = fingerPrint;
        // The row is saved and then read back, so the task receives the row as the database holds
        // it.
        FileDatabase.getInstance(app).saveFile(file);
        file = FileDatabase.getInstance(app).getMediaFile(record.fileId);

        // the phone has room for the photo
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Registers 1000 total, free and available blocks for the Pictures directory.
        ShadowStatFs.registerStats(pictures, 1000, 1000, 1000);
        // DeleteMediaTask takes an activity, so a plain AppCompatActivity is built and set up for
        // it.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AtomicBoolean enqueued = new AtomicBoolean();
        // Only onComplete matters here: it sets the flag the test waits on, while onDismiss does
        // nothing.
        new DeleteMediaTask(activity, true, UIEventScreen.FullView).download(Collections.singletonList(file),
                new DeleteMediaTask.MessageCallback() {
                    @Override
                    public void onComplete() {
                        enqueued.set(true);
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
        // download returns before its work is queued, so the test blocks until onComplete has set
        // the flag.
        CloudAccount.until(enqueued::get);
        // Exactly one job must be pending, and runPending runs it synchronously here.
        assertEquals(1, ShadowJobIntentService.runPending());

        MediaFile saved = FileDatabase.getInstance(app).getMediaFile(record.fileId);
        assertTrue(saved.isOnDevice() && saved.isOnCloud());
        assertEquals(FileOperation.None, saved.fileOperation);
        // saved.path now names a real file whose bytes match the server object, no longer the
        // empty path set at the start.
        assertArrayEquals(content, Files.readAllBytes(new File(saved.path).toPath()));
    }
}
