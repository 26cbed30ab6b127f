/*
 * Runs one download pass of cloud media to the device and reports the outcome through local
 * broadcasts: cancelled, success or failed. The CloudDownloader is created in onCreate and its
 * transfer client is shut down in onDestroy, so one downloader serves all work handled by this
 * service instance. Cancellation is detected either before starting or through
 * FileDownloadCancelException from the downloader. Both paths mark the files complete before
 * broadcasting.
 */
package com.renratro.android.mediabackup.vault.service;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.common.event.models.ApiEvent;
import com.renratro.android.home.rest.HttpStatusException;
import com.renratro.android.home.sync.exception.DeviceStorageExceededException;
import com.renratro.android.home.sync.exception.FileDownloadCancelException;
import com.renratro.android.home.sync.file.model.MediaFile;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.SyncServiceHelper;
import com.renratro.android.obfuscated.SyncScheduler;
import com.renratro.android.obfuscated.CloudDownloader;
import com.renratro.android.obfuscated.LocalFileLookup;
import com.renratro.android.obfuscated.AnalyticsTracker2;

import java.util.HashMap;
import java.util.List;

public class CloudDownloadService extends JobIntentService {

	public final Logger logger = LoggerFactory.getLogger( CloudDownloadService.class );
	/**
	 * Created in onCreate. onHandleWork and onDestroy use it without a null check.
	 */
	public CloudDownloader downloader;

	@Override
	public void onCreate() {
		super.onCreate();
		downloader = new CloudDownloader( this, false );
	}

	@Override
	public void onDestroy() {
		downloader.getTransferClient().shutdown();
		super.onDestroy();
	}

	@Override
	public void onHandleWork( @NonNull Intent intent ) {

        // The file list is loaded before the cancel check so that a cancelled run can still mark
        // these same files complete.
        List<MediaFile> mediaFiles = new LocalFileLookup( this ).getFiles();

        if( SyncScheduler.getInstance().isCancelled() ) {
			// If the scheduler was already cancelled, nothing is downloaded; the files are just
			// marked complete and the cancel broadcast is sent.
			SyncServiceHelper.markComplete( this, mediaFiles );
			Intent dataIntent = new Intent( "com.renratro.android.mediabackup.vault.activity.action.CloudDownloadCancelled" );
			LocalBroadcastManager.getInstance( this ).sendBroadcast( dataIntent );
		} else {
			try {
                downloader.download(mediaFiles);
				Intent dataIntent = new Intent( "com.renratro.android.mediabackup.vault.activity.action.CloudDownloadSuccess" );
				LocalBroadcastManager.getInstance( this ).sendBroadcast( dataIntent );
			} catch( FileDownloadCancelException ce ) {
				SyncServiceHelper.markComplete( this, mediaFiles );
				Intent dataIntent = new Intent( "com.renratro.android.mediabackup.vault.activity.action.CloudDownloadCancelled" );
				LocalBroadcastManager.getInstance( this ).sendBroadcast( dataIntent );
			} catch( Exception e ) {
				logger.warn( "Failed to download Media from cloud", e );
				HashMap<String, String> aiProps = new HashMap<>( 2 );
				// Only an HttpStatusException supplies a real status. Any other failure is tracked
				// with code -1 and the exception's toString as the message.
				int errorCode = e instanceof HttpStatusException ? ( (HttpStatusException) e ).getStatus() : -1;
				aiProps.put( ApiEvent.Keys.httpStatusCode.toString(), String.valueOf( errorCode ) );
				aiProps.put( ApiEvent.Keys.httpStatusMessage.toString(), e.toString() );
				AnalyticsTracker2.trackDownloadFailure(this, mediaFiles, aiProps );
				Intent intent1 = new Intent( "com.renratro.android.mediabackup.vault.activity.action.CloudDownloadFailed" );
				// A storage-full failure sends the same failed action, with a boolean extra added
				// so receivers can tell it apart from other failures.
				if(e instanceof DeviceStorageExceededException)
					intent1.putExtra( "com.renratro.android.mediabackup.vault.activity.extra.CloudDownloadDeviceStorageExceeded", true );
				LocalBroadcastManager.getInstance( this ).sendBroadcast( intent1 );
			}
		}
	}

}
