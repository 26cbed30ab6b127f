/*
 * Shows sync progress and results in a notification, and when the foreground-service feature flag
 * is on it keeps a service in the foreground with that notification. attachService or
 * promoteToForeground binds a service and subscribes to the shared progress observable; update
 * then rewrites the progress bar from each event, and stopForegroundService unbinds and
 * unsubscribes. showProgressNotification and showResultNotification replace the content of the
 * notification. Every post uses the same numeric id, and posts made through the
 * NotificationManager also share the class-name tag, so each one replaces the one before it.
 */
package com.renratro.android.obfuscated;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.sync.enums.SyncDirection;
import com.renratro.android.home.sync.enums.SyncResult;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class SyncNotificationManager implements Observer
{
    /**
     * The class name serves as the tag for notify and cancel, together with the shared id.
     */
    public static final String notificationTag = SyncNotificationManager.class.getName();
    public static Logger logger = LoggerFactory.getLogger( SyncNotificationManager.class );
    /**
     * The activity opened when the notification is tapped.
     */
    public final Class<?> contentClass;
    public final Context context;
    public final NotificationManager notificationManager;
    /**
     * This holds the last direction given to showProgressNotification; promoteToForeground reuses
     * it, and a null value there shows the pre-check message.
     */
    public SyncDirection direction;
    public final SyncProgressObservable progressObservable;
    public boolean suspended;
    /**
     * The current builder; update changes its progress and text in place, so the icon, colour and
     * tap target it already holds are kept.
     */
    public ProgressNotificationBuilder progressBuilder;
    public Service service;
    /**
     * Read once at construction; it decides whether attachService and showProgressNotification
     * post anything, whether promoteToForeground promotes the service, and whether
     * notifySyncResult reports results.
     */
    public boolean foregroundEnabled;
    /**
     * Set by attachService and promoteToForeground; update and showProgressNotification do nothing
     * until it is true.
     */
    public boolean attached;

    public SyncNotificationManager( Context context, Class<?> contentClass )
    {
        this.context = context;
        this.contentClass = contentClass;
        notificationManager = (NotificationManager) SystemServiceProvider.getSystemService( context, Context.NOTIFICATION_SERVICE );
        foregroundEnabled =
                FeatureFlags2.isEnabled( context, BoolResIds.feature_foreground_service_backup );
        progressObservable =
                (SyncProgressObservable) ObservableLocator.getInstance().getView( IdResIds.sync_progress_observable );

        // Notification channels exist only from Android O. The channel's id and name are both the
        // app name string, which is the channel id that ProgressNotificationBuilder passes, so
        // every notification built here lands in this channel.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            final NotificationChannel channel =
                    new NotificationChannel( this.context.getString( StringResIds.app_name ),
                            this.context.getString( StringResIds.app_name ),
                            NotificationManager.IMPORTANCE_DEFAULT );

            if ( notificationManager != null )
            {
                notificationManager.createNotificationChannel( channel );
            }
        }
    }

    /**
     * A static method, so it can clear the tagged notification without an instance.
     */
    public static void cancelNotification( Context context )
    {
        NotificationManager notificationManager =
                (NotificationManager) SystemServiceProvider.getSystemService( context, Context.NOTIFICATION_SERVICE );
        logger.debug( "Cancelling notification " + notificationTag + " " + 56743892 );
        notificationManager.cancel( notificationTag, 56743892 );
    }

    /**
     * The service and the attached flag are recorded even when the flag is off or the service is
     * null. With the flag on, it posts the pre-check message as the foreground notification with
     * an indeterminate bar, broadcasts a badge update and starts observing progress.
     */
    public void attachService( final Service service )
    {
        this.service = service;
        attached = true;

        if ( foregroundEnabled )
        {
            if ( service == null )
            {
                logger.debug( "Cannot start foreground service because service is null" );
                return;
            }

            int messageResId = StringResIds.sync_notification_pre_check;
            String message = context.getString( messageResId );
            logger.debug( "Foreground Service Displaying sync in progress notification with message: " + message );

            Intent notificationIntent = createContentIntent( context, contentClass );
            PendingIntent pendingIntent =
                    PendingIntent.getActivity( context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );
            ProgressNotificationBuilder progressBuilder = new ProgressNotificationBuilder( context, true );

            progressBuilder.setSmallIcon( getIconResource( SyncResult.Success ) );
            progressBuilder.setContentIntent( pendingIntent );
            // Because indeterminate is true, the bar shows no fixed position and the 10 has no
            // visible effect.
            progressBuilder.setProgress( 100, 10, true );
            progressBuilder.setColor( context.getColor( ColorResources.notification_accent_color ) );
            progressBuilder.setContentTitle( context.getString( StringResIds.app_name ) );
            progressBuilder.setContentText( message );

            // start the service in the foreground
            this.service.startForeground( 56743892, progressBuilder.build() );
            // A local broadcast reaches only receivers inside this app's process.
            LocalBroadcastManager.getInstance( context )
                                 .sendBroadcast( new Intent( "com.renratro.android.home.intent.sync.action.UpdateBadge" ) );

            this.progressBuilder = progressBuilder;
            // monitor progress here
            this.progressObservable.addObserver( this );
        }
    }

    /**
     * Only events with type 0 and state 1 change the notification. The percentage uses float
     * division, so 3 of 12 gives 25; a total of 0 divides by zero in floating point rather than
     * throwing. An arg that is not a SyncProgressEvent fails the cast.
     */
    @Override
    public void update( Observable observable, Object arg )
    {
        SyncProgressEvent event = (SyncProgressEvent) arg;
        if ( attached && notificationManager != null && progressBuilder != null && event != null )
        {
            if ( event.type == 0 && event.state == 1 )
            {
                progressBuilder.setProgress( 100, (int) ( ( (float) event.currentCount / event.totalCount ) * 100 ), false );
                progressBuilder.setContentTitle( context.getString( StringResIds.sync_notification_in_progress_backup_with_count ) );
                progressBuilder.setContentText( "" );

                // While a service is bound, calling startForeground again with the same id updates
                // its notification; otherwise a normal tagged notification is posted.
                if ( service != null )
                {
                    service.startForeground( 56743892, progressBuilder.build() );
                }
                else
                {
                    notificationManager.notify( notificationTag, 56743892, progressBuilder.build() );
                }
            }
        }
    }

    public void setSuspended( boolean suspended )
    {
        this.suspended = suspended;
    }

    /**
     * Promotes only when the flag is on and SyncServiceHelper reports the service as running. A
     * null direction shows the pre-check message, and there is no pause.
     */
    public void promoteToForeground( final Service service )
    {
        if ( service == null )
        {
            logger.debug( "Cannot promote to foreground service because service is null" );
            return;
        }

        if ( foregroundEnabled && SyncServiceHelper.isServiceRunning( context ) )
        {
            attached = true;
            this.service = service;
            progressObservable.addObserver( this );
            // start the promoted service in the foreground
            showProgressNotification( direction, direction == null, false );
        }
    }

    /**
     * The direction is stored even when nothing is shown. The message is chosen with the pre-check
     * first, then Restore, and any other direction, null included, counts as backup. The
     * notification is ongoing and alerts only once.
     */
    public void showProgressNotification( SyncDirection direction, boolean preCheck, boolean pause )
    {
        this.direction = direction;
        if ( foregroundEnabled && attached )
        {
            int messageResId;
            if ( preCheck )
            {
                messageResId = StringResIds.sync_notification_pre_check;
            }
            else
            {
                if ( direction == SyncDirection.Restore )
                {
                    messageResId = StringResIds.sync_notification_in_progress_restore;
                }
                else
                {
                    messageResId = StringResIds.sync_notification_in_progress_backup;
                }
            }

            String message = context.getString( messageResId );
            logger.debug( "Displaying sync in progress notification with message: " + message );

            Intent notificationIntent = createContentIntent( context, contentClass );
            PendingIntent pendingIntent =
                    PendingIntent.getActivity( context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );
            ProgressNotificationBuilder progressBuilder = new ProgressNotificationBuilder( context, true );

            progressBuilder.setSmallIcon( getIconResource( SyncResult.Success ) );
            progressBuilder.setContentIntent( pendingIntent );
            progressBuilder.setOngoing( true ).setOnlyAlertOnce( true );
            progressBuilder.setProgress( 100, 10, true );
            progressBuilder.setContentTitle( context.getString( StringResIds.app_name ) );
            progressBuilder.setColor( context.getColor( ColorResources.notification_accent_color ) );
            progressBuilder.setContentText( message );

            if ( service != null )
            {
                this.service.startForeground( 56743892, progressBuilder.build() );
            }
            else
            {
                notificationManager.notify( notificationTag, 56743892, progressBuilder.build() );
            }

            this.progressBuilder = progressBuilder;

            // SystemClock.sleep blocks the calling thread for 2000 ms and ignores interrupts, so
            // the pre-check notification stays visible before further work.
            if ( pause )
            {
                SystemClock.sleep( 2000 );
            }
        }
    }

    /**
     * removeNotification decides whether the foreground notification is removed. Clearing the
     * service sends later posts through notify. The observer is removed even if no service was
     * bound, and attached stays true.
     */
    public void stopForegroundService( boolean removeNotification )
    {
        if ( service != null )
        {
            logger.debug( "Stopping foreground service..." );
            service.stopForeground( removeNotification );
            service = null;
        }

        progressObservable.deleteObserver( this );
    }

    /**
     * Always posts, whatever the flag or attached state; notifySyncResult applies the flag check.
     * The title depends on direction and success, and any direction other than Restore counts as
     * backup. Request code 2 keeps this PendingIntent apart from the progress one, which uses 1,
     * so FLAG_UPDATE_CURRENT does not overwrite it.
     */
    public void showResultNotification( SyncDirection direction, SyncResult result )
    {
        String message = getResultMessage( result );
        logger.debug( "Displaying sync result notification with message: " + message );

        Intent notificationIntent = createContentIntent( context, contentClass );
        notificationIntent.setClass( context, contentClass );

        // Only Success counts as success; every other result gets a stop title.
        boolean isSuccess = result == SyncResult.Success;
        ProgressNotificationBuilder progressBuilder = new ProgressNotificationBuilder( context, isSuccess );
        int titleId, iconId;
        // set the title, and the icon symbolizing the result
        if ( direction == SyncDirection.Restore )
        {
            if ( isSuccess )
            {
                titleId = StringResIds.sync_notification_title_restore_success;
            }
            else
            {
                titleId = StringResIds.sync_notification_title_restore_stop;
            }
        }
        else
        {
            if ( isSuccess )
            {
                titleId = StringResIds.sync_notification_title_backup_success;
            }
            else
            {
                titleId = StringResIds.sync_notification_title_backup_stop;
            }
        }
        PendingIntent resultIntent =
                PendingIntent.getActivity( context, 2, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        progressBuilder.setContentIntent( resultIntent );

        progressBuilder.setContentTitle( context.getString( titleId ) );
        progressBuilder.setContentText( message );
        progressBuilder.setColor( context.getColor( ColorResources.notification_accent_color ) );
        iconId = getIconResource( result );
        progressBuilder.setSmallIcon( iconId );
        progressBuilder.setAutoCancel( true );
        progressBuilder.setStyle( new NotificationCompat.BigTextStyle( this.progressBuilder ).bigText( message ) );
        // High priority, together with setAutoCancel above, makes the result stand out, and
        // tapping it dismisses it.
        progressBuilder.setPriority( NotificationCompat.PRIORITY_HIGH );
        notificationManager.notify( notificationTag, 56743892, progressBuilder.build() );
        LocalBroadcastManager.getInstance( context ).sendBroadcast( new Intent( "com.renratro.android.home.intent.sync.action.UpdateBadge" ) );
        this.progressBuilder = progressBuilder;
    }

    public void notifySyncResult( SyncDirection direction, SyncResult result )
    {
        if ( foregroundEnabled )
        {
            showResultNotification( direction, result );
        }
    }

    /**
     * Maps a result to its small icon. LowBattery and NotCharging share the low-battery icon, and
     * UserStopped, ServerUnavailable and any unlisted result use the in-progress icon.
     */
    public final int getIconResource( SyncResult result )
    {
        int iconId;
        switch ( result )
        {
            case Success:
                iconId = DrawableResIds.sync_notification_success;
                break;
            case UserStopped:
            case ServerUnavailable:
            default:
                iconId = DrawableResIds.sync_notification_in_progress;
                break;
            case LowBattery:
                iconId = DrawableResIds.sync_notification_low_battery;
                break;
            case NetworkError:
                iconId = DrawableResIds.sync_notification_no_network;
                break;
            case NetworkSettingsConflict:
                iconId = DrawableResIds.sync_notification_no_wifi;
                break;
            case DeviceStorageExceeded:
                iconId = DrawableResIds.sync_notification_low_storage;
                break;
            case CloudStorageExceeded:
                iconId = DrawableResIds.sync_notification_low_cloud_storage;
                break;
            case NotCharging:
                iconId = DrawableResIds.sync_notification_low_battery;
                break;
        }

        return iconId;
    }

    /**
     * setFlags first replaces any existing flags. CLEAR_TOP with SINGLE_TOP reuses an existing
     * instance of the activity instead of stacking a new one, and NO_HISTORY keeps the activity
     * off the back stack once the user leaves it.
     */
    public Intent createContentIntent( Context context, Class<?> contentClass )
    {
        Intent notificationIntent = new Intent( context, contentClass );
        notificationIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

        notificationIntent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
        notificationIntent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );

        return notificationIntent;
    }

    /**
     * Success formats the current time with the pattern from the sync_date_format resource in the
     * configuration locale. Every other result maps to a fixed string, and any result not listed
     * falls back to the system-unavailable message.
     */
    public final String getResultMessage( SyncResult result )
    {
        String message;
        switch ( result )
        {
            case Success:
                Calendar now = Calendar.getInstance();
                Date date = now.getTime();
                SimpleDateFormat dateFormat = new SimpleDateFormat( context.getString( StringResIds.sync_date_format ),
                        context.getResources().getConfiguration().locale );
                message =
                        context.getString( StringResIds.sync_notification_complete, dateFormat.format( date ) );
                break;
            case LowBattery:
                message = context.getString( StringResIds.sync_notification_low_battery );
                break;
            case NetworkSettingsConflict:
                message = context.getString( StringResIds.sync_notification_network_conflict );
                break;
            case NetworkError:
                message = context.getString( StringResIds.sync_notification_network_error );
                break;
            case DeviceStorageExceeded:
                message = context.getString( StringResIds.sync_notification_phone_storage_exceeded );
                break;
            case UserStopped:
                message = context.getString( StringResIds.sync_notification_user_stopped );
                break;
            case CloudStorageExceeded:
                message = context.getString( StringResIds.sync_notification_web_storage_exceeded );
                break;
            case NotCharging:
                message = context.getString( StringResIds.sync_notification_not_charging );
                break;
            case ServerUnavailable:
                message = context.getString( StringResIds.sync_notification_server_unavailable );
                break;
            default:
                message = context.getString( StringResIds.sync_notification_system_unavailable );
                break;
        }

        return message;
    }

    /**
     * Builds each notification for the channel whose id is the app name string, the same channel
     * created in the constructor.
     */
    public final class ProgressNotificationBuilder extends NotificationCompat.Builder
    {
        public ProgressNotificationBuilder( Context context, boolean showProgressBar )
        {
            super( context, context.getString( StringResIds.app_name ) );
        }

        @Override
        public NotificationCompat.Builder setProgress( int max, int progress, boolean indeterminate )
        {
            return super.setProgress( max, progress, indeterminate );
        }
    }
}
