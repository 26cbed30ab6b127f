/*
 * Shows the album list so the user can put a fixed set of pending files into an existing album or
 * a new one, then opens that album once the matching operation completes. The files arrive through
 * the static pendingFiles field, set before launch, and are handed to AlbumAdapter, which loads
 * and lists the albums. Results come back through onOperationFinished: a Create counts only when
 * the new album holds exactly the pending files, and an Update counts only for the album recorded
 * with setAlbum. openAlbumView then hands the album to AlbumViewActivity and closes this screen.
 */
package com.renratro.android.mediabackup.vault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.obfuscated.AlbumActions;
import com.renratro.android.obfuscated.AlbumAdapter;
import com.renratro.android.obfuscated.AnalyticsTracker2;

import java.util.List;

/**
 * This class is solely responsible for, given a list of media files, allowing user to select
 * an existing album or create a new album to which add the files. Based on whether an album is selected,
 * once the operation that adds the files to the album finish - the album is opened for the user.
 */
public class AlbumSelectionActivity extends AppCompatActivity implements AlbumActions.AlbumOperationCallback {
    /**
     * This field is static so a caller can set it before starting this activity; nothing here
     * clears it, so each launch must set it again.
     */
    public static List<MediaFile> pendingFiles = null;
    public AlbumAdapter adapter;
    public Album album;

    public static void setPendingFiles(List<MediaFile> files) {
        pendingFiles = files;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_selection);

        // With nothing to file, the screen closes before any view setup, and the return keeps the
        // rest of onCreate from running.
        if (pendingFiles == null || pendingFiles.isEmpty()) {
            finish();
            return;
        }

        TextView title = findViewById(R.id.activity_main_toolbar_title);
        View backButton = findViewById(R.id.toolbar_back_button);

        backButton.setOnClickListener(v -> onBackPressed());

        backButton.setVisibility(View.VISIBLE);
        // One file selects the singular title and any other count selects the plural; both are
        // formatted with the count.
        title.setText(getString(pendingFiles.size() == 1 ? com.renratro.android.mediabackup.vault.R.string.albums_add_item_title : com.renratro.android.mediabackup.vault.R.string.albums_add_items_title, pendingFiles.size()));
        ((Toolbar.LayoutParams) title.getLayoutParams()).gravity = Gravity.START;
        findViewById(R.id.activity_main_toolbar_title_right).setVisibility(View.GONE);
        findViewById(R.id.activity_main_multiselect_cancel_button).setVisibility(View.GONE);
        findViewById(R.id.upload_progress_icon).setVisibility(View.GONE);

        RecyclerView recyclerView = findViewById(com.renratro.android.mediabackup.vault.R.id.activity_album_selection_recycler_view);
        adapter = new AlbumAdapter(this, UIEventScreen.AlbumList, recyclerView, false, pendingFiles);
        adapter.loadAlbums();
        recyclerView.setAdapter(adapter);

        AlbumAdapter.addCallback(this);
        AnalyticsTracker2.trackScreen(this, UIEventScreen.AlbumList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AlbumAdapter.removeCallback(this);
    }

    /**
     * Records the existing album the user picked. onOperationFinished matches Update results only
     * against this album, and while it is null every update is ignored.
     */
    public void setAlbum(Album album) {
        this.album = album;
    }

    @Override
    public void onOperationFinished(Album.Operation operation, Album updatedAlbum) {
        if (operation == Album.Operation.Create) {
            List<MediaFile> files = updatedAlbum.getMediaFiles();
            // The sizes must match and every pending id must be found. For example, pending ids 4
            // and 7 pass against album ids 4 and 7; album ids 4 alone fail on size; album ids 4
            // and 9 fail when 7 is not found, and the loop stops there.
            boolean containsAll = files.size() == pendingFiles.size();

            for (MediaFile pendingFile : pendingFiles) {
                boolean found = false;
                for (MediaFile file : files) {
                    if (pendingFile.id == file.id) {
                        found = true;
                        break;
                    }
                }

                containsAll = containsAll && found;
                if (!found) {
                    break;
                }
            }

            if (containsAll) {
                album = updatedAlbum;
                openAlbumView();
            }
        } else if (operation == Album.Operation.Update && album != null) {
            if (album.id == updatedAlbum.id) {
                openAlbumView();
            }
        }
    }

    public final void openAlbumView() {
        // Open created album once files are added
        AlbumViewActivity.setAlbum(album);
        Intent intent = new Intent(AlbumSelectionActivity.this, AlbumViewActivity.class);
        startActivity(intent);
        // Releases the adapter before finishing; the callback registration is still removed in
        // onDestroy.
        adapter.release();
        finish();
    }
}
