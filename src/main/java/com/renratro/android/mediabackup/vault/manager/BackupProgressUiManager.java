/*
 * Drives a toolbar backup-progress icon and an anchored popup dialog from the sync state, held as
 * an integer dialogState (1 scanning, 2 backing up, 3 complete, 4 network error, 5 cloud storage
 * full, 6 battery low, 7 wrong network). bindActivity must run first: it finds the views, creates
 * the main-looper uiHandler, observes the sync progress observable, registers a local broadcast
 * receiver and schedules a state check, and cleanUp undoes these registrations. Progress events,
 * sync broadcasts and the delayed StateCheckTask all end in setState followed by a launchDialog
 * posted to uiHandler, which opens, refreshes or closes the dialog and redraws the icon. File
 * counts are computed on a single background thread into static fields, and a PENDING_COUNT
 * message sent back to uiHandler refreshes an open dialog.
 */
package com.renratro.android.mediabackup.vault.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.RotateDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.SyncDeviceSetting;
import com.renratro.android.home.sync.SyncSetting;
import com.renratro.android.home.sync.enums.SyncConnectionType;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.home.sync.file.FileSyncSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.mediabackup.vault.activity.MainActivity;
import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.analytics.UIView;
import com.renratro.android.mediabackup.vault.cricket.R;
import com.renratro.android.mediabackup.vault.dialog.BackupProgressDialog;
import com.renratro.android.mediabackup.vault.service.FaceTaggingDataService;
import com.renratro.android.mediabackup.vault.ui.UISetting;
import com.renratro.android.obfuscated.ObservableLocator;
import com.renratro.android.obfuscated.FileDatabase;
import com.renratro.android.obfuscated.SyncServiceHelper;
import com.renratro.android.obfuscated.SyncStartResults;
import com.renratro.android.obfuscated.SyncNotifier;
import com.renratro.android.obfuscated.ScreenLauncher;
import com.renratro.android.obfuscated.SyncProgressEvent;
import com.renratro.android.obfuscated.ScanLogger;
import com.renratro.android.obfuscated.ConnectivityUtils;
import com.renratro.android.obfuscated.SyncProgressObservable;
import com.renratro.android.obfuscated.AnalyticsTracker2;
import com.renratro.android.obfuscated.AppUtils;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles updates for backup progress icon and dialog.  These updates are scheduled whenever we detect a sync event.
 */
public class BackupProgressUiManager implements Observer, BackupProgressDialog.CancelListener
{
	/**
	 * Cancelling during scanning marks the scanning dialog as shown, so update() and
	 * StateCheckTask do not force the scanning state again; the icon is then redrawn so it can
	 * switch between its dialog-open and dialog-closed images.
	 */
	@Override
	public void onCancel()
	{
		if( progressDialog != null )
			progressDialog.dismiss();

		if( dialogState == 1 ) // scanning
			markScanningDialogShown();

		updateProgressIcon();
	}

	public enum DialogLaunchMethod
	{
		AUTO,			// only updates a dialog that is already open
		AUTO_LAUNCH,			// opens a closed dialog or updates an open one
		CLICK;			// opens a closed dialog or closes an open one
	}


	/**
	 * Static and created in bindActivity; every post and the static getUiHandler read it, so they
	 * need bindActivity to have run first.
	 */
	public static Handler uiHandler;
	/**
	 * Total file count minus uploaded count, written by the background count task and read on the
	 * UI thread; launchDialog compares it with lastKnownFileCount and requires zero before showing
	 * the complete state.
	 */
	public static long pendingFileCount;
	public boolean suppressed;
	/**
	 * Starts as scanning; setState persists every change, and restoreState may load -1 from
	 * storage, which hides the icon.
	 */
	public int dialogState = 1;
	public ImageButton progressButton;
	public BackupProgressDialog progressDialog;
	/**
	 * Scanned-file count from the database, used by updateFileCounts to skip unchanged runs and by
	 * showCompleteDialogIfDone as the 500-file prompt threshold.
	 */
	public static long lastKnownFileCount;
	/**
	 * Starts at -1 so that the first AUTO or AUTO_LAUNCH call on an open dialog counts as a state
	 * change.
	 */
	public int lastDialogState = -1;
	/**
	 * Chooses AUTO_LAUNCH over AUTO when the complete state is shown; updateProgressIcon clears it
	 * and sets it back to !suppressed only for scanning or backing up.
	 */
	public boolean launchAutomatically;
   public MainActivity activity;
	public SyncProgressObservable syncProgressObservable;
	public RelativeLayout progressIcon;
	public BroadcastReceiver syncReceiver;
	public boolean scanningDialogShown;
	/**
	 * Created lazily with one thread, so count tasks run one at a time in submission order.
	 */
	public ExecutorService executor;
	public int headerColor;
	public ProgressBar spinner;
	public int errorColor;
	/**
	 * One shared instance, so scheduleStateCheck can remove a pending copy before posting again.
	 */
	public Runnable stateChecker;

