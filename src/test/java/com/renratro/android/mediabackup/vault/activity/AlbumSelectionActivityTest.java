/*
 * Creates an album from picked files. Two uploaded photos are handed to AlbumSelectionActivity
 * through its static pending list, and the list's first row is tapped. The test fills in and saves
 * the title dialog, then waits for the server to hold the album and for the screen to finish and
 * start AlbumViewActivity.
 */
package com.renratro.android.mediabackup.vault.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.CloudAccount;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.stubs.server.BackendServer;
import com.renratro.android.stubs.server.CloudService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * E1: files picked in the gallery become a new album, named in the title dialog, created on the server with the
 * files, and the new album opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumSelectionActivityTest {

    @Before
    public void startServer() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        BackendServer.stop();
    }

    @Test
    public void createsAnAlbumFromThePickedFilesAndOpensIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount.signIn(context);
        MediaFile beach = CloudAccount.uploadedPhoto(context, "beach.jpg");
        MediaFile dune = CloudAccount.uploadedPhoto(context, "dune.jpg");
        AlbumSelectionActivity.setPendingFiles(Arrays.asList(beach, dune));

        AlbumSelectionActivity activity = Robolectric.buildActivity(AlbumSelectionActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_album_selection_recycler_view);
        // The list is laid out only after the adapter stops loading, so row 0 exists when it is
        // tapped.
        CloudAccount.until(() -> !activity.adapter.isLoading());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The dialog that tapping row 0 opens is taken as the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.album_title_dialog_edit_text);
        Button save = dialog.findViewById(R.id.album_title_dialog_save);
        // Save is disabled while the title is empty and enabled once text is set. The padded title
        // reaches the server trimmed, as the name check below shows.
        assertFalse(save.isEnabled());
        title.setText("  Summer  ");
        assertTrue(save.isEnabled());
        save.performClick();

        CloudAccount.until(() -> !CloudAccount.account().albums.isEmpty());
        // The server holds no albums before this test saves one, so the first album found is the
        // new one.
        CloudService.Album album = CloudAccount.account().albums.values().iterator().next();
        assertEquals("Summer", album.name);
        // The album's files keep the order in which they were handed to the screen.
        assertEquals(Arrays.asList(beach.fileId, dune.fileId), album.files);

        CloudAccount.until(activity::isFinishing);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // The screen finished by starting AlbumViewActivity, checked by the class name in the
        // recorded intent's component.
        assertEquals(AlbumViewActivity.class.getName(), next.getComponent().getClassName());
    }
}
