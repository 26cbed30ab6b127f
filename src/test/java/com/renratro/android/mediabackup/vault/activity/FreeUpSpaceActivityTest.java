/*
 * Opens the free-up-space screen from the storage screen, confirms the delete, and checks that
 * only the device copies of two backed-up photos disappear. Counts load asynchronously into
 * freeUpStats, and the delete schedules a JobScheduler job. Robolectric does not run that job, so
 * the test calls the service's onHandleWork directly. Completing that work lets the screen finish
 * and start the result screen with the freed size.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.AppStart;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.service.FreeUpSpaceService;
import com.renratro.android.mediabackup.vault.service.JobSchedulerIds;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * H1: the storage screen, from the account tab, counts the backed-up photos still on the device; free up space removes
 * the device's copies on confirmation and shows the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeUpSpaceActivityTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        // Clears the shared cache instance so values from an earlier test cannot reach this one's
        // counts.
        OptimizeStorageCache.instance = null;
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void removesTheDeviceCopiesOfBackedUpPhotos() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        MediaFile beach = CloudAccount.uploadedPhoto(context, "beach.jpg");
        MediaFile dune = CloudAccount.uploadedPhoto(context, "dune.jpg");

        // the storage screen opens from the account tab, and its free-up card opens the screen with its counts
        OptimizeStorageActivity storage = CloudAccount.storageScreen();
        // clickText returns false until the card's text is on screen, so the poll repeats until
        // the click lands.
        CloudAccount.until(() -> AppStart.clickText(storage, context.getString(R.string.free_up_space_card_message)));
        Intent intent = Shadows.shadowOf(storage).getNextStartedActivity();
        FreeUpSpaceActivity activity = Robolectric.buildActivity(FreeUpSpaceActivity.class, intent).setup().get();
        // The stats arrive asynchronously and are null until then.
        CloudAccount.until(() -> activity.freeUpStats != null);
        assertEquals(2L, activity.getStat("PictureFreeUpCount"));
        // 2048 is the combined size reported for the two uploaded photos.
        assertEquals(2048L, activity.getStat("PictureFreeUpSize"));
        Button freeUp = activity.findViewById(R.id.free_up_space_button);
        assertTrue(freeUp.isEnabled());

        freeUp.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The host runs the index refresh job the screen schedules once the copies are gone.
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job being pending marks the point where the screen has already removed the copies,
        // as the next line checks.
        CloudAccount.until(() -> jobs.getPendingJob(JobSchedulerIds.FreeUpSpaceService.getJobId()) != null);
        assertFalse(new File(beach.path).exists());
        // The service is built and its work run by hand, passing the activity's deletedSize as the
        // total size extra the service reads.
        Robolectric.buildService(FreeUpSpaceService.class).create().get().onHandleWork(new Intent(context, FreeUpSpaceService.class)
                .putExtra("com.renratro.android.mediabackup.vault.service.extra.TotalFileSize", activity.deletedSize));

        CloudAccount.until(activity::isFinishing);
        assertFalse(new File(beach.path).exists());
        assertFalse(new File(dune.path).exists());
        // Both records remain on the server, so the delete touched only the device.
        assertEquals(2, CloudAccount.account().records.size());
        Intent result = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(OptimizeImagesCleanedUpActivity.class.getName(), result.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the comparison with 2048.
        assertEquals(2048L, result.getLongExtra("com.renratro.android.mediabackup.vault.activity.extra.DeletedImagesSize", 0));
    }
}
