/*
 * Runs ExploreTagUpdateService synchronously through onHandleWork to check how favouriting a photo
 * changes its tags, both on the server record and in the explore cache. The favourite helper
 * builds the viewer's intent with the photo and an add flag. notBackedUp and backUp bracket a
 * favourite chosen while the photo has no cloud file id; backUp runs the job again without an
 * item. serverTags reads the record's tags in sorted order, so assertions don't depend on order.
 * The last test also runs PreFetchExploreDataService and waits for ExploreManager to finish
 * loading.
 */
package com.renratro.android.mediabackup.vault.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.FileState;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.model.ExploreItem;
import com.renratro.android.obfuscated.ExploreCacheManager;
import com.renratro.android.obfuscated.ExploreManager;
import com.renratro.android.obfuscated.FavoriteStore;
import com.renratro.android.obfuscated.FileDatabase;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * F6: a photo favourited in the viewer is filed under the favourites tag on the device, and the tag job sends its
 * tags (the favourite and its folder) to the server; unfavouriting sends the folder tag alone. A photo favourited
 * before its backup gets the tag with the tag job that follows the sync. The app's tags stay apart from the
 * server's own: a favourite photo is still explored under what the server found in it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreTagUpdateServiceTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void sendsTheFavouriteTagOfAPhoto() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        MediaFile beach = CloudAccount.uploadedPhoto(context, "beach.jpg");

        favourite(context, beach, true);

        // Favouriting sends both the folder tag and the favourites tag, and the photo's pending
        // Favorite operation is cleared in the File table afterward.
        assertEquals(listOf("DCIM", "Favorites"), serverTags(beach.fileId));
        assertTrue(ExploreCacheManager.getInstance(context).getFavoriteFileIds().contains(beach.fileId));
        assertEquals(FileOperation.None, FileDatabase.getInstance(context).getMediaFile(beach.id).fileOperation);

        favourite(context, beach, false);

        // Unfavouriting keeps the folder tag and drops the favourite from both the server record
        // and the local cache.
        assertEquals(listOf("DCIM"), serverTags(beach.fileId));
        assertFalse(ExploreCacheManager.getInstance(context).getFavoriteFileIds().contains(beach.fileId));
    }

    @Test
    public void favouriteChosenBeforeTheBackupIsSentAfterIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        // FavoriteStore is held as a singleton, and clearing its instance keeps favourites from
        // earlier tests out of this one.
        FavoriteStore.instance = null;
        MediaFile dune = CloudAccount.uploadedPhoto(context, "dune.jpg");
        // Not backed up yet when the user favourites it.
        String fileId = notBackedUp(context, dune);
        favourite(context, dune, true);
        // The record under the saved id still has no tags, because the favourite is not sent while
        // the photo lacks a file id.
        assertEquals(listOf(), serverTags(fileId));

        backUp(context, dune, fileId);

        assertEquals(listOf("DCIM", "Favorites"), serverTags(fileId));
        assertTrue(ExploreCacheManager.getInstance(context).getFavoriteFileIds().contains(fileId));
        // The held favourite, keyed by local id, is gone once the tag job has sent it.
        assertFalse(FavoriteStore.getInstance().contains(dune.id));
        assertEquals(FileOperation.None, FileDatabase.getInstance(context).getMediaFile(dune.id).fileOperation);
    }

    @Test
    public void favouriteUndoneBeforeTheBackupIsNotSentAfterIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        FavoriteStore.instance = null;
        MediaFile reef = CloudAccount.uploadedPhoto(context, "reef.jpg");
        // Not backed up yet when the user favourites it, then changes their mind.
        String fileId = notBackedUp(context, reef);
        favourite(context, reef, true);
        // The second call undoes the first while there is still no file id, so no favourite is
        // left to send at backup.
        favourite(context, reef, false);

        backUp(context, reef, fileId);

        // Only the folder tag reaches the server.
        assertEquals(listOf("DCIM"), serverTags(fileId));
        assertFalse(ExploreCacheManager.getInstance(context).getFavoriteFileIds().contains(fileId));
    }

    @Test
    public void favouriteLeavesThePhotoUnderTheServersOwnTags() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        // The extra "dog" argument must show up among the photo's explore items, yet stay out of
        // the record's tags, as the last assertion checks.
        MediaFile dog = CloudAccount.uploadedPhoto(context, "dog.jpg", "dog");

        favourite(context, dog, true);
        ExploreManager manager = ExploreManager.getInstance();
        // Loading is set before the prefetch runs, so the wait below can pass only after the
        // prefetch has actually finished.
        manager.setLoading(true);
        Robolectric.buildService(PreFetchExploreDataService.class).create().get()
                .onHandleWork(new Intent(context, PreFetchExploreDataService.class));
        // The prefetch finishes asynchronously, so the test waits until loading is done and the
        // photo has explore items.
        CloudAccount.until(() -> !manager.isLoading() && manager.fileIdToItems.containsKey(dog.fileId));

        List<String> explored = new ArrayList<>();
        for (ExploreItem item : manager.fileIdToItems.get(dog.fileId)) {
            // Items under the device tag are dropped, so the list holds only the favourite and the
            // server's own tag.
            if (!item.tagName.equals(manager.getDeviceTag())) {
                explored.add(item.tagName);
            }
        }
        // the favourite the app files itself, and what the server found
        Collections.sort(explored);
        assertEquals(listOf("Favorites", "dog"), explored);
        assertEquals(listOf("DCIM", "Favorites"), serverTags(dog.fileId));
    }

    /** What the viewer's favourite button hands the tag job. */
    private static void favourite(Context context, MediaFile mediaFile, boolean add) {
        // The photo is put into the intent carrying the Favorite operation, and the boolean extra
        // chooses between adding and removing the favourite.
        mediaFile.fileOperation = FileOperation.Favorite;
        Intent intent = new Intent(context, ExploreTagUpdateService.class);
        intent.putExtra("com.renratro.android.mediabackup.vault.service.extra.ParcelableSyncItem", mediaFile);
        intent.putExtra("com.renratro.android.mediabackup.vault.service.extra.IsAddedToFavoriteTag", add);
        // The service is built with the intent and its work runs on this thread, so its effects
        // are visible when the helper returns.
        Robolectric.buildService(ExploreTagUpdateService.class, intent).create().get().onHandleWork(intent);
    }

    /** Puts the photo back to waiting for its backup; returns the cloud file id the backup gives it. */
    private static String notBackedUp(Context context, MediaFile mediaFile) {
        String fileId = mediaFile.fileId;
        // Clearing the file id and setting PENDING in the database makes the photo look not yet
        // backed up; the old id is returned for backUp.
        mediaFile.fileId = null;
        mediaFile.fileState = FileState.PENDING;
        FileDatabase.getInstance(context).updateFile(mediaFile);
        return fileId;
    }

    /** The backup gives the photo its cloud file id; the sync's end then starts the tag job with no item. */
    private static void backUp(Context context, MediaFile mediaFile, String fileId) {
        // The row is reloaded, so any changes made to it since notBackedUp are kept when the id
        // and COMPLETE state are written back.
        MediaFile backedUp = FileDatabase.getInstance(context).getMediaFile(mediaFile.id);
        backedUp.fileId = fileId;
        backedUp.fileState = FileState.COMPLETE;
        FileDatabase.getInstance(context).updateFile(backedUp);
        Intent afterSync = new Intent(context, ExploreTagUpdateService.class);
        Robolectric.buildService(ExploreTagUpdateService.class, afterSync).create().get().onHandleWork(afterSync);
    }

    private static List<String> serverTags(String fileId) {
        List<String> tags = new ArrayList<>();
        for (JsonElement tag : CloudAccount.account().records.get(fileId).fields.getAsJsonArray("tags")) {
            tags.add(tag.getAsString());
        }
        // Sorting means the order in which the job writes tags does not matter.
        Collections.sort(tags);
        return tags;
    }

    /**
     * Builds an ArrayList that compares equal, element by element, to the sorted lists above; with
     * no arguments it gives an empty list.
     */
    private static List<String> listOf(String... values) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, values);
        return list;
    }
}
