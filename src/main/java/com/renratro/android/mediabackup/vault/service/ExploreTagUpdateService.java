/*
 * Keeps per-file explore tags up to date locally and on the server. An intent carrying a media
 * file is a favorite toggle: it updates the local tag cache or FavoriteStore, marks the file with
 * a Favorite operation, broadcasts the change, and, when online, sends that file's tags. An intent
 * without a file is a post-sync pass. It gathers files pending move or favorite plus the files
 * held in FavoriteStore, and sends their tags in batches of 500. Files are reset to operation None
 * only after the server call succeeds.
 */
package com.renratro.android.mediabackup.vault.service;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.file.model.FileOperation;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.R;
import com.renratro.android.obfuscated.FavoriteStore;
import com.renratro.android.obfuscated.SyncUser;
import com.renratro.android.obfuscated.FileDatabase;
import com.renratro.android.obfuscated.MediaDownloader;
import com.renratro.android.obfuscated.ExploreCacheManager;
import com.renratro.android.obfuscated.LocationExtractor;
import com.renratro.android.obfuscated.FavoriteManager;
import com.renratro.android.obfuscated.AlbumApi;
import com.renratro.android.obfuscated.ConnectivityUtils;
import com.renratro.android.obfuscated.FreeUpSizeCalculator;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExploreTagUpdateService extends JobIntentService {

	public final Logger logger = LoggerFactory.getLogger( ExploreTagUpdateService.class );
	/**
	 * These names are loaded from resources in onCreate. They name the favorite and selfie tags
	 * and identify the gallery folder in getTagsForFile.
	 */
	public String favoriteTagName;
	public String galleryFolderName;
	public String selfieTagName;
	public String galleryPath;

	@Override
	public void onCreate() {
		super.onCreate();
		favoriteTagName = getString( R.string.explore_tag_favorites );
		galleryFolderName = getString( R.string.gallery_folder_name );
		selfieTagName = getString(R.string.selfie_tag_name);
        // getTagsForFile compares this against a file's parent path with a slash appended.
        galleryPath = new MediaDownloader( this, SyncUser.getStorageRoot() ).getMediaDirectory();
	}

    /**
     * The flow is chosen by whether the intent carries a media file: FAVORITE when it does,
     * SYNC_COMPLETED when it does not.
     */
    public enum UpdateTagsFlow {
		FAVORITE, SYNC_COMPLETED
	}

	@Override
	public void onHandleWork( @NonNull Intent intent ) {
		MediaFile item = intent.getParcelableExtra( "com.renratro.android.mediabackup.vault.service.extra.ParcelableSyncItem" );
		boolean isAddedToFavoriteTag = intent.getBooleanExtra( "com.renratro.android.mediabackup.vault.service.extra.IsAddedToFavoriteTag", false );

		// process local
		UpdateTagsFlow flow = item != null ? UpdateTagsFlow.FAVORITE : UpdateTagsFlow.SYNC_COMPLETED;
		if( flow == UpdateTagsFlow.FAVORITE ) {
			if( item.fileId != null ) {
				if( isAddedToFavoriteTag )
					ExploreCacheManager.getInstance( this ).addFileToTag( favoriteTagName, item.fileId );
				else
					ExploreCacheManager.getInstance( this ).removeFileFromTag( favoriteTagName, item.fileId );
			} else {
				// A file with no server fileId cannot be tagged yet, so its favorite state is kept in
				// FavoriteStore by local id until a later bulk pass.
				if( isAddedToFavoriteTag )
					FavoriteStore.getInstance().add( item.id );
				else
					FavoriteStore.getInstance().remove( item.id );
				FavoriteStore.getInstance().save();
			}
			// The file stays marked Favorite until a server tag update below succeeds and resets
			// it to None.
			item.fileOperation = FileOperation.Favorite;
			FileDatabase.getInstance( this ).updateFile( item );
			Intent dataIntent = new Intent( "com.renratro.android.mediabackup.vault.service.action.FavoriteTagChanged" );
			dataIntent.putExtra( "com.renratro.android.home.intent.sync.extra.ParcelableSyncItem", item );
			dataIntent.putExtra( "com.renratro.android.mediabackup.vault.service.extra.IsAddedToFavoriteTag", isAddedToFavoriteTag );
			LocalBroadcastManager.getInstance( this ).sendBroadcast( dataIntent );
		}
		// The local changes above are made even when offline. Only the server update is skipped,
		// so the Favorite operation stays set.
		if( !ConnectivityUtils.isConnected( this ) )
			return;

		// update server
		if( flow == UpdateTagsFlow.FAVORITE ) {
			// A file without a server id stays in FavoriteStore. Its tags are sent by a later
			// SYNC_COMPLETED pass once it has an id.
			if( item.fileId == null )
				return;

			Map<String, Set<String>> updatedTags = new HashMap<>();
            Set<String> tags = new HashSet<>();
            // On removal the favorite tag is simply left out. The cache entry was already dropped
            // above, so getTagsForFile will not put it back.
            if( isAddedToFavoriteTag )
                tags.add(favoriteTagName);
            tags.addAll( getTagsForFile( item ) );
            // The selfie tag is added only when focal lengths are available and isSelfie accepts
            // the file.
            float[] location = LocationExtractor.getFocalLengths( this );
            if( location != null && LocationExtractor.isSelfie( this, item, location ) )
                tags.add(selfieTagName );
            updatedTags.put(item.fileId, tags);

            try {
				if( updatedTags.size() == 0 )
					return;
				new AlbumApi( this ).updateFileTags( updatedTags );
				item.fileOperation = FileOperation.None;
				FileDatabase.getInstance( this ).updateFile( item );
			} catch( IOException e ) {
				logger.error( "IOException while performing update tags", e );
			}
		} else {
            FreeUpSizeCalculator freeUpSizeCalculator = new FreeUpSizeCalculator(this);
            List<MediaFile> items = freeUpSizeCalculator.getMoveOrFavoriteFiles();
            List<MediaFile> favItems = freeUpSizeCalculator.getMediaFilesByIds(FavoriteStore.getInstance().getAll());
            // Merges FavoriteStore's files into the pending list without duplicates. The contains
            // check relies on MediaFile equality.
            for( MediaFile freeUpItem: favItems){
              if(!items.contains(freeUpItem))
                items.add(freeUpItem);
            }
			// Lists.partition yields consecutive views of at most 500 files, so 1200 files are
			// sent as calls of 500, 500 and 200.
			for( List<MediaFile> batch : Lists.partition( items, 500 ) )
				updateTagsForFiles( batch );
		}

	}

    /**
     * Builds one tag map for the batch, moves any pending favorites into the cache, then makes a
     * single server call for the batch.
     */
    public final void updateTagsForFiles(List<MediaFile> mediaFiles) {
		Map<String, Set<String>> updatedTags = new HashMap<>();
		List<String> favItemsForReset = new ArrayList<>();
        for( MediaFile mediaFile : mediaFiles ) {
			Set<String> tags = getTagsForFile( mediaFile );
            // A file counts as a favorite if any of three sources says so: the cached favorite
            // tag, FavoriteManager, or a pending FavoriteStore entry.
            if( ExploreCacheManager.getInstance(this).getFavoriteFileIds().contains(mediaFile.fileId) || FavoriteManager.getInstance().isFavorite( mediaFile.id ) || FavoriteStore.getInstance().contains( mediaFile.id ) )
				tags.add(favoriteTagName);
            float[] location = LocationExtractor.getFocalLengths( this );
            if( location != null && LocationExtractor.isSelfie( this, mediaFile, location ) )
                tags.add(selfieTagName );
            // Files with no server id are left out of the request. Their FavoriteStore entries are
            // kept for a later pass.
            if( mediaFile.fileId != null )
				updatedTags.put( mediaFile.fileId, tags );

            // A pending favorite that now has a server id moves from FavoriteStore into the
            // cache's favorite tag.
            if( FavoriteStore.getInstance().contains( mediaFile.id ) ) {
				if( mediaFile.fileId != null ) {
					favItemsForReset.add( mediaFile.fileId );
					FavoriteStore.getInstance().remove( mediaFile.id );
				}
			}
		}
        // The cache and store are updated before the server call, so these moves stand whether or
        // not the call succeeds.
        ExploreCacheManager.getInstance( this ).addFilesToTag(favoriteTagName, favItemsForReset );
		FavoriteStore.getInstance().save();

		try {
			if( updatedTags.size() == 0 )
				return;
			new AlbumApi( this ).updateFileTags( updatedTags );

			// reset operation for update
			if( mediaFiles.size() > 0 ) {
				// Only files with a server id are reset to None, but the whole batch is written
				// back to the database.
				for( MediaFile mediaFile : mediaFiles ) {
					if( mediaFile.fileId != null )
						mediaFile.fileOperation = FileOperation.None;
				}
				FileDatabase.getInstance( this ).updateFiles( mediaFiles );
			}

		} catch( IOException e ) {
			logger.error( "IOException while performing update tags", e );
		}
	}

	/**
	 * A file that is not on the device, sits directly in the gallery directory and has a server id
	 * takes its tags from the explore cache. Any other file gets its parent folder name as its
	 * only tag, unless that folder is the gallery folder (compared case-insensitively), which
	 * gives an empty set. For example, a file in a folder named Camera gets {Camera}.
	 */
	public final Set<String> getTagsForFile( MediaFile mediaFile ) {
        File file = new File( mediaFile.path );
        if( !mediaFile.isOnDevice() && ( file.getParentFile().getAbsolutePath() + "/" ).equals( galleryPath ) && mediaFile.fileId != null )
            return ExploreCacheManager.getInstance( this ).getTags( mediaFile.fileId );
        Set<String> tags = new HashSet<>( 1 );
		String name = file.getParentFile().getName();
		if( !name.equalsIgnoreCase( galleryFolderName ) )
			tags.add( name );
		return tags;
	}

}