	public final Logger logger = LoggerFactory.getLogger( BackupProgressUiManager.class );

	/**
	 * Runs on uiHandler one second after scheduleStateCheck. While sync runs it replays the latest
	 * progress event through update(), or without one falls back to the stored start-request
	 * result; when sync is idle it re-evaluates everything through refreshState.
	 */
	public class StateCheckTask implements Runnable
	{
		public void run()
		{
			if( SyncServiceHelper.isSyncRunning( activity ) )
			{
				SyncProgressEvent currentEvent = syncProgressObservable.getLatestEvent();
				if( currentEvent != null )
				{
					update( null, currentEvent );
				}
				else
				{
					/* no progress event yet, fall back to the result of the latest sync start request */
					final Integer syncResult = ( Integer ) SyncSetting.LatestSyncStartRequestResult.getValue( activity );

					// Without a progress event yet, a start that is fetching account records or running
					// a backup is treated as scanning, and only until the scanning dialog has been
					// marked shown.
					if( ( SyncStartResults.FETCHING_ACCOUNT_RECORDS == syncResult || SyncStartResults.BACKUP_RUNNING == syncResult ) && !scanningDialogShown )
					{
						// showDialog needs the icon visible and the button placed on screen, so
						// the icon is redrawn first and the launch follows 500 ms later.
						setState( 1 ); // scanning
						updateProgressIcon();
						uiHandler.postDelayed( new Runnable ()

						{
							public void run()
							{
								launchDialog( DialogLaunchMethod.AUTO_LAUNCH );
							}
						}, 500 );
					}
				}
			}
			else
				refreshState();
		}
	}

	/**
	 * Update states according to latest events
	 */
	public final void refreshState()
	{
		// With items pending, the connection is checked first and the stored sync result is read
		// only when the connection passes; with nothing pending the complete state is tried.
		if( hasPendingItems() )
		{
			if( !checkConnectionRequirement() )
				handleSyncResult();
		}
		else
		{
			showCompleteDialogIfDone();
		}
	}

	/**
	 * Check if backup resume failure is due to connection settings
	 * @return true if we are unable to resume due to connection settings, false otherwise
	 */
	public final boolean checkConnectionRequirement()
	{
		// Only Any and Wifi are checked; any other connection type passes. A true result means an
		// error state was set and a launch was posted.
		SyncConnectionType allowedConnectionType = ( SyncConnectionType ) SyncDeviceSetting.BackupConnectionType.getValue( activity );

		if( allowedConnectionType == SyncConnectionType.Any && !ConnectivityUtils.isConnected( activity ) )
		{
			showNetworkError();
			return true;
		}

		// Wifi is required but not connected: with no network at all this is a network error
		// (state 4), otherwise some other network is active and the state becomes wrong network
		// (state 7).
		if( allowedConnectionType == SyncConnectionType.Wifi && !ConnectivityUtils.isWifiConnected( activity ) )
		{
			//could be network error instead, check
			if( ConnectivityUtils.isNetworkUnavailable( activity ) )
			{
				showNetworkError();
			}
			else
			{
				setState( 7 ); // wrong network
				uiHandler.postDelayed( new Runnable()
				{
					@Override
					public void run()
					{
						launchDialog( DialogLaunchMethod.AUTO_LAUNCH );
					}
				}, 1000 );
			}
			return true;
		}
		return false;
	}

