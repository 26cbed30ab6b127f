/*
 * Drives one album screen through a rename and a delete against a local backend server that is
 * started before each test and stopped after it. The album is handed to the screen statically
 * through AlbumViewActivity.setAlbum before the activity is built, so the screen never looks the
 * album up itself. Server replies arrive asynchronously, so each step waits with
 * CloudAccount.until on a visible result before asserting on the server's account and on
 * AlbumRepository.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.obfuscated.AlbumRepository;
import com.renratro.android.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * E3: an open album, kept when a turn of the phone recreates it, is renamed from its bottom bar, the new name
 * reaching the server and the toolbar; then it is deleted after the confirmation sheet, which removes it from the
 * server and the device and closes the album.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumViewActivityTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void renamesThenDeletesTheAlbum() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        MediaFile beach = CloudAccount.uploadedPhoto(context, "beach.jpg");
        MediaFile dune = CloudAccount.uploadedPhoto(context, "dune.jpg");
        Album trip = CloudAccount.syncedAlbum("Trip", beach, dune);
        // The album must be set before buildActivity, since it is handed over statically rather
        // than through the intent.
        AlbumViewActivity.setAlbum(trip);

        // a turn of the phone recreates the screen on the same album
        AlbumViewActivity activity = Robolectric.buildActivity(AlbumViewActivity.class).setup().recreate().get();
        // The title is read from the recreated instance, so a passing check shows the album
        // survived recreation.
        TextView title = activity.findViewById(R.id.activity_main_toolbar_title);
        assertEquals("Trip", title.getText().toString());

        activity.findViewById(R.id.album_bottom_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.album_title_dialog_edit_text);
        // Save is checked as disabled before any name is typed.
        assertFalse(rename.findViewById(R.id.album_title_dialog_save).isEnabled());
        name.setText("Holiday");
        rename.findViewById(R.id.album_title_dialog_save).performClick();

        // The rename travels to the server and back asynchronously, so the test polls the title
        // that was looked up earlier instead of asserting at once.
        CloudAccount.until(() -> "Holiday".equals(title.getText().toString()));
        // The server's albums are keyed by album id, so the same trip.albumId finds the renamed
        // entry.
        assertEquals("Holiday", CloudAccount.account().albums.get(trip.albumId).name);

        activity.findViewById(R.id.album_bottom_delete).performClick();
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.delete_options_list);
        // A dialog's RecyclerView gets no layout pass here, and findViewHolderForAdapterPosition
        // returns null until one happens, so the list is measured and laid out in a fixed 480 by
        // 200 box first.
        options.measure(0, 0);
        options.layout(0, 0, 480, 200);
        options.findViewHolderForAdapterPosition(0).itemView.performClick();

        // Deleting closes the album screen, so finishing marks the end of the server call.
        CloudAccount.until(activity::isFinishing);
        assertTrue(CloudAccount.account().albums.isEmpty());
        // Both the server's list and the device's pending albums must be empty, so the album
        // leaves no trace on either side.
        assertTrue(AlbumRepository.getInstance().getPendingAlbums().isEmpty());
    }
}
