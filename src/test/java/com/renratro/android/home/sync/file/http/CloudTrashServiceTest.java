/*
 * Sets up an account with four uploaded photos and marks three of them, in the local database, as
 * trashed with a pending Trash operation. It sets a batch size below that count and enqueues one
 * CloudTrashService work item, run through ShadowJobIntentService. It then checks each file's
 * record on the server account and its stored operation. Queued work is reset and the backend
 * server started before each test.
 */
package com.renratro.android.home.sync.file.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.ShadowJobIntentService;
import com.renratro.android.mediabackup.vault.SyncFixture;
import com.renratro.android.obfuscated.FileDatabase;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * C3: files queued for trashing (a delete from the cloud, or one the sync found) are moved to the server's trash by
 * the trash job (10101) in batches, and their queued operation is cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
public class CloudTrashServiceTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        ShadowJobIntentService.reset();
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void queuedFilesAreTrashedOnTheServerInBatches() throws Exception {
        Application app = SyncFixture.setUpAccount();
        MediaFile[] files = {CloudAccount.uploadedPhoto(app, "a.jpg"), CloudAccount.uploadedPhoto(app, "b.jpg"),
                CloudAccount.uploadedPhoto(app, "c.jpg")};
        // This photo is never queued, so its record must stay COMPLETE and the job must touch only
        // queued files.
        MediaFile kept = CloudAccount.uploadedPhoto(app, "kept.jpg");
        for (MediaFile file : files) {
            file.fileState = FileState.TRASHED;
            file.fileOperation = FileOperation.Trash;
            // Writes both fields through updateFile, so the stored rows, not just these objects,
            // carry the trashed state and the Trash operation.
            FileDatabase.getInstance(app).updateFile(file);
        }
        // A batch size of 2 for three queued files means two batches, one of two files and one of
        // one. Every file must still end up trashed.
        FileSyncSetting.FileTrashBatchSize.setValue(app, 2);

        // The intent carries no extras, and 10101 is the job id passed to enqueueWork.
        JobIntentService.enqueueWork(app, CloudTrashService.class, 10101, new Intent(app, CloudTrashService.class));
        // One enqueue gives one run, and the checks that follow need every file trashed after it,
        // so both batches are handled within that single run.
        assertEquals(1, ShadowJobIntentService.runPending());

        for (MediaFile file : files) {
            assertTrue(file.fileName, CloudAccount.account().records.get(file.fileId).is("TRASHED"));
            // The operation is read back from the database, so the job must clear the stored row
            // as well as trash the server record.
            assertEquals(FileOperation.None, FileDatabase.getInstance(app).getMediaFile(file.fileId).fileOperation);
        }
        assertTrue(CloudAccount.account().records.get(kept.fileId).is("COMPLETE"));
    }
}