	public final void showCompleteDialogIfDone()
	{
		// All three conditions must hold; otherwise nothing changes and no dialog is posted.
		if( ( Boolean ) FileSyncSetting.AccountFileRecordsFetched.getValue( activity ) && ( Boolean ) FileSyncSetting.FirstScanDone.getValue( activity ) && !activity.isInSelectionMode() )
		{
			FaceTaggingDataService.enqueueFaceDataPrefetch();
			logger.debug( "[BPV] Backup progress complete dialog ", new Object[ 0 ] );
			// dialogState is still the old value here because setState(3) runs later in the posted
			// runnable; for example, 600 scanned files while backing up (state 2) launches the
			// backup-complete screen before the state becomes complete.
			if( AppUtils.isPromptEnabled( activity ) && lastKnownFileCount > 500 && dialogState == 2 )
				ScreenLauncher.launch( activity, UIEventScreen.BackupCompleteDialog );
			uiHandler.post( new Runnable()
			{
				@Override
				public void run()
				{
					setState( 3 ); // complete
					launchDialog( launchAutomatically ? DialogLaunchMethod.AUTO_LAUNCH : DialogLaunchMethod.AUTO );

					markScanningDialogShown();
				}
			} );
		}
	}

	/**
	 * Reverses the registrations made in bindActivity; removeCallbacksAndMessages(null) drops
	 * every pending launch, state check and count message, and shutdown stops the executor from
	 * taking new tasks.
	 */
	public void cleanUp()
	{
		syncProgressObservable.deleteObserver( this );
		uiHandler.removeCallbacksAndMessages( null );

		if( executor != null )
			executor.shutdown();

		LocalBroadcastManager.getInstance( activity ).unregisterReceiver( syncReceiver );
	}

	/**
	 * update UI states according to the reason for backup failure
	 */
	public final void handleSyncResult()
	{
		final SyncResult syncResult = ( SyncResult ) SyncSetting.LastSyncResult.getValue( activity );
		// Success goes to the complete check; LowBattery and CloudStorageExceeded set their states
		// and auto-launch; both network results re-run the connection check, which may set state 4
		// or 7 or nothing if the connection is now fine; SyncException reschedules jobs and shows
		// the gallery error without changing dialogState; any other result does nothing.
		switch( syncResult )
		{
			case Success:
				showCompleteDialogIfDone();
				break;
			case LowBattery:
				setState( 6 ); // battery low
				uiHandler.post( new Runnable()
				{
					@Override
					public void run()
					{
						launchDialog( DialogLaunchMethod.AUTO_LAUNCH );
					}
				} );
				break;
			case CloudStorageExceeded:
				setState( 5 ); // cloud storage full
				uiHandler.post( new Runnable()
				{
					@Override
					public void run()
					{
						launchDialog( DialogLaunchMethod.AUTO_LAUNCH );
					}
				} );
				break;
			case NetworkSettingsConflict:
			case NetworkError:
				checkConnectionRequirement();
				break;
			case SyncException:
				SyncNotifier.ensureJobsScheduled( activity );
				activity.getGalleryFragment().showSyncError();
		}
	}

	public final void showNetworkError()
	{
		setState( 4 ); // network error

		UISetting.LastBackupProgressState.setValue( activity, dialogState );
		uiHandler.postDelayed( new Runnable()
		{
			@Override
			public void run()
			{
				launchDialog( DialogLaunchMethod.AUTO_LAUNCH );
			}
		}, 1000 );
	}

	public boolean isDialogShowing()
	{
		return progressDialog != null && progressDialog.isShowing();
	}

