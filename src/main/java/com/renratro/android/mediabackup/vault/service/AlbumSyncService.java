/*
 * Reconciles the device's albums with the server's in one background job. It loads both lists,
 * sorts each by case-insensitive name, applies server changes to matching local albums, adds
 * albums that exist only on the server, and then pushes pending local edits and deletions back.
 * The steps share the localAlbums list, which the merge step shrinks by removing albums the server
 * no longer has. They also share the filterApiNeeded flag, which either server step sets when the
 * server lists file ids that have no local media record. Each saved change is posted to the main
 * thread for the album adapter.
 */
package com.renratro.android.mediabackup.vault.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.model.Album;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.FileDatabase;
import com.renratro.android.obfuscated.SyncServiceHelper;
import com.renratro.android.obfuscated.AlbumActions;
import com.renratro.android.obfuscated.FeatureFlags2;
import com.renratro.android.obfuscated.RemoteFileFilterTask;
import com.renratro.android.obfuscated.AlbumRepository;
import com.renratro.android.obfuscated.AlbumApi;
import com.renratro.android.obfuscated.AlbumAdapter;
import com.renratro.android.obfuscated.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class AlbumSyncService extends JobIntentService {

    public final Logger logger = LoggerFactory.getLogger( AlbumSyncService.class );
    public final Handler mainHandler = new Handler( Looper.getMainLooper() );
    /**
     * Set by the merge or add step when a server album holds file ids that resolve to no local
     * media file. The finally block reads it to decide whether to start the remote file filter
     * task, and nothing in onHandleWork resets it.
     */
    public boolean filterApiNeeded = false;

    /**
     * When the album feature flag is off, this does nothing. Otherwise every enqueue uses the same
     * job id from JobSchedulerIds, so all album sync requests share one JobIntentService work
     * queue.
     */
    public static void enqueueAlbumSync( @NonNull Context context ) {
        if (FeatureFlags2.isEnabled( context, R.bool.feature_album)) {
            JobIntentService.enqueueWork( context, AlbumSyncService.class, JobSchedulerIds.AlbumSyncService.getJobId(), new Intent( context, AlbumSyncService.class ) );
        }
    }    

    @Override
    public void onHandleWork(@NonNull Intent intent) {
    	// The merge steps resolve server file ids against local media records, so the whole sync
    	// waits until the account's file records have been fetched.
    	if(!(Boolean) FileSyncSetting.AccountFileRecordsFetched.getValue( this )){
    		logger.debug( "Can't run album sync service. AccountFileRecordsFetched is not done yet" );
    		return;
    	}
        List<Album> localAlbums;
        List<Album> remoteAlbums;
        try {
            AlbumApi albumApi = new AlbumApi(this);
            localAlbums = AlbumRepository.getInstance().queryAlbums(null, null, null);
            remoteAlbums = albumApi.getAlbums();

            // Albums are matched by albumId, not by name, so these sorts only fix the order in
            // which albums are processed, saved and pushed.
            Collections.sort(localAlbums, (o1, o2) -> o1.name.toLowerCase().compareTo(o2.name.toLowerCase()));
            Collections.sort(remoteAlbums, (o1, o2) -> o1.name.toLowerCase().compareTo(o2.name.toLowerCase()));

            // The order matters. Merge removes server-deleted albums from localAlbums, so the add
            // step compares remote albums against the pruned list and the push step never re-sends
            // them. Albums added from the server are not put into localAlbums, so they are not
            // pushed back.
            mergeAlbumsWithServer(localAlbums, remoteAlbums, albumApi);
            addNewAlbumsFromServer(localAlbums, remoteAlbums, albumApi);
            pushLocalAlbumsToServer(localAlbums, albumApi);

            // This point is reached only when no step above threw. The broadcast goes out on the
            // first successful sync only, because the flag is set right after it.
            if (!(Boolean) UISetting.FirstAlbumSyncDone.getValue(this)) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.renratro.android.mediabackup.vault.service.action.FirstAlbumSyncDone"));
            }
            UISetting.FirstAlbumSyncDone.setValue(this, true);
        } catch (Exception e) {
            logger.error("Error while syncing albums with server", e);
        } finally {
            // The album count is refreshed on every run, even after a failure, so it reflects
            // whatever was saved before the error.
            UISetting.AlbumCount.setValue(this, AlbumRepository.getInstance().countActive());
            // The filter task starts only if unknown file ids were seen, no file sync is running,
            // file records are fetched and device setup is complete. It runs on AsyncTask's shared
            // thread pool, so this job does not wait for it.
            if(filterApiNeeded && !SyncServiceHelper.isSyncRunning(this) && (Boolean) FileSyncSetting.AccountFileRecordsFetched.getValue( this ) && (Boolean) DeviceSetting.SetupCompleted.getValue(this)){
                logger.debug("Calling filter API for potential new fileIds from the server" );
                new RemoteFileFilterTask(this).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
    
    /**
     * Handles each remote album whose albumId matches no local album. It fetches the album's
     * server file ids, resolves them to local media files, saves the album and notifies Create.
     * For example, if the server lists [a,b,c] and the database knows a and b, serverFileIds ends
     * as [c] and filterApiNeeded is set. Known files that fail isAvailableMediaFile are not
     * attached, but they are still removed from serverFileIds, so they do not trigger the filter.
     */
    public final void addNewAlbumsFromServer(List<Album> localAlbums, List<Album> remoteAlbums, AlbumApi albumApi) throws IOException {

        for (Album rAlbum : remoteAlbums) {
            boolean newAlbum = true;
            for (Album lAlbum : localAlbums) {
                // A local album with no albumId has never been stored on the server, so it can
                // never match a remote album.
                if (lAlbum.albumId != null && lAlbum.albumId.equals(rAlbum.albumId)) {
                    newAlbum = false;
                    break;
                }
            }
            if (newAlbum) {
                // The new album is marked as having no pending local operation, since its contents
                // come straight from the server.
                rAlbum.operation = Album.Operation.None;
                List<String> serverFileIds = albumApi.getAlbumFiles(rAlbum.albumId);
                // The album keeps a copy of the full server id list, while serverFileIds is shrunk
                // below to the ids with no local record.
                rAlbum.fileIds = new ArrayList<>(serverFileIds);
                List<MediaFile> files = AlbumRepository.getInstance().loadMediaFiles(rAlbum.fileIds);
                for (MediaFile file : files) {
                    serverFileIds.remove(file.fileId);
                    if (AppUtils.isAvailableMediaFile(file)) {
                        rAlbum.fileLocalIds.add(file.id);
                        rAlbum.addMediaFile(file);
                    }
                }
                if(!serverFileIds.isEmpty()){
                    logger.debug(" Calling filterAPI later. Unknown fileIds detected: "+serverFileIds);
                    filterApiNeeded = true;
                }
                logger.debug("Adding new album from server: " + rAlbum );
                AlbumRepository.getInstance().save(rAlbum);
                postAlbumOperation(Album.Operation.Create, rAlbum);
            }
        }
    }

    /**
     * Updates each local album that has an albumId against its server counterpart, and deletes it
     * locally if the server no longer has it. Albums without an albumId are left for the push
     * step. Matched albums marked Delete locally are not updated here, so their deletion is sent
     * to the server later.
     */
    public final void mergeAlbumsWithServer(List<Album> localAlbums, List<Album> remoteAlbums, AlbumApi albumApi) throws IOException {
        for (ListIterator<Album> lai = localAlbums.listIterator(); lai.hasNext(); ) {
            Album lAlbum = lai.next();
            // File data is refreshed for every local album before any comparison, including albums
            // that are skipped below.
            AlbumRepository.getInstance().refreshAlbumFiles(lAlbum);
            if (lAlbum.albumId != null) {
                boolean deleted = true;
                for (Album rAlbum : remoteAlbums) {
                    if (lAlbum.albumId.equals(rAlbum.albumId)) {
                        deleted = false;
                        if (lAlbum.operation != Album.Operation.Delete) {
                            // The updated flag makes sure the album is saved and an Update is
                            // posted only when a name or file actually changed. A pending local
                            // rename keeps the local name whatever the timestamps say.
                            boolean updated = false;
                            // Update if server album name is more recent than local.
                            if (!lAlbum.forRename && rAlbum.lastModifiedDate > lAlbum.lastModifiedDate) {
                                updated = true;
                                lAlbum.name = rAlbum.name;
                            }
                            lAlbum.lastModifiedDate = rAlbum.lastModifiedDate; // Irrespective of rename update server update time. 
                            lAlbum.createdDate = rAlbum.createdDate;
                            // This list is consumed as the loop runs. Ids already in the local
                            // album are removed from it, leaving only the ids that are new to this
                            // album.
                            List<String> fileIds = albumApi.getAlbumFiles(rAlbum.albumId);
                            // In the first pass, local ids missing from the server are dropped
                            // through the iterator, which allows removal while iterating. For
                            // example, local [a,b] against server [b,c] drops a, removes b from
                            // fileIds, and leaves [c] for the second pass.
                            for (ListIterator<String> ai = lAlbum.fileIds.listIterator(); ai.hasNext(); ) {
                                String fileId = ai.next();
                                if (!fileIds.contains(fileId)) {
                                    ai.remove();
                                    updated = true;
                                    // drop the file from the local album as well.
                                    MediaFile file = FileDatabase.getInstance(this).getMediaFile(fileId);
                                    // If the id has no local media record, only the id entry is
                                    // dropped. Otherwise the file is also removed from the album's
                                    // media and local id sets.
                                    if (file != null) {
                                        lAlbum.removeMediaFile(file.id);
                                        lAlbum.fileLocalIds.remove(file.id);
                                        // Clearing the pending-remove entry keeps the push step
                                        // from asking the server to remove a file the server
                                        // already dropped.
                                        lAlbum.fileRemoveLocalIds.remove(file.id);
                                        logger.debug(" local fileIds not present on server album anymore. delete: " + fileId );
                                    }
                                } else {
                                    fileIds.remove(fileId);
                                }
                            }
                            // In the second pass, remaining server ids are resolved and each
                            // resolved id is removed, so what is left is unknown to the local
                            // database. Unlike the add step, no availability check is applied
                            // here.
                            List<MediaFile> files = AlbumRepository.getInstance().loadMediaFiles(fileIds);
                            for (MediaFile file : files) {
                                fileIds.remove(file.fileId);
                                if (!lAlbum.fileLocalIds.contains(file.id)) {
                                    lAlbum.fileLocalIds.add(file.id);
                                    lAlbum.addMediaFile(file);
                                    updated = true;
                                }
                                if (!lAlbum.fileIds.contains(file.fileId)) {
                                    logger.debug("Add new fileId from server album: " + file.fileId );
                                    lAlbum.fileIds.add(file.fileId);
                                    updated = true;
                                }
                            }
                            if(!fileIds.isEmpty()){
                                logger.debug(" Calling filterAPI later. Unknown fileIds detected: "+fileIds);
                                filterApiNeeded = true;
                            }
                            if (updated) {
                                AlbumRepository.getInstance().save(lAlbum);
                                postAlbumOperation(Album.Operation.Update, lAlbum);
                            }
                        }
                    }
                }
                // The deleted flag stays true when no remote album has this albumId. Removing the
                // album through the iterator keeps it out of the add and push steps.
                if (deleted) {
                    lai.remove();
                    AlbumRepository.getInstance().delete(lAlbum);
                    postAlbumOperation(Album.Operation.Delete, lAlbum);
                    logger.debug("Local album deleted from server. deleting locally as well: " + lAlbum );
                }
            }
        }
    }
    
    /**
     * Sends each remaining local album's pending work. An album marked Delete is deleted on the
     * server. Otherwise a pending rename, or pending file adds or removes, triggers syncAlbum with
     * the shared albumApi. Albums with none of these are not sent.
     */
    public final void pushLocalAlbumsToServer(List<Album> localAlbums, AlbumApi albumApi) {
        AlbumActions albumActions = new AlbumActions( this, null, false );
        for (Album lAlbum : localAlbums) {
            if (lAlbum.operation == Album.Operation.Delete) {
                logger.debug("Deleting local album from server: " + lAlbum);
                albumActions.deleteAlbum( lAlbum, null );
            } else if (lAlbum.forRename || !lAlbum.fileAddLocalIds.isEmpty() || !lAlbum.fileRemoveLocalIds.isEmpty() ){
                logger.debug("Create/Updating local album to server: " + lAlbum);
                albumActions.syncAlbum( lAlbum, albumApi, null );
            }
        }
    }
    
    /**
     * Repository changes happen on the job's worker thread. The adapter notification is posted to
     * the main looper so it runs on the UI thread.
     */
    public final void postAlbumOperation(Album.Operation operation, Album album) {
        mainHandler.post( () -> AlbumAdapter.notifyAlbumOperation( operation, album ) );
    }
}
