/*
 * Sets up an account with three uploaded photos, runs DeleteMediaTask on two of them and drives
 * the delete options sheet it shows. Picking the only option reports CloudTrash through the
 * callback and enqueues two jobs. Running those jobs moves both records to TRASHED, on the server
 * and in FileDatabase, and works out the free-up size again. The third photo's record and the
 * files on the device are checked as unchanged.
 */
package com.renratro.android.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ShadowJobIntentService;
import com.renratro.android.mediabackup.vault.SyncFixture;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * C5: deleting backed-up photos from the cloud: the delete options offer the cloud, the choice marks the files
 * trashed, the trash service moves them to the server's trash and the free-up size is worked out again; the
 * device copies stay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
public class DeleteControllerTest {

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
    public void photosDeletedFromTheCloudGoToTheServersTrash() throws Exception {
        Application app = SyncFixture.setUpAccount();
        MediaFile beach = CloudAccount.uploadedPhoto(app, "beach.jpg");
        MediaFile dune = CloudAccount.uploadedPhoto(app, "dune.jpg");
        MediaFile kept = CloudAccount.uploadedPhoto(app, "kept.jpg");
        // Zeroed so that the value read at the end can only come from the recalculation the delete
        // triggers.
        UISetting.DeletableFileSize.setValue(app, 0L);

        // A plain AppCompatActivity is enough to host the options sheet.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AtomicReference<UIEventAction> done = new AtomicReference<>();
        // done::set stores the action the task reports once the delete is chosen and done.
        new DeleteMediaTask(activity, false, UIEventScreen.Gallery).delete(Arrays.asList(beach, dune), done::set);

        BottomSheetDialog options = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = options.findViewById(R.id.delete_options_list);
        // The sheet's RecyclerView is measured and laid out by hand because view holders exist
        // only after layout; without this, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Only one option is offered: deleting from the cloud.
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The callback can arrive later than the click, so the test waits for it.
        CloudAccount.until(() -> done.get() != null);
        assertEquals(UIEventAction.CloudTrash, done.get());

        // the host runs the free-up size update and the trash job the delete enqueued
        assertEquals(2, ShadowJobIntentService.runPending());
        for (MediaFile file : Arrays.asList(beach, dune)) {
            // Both records are trashed on the server, their rows are TRASHED with no pending
            // operation, and the device files still exist.
            assertTrue(CloudAccount.account().records.get(file.fileId).is("TRASHED"));
            MediaFile saved = FileDatabase.getInstance(app).getMediaFile(file.fileId);
            assertEquals(FileState.TRASHED, saved.fileState);
            assertEquals(FileOperation.None, saved.fileOperation);
            assertTrue(new File(file.path).exists());
        }
        assertTrue(CloudAccount.account().records.get(kept.fileId).is("COMPLETE"));
        // A value of 1024 instead of the 0 set above shows the free-up size was worked out again.
        assertEquals(1024L, (long) UISetting.DeletableFileSize.getValue(app));
    }
}
