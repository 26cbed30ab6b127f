/*
 * Shows the account's albums as tiles and keeps them current while they load and change.
 * loadAlbums runs an AlbumLoadTask that clears the tiles, adds each album as its files are read,
 * then replaces the list with the full sorted result. Between loads, onOperationFinished patches
 * single albums; it is reached through the static callback list. Position 0 is always the create
 * tile, so every album sits one position after its index in items. A tap on an album either opens
 * it or adds the pending files to it.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.activity.AlbumSelectionActivity;
import com.renratro.android.mediabackup.vault.activity.AlbumViewActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.model.Album;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The albums of the account as category tiles, led by a tile that creates a new album. On the
 * explore tab a tap opens the album; when files are pending (AlbumSelectionActivity), a tap adds
 * them to the album and the new-album tile creates one from them.
 *
 * Album operations finish on the main thread and are announced through notifyAlbumOperation to
 * every registered callback, these adapters included, so each screen shows the album as it is
 * now.
 */
public class AlbumAdapter extends ExploreCategoryAdapter<Album> implements AlbumActions.AlbumOperationCallback {

    /**
     * Only touched on the main thread, where operations are announced.
     */
    public static final List<AlbumActions.AlbumOperationCallback> callbacks = new ArrayList<>();

    /**
     * Only position 0 has VIEW_TYPE_CREATE; every other position is an album.
     */
    public static final int VIEW_TYPE_CREATE = 1;
    public static final int VIEW_TYPE_ALBUM = 2;

    public final UIEventScreen screen;
    /**
     * A grid of tiles on the explore tab, a single column when picking an album for files.
     */
    public final boolean gridLayout;
    /**
     * Files waiting to be put in an album. Null or empty makes a tap open the album instead.
     */
    @Nullable
    public final List<MediaFile> pendingFiles;
    /**
     * The latest task started by loadAlbums; onCancelled compares itself against it to learn
     * whether it was replaced.
     */
    public AlbumLoadTask loadTask;
    /**
     * True from loadAlbums until the load has delivered its albums. A task's own status only
     * turns FINISHED after onPostExecute, too late for the screens that ask from there.
     */
    public boolean loading;

    public AlbumAdapter(@NonNull Activity activity, UIEventScreen screen, @NonNull RecyclerView recyclerView,
                        boolean gridLayout, @Nullable List<MediaFile> pendingFiles) {
        super(activity, recyclerView);
        this.screen = screen;
        this.gridLayout = gridLayout;
        this.pendingFiles = pendingFiles;
    }

