/*
 * Runs the explore prefetch work once against the local backend and checks that ExploreManager
 * ends with each uploaded photo filed under the tags given at upload, with loading switched off.
 * The backend is started before and stopped after each test. The test signs in, uploads two
 * photos, turns loading on so its end can be seen, calls onHandleWork directly instead of going
 * through the scheduler, and then polls until the work is done.
 */
package com.renratro.android.mediabackup.vault.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.obfuscated.ExploreManager;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * F1: the explore prefetch job fetches the account's explore groups from the server and files each backed-up photo
 * under its tags, then ends the explore tab's loading state.
 */
@RunWith(RobolectricTestRunner.class)
public class PreFetchExploreDataServiceTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void filesThePhotosUnderTheirServerTags() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        MediaFile dog = CloudAccount.uploadedPhoto(context, "dog.jpg", "dog");
        MediaFile beach = CloudAccount.uploadedPhoto(context, "beach.jpg", "dog", "beach");
        ExploreManager manager = ExploreManager.getInstance();
        // Set first so the wait below can tell the job's end apart from a manager that was never
        // loading.
        manager.setLoading(true);

        Robolectric.buildService(PreFetchExploreDataService.class).create().get()
                .onHandleWork(new Intent(context, PreFetchExploreDataService.class));
        // Waits on both conditions, so the assertions run only after loading has ended and the
        // second photo has items.
        CloudAccount.until(() -> !manager.isLoading() && manager.fileIdToItems.containsKey(beach.fileId));

        assertEquals(listOf("dog"), tagsOf(manager, dog.fileId));
        // tagsOf sorts, so the expected list is alphabetical whatever order the tags were given in
        // at upload.
        assertEquals(listOf("beach", "dog"), tagsOf(manager, beach.fileId));
    }

    private static List<String> tagsOf(ExploreManager manager, String fileId) {
        List<String> tags = new ArrayList<>();
        for (ExploreItem item : manager.fileIdToItems.get(fileId)) {
            // Skips untagged items, repeats and the device tag, so only upload tags remain; a
            // photo filed twice under "dog" still yields one entry.
            if (item.tagName != null && !tags.contains(item.tagName) && !item.tagName.equals(manager.getDeviceTag())) {
                tags.add(item.tagName);
            }
        }
        Collections.sort(tags);
        return tags;
    }

    private static List<String> listOf(String... values) {
        // Arrays.asList gives a fixed-size list, and List.equals compares it element by element
        // with the ArrayList from tagsOf.
        return Arrays.asList(values);
    }
}
