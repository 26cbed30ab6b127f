/*
 * Reacts to network and battery broadcasts through one shared path. If the sync service is
 * running, it is told by local broadcast that sync settings changed. Otherwise, for non-battery
 * actions after setup is complete, a sync is triggered when items are pending and the device is
 * connected, and then the sync jobs are made sure to be scheduled.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renratro.android.home.common.receivers.BatteryChangedReceiver;
import com.renratro.android.home.common.receivers.NetworkChangedReceiver;
import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;

public class ConnectivityChangeHandler implements NetworkChangedReceiver.NetworkChangedListener, BatteryChangedReceiver.BatteryChangedListener
{
	public static Logger logger = LoggerFactory.getLogger(ConnectivityChangeHandler.class);

	@Override
	public void onBatteryChanged(Context context, String action)
	{
		handleChange(context, action);
	}

	@Override
	public void onNetworkChanged(Context context, String action)
	{
		handleChange(context, action);
	}

	public final void handleChange(Context context, String action)
	{
		// only schedule sync when service is not running AND setup completed
		if (SyncServiceHelper.isServiceRunning(context))
		{
			// when sync service is running, notify it that sync settings changed
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
			lbm.sendBroadcast(new Intent("com.renratro.android.home.intent.sync.action.SyncSettingsChanged"));
		}
		else
		{
			// A battery-changed action never schedules anything here; it only leads to the
			// settings broadcast while the service is running.
			if (!Intent.ACTION_BATTERY_CHANGED.equals(action) && (Boolean) DeviceSetting.SetupCompleted.getValue(context))
			{
				logger.debug("N/W or Battery Change Handler- Schedule Backup Service");
				//check :if file exits and nw available
				if (SyncServiceHelper.hasPendingItems(context) && ConnectivityUtils.isConnected(context))
				{
					logger.info("Pending Files triggerSync..");
					SyncNotifier.triggerSync(context, false);
				}
				logger.info("Just Schedule Sync Job..");
				// Runs whether or not a sync was triggered just above, so the jobs are scheduled
				// on every qualifying change.
				SyncNotifier.ensureJobsScheduled(context);
			}
		}
	}
}
