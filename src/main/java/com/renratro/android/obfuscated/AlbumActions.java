/*
 * Runs album create, rename, add-files, remove-files and delete on a background thread, each as an
 * AsyncTask subclass that edits the Album's local id lists and then reconciles them with the
 * server. Most tasks funnel into syncAlbum, which resolves local file ids to MediaFile objects
 * from the album cache, a caller-supplied map or FileDatabase, calls AlbumApi, and then saves or
 * deletes the album through AlbumRepository. When showDialog is set, tasks show a non-cancelable
 * loading dialog, keep it up at least 650 ms, log analytics and show a done message before
 * notifying AlbumAdapter. Otherwise they notify AlbumAdapter directly. With dialogs, deleting an
 * album, or removing every file from it, first asks for confirmation in a bottom sheet.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.mediabackup.vault.analytics.UIEventAction;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.model.Album;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * This class handles Album actions initiated from the UI like rename / delete / remove files
 */
public class AlbumActions {

    /**
     * One thread shared by all instances, so tasks started through any AlbumActions run one at a
     * time in the order they were submitted.
     */
    public final static Executor backgroundExecutor = Executors.newFixedThreadPool(1);
    /**
     * Held weakly so a pending task does not keep the Activity alive; every get() may return null
     * once it is gone.
     */
    public final WeakReference<Context> contextRef;
    public final Logger logger = LoggerFactory.getLogger(AlbumActions.class);
    /**
     * When true, the context must be an Activity. It turns on the confirmation sheets, progress
     * dialogs, minimum duration, analytics and done message; when false, the work runs silently.
     */
    public final boolean showDialog;
    public final UIEventScreen screen;

    /**
     * UI entry point: dialogs are always on.
     */
    public AlbumActions(@NonNull Activity activity, UIEventScreen screen) {
        this(activity, screen, true);
    }

    public AlbumActions(@NonNull Context context, UIEventScreen screen, boolean showDialog) {
        this.contextRef = new WeakReference<>(context);
        this.screen = screen;
        this.showDialog = showDialog;
        // Dialogs need an Activity window, so a plain Context combined with showDialog is rejected
        // here, before any task runs.
        if (showDialog && !(context instanceof Activity)) {
            throw new IllegalArgumentException("Requested to show dialog but didn't pass Activity as a context");
        }
    }

    public void createAlbumWithFiles(@NonNull String name, @NonNull List<MediaFile> files, UIEventAction uiEventAction) {
        // The new album has no albumId, so syncAlbum will treat it as a server create.
        Album album = new Album();
        album.name = name;
        new CreateAlbumTask(album, files, uiEventAction).executeOnExecutor(backgroundExecutor);
    }

    /**
     * The confirmation appears only when the count matches, e.g. removing 3 of 3 files; confirming
     * then deletes the whole album, reporting AlbumAlbumDeleted, or null if the caller passed a
     * null action. Without dialogs, files are always removed through RemoveFilesTask, even if the
     * album ends up empty.
     */
    public void removeFilesFromAlbum(@NonNull Album album, @NonNull List<MediaFile> files, UIEventAction uiEventAction) {
        // if we are removing all the files from the album, we should offer to delete the album instead
        if (showDialog && files.size() == album.getMediaFileCount()) {
            showDeleteConfirmation(R.string.albums_remove_all_items_message,
                    () -> new DeleteAlbumTask(album, uiEventAction == null ? null : UIEventAction.AlbumAlbumDeleted).executeOnExecutor(backgroundExecutor));
        } else {
            new RemoveFilesTask(album, uiEventAction, files).executeOnExecutor(backgroundExecutor);
        }
    }

    public void addFilesToAlbum(@NonNull Album album, @NonNull List<MediaFile> files, UIEventAction uiEventAction) {
        new AddFilesTask(album, uiEventAction, files).executeOnExecutor(backgroundExecutor);
    }

    public void renameAlbum(@NonNull String newName, @NonNull Album album, UIEventAction uiEventAction) {
        // Renaming goes through syncAlbum. An album not yet on the server keeps the new name
        // locally and is created under it; an existing album is marked forRename.
        new RenameAlbumTask(newName, album, uiEventAction).executeOnExecutor(backgroundExecutor);
    }

