/*
 * Checks both directions of album sync in one pass of AlbumSyncService.onHandleWork, called
 * directly so it runs synchronously. A server album holding beach must arrive locally with its
 * server id and beach's local id. A local album marked for creation and holding dune must get a
 * server id and lose its pending operation. It must also appear on the server with dune's server
 * file id, and the album count setting must then cover both albums.
 */
package com.renratro.android.mediabackup.vault.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.AlbumRepository;
import com.renratro.android.stubs.server.BackendServer;
import com.renratro.android.stubs.server.CloudService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * E4: the album sync job takes in an album made elsewhere on the account and sends up an album made on this device
 * before it could reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumSyncServiceTest {

    @Before
    public void startServer() throws Exception {
        // Each test starts a fresh server here, and stopServer tears it down after the test.
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void takesInServerAlbumsAndSendsUpLocalOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        // The account's file records are marked as fetched, so the job runs with both photos
        // already known to the device.
        FileSyncSetting.AccountFileRecordsFetched.setValue(context, true);
        MediaFile beach = CloudAccount.uploadedPhoto(context, "beach.jpg");
        MediaFile dune = CloudAccount.uploadedPhoto(context, "dune.jpg");

        // The server album lists photos by server file id (fileId), while the local album below
        // lists them by local id (id).
        CloudService.Album trip = new CloudService.Album("300000000001");
        trip.name = "Trip";
        trip.files.add(beach.fileId);
        CloudAccount.account().albums.put(trip.albumId, trip);

        Album local = new Album();
        local.name = "Garden";
        local.operation = Album.Operation.Create;
        // dune goes into both lists, the album's members and its files to add.
        local.fileLocalIds.add(dune.id);
        local.fileAddLocalIds.add(dune.id);
        AlbumRepository.getInstance().save(local);

        Robolectric.buildService(AlbumSyncService.class).create().get().onHandleWork(new Intent(context, AlbumSyncService.class));

        // Albums are keyed by name, because the local Garden has no album id before the sync.
        Map<String, Album> albums = new HashMap<>();
        for (Album album : AlbumRepository.getInstance().getPendingAlbums()) {
            albums.put(album.name, album);
        }
        assertEquals("300000000001", albums.get("Trip").albumId);
        // beach's server file id was turned into its local id on the way in.
        assertEquals(Collections.singletonList(beach.id), albums.get("Trip").fileLocalIds);
        assertNotNull(albums.get("Garden").albumId);
        assertEquals(Album.Operation.None, albums.get("Garden").operation);

        // The album id the device now holds for Garden must key an album on the server, and that
        // album lists dune by its server file id.
        CloudService.Album garden = CloudAccount.account().albums.get(albums.get("Garden").albumId);
        assertEquals("Garden", garden.name);
        assertEquals(Collections.singletonList(dune.fileId), garden.files);
        // Two albums are counted: Trip, taken in, and Garden, sent up.
        assertEquals(2, (int) (Integer) UISetting.AlbumCount.getValue(context));
    }
}
