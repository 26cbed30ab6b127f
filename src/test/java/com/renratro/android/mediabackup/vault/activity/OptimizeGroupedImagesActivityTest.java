package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.ShadowJobIntentService;
import com.renratro.android.mediabackup.vault.constants.OptimizeStorageCache;
import com.renratro.android.mediabackup.vault.service.KeepAllImagesService;
import com.renratro.android.mediabackup.vault.service.PreFetchOptimizeDataService;
import com.renratro.android.obfuscated.ImageGroup;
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

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * H2: copies of one photo come from the server as a group; on the grouped screen the user selects the group and
 * keeps the selection, which the keep service sends to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJobIntentService.class, instrumentedPackages = "androidx.core.app")
public class OptimizeGroupedImagesActivityTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        ShadowJobIntentService.reset();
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
            CloudAccount.account().records.get(file.fileId).fields.addProperty("fileFingerPrint", "beach-print");
        }

        PreFetchOptimizeDataService.enqueueOptimizePrefetch();
        ShadowJobIntentService.runPending();
        ImageGroup group = OptimizeStorageCache.getInstance().findGroup("duplicates");
        assertNotNull(group);
        assertEquals(1, group.getGroupedFiles().size());

        // As the storage screen's category card opens it.
        Intent intent = new Intent(context, OptimizeGroupedImagesActivity.class)
                .putExtra("com.renratro.android.mediabackup.vault.activity.extra.ScreenTitle", group.getDisplayName())
                .putExtra("com.renratro.android.mediabackup.vault.activity.extra.IsLaunchedFromPushNotification", false)
                .putExtra("com.renratro.android.mediabackup.vault.activity.extra.OptimizationImageTag", group.getTagName());
        OptimizeGroupedImagesActivity activity =
                Robolectric.buildActivity(OptimizeGroupedImagesActivity.class, intent).setup().get();
        RecyclerView list = activity.imagesFragment.recyclerView;
        CloudAccount.until(() -> list.getChildCount() > 0);

        activity.rightTitle.performClick();
        View selectAll = list.getChildAt(0).findViewById(R.id.similar_images_group_select_all);
        CloudAccount.until(() -> selectAll.getVisibility() == View.VISIBLE);
        selectAll.performClick();
        // the app's start asked for the device's unique id
        Shadows.shadowOf(context).clearStartedServices();
        activity.keepButton.performClick();

        Intent keep = Shadows.shadowOf(context).getNextStartedService();
        assertEquals(KeepAllImagesService.class.getName(), keep.getComponent().getClassName());
        Robolectric.buildService(KeepAllImagesService.class, keep).create().get().onHandleIntent(keep);

        Set<String> kept = new HashSet<>(Arrays.asList(first.fileId, copy.fileId));
        assertEquals(kept, CloudAccount.account().keptFileIds);
    }
}