	/**
	 * Order matters: uiHandler must exist before updateFileCounts and checkConnectionRequirement,
	 * which post to it, and stateChecker must exist before scheduleStateCheck.
	 */
	public void bindActivity( MainActivity mainActivity )
	{
		this.activity = mainActivity;

		progressIcon = ( RelativeLayout ) mainActivity.findViewById( R.id.upload_progress_icon );
		progressButton = ( ImageButton ) mainActivity.findViewById( com.renratro.android.mediabackup.vault.R.id.activity_main_toolbar_progress_button );
		spinner = ( ProgressBar ) mainActivity.findViewById( com.renratro.android.mediabackup.vault.R.id.progressbar_tooltip_spinner );
		headerColor = ContextCompat.getColor( activity, R.color.main_header_color );
		errorColor = ContextCompat.getColor( activity, R.color.error_text_color );

		// The header tint and a 360-degree rotation form the in-progress spinner;
		// updateProgressIcon switches to the error tint and 0 degrees for error states.
		RotateDrawable drawable = ( RotateDrawable ) spinner.getIndeterminateDrawable();
		drawable.setColorFilter( BlendModeColorFilterCompat.createBlendModeColorFilterCompat( headerColor, BlendModeCompat.SRC_ATOP ) );
		drawable.setToDegrees( 360.0f );

		progressButton.setOnClickListener( new View.OnClickListener()
		{
			// method: CLICK
			@Override
			public void onClick( View v )
			{
				// The click is tracked only when no dialog exists yet or one is showing.
				if( progressDialog == null || progressDialog.isShowing() )
					AnalyticsTracker2.trackClick( activity, UIView.BackupProgressIndicatorButton, UIEventScreen.Gallery );
				launchDialog( DialogLaunchMethod.CLICK );
			}
		} );

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction( "com.renratro.android.home.intent.sync.action.SyncStartRequested" );
		intentFilter.addAction( "com.renratro.android.home.intent.sync.action.SyncServiceCompleted" );
		intentFilter.addAction( "com.renratro.android.home.intent.sync.action.SyncServiceCancelled" );
		intentFilter.addAction( "com.renratro.android.home.intent.sync.action.SyncServiceStarted" );
		syncReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive( Context context, Intent intent )
			{
				// A completed service is re-evaluated on the UI thread; the other three actions
				// (start requested, started, cancelled) schedule a debounced state check.
				if( "com.renratro.android.home.intent.sync.action.SyncServiceCompleted".equals( intent.getAction() ) )
				{
					getUiHandler().post( new Runnable()
					{
						public void run()
						{
							refreshState();
						}
					} );

				}
				else
				{
					// When the service status reads -1, a PromoteServiceForeground broadcast is
					// sent before the check is scheduled.
					if( SyncServiceHelper.getServiceStatus( context ) == -1 )
					{
						LocalBroadcastManager.getInstance( context ).sendBroadcast( new Intent( "com.renratro.android.home.intent.sync.action.PromoteServiceForeground" ) );
					}
					scheduleStateCheck();
				}

			}
		};

		uiHandler = new Handler( Looper.getMainLooper() )
		{
			@Override
			public void handleMessage( Message msg )
			{
				try
				{
					// arg1 indexes BackupProgressDialog.tasks; updateFileCounts sends the
					// PENDING_COUNT ordinal, which refreshes an open dialog, and any other task is
					// ignored. An exception such as a bad index is only logged.
					BackupProgressDialog.BackupProgressTask task = BackupProgressDialog.tasks[ msg.arg1 ];
					switch( task )
					{
						case PENDING_COUNT:
							if( progressDialog != null )
								progressDialog.refreshContent();
							break;
						default:
							break;
					}
				}
				catch( Exception e )
				{
					logger.debug( "handleMessage: Exception is " + e, new Object[ 0 ] );
				}
			}
		};

		// Loaded from storage so a scanning dialog already shown is not forced again when a new
		// activity binds.
		scanningDialogShown = ( Boolean ) UISetting.ScanningDialogShown.getValue( mainActivity );

		updateFileCounts();
		checkConnectionRequirement();
		stateChecker = new StateCheckTask();
		syncProgressObservable = ( SyncProgressObservable ) ObservableLocator.getInstance().getView( com.renratro.android.mediabackup.vault.R.id.sync_progress_observable );
		syncProgressObservable.addObserver( this );
		scheduleStateCheck();

