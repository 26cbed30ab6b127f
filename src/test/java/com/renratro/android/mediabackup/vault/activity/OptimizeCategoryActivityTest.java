/*
 * Drives the screenshot clean-up category end to end under Robolectric against the stub backend.
 * Each test signs in, uploads three screenshots and runs the optimise prefetch job, so the cache
 * holds a "screenshots" group. It then opens the category screen either through the storage
 * screen's card or as a push intent that carries only a title and a tag. Keep actions are checked
 * by reading the keep service's start intent, and one test runs that service by hand so the server
 * and cache can be inspected. Setup resets the server, the job shadow and the cache singleton, and
 * every test stores the screen's controller in a field so teardown can destroy it.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.AppStart;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ShadowJobIntentService;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.service.KeepAllImagesService;
import com.renratro.android.mediabackup.vault.service.PreFetchOptimizeDataService;
import com.renratro.android.obfuscated.ImageGroup;
import com.renratro.android.obfuscated.OptimizeCategoryAdapter;
import com.renratro.android.obfuscated.OptimizeCategoryFragment;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

/**
 * H2: the optimise prefetch job takes the server's clean-up categories into the cache; the storage screen, from the
 * account tab, shows them and opens the category screen, which lists the screenshots, and "keep all" has the keep
 * service tell the server, which no longer offers them; the toolbar's Select lets the user keep only some of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
public class OptimizeCategoryActivityTest {

    /**
     * Controller of the category screen this test opened. JUnit makes a new instance per test, so
     * each test assigns it, directly or through openCategory, before stopServer dereferences it.
     */
    private ActivityController<OptimizeCategoryActivity> opened;

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        // Jobs queued by an earlier test are cleared, so runPending only runs what this test
        // enqueues.
        ShadowJobIntentService.reset();
        // The cache is a static singleton that outlives a single test; nulling it keeps an earlier
        // test's groups out of this one.
        OptimizeStorageCache.instance = null;
    }

    @After
    public void stopServer() {
        BackendServer.stop();
        // the screen goes, as on back, so its list no longer follows the deletes of later tests
        opened.pause().stop().destroy();
    }

    @Test
    public void keepsTheScreenshotsOnTheServer() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Set<String> screenshots = backedUpScreenshots(context);
        ImageGroup group = OptimizeStorageCache.getInstance().findGroup("screenshots");
        assertNotNull(group);
        // Three uploads, Screenshot_1 to Screenshot_3, give one group with a count of 3. That
        // holds only because backedUpScreenshots ran the prefetch job before returning.
        assertEquals(3, group.getCount());

        OptimizeCategoryActivity activity = openCategory(group);
        // the app's start asked for the device's unique id
        Shadows.shadowOf(context).clearStartedServices();
        activity.findViewById(R.id.keep_photos_button).performClick();

        // The first service started after the clear is the keep request, and its MediaFileList
        // extra must carry exactly the three uploaded file ids.
        Intent keep = Shadows.shadowOf(context).getNextStartedService();
        assertEquals(KeepAllImagesService.class.getName(), keep.getComponent().getClassName());
        assertEquals(screenshots, keptFileIds(keep));

        // The service is built with the same intent and onHandleIntent is called directly on the
        // test thread, so its work is done before the asserts below read the server and the cache.
        KeepAllImagesService service = Robolectric.buildService(KeepAllImagesService.class, keep).create().get();
        service.onHandleIntent(keep);

        assertEquals(screenshots, CloudAccount.account().keptFileIds);
        // After the keep the cached screenshots group counts zero, matching a server that no
        // longer offers those files.
        assertEquals(0, OptimizeStorageCache.getInstance().findGroup("screenshots").getCount());
    }

    @Test
    public void keepsThePickedScreenshots() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Set<String> screenshots = backedUpScreenshots(context);
        OptimizeCategoryActivity activity = openCategory(OptimizeStorageCache.getInstance().findGroup("screenshots"));

        // the toolbar's right title offers to select; the user then leaves one screenshot out and keeps the others
        assertTrue(AppStart.clickText(activity, context.getString(R.string.media_thumbnail_select)));
        // Idling the main looper lets select mode take effect before the adapter's cells are
        // looked up.
        ShadowLooper.idleMainLooper();
        OptimizeCategoryAdapter adapter = ((OptimizeCategoryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FRAGMENT_TAG")).getAdapter();
        // The last adapter position is the cell that gets clicked. In select mode that click
        // leaves it out of the selection, and its tag is the MediaFile it shows.
        View cell = adapter.attachedRecyclerView.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView;
        cell.performClick();
        // The left-out file's id is removed from the expected set, so two of the three ids remain
        // to be sent.
        screenshots.remove(((MediaFile) cell.getTag()).fileId);
        // Services started up to here, including those at app start, are dropped so the next
        // started service is the keep request.
        Shadows.shadowOf(context).clearStartedServices();
        activity.findViewById(R.id.keep_photos_button).performClick();

        Intent keep = Shadows.shadowOf(context).getNextStartedService();
        assertEquals(screenshots, keptFileIds(keep));
    }

    @Test
    public void closesOnceAPushOpenedCategoryIsAllKept() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        backedUpScreenshots(context);
        // as a push notification opens it: without the launch flag the screen loads its category and follows the cache
        Intent intent = new Intent(context, OptimizeCategoryActivity.class)
                .putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle", "Screenshots")
                .putExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag", "screenshots");
        // Kept in the field so teardown destroys this screen as well.
        opened = Robolectric.buildActivity(OptimizeCategoryActivity.class, intent);
        OptimizeCategoryActivity activity = opened.setup().get();
        OptimizeCategoryAdapter adapter = ((OptimizeCategoryFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FRAGMENT_TAG")).getAdapter();
        // There is no group count to wait on here, so the wait is for the screen's own load to
        // reach the three uploads.
        CloudAccount.until(() -> adapter.getAllMediaFiles() != null && adapter.getAllMediaFiles().size() == 3);

        // the user keeps two of the screenshots, then the one left: the emptied category closes
        assertTrue(AppStart.clickText(activity, context.getString(R.string.media_thumbnail_select)));
        ShadowLooper.idleMainLooper();
        // As in the previous test, select mode starts with every cell picked. Clicking the last
        // cell leaves two screenshots for the first keep.
        adapter.attachedRecyclerView.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView.performClick();
        activity.findViewById(R.id.keep_photos_button).performClick();
        ShadowLooper.idleMainLooper();
        // Selecting again picks the one screenshot left, and the second keep sends it without any
        // cell being clicked.
        assertTrue(AppStart.clickText(activity, context.getString(R.string.media_thumbnail_select)));
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.keep_photos_button).performClick();

        // No keep service is run by hand here, so the test passes only once the activity itself
        // finishes.
        CloudAccount.until(activity::isFinishing);
    }

    @Test
    public void showsTheNoNetworkMessageWhenAPushOpensItOffline() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // The account is signed in, but nothing is uploaded and no prefetch runs.
        CloudAccount.signIn(context);
        // A null active network makes the device read as offline to code that asks
        // ConnectivityManager.
        Shadows.shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        // as a push notification opens it: without the launch flag the screen loads its category itself
        Intent intent = new Intent(context, OptimizeCategoryActivity.class)
                .putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle", "Screenshots")
                .putExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag", "screenshots");
        opened = Robolectric.buildActivity(OptimizeCategoryActivity.class, intent);
        // The fragment's root view holds the message, text and progress views checked below.
        View screen = opened.setup().get().getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG").getView();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.message_layout).getVisibility());
        assertEquals(context.getString(R.string.no_network_header),
                ((TextView) screen.findViewById(R.id.message_text)).getText().toString());
        // Offline, the loading spinner is hidden, so the screen shows the message instead of
        // staying in a loading state.
        assertEquals(View.GONE, screen.findViewById(R.id.sync_loading_items_progress_bar).getVisibility());
    }

    /** Three backed-up screenshots, which the optimise prefetch job takes into the cache as a category: their file ids. */
    private static Set<String> backedUpScreenshots(Application context) throws Exception {
        CloudAccount.signIn(context);
        Set<String> screenshots = new HashSet<>();
        // The loop runs three times, giving Screenshot_1.jpg to Screenshot_3.jpg, which matches
        // the counts of 3 asserted by the tests.
        for (int i = 1; i <= 3; i++) {
            screenshots.add(CloudAccount.uploadedPhoto(context, "Screenshot_" + i + ".jpg").fileId);
        }
        PreFetchOptimizeDataService.enqueueOptimizePrefetch();
        // runPending runs the queued prefetch, so the group is in the cache before the callers
        // look it up.
        ShadowJobIntentService.runPending();
        return screenshots;
    }

    /** The file ids the keep service is asked to keep. */
    private static Set<String> keptFileIds(Intent keep) {
        Set<String> sent = new HashSet<>();
        // Only the ids of the keep request's MediaFile list are compared, as a set, so order and
        // repeats do not matter.
        for (MediaFile file : keep.<MediaFile>getParcelableArrayListExtra(
                "com.renratro.android.mediabackup.vault.service.extra.MediaFileList")) {
            sent.add(file.fileId);
        }
        return sent;
    }

    /** Opens the category screen as a user does: the account tab's storage row, then the category's card. */
    private OptimizeCategoryActivity openCategory(ImageGroup group) throws Exception {
        // the storage screen opens from the account tab, with one card a category, which opens the category
        OptimizeStorageActivity storage = CloudAccount.storageScreen();
        // The click is retried until the storage screen shows a card with the group's display
        // name; clickText returns true once it has clicked it.
        CloudAccount.until(() -> AppStart.clickText(storage, group.getDisplayName()));
        // The intent the storage screen started is replayed to build the category screen, so the
        // screen gets the same extras a user's tap gives.
        opened = Robolectric.buildActivity(OptimizeCategoryActivity.class, Shadows.shadowOf(storage).getNextStartedActivity());
        OptimizeCategoryActivity activity = opened.setup().get();
        OptimizeCategoryFragment fragment =
                (OptimizeCategoryFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        // The wait holds until the adapter exists and has loaded as many files as the group counts
        // (3 in these tests), so cells can be clicked.
        CloudAccount.until(() -> fragment.getAdapter() != null && fragment.getAdapter().getAllMediaFiles() != null
                && fragment.getAdapter().getAllMediaFiles().size() == group.getCount());
        return activity;
    }
}
