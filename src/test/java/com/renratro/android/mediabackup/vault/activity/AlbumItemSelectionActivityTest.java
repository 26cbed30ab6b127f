/*
 * Drives an album's add and remove flows from end to end. The test signs in, uploads three photos
 * and makes an album holding only beach; the add screen then picks dune and the remove screen
 * picks beach. Each flow taps the confirm button and pumps the looper until the selection screen
 * finishes. It then checks the album's file ids on the server and on AlbumViewActivity's static
 * album. cliff is never picked, so it shows that items not picked stay out.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.obfuscated.SelectableAdapter;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Collections;

/**
 * E2: from an open album, the items picked on the add screen join the album and those picked on the remove screen
 * leave it, on the server as on the album screen; the other items stay as they were.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumItemSelectionActivityTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void addsThenRemovesThePickedItems() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        MediaFile beach = CloudAccount.uploadedPhoto(context, "beach.jpg");
        MediaFile dune = CloudAccount.uploadedPhoto(context, "dune.jpg");
        CloudAccount.uploadedPhoto(context, "cliff.jpg");
        Album trip = CloudAccount.syncedAlbum("Trip", beach);
        // AlbumViewActivity takes its album from this static field, so the field is set before the
        // activity is built.
        AlbumViewActivity.setAlbum(trip);
        AlbumViewActivity albumView = Robolectric.buildActivity(AlbumViewActivity.class).setup().get();

        AlbumItemSelectionActivity add = openSelection(albumView, R.id.album_bottom_add);
        pick(add, dune);
        Button addButton = add.findViewById(R.id.activity_album_item_selection_button);
        // The label carries the number of items picked; one pick gives the text for a count of 1.
        assertEquals(add.getString(R.string.albums_add_item_text, 1), addButton.getText().toString());
        addButton.performClick();
        CloudAccount.until(add::isFinishing);
        // Order matters: the album's existing file comes first, then the added one.
        assertEquals(Arrays.asList(beach.fileId, dune.fileId), CloudAccount.account().albums.get(trip.albumId).files);
        assertEquals(2, AlbumViewActivity.getAlbum().getMediaFileCount());

        AlbumItemSelectionActivity remove = openSelection(albumView, R.id.album_bottom_remove);
        pick(remove, beach);
        remove.findViewById(R.id.activity_album_item_selection_button).performClick();
        CloudAccount.until(remove::isFinishing);
        assertEquals(Collections.singletonList(dune.fileId), CloudAccount.account().albums.get(trip.albumId).files);
        // After the removal, the local album's fileIds equal the server's list, which now holds
        // only dune.
        assertEquals(Collections.singletonList(dune.fileId), AlbumViewActivity.getAlbum().fileIds);
    }

    /** Taps the album screen's button and starts the selection screen it asks for. */
    private static AlbumItemSelectionActivity openSelection(AlbumViewActivity albumView, int buttonId) throws Exception {
        // The click only records an intent. The selection screen is built from that intent, and
        // the test waits until its fragment's adapter exists and is in selection mode before any
        // tile is tapped.
        albumView.findViewById(buttonId).performClick();
        Intent intent = Shadows.shadowOf(albumView).getNextStartedActivity();
        AlbumItemSelectionActivity activity =
                Robolectric.buildActivity(AlbumItemSelectionActivity.class, intent).setup().get();
        CloudAccount.until(() -> activity.mFragment.getAdapter() != null && activity.mFragment.getAdapter().isSelectionMode());
        return activity;
    }

    /** Taps the file's tile in the selection grid. */
    private static void pick(AlbumItemSelectionActivity activity, MediaFile file) {
        SelectableAdapter adapter = activity.mFragment.getAdapter();
        RecyclerView list = activity.mFragment.recyclerView;
        // The list is measured and laid out at 480×800 so that view holders exist. A tile outside
        // that area would have no holder, and findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (int position = 0; position < adapter.items.size(); position++) {
            MediaFile row = adapter.items.get(position).getMediaFile();
            // Tiles are matched by the local row id, and rows with no MediaFile are skipped.
            if (row != null && row.id == file.id) {
                list.findViewHolderForAdapterPosition(position).itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no tile for " + file.fileName);
    }
}
