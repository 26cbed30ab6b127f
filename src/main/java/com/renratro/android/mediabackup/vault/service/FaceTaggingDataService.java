/*
 * Background job that keeps face tagging data in step with the server. The three enqueue methods
 * all return early when the feature flag is off, use the app context from the service locator, and
 * share one job id; only the intent action differs. Each run first sends the privacy choice if it
 * has not been sent yet. Then, only when the privacy state is 1, it sends changes for the
 * send-changes action and prefetches face data for any other action, including the sync-privacy
 * action. Both steps log and swallow their own exceptions, so the second step runs even if the
 * first fails.
 */
package com.renratro.android.mediabackup.vault.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.FaceTaggingSync;
import com.renratro.android.obfuscated.FeatureFlags2;
import com.renratro.android.obfuscated.ServiceLocator2;

public class FaceTaggingDataService extends JobIntentService {

	public static void enqueueFaceDataPrefetch() {
		// The context is looked up under the key AppContext and cast to Context.
		Context appContext = (Context) ServiceLocator2.getInstance().get( "AppContext" );
		if( !FeatureFlags2.isEnabled( appContext, R.bool.feature_face_tagging ) )
			return;

		JobIntentService.enqueueWork( appContext.getApplicationContext(), FaceTaggingDataService.class, JobSchedulerIds.FaceTaggingService.getJobId(), new Intent( appContext, FaceTaggingDataService.class ) );
	}

	public static void enqueueSendChanges() {
		Context appContext = (Context) ServiceLocator2.getInstance().get( "AppContext" );
		if( !FeatureFlags2.isEnabled( appContext, R.bool.feature_face_tagging ) )
			return;

		Intent i = new Intent( appContext, FaceTaggingDataService.class );
		i.setAction( FACE_TAGGING_DATA_JOB_ACTION_SEND_CHANGES );
		JobIntentService.enqueueWork( appContext.getApplicationContext(), FaceTaggingDataService.class, JobSchedulerIds.FaceTaggingService.getJobId(), i );
	}

	public static void enqueueSyncPrivacy() {
		Context appContext = (Context) ServiceLocator2.getInstance().get( "AppContext" );
		if( !FeatureFlags2.isEnabled( appContext, R.bool.feature_face_tagging ) )
			return;

		Intent i = new Intent( appContext, FaceTaggingDataService.class );
		i.setAction( FACE_TAGGING_DATA_JOB_ACTION_SYNC_PRIVACY );
		JobIntentService.enqueueWork( appContext.getApplicationContext(), FaceTaggingDataService.class, JobSchedulerIds.FaceTaggingService.getJobId(), i );
	}

	public static final Logger logger = LoggerFactory.getLogger( FaceTaggingDataService.class.getName() );

	private static final String FACE_TAGGING_DATA_JOB_ACTION_SEND_CHANGES = "FaceTaggingDataService.Send_Changes";
	private static final String FACE_TAGGING_DATA_JOB_ACTION_SYNC_PRIVACY = "FaceTaggingDataService.Sync_Privacy";

	/**
	 * Despite its name, this method also dispatches sendChanges. Any privacy state other than 1
	 * makes it return without doing anything.
	 */
	public final void prefetchFaceData( String action ) {
		try {
			int faceTaggingPrivacyState = UISetting.FaceTaggingPrivacyState.getValue( this );
			if( faceTaggingPrivacyState != 1 )
				return;

			if( FACE_TAGGING_DATA_JOB_ACTION_SEND_CHANGES.equals( action ) )
				FaceTaggingSync.sendChanges( this );
			else
				FaceTaggingSync.prefetchFaceData( this );
		} catch( Exception ex ) {
			logger.error( "[Exception] Unable to pre-fetch face data ", ex );
		}
	}

	@Override
	public void onHandleWork( @NonNull Intent intent ) {
		if( intent == null )
			return;

		final String action = intent.getAction();

		//always make it the first operation when the service runs
		syncFacePrivacyState();

		prefetchFaceData( action );
	}

	public final void syncFacePrivacyState() {
		try {
			// Once the sent flag is true, every later run skips the privacy step.
			boolean syncedPrivacy = UISetting.FaceTaggingPrivacySent.getValue( this );
			if( syncedPrivacy ) {
				//we've already sent the privacy state to the server
				return;
			}

			int faceTaggingPrivacyState = UISetting.FaceTaggingPrivacyState.getValue( this );
			// Only state 1 sends opt-in. Every other value, including the setting's default, sends
			// opt-out.
			if( faceTaggingPrivacyState == 1 ) {
				//send this to the server
				FaceTaggingSync.sendOptIn( this );
			} else {
                /*
                 * Send OptOut for any other values.
                 */
				FaceTaggingSync.sendOptOut( this );
			}
		} catch( Exception ex ) {
			logger.error( "[Exception] Unable to sync face privacy state ", ex );
		}
	}
}