    public static void addCallback(@NonNull AlbumActions.AlbumOperationCallback callback) {
        // Registering twice has no effect, so each callback hears an operation once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void removeCallback(@NonNull AlbumActions.AlbumOperationCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Tells every registered screen and adapter that an album was created, changed or deleted.
     * A copy is walked, so a callback may unregister itself, for example by finishing its screen.
     */
    public static void notifyAlbumOperation(Album.Operation operation, Album album) {
        for (AlbumActions.AlbumOperationCallback callback : new ArrayList<>(callbacks)) {
            callback.onOperationFinished(operation, album);
        }
    }

    /**
     * Reads the albums again in the background. A load still running is cancelled first.
     */
    public void loadAlbums() {
        // The old task is cancelled before loadTask points at the new one. If the old task's
        // onCancelled runs after that, it sees it was replaced and leaves the new load's flag set.
        TaskUtils.cancel(loadTask);
        loading = true;
        loadTask = createLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The task loadAlbums runs; screens override it to follow the load.
     */
    public AlbumLoadTask createLoadTask() {
        return new AlbumLoadTask();
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void release() {
        // loadTask still names the cancelled task, so its onCancelled would clear the flag too.
        // Clearing it here makes isLoading false at once.
        TaskUtils.cancel(loadTask);
        loading = false;
        super.release();
    }

    @Override
    public void refreshLayout() {
        if (gridLayout) {
            super.refreshLayout();
        } else {
            // The single-column list replaces whatever layout manager was set, then redraws every
            // row.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            notifyDataSetChanged();
        }
    }

    @Override
    public void onOperationFinished(Album.Operation operation, Album album) {
        // There are three cases. A delete removes the album if present. A known album is replaced
        // where it stands, with no new sort even if it was renamed. An unknown album is appended
        // and the list sorted again. For example, with A and C loaded, a created B ends up as A,
        // B, C.
        int index = indexOf(album);
        if (operation == Album.Operation.Delete) {
            if (index >= 0) {
                items.remove(index);
            }
        } else if (index >= 0) {
            items.set(index, album);
        } else {
            items.add(album);
            sortByName(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Albums are matched by their local row id, which every copy of an album keeps.
     */
    public final int indexOf(Album album) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == album.id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sorts the given list in place, ignoring case, so "apple" comes before "Banana".
     */
    public static void sortByName(List<Album> albums) {
        Collections.sort(albums, (first, second) -> first.name.compareToIgnoreCase(second.name));
    }

    @Override
    public String getTitle(Album album) {
        return album.name;
    }

    @Override
    public int getCount(Album album) {
        return album.getMediaFileCount();
    }

    @Nullable
    @Override
    public MediaFile getCover(Album album) {
        // The cover comes from the album's own files through newestOf. It may be null, and
        // loadThumbnail also receives null for the create tile.
        return newestOf(album.getMediaFiles());
    }

    @Override
    public void onItemClicked(Album album) {
        // An empty pending list counts as none, so the tap opens the album.
        if (pendingFiles != null && !pendingFiles.isEmpty()) {
            // The picking screen opens the album once this update is announced.
            if (activity instanceof AlbumSelectionActivity) {
                ((AlbumSelectionActivity) activity).setAlbum(album);
            }
            AnalyticsTracker2.trackClick(activity, UIView.AddFilesToAlbum, screen);
            new AlbumActions(activity, screen).addFilesToAlbum(album, pendingFiles, UIEventAction.AlbumFilesAdded);
        } else {
            // The album is handed over statically before the screen starts, for AlbumViewActivity
            // to pick up.
            AlbumViewActivity.setAlbum(album);
            activity.startActivity(new Intent(activity, AlbumViewActivity.class));
        }
    }

    /**
     * Asks for the new album's name. With pending files the album is made from them; otherwise
     * the dialog goes on to pick its files.
     */
    public final void onCreateClicked() {
        new AlbumTitleDialog(activity, UIView.AddAlbumName, screen, pendingFiles, null).show();
    }

    @Override
    public int getItemCount() {
        // One more than the number of albums, for the create tile at position 0.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_CREATE : VIEW_TYPE_ALBUM;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        // Holders are reused, so each branch sets every view it touches. The create tile hides the
        // count and clears the image with a null cover, and an album tile makes the count visible
        // again.
        if (position == 0) {
            holder.titleView.setText(R.string.albums_create_album);
            holder.countView.setVisibility(View.GONE);
            CloudMediaHelper.loadThumbnail(holder.imageView, null);
            holder.itemView.setOnClickListener(view -> onCreateClicked());
            return;
        }
        // Album positions are shifted by the create tile: position 1 shows items[0].
        Album album = items.get(position - 1);
        holder.countView.setVisibility(View.VISIBLE);
        holder.titleView.setText(getTitle(album));
        int count = getCount(album);
        // The count is passed twice, once to choose the plural form and once as the format
        // argument.
        holder.countView.setText(activity.getResources().getQuantityString(R.plurals.explore_category_item_count, count, count));
        CloudMediaHelper.loadThumbnail(holder.imageView, getCover(album));
        holder.itemView.setOnClickListener(view -> onItemClicked(album));
    }

    /**
     * Reads the albums not marked for deletion, with the files each holds, sorted by name. Each
     * album is published as soon as its files are read, so the first tiles show early.
     */
    @SuppressLint("StaticFieldLeak")
    public class AlbumLoadTask extends AsyncTask<Void, Album, List<Album>> {

        @Override
        public void onPreExecute() {
            // Runs on the main thread before the background work, so the tiles empty as the load
            // begins.
            items.clear();
            notifyDataSetChanged();
        }

        @Override
        public List<Album> doInBackground(Void... voids) {
            // Runs off the main thread. Cancellation is checked before each album, so a replaced
            // load stops reading files after the current one.
            List<Album> albums = AlbumRepository.getInstance().getPendingAlbums();
            sortByName(albums);
            for (Album album : albums) {
                if (isCancelled()) {
                    break;
                }
                AlbumRepository.getInstance().refreshAlbumFiles(album);
                // Each album reaches onProgressUpdate on the main thread right after its files are
                // read.
                publishProgress(album);
            }
            return albums;
        }

        @Override
        public void onProgressUpdate(Album... albums) {
            if (albums == null) {
                return;
            }
            for (Album album : albums) {
                // Albums already present are not added twice, for example one added by an
                // operation in the meantime.
                if (indexOf(album) < 0) {
                    items.add(album);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void onCancelled(List<Album> albums) {
            // A load replaced by a newer one leaves the flag to that one.
            if (loadTask == this) {
                loading = false;
            }
        }

        @Override
        public void onPostExecute(List<Album> albums) {
            // Runs only for a load that was not cancelled. The full sorted list replaces whatever
            // the progress steps and operations built up.
            loading = false;
            items.clear();
            items.addAll(albums);
            notifyDataSetChanged();
        }
    }
}