		LocalBroadcastManager.getInstance( mainActivity ).registerReceiver( syncReceiver, intentFilter );
	}

	public void setSuppressed( boolean isSuppressed )
	{
		this.suppressed = isSuppressed;
	}

	/**
	 * Persisting each state lets restoreState read it back later.
	 */
	public final void setState( int newState )
	{
		dialogState = newState;
		UISetting.LastBackupProgressState.setValue( activity, newState );
	}

	/**
	 * Launch the progress dialog given the conditions for launching satisfy
	 *
	 * @param launchMethod The method behind the launch
	 */
	public final void launchDialog( DialogLaunchMethod launchMethod )
	{
		// Nothing happens while the activity is inactive, so posted launches that run late are
		// dropped.
		if( !activity.isActive() )
			return;

		// a backing-up dialog whose counts have not changed is already up to date
		if( dialogState != 2 ||
			pendingFileCount != lastKnownFileCount )
		{
			// The complete state only proceeds with zero pending files; for example, state 3 with
			// pendingFileCount 12 is ignored entirely, including the icon.
			if( !isInvalidState( dialogState ) && ( dialogState != 3 || pendingFileCount == 0 ) )
			{
				// In the backing-up state, update() has already requested fresh counts before
				// posting this call.
				if( dialogState != 2 )
					updateFileCounts();

				//check if we should start the dialog, show/dismiss or change its contents
				boolean launchDialog = !isDialogShowing() && launchMethod != DialogLaunchMethod.AUTO;
				boolean changeDialogContentOrPosition = isDialogShowing() && ( launchMethod != DialogLaunchMethod.CLICK ) && ( dialogState != lastDialogState );
				boolean closeDialog = isDialogShowing() && launchMethod == DialogLaunchMethod.CLICK;

				if( changeDialogContentOrPosition )
				{
					logger.debug( "[BPV] Dialog type changed to state: " + dialogState, new Object[ 0 ] );
					AnalyticsTracker2.trackDialogState( activity, dialogState );
					progressDialog.refreshContent();
				}
				else if( launchDialog )
				{
						logger.debug( "[BPV] Dialog to be opened with state: " + dialogState, new Object[ 0 ] );
					showDialog();
					// showDialog opens nothing while suppressed, while the icon is hidden or
					// before the button has a screen position; one retry follows after 500 ms.
					if( !isDialogShowing() )
					{
						logger.debug( "[BPV] Dialog not opened, will try again in 500 ms.", new Object[ 0 ] );
						uiHandler.postDelayed( this::showDialog, 500 );
					}
				}
				else if( closeDialog )
					progressDialog.dismiss();
				updateProgressIcon();
				// Recorded only when this inner branch ran, so skipped calls leave the last seen
				// state in place.
				lastDialogState = dialogState;
			}
		}
	}

	/**
	 * Builds a new dialog for the current state each time, anchored to the progress button and
	 * reporting cancels to onCancel; the state is tracked for analytics whether or not show() ran.
	 */
	public final void showDialog()
	{
		if( !suppressed && !isDialogShowing() && progressButton != null && progressIcon.getVisibility() == View.VISIBLE )
		{
			progressDialog = new BackupProgressDialog( activity, R.style.BackupProgressDialogTheme, dialogState );
			progressDialog.setAnchorView( progressButton );
			progressDialog.setListener( this );

			int[] location = new int[ 2 ];
			progressButton.getLocationOnScreen( location );

			if( location[ 0 ] > 0 && location[ 1 ] > 0 ) // only show once the anchor button is placed on screen
				progressDialog.show();

			AnalyticsTracker2.trackDialogState( activity, dialogState );
		}
	}


	public static Handler getUiHandler()
	{
		return uiHandler;
	}

	/**
	 * Schedule a check for the state of the backup operation in 1 sec
	 */
	public void scheduleStateCheck()
	{
		updateFileCounts();

		uiHandler.removeCallbacks( stateChecker );
		uiHandler.postDelayed( stateChecker, 1000 );
	}

	public void hideProgressIcon()
	{
		progressIcon.setVisibility( View.GONE );
		if( isDialogShowing() )
			progressDialog.dismiss();
	}

	/**
	 * Only events of type 0 act, and only while the activity is active and the scan is not
	 * cancelled. setState(1) runs at once, and both runnables are posted to the same looper in
	 * order, so the scanning launch sees state 1 before the second runnable moves to state 2,
	 * where AUTO only refreshes an open dialog and the scanning step is marked done.
	 */
	@Override
	public void update( Observable observable, Object event )
	{
		SyncProgressEvent progressEvent = ( SyncProgressEvent ) event;
		if( activity.isActive() && progressEvent != null && progressEvent.type == 0 && !ScanLogger.getInstance().isCancelled() )
		{
			if( !scanningDialogShown )
			{
				setState( 1 ); // scanning
				uiHandler.post( new Runnable()
				{
					@Override
					public void run()
					{
						launchDialog( DialogLaunchMethod.AUTO_LAUNCH );
					}
				} );
			}
			updateFileCounts();
			uiHandler.post( new Runnable()
			{
				@Override
				public void run()
				{
					setState( 2 ); // backing up
					launchDialog( DialogLaunchMethod.AUTO );
					markScanningDialogShown();
				}
			} );
		}
	}

	/**
	 * Marks scanning dialog shown.
	 */
	public final void markScanningDialogShown()
	{
		scanningDialogShown = true;
		UISetting.ScanningDialogShown.setValue( activity, true );
	}

	/**
	 * Open the progress dialog when possible.
	 */
	public void requestAutoLaunch()
	{
		// updateProgressIcon resets this flag, so it lasts only until the next icon redraw.
		launchAutomatically = true;
		uiHandler.post( new Runnable()
		{
			@Override
			public void run()
			{
				launchDialog( DialogLaunchMethod.AUTO_LAUNCH );
			}
		} );
	}

	/**
	 * Update the progress icon, the color and the direction of the arrow.
	 */
	public void updateProgressIcon()
	{
		// Invalid states return before the flag is reset. For each valid state the image has a
		// dialog-open variant with the spinner hidden and a dialog-closed variant with the spinner
		// shown.
		if( !activity.isActive() || isInvalidState( dialogState ) )
			return;

		launchAutomatically = false; // Reset to false after used
		RotateDrawable drawable;

		switch( dialogState )
		{
			case 4: // network error
			case 6: // battery low
			case 5: // cloud storage full
			case 7: // wrong network
				if( isDialogShowing() )
				{
					progressButton.setImageResource( R.drawable.ic_backup_progress_tag_up_arrow_error );
					spinner.setVisibility( View.GONE );
				}
				else
				{
					progressButton.setImageResource( R.drawable.ic_backup_progress_up_arrow_error );
					drawable = ( RotateDrawable ) spinner.getIndeterminateDrawable();
					drawable.setColorFilter( BlendModeColorFilterCompat.createBlendModeColorFilterCompat( errorColor, BlendModeCompat.SRC_ATOP ) );
					drawable.setToDegrees( 0.0f );
					spinner.setVisibility( View.VISIBLE );
				}
				showProgressIcon();
				break;
			case 1: // scanning
			case 2: // backing up
				if( isDialogShowing() )
				{
					progressButton.setImageResource( R.drawable.ic_backup_progress_tag_up_arrow );
					spinner.setVisibility( View.GONE );
				}
				else
				{
					progressButton.setImageResource( R.drawable.ic_backup_progress_up_arrow );
					drawable = ( RotateDrawable ) spinner.getIndeterminateDrawable();
					drawable.setColorFilter( BlendModeColorFilterCompat.createBlendModeColorFilterCompat( headerColor, BlendModeCompat.SRC_ATOP ) );
					drawable.setToDegrees( 360.0f );
					spinner.setVisibility( View.VISIBLE );
				}
				showProgressIcon();

				launchAutomatically = !suppressed;
				break;
			case 3: // complete
				// The complete state never shows the spinner; only the image depends on whether
				// the dialog is open.
				progressButton.setImageResource( isDialogShowing() ? R.drawable.ic_backup_complete_tap : R.drawable.ic_backup_complete_nav );
				spinner.setVisibility( View.GONE );
				showProgressIcon();
				break;
		}
	}

	public void showProgressIcon()
	{
		// In search, selection or full-screen mode the icon's visibility is left unchanged.
		if( !activity.isInSearchMode() && !activity.isInSelectionMode() && !activity.isInFullScreenMode() )
			progressIcon.setVisibility( View.VISIBLE );
	}

	public static void ignoreFileCount( long unused )
	{
		// Intentionally does nothing.
	}

	/**
	 * synchronized guards the lazy executor creation when called from several threads; the
	 * counting itself runs on the executor thread.
	 */
	public final synchronized void updateFileCounts()
	{
		if( executor == null )
			executor = Executors.newSingleThreadExecutor();

		final Runnable runnable = new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					long lastUploadedFileCount;
					long fileCount;
					//once the first scan is done we will count the total number of files in the db to pin down the actual file count.
					final Boolean firstScanDone = ( Boolean ) FileSyncSetting.FirstScanDone.getValue( activity );
					if( firstScanDone )
					{
						fileCount = FileDatabase.getInstance( activity ).getFileCount();
					}
					else
					{
						//until first scan is done, we use the count returned by the scanning service as a best estimate.
						final Integer count = ( Integer ) FileSyncSetting.FileCountAfterScan.getValue( activity );
						fileCount = count;
					}

					// Nothing is stored or sent when the scanned count matches the last run.
					if( lastKnownFileCount == FileDatabase.getInstance( activity ).getScannedFileCount() )
					{
						return;
					}

					lastUploadedFileCount = FileDatabase.getInstance( activity ).getUploadedFileCount();
					final long currentScannedCount = FileDatabase.getInstance( activity ).getScannedFileCount();
					// Stored before the range check, so later runs compare against this value even
					// when no message is sent.
					lastKnownFileCount = currentScannedCount;

					// Worked example: total 1000, uploaded 400, scanned 1000 gives pending 600 and
					// a PENDING_COUNT message; with 1000 uploaded, pending becomes 0, nothing is
					// sent, but the zero lets launchDialog show the complete state.
					pendingFileCount = fileCount - lastUploadedFileCount;
					// Refresh UI only if something valid available and needs to be updated
					if( pendingFileCount > 0 && pendingFileCount <= currentScannedCount )
					{
						Message message = new Message();
						message.arg1 = BackupProgressDialog.BackupProgressTask.PENDING_COUNT.ordinal();
						uiHandler.sendMessage( message );
					}
				}
				catch( Exception e )
				{
					logger.error( "Failed to get Updated File Count ", e, new Object[ 0 ] );
				}
			}
		};
		executor.execute( runnable );
	}

	/* Whether photos or videos are enabled for backup and still have pending items */
	public final boolean hasPendingItems()
	{
		boolean photoEnabled = ( Boolean ) ( SyncDeviceSetting.BackupPhotosEnabled.getValue( activity ) ) && ( ( Integer ) SyncSetting.NumberPendingPhotos.getValue( activity ) ) != 0;
		boolean videoEnabled = ( Boolean ) ( SyncDeviceSetting.BackupVideosEnabled.getValue( activity ) ) && ( ( Integer ) SyncSetting.NumberPendingVideos.getValue( activity ) ) != 0;
		return photoEnabled || videoEnabled;
	}

	/**
	 * Restore the last status of the dialog according to the last saved state
	 */
	public void restoreState()
	{
		dialogState = ( Integer ) UISetting.LastBackupProgressState.getValue( activity );

		if( dialogState == -1 )
		{
			hideProgressIcon();
		}
		else if( isScanningState( dialogState ) || isErrorState( dialogState ) )
		{
			if( !hasPendingItems() && ( Boolean ) FileSyncSetting.AccountFileRecordsFetched.getValue( activity ) )
			{
				setState( 3 ); // complete
			}
			else if( isErrorState( dialogState ) && SyncSetting.LastSyncResult.getValue( activity ) == SyncResult.Success && SyncServiceHelper.isSyncRunning( activity ) )
				setState( 2 ); // backing up
		}
	}

	/**
	 * -1 and 0 fall outside 1 to 7, so launchDialog and updateProgressIcon ignore them.
	 */
	public static boolean isInvalidState( int state )
	{
		return state < 1 || state > 7;
	}

	public static boolean isScanningState( int state )
	{
		return state == 1 || state == 2;
	}

	/**
	 * Returns a snapshot of the two static counts in order: scanned, then pending.
	 */
	public static long[] getFileCounts()
	{
		return new long[]{ lastKnownFileCount, pendingFileCount };
	}

	/**
	 * The four states that use the error icon in updateProgressIcon.
	 */
	public static boolean isErrorState( int state )
	{
		return state == 4 ||
			state == 7 ||
			state == 5 ||
			state == 6;
	}
}
