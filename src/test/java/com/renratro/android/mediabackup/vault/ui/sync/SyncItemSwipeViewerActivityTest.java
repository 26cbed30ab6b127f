/*
 * Drives the full-screen photo viewer through two launches against a local BackendServer: first as
 * the gallery opens it, then as the storage clean-up opens it. The first launch rotates the
 * activity and waits for the first page's load task. It then taps favourite, info and slideshow,
 * checking the server record, the started intent and the pager position. The viewer takes its
 * photos from the static mediaFiles list, which must be filled before each build, and reads its
 * options from extras that share the EXTRA prefix. The second launch listens on a local broadcast
 * to see which photo keep reports.
 */
package com.renratro.android.mediabackup.vault.ui.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ShadowJobIntentService;
import com.renratro.android.mediabackup.vault.activity.MediaInfoActivity;
import com.renratro.android.obfuscated.FavoriteManager;
import com.renratro.android.obfuscated.SyncItemViewerFragment;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * D2: a photo opened full screen from the gallery is shown, and stays when the phone is turned; made a favourite,
 * it is tagged so on the server; its info opens; the slideshow moves on to the next photo. Opened from the storage
 * clean-up, keep takes the photo out of the viewer and tells the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
public class SyncItemSwipeViewerActivityTest {

    /**
     * Prefix shared by every extra name the viewer reads and by the keep broadcast's extra; a key
     * built without it is not seen.
     */
    private static final String EXTRA = "com.renratro.android.mediabackup.vault.activity.extra.";

    @Before
    public void startServer() throws Exception {
        // The job queue is cleared first so jobs left from an earlier test do not run in this one.
        ShadowJobIntentService.reset();
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void showsFavouritesInformsPlaysAndKeeps() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        MediaFile beach = CloudAccount.uploadedPhoto(context, "beach.jpg");
        MediaFile dune = CloudAccount.uploadedPhoto(context, "dune.jpg");

        // as the gallery opens it, held upright
        RuntimeEnvironment.setQualifiers("+port");
        // mediaFiles is a static field read when the activity is created, so it must be filled
        // before setup; it is filled again for the second launch.
        SyncItemSwipeViewerActivity.mediaFiles = new ArrayList<>(Arrays.asList(beach, dune));
        // CurrentItem 0 opens on beach; ShowCount is off here, while the second launch turns it on
        // and checks the count title.
        Intent intent = new Intent(context, SyncItemSwipeViewerActivity.class)
                .putExtra(EXTRA + "CurrentItem", 0)
                .putExtra(EXTRA + "ShowCount", false);
        // setup runs create, start and resume, so the pages exist before the rotation.
        ActivityController<SyncItemSwipeViewerActivity> opened =
                Robolectric.buildActivity(SyncItemSwipeViewerActivity.class, intent).setup();
        SyncItemSwipeViewerActivity viewer = opened.get();
        // turned, the same viewer stays and shows its bottom favourite button
        RuntimeEnvironment.setQualifiers("+land");
        // Robolectric's configurationChange recreates the activity unless it handles the change
        // itself, so assertSame proves the same instance survives the turn.
        opened.configurationChange();
        assertSame(viewer, opened.get());
        assertEquals(View.VISIBLE, viewer.favoriteButton.getVisibility());
        // The first fragment is taken as the page for item 0, beach.
        SyncItemViewerFragment page = (SyncItemViewerFragment) viewer.getSupportFragmentManager().getFragments().get(0);
        // loadTask is created and run asynchronously, so the test waits until it exists and has
        // finished; only then does get() return without blocking.
        CloudAccount.until(() -> page.loadTask != null && page.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        // The load task's result is the local path of the photo shown.
        assertEquals(beach.path, page.loadTask.get());
        assertEquals(View.VISIBLE, page.imageView.getVisibility());

        // The favourite click enqueues a job, and runPending runs it; the server's tag is checked
        // only after that.
        viewer.findViewById(R.id.button_favorite).performClick();
        ShadowJobIntentService.runPending();
        assertTrue(FavoriteManager.getInstance().isFavorite(beach.id));
        String favourites = context.getString(R.string.explore_tag_favorites);
        // The record's tags field must contain the localised favourites string, so this check
        // follows the app's language.
        assertTrue(CloudAccount.account().records.get(beach.fileId).fields.get("tags").toString().contains(favourites));

        viewer.findViewById(R.id.button_info).performClick();
        // The info button starts MediaInfoActivity; getNextStartedActivity pops that intent.
        Intent info = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertEquals(MediaInfoActivity.class.getName(), info.getComponent().getClassName());
        // The extra carries the current MediaFile, matched here by fileId.
        assertEquals(beach.fileId, ((MediaFile) info.getParcelableExtra(EXTRA + "MediaFile")).fileId);

        Shadows.shadowOf(viewer).clickMenuItem(R.id.action_slide_show);
        // Three seconds of main-looper time is enough for the slideshow to step once, from beach
        // at 0 to dune at 1.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, viewer.viewPager.getCurrentItem());
        // The first viewer goes through pause, stop and destroy before the second launch refills
        // the static list.
        opened.pause().stop().destroy();

        // as the storage clean-up opens it
        List<MediaFile> kept = new ArrayList<>();
        // Collects each MediaFile the keep broadcast carries, in the order received.
        BroadcastReceiver list = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                kept.add(i.getParcelableExtra(EXTRA + "MediaFile"));
            }
        };
        // Registered on LocalBroadcastManager, where the viewer sends the keep notice; a receiver
        // registered with the system would not get local broadcasts.
        LocalBroadcastManager.getInstance(context).registerReceiver(list,
                new IntentFilter("com.renratro.android.mediabackup.vault.activity.action.MediaFileKeptInFullView"));
        SyncItemSwipeViewerActivity.mediaFiles = new ArrayList<>(Arrays.asList(beach, dune));
        // Opened with the keep button shown, the count on and an optimisation tag, with no
        // CurrentItem extra.
        intent = new Intent(context, SyncItemSwipeViewerActivity.class)
                .putExtra(EXTRA + "DisplayKeepButton", true)
                .putExtra(EXTRA + "ShowCount", true)
                .putExtra(EXTRA + "OptimizationImageTag", "blurry");
        SyncItemSwipeViewerActivity cleanUp =
                Robolectric.buildActivity(SyncItemSwipeViewerActivity.class, intent).setup().get();
        // The count title sits in the action bar's custom view and shows position over total: 1/2
        // for the first of two photos.
        TextView count = cleanUp.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
        assertEquals("1/2", count.getText().toString());

        // LocalBroadcastManager delivers on the main looper, so idling it is what lets the
        // receiver collect the kept photo.
        cleanUp.findViewById(R.id.button_keep).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(beach.fileId, kept.get(0).fileId);
        // With beach taken out, one photo remains, so the title reads 1/1.
        assertEquals("1/1", count.getText().toString());
    }
}
