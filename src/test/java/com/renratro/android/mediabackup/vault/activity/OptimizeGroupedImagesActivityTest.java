/*
 * Drives the duplicate-photos screen under Robolectric against the stub backend. Uploads become
 * duplicates when pairs of server records are given the same fileFingerPrint property before the
 * optimise prefetch job runs, which yields a "duplicates" group with one grouped entry per shared
 * print. The screen is opened from the storage screen's card, from a hand-built intent, or as a
 * push intent. The tests then use selection (the right title, then a row's select all), the keep
 * and delete buttons and a per-group keep all. They check the keep service's request, the server's
 * kept ids, the groups the adapter still lists, and when the screen finishes.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.AppStart;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ShadowJobIntentService;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.service.KeepAllImagesService;
import com.renratro.android.mediabackup.vault.service.PreFetchOptimizeDataService;
import com.renratro.android.obfuscated.FeatureFlags;
import com.renratro.android.obfuscated.ImageGroup;
import com.renratro.android.obfuscated.OptimizeStorageAdapter;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * H2: copies of one photo come from the server as a group; on the grouped screen the user selects the group and
 * keeps the selection, which the keep service sends to the server. The other groups stay listed, and the screen
 * closes once none is left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
public class OptimizeGroupedImagesActivityTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        ShadowJobIntentService.reset();
        // Nulling the static cache keeps groups from an earlier test out of findGroup.
        OptimizeStorageCache.instance = null;
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void keepsTheSelectedCopies() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        MediaFile first = CloudAccount.uploadedPhoto(context, "beach.jpg");
        MediaFile copy = CloudAccount.uploadedPhoto(context, "beach-1.jpg");
        for (MediaFile file : Arrays.asList(first, copy)) {
            // Both records get the same print, which is what puts them in one group; only their
            // names differ.
            CloudAccount.account().records.get(file.fileId).fields.addProperty("fileFingerPrint", "beach-print");
        }

        PreFetchOptimizeDataService.enqueueOptimizePrefetch();
        ShadowJobIntentService.runPending();
        ImageGroup group = OptimizeStorageCache.getInstance().findGroup("duplicates");
        assertNotNull(group);
        // One print shared by two files gives exactly one group of copies.
        assertEquals(1, group.getGroupedFiles().size());

        // As the storage screen's category card opens it.
        Intent intent = new Intent(context, OptimizeGroupedImagesActivity.class)
                .putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle", group.getDisplayName())
                .putExtra("com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", false)
                .putExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag", group.getTagName());
        // Built by hand with the launch flag set to false, unlike the push-opened screen further
        // down.
        OptimizeGroupedImagesActivity activity =
                Robolectric.buildActivity(OptimizeGroupedImagesActivity.class, intent).setup().get();
        RecyclerView list = activity.imagesFragment.recyclerView;
        // The wait is for the first group row to be laid out before the toolbar and the row's
        // views are used.
        CloudAccount.until(() -> list.getChildCount() > 0);

        // The right title turns selection on; the row's select all becomes visible only
        // afterwards, hence the wait.
        activity.rightTitle.performClick();
        View selectAll = list.getChildAt(0).findViewById(R.id.similar_images_group_select_all);
        CloudAccount.until(() -> selectAll.getVisibility() == View.VISIBLE);
        selectAll.performClick();
        // the app's start asked for the device's unique id
        Shadows.shadowOf(context).clearStartedServices();
        activity.keepButton.performClick();

        Intent keep = Shadows.shadowOf(context).getNextStartedService();
        assertEquals(KeepAllImagesService.class.getName(), keep.getComponent().getClassName());
        // The service runs on the test thread with the started intent, so the server's kept ids
        // can be checked right after.
        Robolectric.buildService(KeepAllImagesService.class, keep).create().get().onHandleIntent(keep);

        // Both the original and the copy are kept, because select all picked the whole group.
        Set<String> kept = new HashSet<>(Arrays.asList(first.fileId, copy.fileId));
        assertEquals(kept, CloudAccount.account().keptFileIds);
    }

    @Test
    public void listsTheGroupsLeftAfterAKeepOrADelete() throws Exception {
        // Three prints give six uploads and three groups of two.
        OptimizeGroupedImagesActivity activity = openDuplicates("beach", "hill", "lake");
        OptimizeStorageAdapter adapter = activity.imagesFragment.getAdapter();
        RecyclerView list = activity.imagesFragment.recyclerView;
        CloudAccount.until(() -> list.getChildCount() == 3);

        // keep the first group, then delete the next: the groups left stay listed
        selectFirstGroup(activity);
        activity.keepButton.performClick();
        // The latest dialog is the one the keep opened. Waiting for it to close and for the
        // adapter to stop loading lets the list settle before it is counted.
        Dialog kept = ShadowDialog.getLatestDialog();
        CloudAccount.until(() -> !kept.isShowing() && !adapter.isLoading());
        // Three groups less the kept one leaves two.
        assertEquals(2, adapter.getItemCount());
        selectFirstGroup(activity);
        activity.deleteButton.performClick();
        // groups is the adapter's backing list, so the wait is for it to drop to one before the
        // item count is read.
        CloudAccount.until(() -> adapter.groups.size() == 1 && !adapter.isLoading());
        assertEquals(1, adapter.getItemCount());
        // the deleted files are no longer selected
        assertTrue(adapter.getSelectedFiles().isEmpty());

        // delete the last group: the screen closes to the clean-up summary
        selectFirstGroup(activity);
        activity.deleteButton.performClick();
        // Deleting the last group finishes the screen, and the next activity the shadow recorded
        // must be the cleaned-up summary.
        CloudAccount.until(activity::isFinishing);
        assertEquals(OptimizeImagesCleanedUpActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keepsAGroupWithItsOwnKeepAll() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Turns on the flag this test needs for the row's keep all; the finally block turns it off
        // again whatever the outcome, so later tests see it off.
        CloudAccount.tweak(FeatureFlags.SHOW_OPTIMIZE_KEEPALL_KEY, true);
        try {
            OptimizeGroupedImagesActivity activity = openDuplicates("beach", "hill");
            OptimizeStorageAdapter adapter = activity.imagesFragment.getAdapter();
            RecyclerView list = activity.imagesFragment.recyclerView;
            CloudAccount.until(() -> list.getChildCount() == 2);

            // the first group's Keep all sends its files to the keep service; the other group stays listed
            Set<String> firstGroup = new HashSet<>();
            // Each adapter group iterates as MediaFiles, and the first group's ids are what the
            // keep request must carry.
            for (MediaFile file : adapter.groups.get(0)) {
                firstGroup.add(file.fileId);
            }
            Shadows.shadowOf(context).clearStartedServices();
            list.getChildAt(0).findViewById(R.id.similar_images_group_keep_all).performClick();
            Intent keep = Shadows.shadowOf(context).getNextStartedService();
            // Run by hand on the test thread, so the server's kept ids are final at the next line.
            Robolectric.buildService(KeepAllImagesService.class, keep).create().get().onHandleIntent(keep);
            assertEquals(firstGroup, CloudAccount.account().keptFileIds);
            Dialog kept = ShadowDialog.getLatestDialog();
            // After the keep dialog closes, the adapter holds one group. The list is waited on
            // until it shows one row as well, so getChildAt(0) below is that group.
            CloudAccount.until(() -> !kept.isShowing());
            assertEquals(1, adapter.getItemCount());
            CloudAccount.until(() -> list.getChildCount() == 1);

            // Keep all on the last group closes the screen, as a grouped Keep of the last group does
            list.getChildAt(0).findViewById(R.id.similar_images_group_keep_all).performClick();
            // Keep all on the only group left must finish the screen.
            CloudAccount.until(activity::isFinishing);
        } finally {
            CloudAccount.tweak(FeatureFlags.SHOW_OPTIMIZE_KEEPALL_KEY, false);
        }
    }

    @Test
    public void saysAllIsCleanedUpWhenAPushFindsNoCopiesLeft() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        // A single upload has no copy, so there is nothing to group as duplicates.
        CloudAccount.uploadedPhoto(context, "beach.jpg");

        // as a push notification opens it: without the launch flag the screen asks the server for its groups itself
        Intent intent = new Intent(context, OptimizeGroupedImagesActivity.class)
                .putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle", "Duplicates")
                .putExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag", "duplicates");
        OptimizeGroupedImagesActivity activity =
                Robolectric.buildActivity(OptimizeGroupedImagesActivity.class, intent).setup().get();
        View message = activity.imagesFragment.messageLayout;
        // The message layout is waited on because the screen fetches its groups itself after
        // opening.
        CloudAccount.until(() -> message.getVisibility() == View.VISIBLE);

        // Once the fetch comes back with no copies, the spinner is gone and the header says the
        // images are already cleaned up.
        assertEquals(View.GONE, activity.imagesFragment.progressBar.getVisibility());
        assertEquals(context.getString(R.string.images_already_cleaned_up_header),
                ((TextView) message.findViewById(R.id.message_text)).getText().toString());
    }

    /**
     * Signs in with two backed-up copies of each photo named, and opens the duplicate groups the server finds as
     * the user does: the storage screen from the account tab, then its Duplicates card.
     */
    private static OptimizeGroupedImagesActivity openDuplicates(String... prints) throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        for (String print : prints) {
            // Each print gives two names sharing one fingerprint. For example, "beach" gives
            // beach.jpg and beach-1.jpg with beach-print, so n prints make n groups of two.
            for (String name : Arrays.asList(print + ".jpg", print + "-1.jpg")) {
                MediaFile file = CloudAccount.uploadedPhoto(context, name);
                CloudAccount.account().records.get(file.fileId).fields.addProperty("fileFingerPrint", print + "-print");
            }
        }
        PreFetchOptimizeDataService.enqueueOptimizePrefetch();
        // runPending runs the prefetch, so the duplicates group is cached before its display name
        // is used below.
        ShadowJobIntentService.runPending();
        ImageGroup group = OptimizeStorageCache.getInstance().findGroup("duplicates");

        OptimizeStorageActivity storage = CloudAccount.storageScreen();
        CloudAccount.until(() -> AppStart.clickText(storage, group.getDisplayName()));
        // The intent the storage screen's card started is replayed, so the grouped screen gets the
        // card's extras.
        return Robolectric.buildActivity(OptimizeGroupedImagesActivity.class,
                Shadows.shadowOf(storage).getNextStartedActivity()).setup().get();
    }

    /** Starts selection with the toolbar's right title and selects all of the first group listed. */
    private static void selectFirstGroup(OptimizeGroupedImagesActivity activity) throws Exception {
        RecyclerView list = activity.imagesFragment.recyclerView;
        // Each call turns selection on through the right title before the first row's select all
        // is used.
        activity.rightTitle.performClick();
        // The view is looked up again rather than held, since the row can be rebound after the
        // mode changes.
        CloudAccount.until(() -> list.getChildAt(0).findViewById(R.id.similar_images_group_select_all).isShown());
        list.getChildAt(0).findViewById(R.id.similar_images_group_select_all).performClick();
    }
}