    public void deleteAlbum(@NonNull Album album, UIEventAction uiEventAction) {
        // With dialogs, the delete starts only after the user taps the delete option; without
        // them, it starts at once.
        if (showDialog) {
            showDeleteConfirmation(R.string.albums_delete_confirmation, () -> new DeleteAlbumTask(album, uiEventAction).executeOnExecutor(backgroundExecutor));
        } else {
            new DeleteAlbumTask(album, uiEventAction).executeOnExecutor(backgroundExecutor);
        }
    }

    /**
     * Builds a bottom sheet with one delete option and a cancel button; confirmAction runs only
     * when that option is tapped, on the main thread, and the callers here pass lambdas that just
     * start a task. Back press and cancel both log AlbumDeleteCancelled. It reads contextRef
     * several times and needs it to be live.
     */
    public final void showDeleteConfirmation(@StringRes int messageRes, @NonNull Runnable confirmAction) {
        View bottomSheet = LayoutInflater.from(contextRef.get())
                .inflate(com.renratro.android.mediabackup.vault.cricket.R.layout.delete_options, null);
        RecyclerView optionsRecView = bottomSheet.findViewById(R.id.delete_options_list);
        optionsRecView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(contextRef.get());
        optionsRecView.setLayoutManager(llm);

        BottomSheetDialog dialog = new BottomSheetDialog(contextRef.get()) {

            @Override
            public void onBackPressed() {
                AnalyticsTracker2.trackClick(contextRef.get(), UIView.AlbumDeleteCancelled, screen);
                super.onBackPressed();
            }
        };
        dialog.setContentView(bottomSheet);

        // The behavior belongs to the container that setContentView wraps around the sheet, so it
        // can only be fetched after setContentView.
        View delete_sheet_parent = (View) bottomSheet.getParent();
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(delete_sheet_parent);

        String deleteAlbum = contextRef.get().getString(R.string.albums_bottom_delete);
        // Only one option is offered, and the adapter callback compares options by text, so the
        // label string also serves as the option's key.
        ArrayList<String> options = new ArrayList<>(1);
        options.add(deleteAlbum);

        TextView deleteNoteText = bottomSheet.findViewById(R.id.delete_note);
        deleteNoteText.setText(messageRes);
        optionsRecView.setAdapter(new DeleteOptionsAdapter(options, option -> {
            // The sheet hides for any tapped option, but the action runs only for the delete
            // label.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            if (option.equals(deleteAlbum)) {
                AnalyticsTracker2.trackClick(contextRef.get(), UIView.DeleteAlbum, screen);
                confirmAction.run();
            }
        }));
        Button cancelButton = bottomSheet.findViewById(R.id.delete_cancel_button);
        cancelButton.setOnClickListener(v -> {
            AnalyticsTracker2.trackClick(contextRef.get(), UIView.AlbumDeleteCancelled, screen);
            dialog.cancel();
        });
        // Casting null selects the HashMap overload of logViewShown, passing no extra properties.
        AnalyticsTracker2.logViewShown(contextRef.get(), UIView.DeleteAlbum, screen, (HashMap<String, String>) null);
        dialog.show();
    }

    // This method CANNOT be called from the main thread
    @WorkerThread
    public void syncAlbum(Album toSync, AlbumApi albumApi, @Nullable LongSparseArray<MediaFile> removedFiles) {
        // A null albumId means the server has never seen the album, so this run is a create;
        // otherwise it is an update. The method persists the album on every path except the local
        // deletes. A Throwable other than IOException is saved first and then rethrown.
        boolean createAlbum = toSync.albumId == null;
        toSync.operation = createAlbum ? Album.Operation.Create : Album.Operation.Update;

        // The capacities only presize the lists. filesToAdd ends up holding resolved, uploaded
        // files whose fileId is not yet in fileIds.
        List<MediaFile> filesToAdd = new ArrayList<>(toSync.fileAddLocalIds.size());
        List<MediaFile> filesToRemove = new ArrayList<>(toSync.fileRemoveLocalIds.size());
        Iterator<Long> addFilesIterator = toSync.fileAddLocalIds.iterator();
        Context ctx = contextRef.get();

        // Compile list of files to add to the album
        while (addFilesIterator.hasNext()) {
            long fileLocalId = addFilesIterator.next();
            // Lookup order is album cache, then database. A database hit is cached on the album so
            // later passes skip the query. If the context is gone, an uncached file is simply
            // skipped.
            MediaFile mediaFile = toSync.getMediaFile(fileLocalId); // try cache first
            if (mediaFile == null && ctx != null) { // not in cache? query DB
                mediaFile = FileDatabase.getInstance(ctx).getMediaFile(fileLocalId);
                if (mediaFile != null) { // if found then cache
                    toSync.addMediaFile(mediaFile);
                }
            }
            // A file that was not found or has no fileId is left in fileAddLocalIds untouched, so
            // a later sync can pick it up.
            if (mediaFile != null && mediaFile.fileId != null) {
                // only add files to final list that haven't yet been added
                // and that have been uploaded (fileID is populated)
                if (!toSync.fileIds.contains(mediaFile.fileId)) {
                    filesToAdd.add(mediaFile);
                } else {
                    // it's already been added; remove it from pending list
                    addFilesIterator.remove();
                }
            }
        }

        // Compile list of files to remove from the album
        for (long fileLocalId : toSync.fileRemoveLocalIds) {
            // RemoveFilesTask has already dropped these files from the album cache, so the
            // removedFiles map it passes in is normally where they are found; the database is the
            // last resort. Unlike the add loop, nothing found here is cached back.
            MediaFile mediaFile = toSync.getMediaFile(fileLocalId); // try cache first
            if (mediaFile == null && removedFiles != null) { // try cache created in removeFiles
                mediaFile = removedFiles.get(fileLocalId);
            }
            if (mediaFile == null && ctx != null) { // still not in cache? query DB
                mediaFile = FileDatabase.getInstance(ctx).getMediaFile(fileLocalId);
            }
            // Files without a fileId are not sent for removal, and their ids stay in
            // fileRemoveLocalIds.
            if (mediaFile != null && mediaFile.fileId != null) {
                filesToRemove.add(mediaFile);
            }
        }

        // if there are only local files and all of them have been removed,
        // then we do not need to delete server API resource so just remove it
        if (createAlbum && toSync.hasNoFileLocalIds()) {
            // No server resource exists and no local ids remain, so the album is dropped locally
            // without any API call and skips the final save.
            AlbumRepository.getInstance().delete(toSync);
        } else {
            // call API and handle possible errors
            try {
                try {
                    // fileIds keeps whatever it already held, plus each uploaded file to add. If
                    // no fileId exists, nothing is sent; the album is saved still without an
                    // albumId, so the next sync takes the create path again.
                    if (createAlbum) { // populate fileIds so we can send them up
                        for (MediaFile filesToAdd1 : filesToAdd) {
                            if (!toSync.fileIds.contains(filesToAdd1.fileId)) {
                                toSync.fileIds.add(filesToAdd1.fileId);
                            }
                        }
                        if (!toSync.fileIds.isEmpty()) {
                            // we are calling createAlbum ONLY if we have uploaded files
                            // otherwise we don't want to sync to the server
                            albumApi.createAlbum(toSync);
                            toSync.forRename = false;
                            toSync.operation = Album.Operation.None;
                        }
                    } else if (toSync.hasNoFileLocalIds()) { // album exists on the server but it is empty now
                        // there are no files anymore so we can just delete the album
                        toSync.operation = Album.Operation.Delete;
                        // Only a true result deletes locally and returns. On false, control falls
                        // through, the operation is reset to None and the album is saved. On
                        // IOException, the operation stays Delete when it is saved.
                        boolean deleteSuccessful = albumApi.deleteAlbum(toSync.albumId);
                        // on success the album is not saved locally again
                        if (deleteSuccessful) {
                            AlbumRepository.getInstance().delete(toSync);
                            return;
                        }
                    } else { // update existing album with new files
                        // Each updateAlbum call is skipped when its list is empty, and each list's
                        // bookkeeping changes only when its call returns true, so unsent or failed
                        // ids stay pending for the next sync.
                        if (!filesToAdd.isEmpty() && albumApi.updateAlbum(toSync, filesToAdd, false)) {
                            // if files were added to the album, we move the data from old to new
                            // since no more fileAddLocalIds can be added to, we are free to update all 3 lists
                            // if the update operation FAILS we will NOT clean up fileLocalIds and we will attempt
                            // later to update again the call will succeed this time
                            removeFileLocalIds(toSync.fileAddLocalIds, filesToAdd);
                            for (MediaFile fileToAdd : filesToAdd) {
                                if (!toSync.fileLocalIds.contains(fileToAdd.id)) {
                                    toSync.fileLocalIds.add(fileToAdd.id);
                                }
                                if (!toSync.fileIds.contains(fileToAdd.fileId)) {
                                    toSync.fileIds.add(fileToAdd.fileId);
                                }
                            }
                        }

                        // On success, the ids are scrubbed from all three local lists and from
                        // fileIds.
                        if (!filesToRemove.isEmpty() && albumApi.updateAlbum(toSync, filesToRemove, true)) {
                            // if some files have been deleted
                            // update the last updated after successful removal
                            toSync.lastModifiedDate = System.currentTimeMillis();
                            removeFileLocalIds(toSync.fileRemoveLocalIds, filesToRemove);
                            removeFileLocalIds(toSync.fileLocalIds, filesToRemove);
                            removeFileLocalIds(toSync.fileAddLocalIds, filesToRemove);
                            for (MediaFile fileToRemove : filesToRemove) {
                                toSync.fileIds.remove(fileToRemove.fileId);
                            }
                        }

                        // forRename stays true when the call returns false, so the rename is sent
                        // again on the next sync.
                        if (toSync.forRename) {
                            // album name has been changed
                            if (albumApi.renameAlbum(toSync.name, toSync.albumId)) {
                                toSync.forRename = false;
                            }
                        }
                    }

                    // Reached after any branch that finished without IOException; this also clears
                    // the Create operation of an album that sent nothing.
                    toSync.operation = Album.Operation.None;
                } catch (IOException e) {
                    // The IOException is logged and swallowed, so the album is still saved below
                    // with whatever operation it had when the call failed.
                    logger.error("Error Adding files to album", e);
                    if (createAlbum) { // remove the ones we tried creating from the list
                        for (MediaFile filesToAdd1 : filesToAdd) {
                            toSync.fileIds.remove(filesToAdd1.fileId);
                        }
                    }
                }
            } catch (Throwable t) {
                // Non-IO failures still persist the album's current lists before propagating, so
                // the edits the calling task made are not lost.
                AlbumRepository.getInstance().save(toSync);
                throw t;
            }
            AlbumRepository.getInstance().save(toSync);
        }
    }

    /**
     * Ids are removed by value through List.remove(Object), and only the first match. If an id
     * appears twice, one copy is left.
     */
    public final void removeFileLocalIds(List<Long> fileLocalIds, List<MediaFile> filesToRemove) {
        for (MediaFile fileToRemove : filesToRemove) {
            fileLocalIds.remove(fileToRemove.id);
        }
    }

    /**
     * Base of every album task. It captures the album, analytics action and message strings, and
     * builds its AlbumApi from the context at construction. Subclasses do the work in
     * doInBackground and return the album. The base handles the loading dialog, analytics and the
     * AlbumAdapter notification. Each task is an inner class, so it holds its AlbumActions.
     */
    @SuppressLint("StaticFieldLeak")
    public abstract class AlbumTask extends AsyncTask<MediaFile, Void, Album> {

        public int loadingRes;
        /**
         * The operation reported to AlbumAdapter and used to choose the analytics screen. It is
         * kept apart from album.operation, which syncAlbum rewrites.
         */
        public Album.Operation operation;
        public int doneRes;
        public Album album;
        public UIEventAction action;
        public AlbumApi albumApi;
        public LoadingDialog progressDialog;

        public AlbumTask(Album album, UIEventAction action, @NonNull Album.Operation operation,
                         @StringRes int loadingRes, @StringRes int doneRes) {
            this.album = album;
            this.action = action;
            this.albumApi = new AlbumApi(contextRef.get());
            this.operation = operation;
            this.doneRes = doneRes;
            this.loadingRes = loadingRes;
        }

        @Override
        public void onCancelled() {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the dialog has
            // to be closed here too.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onPreExecute() {
            // In silent mode progressDialog stays null, which the null checks in onCancelled and
            // onPostExecute allow for.
            if (!showDialog) {
                return;
            }
            progressDialog = new LoadingDialog(contextRef.get(), loadingRes, false);
            // Not cancelable, so the user cannot dismiss it while the background work is still
            // running.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        /**
         * The parameter shadows the field, and the code reads this.album, the same object every
         * doInBackground returns. Without dialogs, or once the context is gone, only AlbumAdapter
         * is notified and no analytics are sent. Otherwise the analytics carry the album name plus
         * upload stats, and the notification is passed as the callback of a 2500 ms done message
         * while the Activity is alive.
         */
        @Override
        public void onPostExecute(Album album) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Context context = contextRef.get();
            if (!showDialog || (context == null)) {
                AlbumAdapter.notifyAlbumOperation(operation, this.album);
                return;
            }

            // set album and collection info for analytics
            HashMap<String, String> props = new HashMap<>();
            props.put("albumName", this.album.name);
            props.putAll(MediaFileTags.buildUploadStats(this.album.getMediaFiles()));

            AnalyticsTracker2.trackAction(context, action,
                    operation == Album.Operation.Delete ? screen : UIEventScreen.AlbumDetails, props);

            if ((context instanceof Activity) && !((Activity) context).isDestroyed()) {
                DeleteMediaTask.showMessage((Activity) context, doneRes, null, () ->
                        AlbumAdapter.notifyAlbumOperation(operation, this.album), 2500L);
            } else {
                AlbumAdapter.notifyAlbumOperation(operation, this.album);
            }
        }

        /**
         * Pads dialog-visible work to 650 ms measured from sTime. For example, work that took 200
         * ms sleeps another 450 ms, and work of 650 ms or more returns at once. An interrupt only
         * cuts the wait short.
         */
        @WorkerThread
        public void enforceMinDuration(long sTime) {
            if (!showDialog) {
                return;
            } // if it's background work, don't need to do this
            long delta = System.currentTimeMillis() - sTime;
            if (delta < 650L) { // make sure it lasts at least 650 ms (so user sees it)
                try {
                    Thread.sleep(650L - delta);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    public interface AlbumOperationCallback {
        void onOperationFinished(Album.Operation op, Album album);
    }

    /**
     * If the album was never created on the server, it is deleted locally only. Otherwise it is
     * first saved marked Delete, so the pending delete survives a false result or an IOException.
     * The local copy is removed only when the API returns true.
     */
    @SuppressLint("StaticFieldLeak")
    public class DeleteAlbumTask extends AlbumTask {

        public DeleteAlbumTask(Album album, UIEventAction action) {
            super(album, action, Album.Operation.Delete,
                    R.string.albums_deleting_text, R.string.albums_deleting_done);
        }

        @Override
        public Album doInBackground(MediaFile... mediaFiles) {
            long sTime = System.currentTimeMillis();

            // If album has no MediaVault id yet, it means it was not created yet
            // we can just delete local DB entry
            if (album.albumId == null) {
                AlbumRepository.getInstance().delete(album);
            } else {
                // album exists on the server, we need to call the API
                album.operation = operation;
                AlbumRepository.getInstance().save(album);
                try {
                    if (albumApi.deleteAlbum(album.albumId)) {
                        // API works OK, so we should remove local album object
                        AlbumRepository.getInstance().delete(album);
                    }
                } catch (IOException e) {
                    logger.error("Exception while deleting album", e);
                }
            }

            enforceMinDuration(sTime);
            return album;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class RenameAlbumTask extends AlbumTask {

        public String newName;

        public RenameAlbumTask(@NonNull String newName, Album album, UIEventAction action) {
            super(album, action, Album.Operation.None,
                    R.string.albums_saving_text, R.string.albums_saving_done);
            this.newName = newName;
        }

        @Override
        public Album doInBackground(MediaFile... mediaFiles) {
            long sTime = System.currentTimeMillis();
            boolean createAlbum = album.albumId == null;
            album.operation = createAlbum ? Album.Operation.Create : operation;

            album.name = newName;
            album.forRename = !createAlbum;
            syncAlbum(album, albumApi, null);

            enforceMinDuration(sTime);
            return album;
        }
    }

    /**
     * Drops each file from the membership lists and the cache, and queues its id in
     * fileRemoveLocalIds at most once. The cache no longer holds these files, so their MediaFile
     * objects are kept in removedFiles and handed to syncAlbum, which still needs their fileIds.
     */
    @SuppressLint("StaticFieldLeak")
    public class RemoveFilesTask extends AlbumTask {

        public List<MediaFile> files;

        public RemoveFilesTask(Album album, UIEventAction action, List<MediaFile> files) {
            super(album, action, Album.Operation.Update,
                    R.string.albums_removing_text, R.string.albums_removing_done);
            this.files = files;
        }

        @Override
        public Album doInBackground(MediaFile... mediaFiles) {
            long sTime = System.currentTimeMillis();

            LongSparseArray<MediaFile> removedFiles = new LongSparseArray<>(files.size());
            for (MediaFile file : files) {
                album.fileLocalIds.remove(file.id);
                album.fileAddLocalIds.remove(file.id);
                album.removeMediaFile(file.id);
                // keep track of removed MediaFiles for later
                removedFiles.put(file.id, file);
                if (!album.fileRemoveLocalIds.contains(file.id)) {
                    album.fileRemoveLocalIds.add(file.id);
                }
            }
            syncAlbum(album, albumApi, removedFiles);

            enforceMinDuration(sTime);
            return album;
        }
    }

    /**
     * Adds each file to the membership list and cache only if it is absent, and queues it for
     * addition at most once. It also cancels any pending removal of the same id, so adding a file
     * after removing it leaves it in the album.
     */
    @SuppressLint("StaticFieldLeak")
    public class AddFilesTask extends AlbumTask {

        public List<MediaFile> files;

        public AddFilesTask(Album album, UIEventAction action, List<MediaFile> files) {
            super(album, action, Album.Operation.Update,
                    R.string.albums_adding_text, R.string.albums_adding_done);
            this.files = files;
        }

        @Override
        public Album doInBackground(MediaFile... mediaFiles) {
            long sTime = System.currentTimeMillis();

            for (MediaFile file : files) {
                if (!album.fileLocalIds.contains(file.id)) {
                    album.fileLocalIds.add(file.id);
                    album.addMediaFile(file);
                }
                if (!album.fileAddLocalIds.contains(file.id)) {
                    album.fileAddLocalIds.add(file.id);
                }
                album.fileRemoveLocalIds.remove(file.id);
            }
            syncAlbum(album, albumApi, null);

            enforceMinDuration(sTime);
            return album;
        }
    }

    /**
     * Saves the album marked Create before adding any files, so a local record exists even if the
     * sync fails. Files are appended without duplicate checks, so a file that repeats in the list
     * is recorded twice.
     */
    @SuppressLint("StaticFieldLeak")
    public class CreateAlbumTask extends AlbumTask {

        public List<MediaFile> files;

        public CreateAlbumTask(Album album, List<MediaFile> files, UIEventAction action) {
            super(album, action, Album.Operation.Create, R.string.albums_adding_text, R.string.albums_adding_done);
            this.files = files;
        }

        @Override
        public Album doInBackground(MediaFile... mediaFiles) {
            long sTime = System.currentTimeMillis();

            album.operation = Album.Operation.Create;
            AlbumRepository.getInstance().save(album);

            for (MediaFile file : files) {
                album.fileLocalIds.add(file.id);
                album.fileAddLocalIds.add(file.id);
                album.addMediaFile(file);
            }
            syncAlbum(album, albumApi, null);

            enforceMinDuration(sTime);
            return album;
        }
    }
}
